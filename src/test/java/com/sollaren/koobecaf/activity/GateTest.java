/*
 * Drives WelcomeActivity, LoginActivity, IntroActivity, the PIN pad and the logout path under
 * Robolectric. The gate's branches are chosen with the hasRun, lockState and app_lock_passcode
 * settings and the login cookie that logIn sets. The gate stacks fragments tagged LoginEnter,
 * Intro and Pin in one frame layout, which shows() and the child-order check inspect. Activities
 * started for a result are built by hand from the captured intent. Their result is handed back
 * with receiveResult, as the system would.
 */
package com.sollaren.koobecaf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.AppTest;
import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.view.PagerContentView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The welcome gate, log in, intro, PIN unlock and log out. */
public class GateTest extends AppTest {

    /**
     * Runs queued fragment transactions first, because adds and removes are asynchronous. Without
     * this, a lookup right after a click would still see the old stack.
     */
    private static boolean shows(Activity gate, String tag) {
        FragmentManager fragments = gate.getFragmentManager();
        fragments.executePendingTransactions();
        return fragments.findFragmentByTag(tag) != null;
    }

    /**
     * The click starts LoginActivity for a result. The returned record holds the intent to pass
     * back through receiveResult.
     */
    private static ShadowActivity.IntentForResult openLogin(WelcomeActivity gate) {
        gate.findViewById(R.id.login_button).performClick();
        return shadowOf(gate).getNextStartedActivityForResult();
    }

    @Test
    public void firstRunShowsIntroOverLoginThenOpensMainOnceLoggedIn() {
        WelcomeActivity gate = startApp();
        // On a first run with no cookie, the intro and the login entry are both shown.
        assertTrue(shows(gate, "Intro") && shows(gate, "LoginEnter"));
        gate.findViewById(R.id.close_button).performClick();
        assertFalse(shows(gate, "Intro"));
        assertTrue(shows(gate, "LoginEnter") && !gate.isFinishing());

        ShadowActivity.IntentForResult request = openLogin(gate);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        assertEquals(PageUrl.loginLink, lastUrl(webView));
        // A fully loaded page without the login cookie leaves login open.
        progress(webView, 100);
        assertFalse(login.isFinishing());
        // Once the cookie exists, the next progress reports close login with RESULT_OK.
        logIn();
        progress(webView, 30);
        progress(webView, 60);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The intro is already closed, so RESULT_OK removes the last fragment. The gate then
        // finishes and starts MainActivity.
        shadowOf(gate).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(gate.isFinishing());
        assertStarted(gate, MainActivity.class);
    }

    @Test
    public void backFromLoginKeepsTheLoginEntry() {
        // With hasRun set, the intro is skipped and only the login entry is shown.
        ConfigManager.getInstance().put("hasRun", true);
        WelcomeActivity gate = startApp();
        ShadowActivity.IntentForResult request = openLogin(gate);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        // Back ends login with RESULT_CANCELED. LoginEnterFragment acts only on RESULT_OK, so the
        // entry stays.
        click(login, R.string.back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        shadowOf(gate).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shows(gate, "LoginEnter") && !gate.isFinishing());
    }

    @Test
    public void gateStacksPinOverIntroOverLoginAndSkipsWhatIsDone() {
        logIn();
        ConfigManager.getInstance().put("hasRun", true);
        ConfigManager.getInstance().put("lockState", true);
        WelcomeActivity gate = startApp();
        // The lock is on but no app_lock_passcode is saved. The gate shows no PIN screen and,
        // already logged in and past the intro, goes straight to MainActivity.
        assertTrue("lock on but no PIN saved", gate.isFinishing());
        assertStarted(gate, MainActivity.class);

        // 0x01020304 is the value saved for the PIN 1 2 3 4, as the lock test in SettingsTest
        // shows. With it, no cookie and hasRun false, all three gate fragments are due.
        ConfigManager.getInstance().put("app_lock_passcode", 0x01020304);
        ConfigManager.getInstance().put("hasRun", false);
        CookieManager.getInstance().removeAllCookies(null);
        gate = startApp();
        ViewGroup frame = (ViewGroup) gate.findViewById(R.id.frame_layout);
        // Children must appear in this order. A later FrameLayout child is drawn on top, so the
        // PIN pad covers the intro, and the intro covers the login entry.
        String[] order = {"LoginEnter", "Intro", "Pin"};
        for (int i = 0; i < order.length; i++) {
            assertTrue(shows(gate, order[i]));
            assertEquals(frame.getChildAt(i), gate.getFragmentManager().findFragmentByTag(order[i]).getView());
        }

        // Nothing was closed, yet a second start leaves out the intro. Showing it once is enough
        // to count as run.
        gate = startApp();
        assertTrue(shows(gate, "Pin") && shows(gate, "LoginEnter") && !shows(gate, "Intro"));
    }

    @Test
    public void recreatedGateAndIntroKeepOneOfEachFragmentAndMoveOn() {
        ConfigManager.getInstance().put("lockState", true);
        ConfigManager.getInstance().put("app_lock_passcode", 0x01020304);
        // recreate() rebuilds the gate from its saved state. The frame still holds exactly three
        // children, so restored fragments are not added a second time.
        WelcomeActivity gate = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        assertEquals(3, ((ViewGroup) gate.findViewById(R.id.frame_layout)).getChildCount());
        // The saved PIN removes the PIN fragment, and closing the intro leaves only the login
        // entry.
        for (int digit : new int[] {1, 2, 3, 4}) {
            tap(gate, digit);
        }
        gate.findViewById(R.id.close_button).performClick();
        assertFalse(shows(gate, "Pin") || shows(gate, "Intro"));
        // RESULT_OK is delivered straight to the login fragment, as a finished login would. It
        // removes the last fragment, and the gate finishes.
        gate.getFragmentManager().findFragmentByTag("LoginEnter").onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(gate.isFinishing());

        // A recreated IntroActivity still holds one fragment, and its close button finishes it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) intro.findViewById(R.id.frame_layout)).getChildCount());
        intro.findViewById(R.id.close_button).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pinUnlocksOnlyWithTheSavedPin() {
        logIn();
        ConfigManager.getInstance().put("hasRun", true);
        ConfigManager.getInstance().put("lockState", true);
        ConfigManager.getInstance().put("app_lock_passcode", 0x01020304);
        WelcomeActivity gate = startApp();
        TextView hint = (TextView) gate.findViewById(R.id.hint_title);
        // After 1 2 3 5 the hint reads Wrong PIN, and neither that entry nor the extra 4 removes
        // the PIN screen.
        for (int digit : new int[] {1, 2, 3, 5, 4}) {
            tap(gate, digit);
        }
        assertEquals("Wrong PIN", hint.getText().toString());
        assertTrue(shows(gate, "Pin"));

        ((ViewGroup) gate.findViewById(R.id.up_digits)).getChildAt(4).performClick();
        assertEquals("Input Password", hint.getText().toString());
        // The click above, on the fifth child of the digit row, took back a digit and restored the
        // prompt. This single 4 is then enough to complete the saved PIN and unlock.
        tap(gate, 4);
        assertFalse(shows(gate, "Pin"));
        assertStarted(gate, MainActivity.class);
    }

    /** Taps the digit's key on the PIN pad; 0 sits in the middle of the last row. */
    static void tap(Activity screen, int digit) {
        LinearLayout pad = (LinearLayout) screen.findViewById(R.id.digit_pad);
        // Keys 1 to 9 fill rows 0 to 2, three per row, left to right. For example, 8 gives row (8
        // - 1) / 3 = 2 and column (8 - 1) % 3 = 1, while 0 is row 3, column 1.
        int row = digit == 0 ? 3 : (digit - 1) / 3;
        int column = digit == 0 ? 1 : (digit - 1) % 3;
        ((ViewGroup) pad.getChildAt(row)).getChildAt(column).performClick();
    }

    @Test
    public void introPagesDotsAndClose() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        assertEquals(intro.getString(R.string.intro_title0), ((TextView) page.findViewById(R.id.textView1)).getText());
        assertEquals(intro.getString(R.string.intro_subtitle0), ((TextView) page.findViewById(R.id.textView2)).getText());
        assertNotNull(((ImageView) page.findViewById(R.id.imageView1)).getDrawable());

        ViewGroup dots = (ViewGroup) intro.findViewById(R.id.point_layout);
        // On page 2, that page's dot uses guide_page_point1 and the first dot uses
        // guide_page_point2. The current dot and the others therefore have different backgrounds.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.guide_page_point1, dotResource(dots, 2));
        assertEquals(R.drawable.guide_page_point2, dotResource(dots, 0));

        intro.findViewById(R.id.close_button).performClick();
        assertTrue(intro.isFinishing());
    }

    /**
     * Reads which drawable resource the dot's background was created from, through Robolectric's
     * drawable shadow.
     */
    private static int dotResource(ViewGroup dots, int index) {
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void logoutReturnsToTheLoginEntry() {
        MainActivity main = startLoggedIn();
        // At 80% progress, the fifth page loads a script that calls saveLogoutInfo through the
        // PagerView JavaScript interface.
        WebView accountPage = webViewIn(MainScreenTest.pages(main).get(4));
        progress(accountPage, 80);
        assertTrue(lastUrl(accountPage).contains("window.PagerView.saveLogoutInfo"));
        ((PagerContentView) shadowOf(accountPage).getJavascriptInterface("PagerView")).saveLogoutInfo("/logout.php?h=1");

        // Calling saveLogoutInfo directly records the logout path, as the page script would. The
        // settings logout row then loads that path under PageUrl.loginLink.
        click(main, R.string.action_settings);
        SettingActivity settings = follow(main);
        click(settings, R.string.logout);
        WebView webView = (WebView) settings.findViewById(R.id.webView);
        assertEquals(PageUrl.loginLink + "/logout.php?h=1", lastUrl(webView));
        // Settings finishes only when a progress report finds the cookie gone. At 20 the cookie is
        // still there.
        progress(webView, 20);
        assertFalse(settings.isFinishing());
        CookieManager.getInstance().removeAllCookies(null);
        progress(webView, 50);
        assertTrue(settings.isFinishing());
        // The return intent carries FLAG_ACTIVITY_CLEAR_TOP, so MainActivity receives it in
        // onNewIntent, called here by hand. MainActivity then finishes and opens the gate.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        main.onNewIntent(back);
        assertTrue(main.isFinishing());
        WelcomeActivity gate = follow(main);
        // hasRun is already set, so after logout the gate shows the login entry without the intro.
        assertTrue(shows(gate, "LoginEnter") && !shows(gate, "Intro"));
    }

    @Test
    public void pageThatFindsTheCookieGoneOpensTheGate() {
        MainActivity main = startLoggedIn();
        // Sets the static hasLogout flag to false and removes the cookie. The next progress report
        // on a main page then finds no login and sends the app back to the gate.
        ReflectionHelpers.setStaticField(PagerContentView.class, "hasLogout", false);
        CookieManager.getInstance().removeAllCookies(null);
        // Uses the first WebView found inside the pager.
        progress(webViewIn(main.findViewById(R.id.viewPager)), 10);
        assertTrue(main.isFinishing());
        assertStarted(main, WelcomeActivity.class);
    }
}
