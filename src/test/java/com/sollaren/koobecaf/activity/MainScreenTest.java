/*
 * Exercises MainActivity after startLoggedIn. It covers the five tab pages and their URLs, tab
 * switches and the ad counter, the injected page script, refresh and the back key, the search
 * overlay, hiding the title bar by dragging, the floating menu and the timed-ad threads. Private
 * fields are read with ReflectionHelpers, and touches go to dispatchTouchEvent through the shared
 * event() helper at x 5. Timer checks count live threads whose stacks pass through MainActivity's
 * nested classes. stopTimers interrupts those threads after every test.
 */
package com.sollaren.koobecaf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.sollaren.koobecaf.AppTest;
import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.util.AdHelper;
import com.sollaren.koobecaf.view.PagerContentView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Tabs, page handling, search, hiding the title bar, floating menu and timed ads. */
public class MainScreenTest extends AppTest {

    /**
     * Reaches the page list through MainActivity's private tabLayout field and that object's
     * pageList field. GateTest and SettingsTest use this too.
     */
    static List<PagerContentView> pages(MainActivity main) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "tabLayout"), "pageList");
    }

    /**
     * The title bar and search page are moved by changing their RelativeLayout top margin, so that
     * margin is the offset to check.
     */
    private static int topMargin(View view) {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    private static void touch(MainActivity main, int action, float y) {
        main.dispatchTouchEvent(event(action, y));
    }

    @Test
    public void tabsSwitchPageTitleIconCursorAndCountTowardAds() {
        MainActivity main = startLoggedIn();
        List<PagerContentView> pages = pages(main);
        // The five pages load PageUrl.links in order.
        for (int i = 0; i < 5; i++) {
            assertEquals(PageUrl.links.get(i), lastUrl(webViewIn(pages.get(i))));
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.tabBar);
        TextView title = (TextView) main.findViewById(R.id.titleBarLabel);
        assertEquals(main.getString(R.string.new_feed), title.getText());

        // This is the first switch. Clicking the Messages tab moves the pager to item 2 and
        // selects only that tab's icon. It also counts one validClickTimes, pops an ad dialog and
        // logs a GaManager event.
        click(main, R.string.messages);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.messages), title.getText());
        assertTrue(((ViewGroup) tabBar.getChildAt(2)).getChildAt(0).isSelected());
        assertFalse(((ViewGroup) tabBar.getChildAt(0)).getChildAt(0).isSelected());
        assertEquals(1, ConfigManager.getInstance().getInt("validClickTimes", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("GaManager").stream().anyMatch(log -> log.msg.equals("event 信息")));

        // A switch without a tab click still counts a second valid click. It also retitles the bar
        // and moves the cursor one tab width per index, so item 3 gives 3 × width.
        pager.setCurrentItem(3, false);
        assertEquals(main.getString(R.string.notification), title.getText());
        View cursor = main.findViewById(R.id.cursor);
        assertEquals(3 * cursor.getWidth(), ((RelativeLayout.LayoutParams) cursor.getLayoutParams()).leftMargin);
        assertEquals(2, ConfigManager.getInstance().getInt("validClickTimes", 0));
    }

    @Test
    public void adPopsOnTheFirstFourthTenthFifteenthAndTwentiethSwitch() {
        MainActivity main = startLoggedIn();
        StringBuilder popped = new StringBuilder();
        // tryPopAd is called directly 25 times. A call counts as a pop when the list of shown
        // dialogs grows, and only calls 1, 4, 10, 15 and 20 grow it.
        for (int i = 1; i <= 25; i++) {
            int before = ShadowDialog.getShownDialogs().size();
            AdHelper.tryPopAd(main.findViewById(R.id.titleBar));
            if (ShadowDialog.getShownDialogs().size() > before) {
                popped.append(i).append(' ');
            }
        }
        assertEquals("1 4 10 15 20 ", popped.toString());
    }

    @Test
    public void pageRefreshesInjectsItsScriptOnceAndGoesBack() {
        MainActivity main = startLoggedIn();
        PagerContentView page = pages(main).get(0);
        WebView webView = webViewIn(page);
        // Turns refreshing on and calls the listener as a pull would. The page answers with
        // exactly one reload.
        page.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(page, "mListener").onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The spinner stays up at 60% and goes off at 61%. The script injected there works on the
        // 'page' element and, with night mode off, adds no style element.
        progress(webView, 60);
        assertTrue(page.isRefreshing());
        progress(webView, 61);
        assertFalse(page.isRefreshing());
        String script = lastUrl(webView);
        assertTrue(script.startsWith("javascript: var list = document.getElementById('page')"));
        assertFalse(script.contains("createElement('style')"));
        // Later progress does not inject the script again, so the last URL stays the page just
        // loaded.
        webView.loadUrl("https://example.invalid/next");
        progress(webView, 90);
        assertEquals("https://example.invalid/next", lastUrl(webView));

        // The key listener is read from the view's private listener info, because View has no
        // getter for it.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(webView, "getListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is not consumed while the WebView cannot go back. Once it can, Back is consumed
        // with one goBack call.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        shadowOf(webView).setCanGoBack(true);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void searchSlidesOverTheTabsAndBack() {
        MainActivity main = startLoggedIn();
        View searchBar = main.findViewById(R.id.searchTitleView);
        ViewGroup content = (ViewGroup) main.findViewById(R.id.main_activity);
        // The search page is the last child of main_activity.
        View searchPage = content.getChildAt(content.getChildCount() - 1);
        // Search shows the search bar and page and loads PageUrl.searchLink. It also lifts the
        // page by the tab bar height so that it covers the tabs.
        click(main, R.string.search);
        later();
        assertTrue(searchBar.isShown() && searchPage.isShown());
        assertEquals(PageUrl.searchLink, lastUrl(webViewIn(searchPage)));
        int tabBarHeight = main.findViewById(R.id.tabBar).getHeight();
        assertEquals(-tabBarHeight, topMargin(searchPage));
        // With search open, a 50-pixel upward drag leaves the content margin at 0, so the title
        // bar does not hide.
        touch(main, MotionEvent.ACTION_DOWN, 300);
        touch(main, MotionEvent.ACTION_MOVE, 250);
        assertEquals(0, topMargin(content));

        // Back hides the bar and page and puts the page margin back to 0.
        click(main, R.string.back);
        later();
        assertFalse(searchBar.isShown() || searchPage.isShown());
        assertEquals(0, topMargin(searchPage));
    }

    @Test
    public void dragHidesTheTitleBarAndSnapsToTheNearerEnd() {
        MainActivity main = startLoggedIn();
        View content = main.findViewById(R.id.main_activity);
        int barHeight = main.findViewById(R.id.titleBar).getHeight();
        // The bar follows the finger: moving 20 pixels up gives a margin of -20. A move past
        // either end is clamped at -barHeight or 0.
        touch(main, MotionEvent.ACTION_DOWN, 400);
        touch(main, MotionEvent.ACTION_MOVE, 380);
        assertEquals(-20, topMargin(content));
        touch(main, MotionEvent.ACTION_MOVE, 100);
        assertEquals(-barHeight, topMargin(content));
        touch(main, MotionEvent.ACTION_MOVE, 500);
        assertEquals(0, topMargin(content));
        // A release more than half hidden snaps to hidden, and one less than half hidden snaps to
        // shown. For example, with barHeight 100, moving to 449 gives -51, which snaps to -100.
        // Later, from 100 to 152 gives -48, which snaps to 0.
        touch(main, MotionEvent.ACTION_MOVE, 500 - barHeight / 2 - 1);
        touch(main, MotionEvent.ACTION_UP, 500 - barHeight / 2 - 1);
        later();
        assertEquals(-barHeight, topMargin(content));

        touch(main, MotionEvent.ACTION_DOWN, 100);
        touch(main, MotionEvent.ACTION_MOVE, 100 + barHeight / 2 + 2);
        touch(main, MotionEvent.ACTION_UP, 100 + barHeight / 2 + 2);
        later();
        assertEquals(0, topMargin(content));
    }

    @Test
    public void floatingMenuButtonsCloseTheMenu() {
        MainActivity main = startLoggedIn();
        FloatingActionMenu menu = (FloatingActionMenu) main.findViewById(R.id.menuFAB);
        // Each of the three menu buttons, pressed with the menu open, closes it. later() lets the
        // open and close animations finish.
        for (int id : new int[] {R.id.statusFAB, R.id.photoFAB, R.id.checkinFAB}) {
            menu.open(false);
            later();
            assertTrue(menu.isOpened());
            main.findViewById(id).performClick();
            later();
            assertFalse(menu.isOpened());
        }
    }

    /** The timed-ad threads of MainActivity, found by their stack. */
    private static Stream<Thread> timers() {
        // Matches any thread with a stack frame in a MainActivity nested or anonymous class.
        // Threads left by other MainActivity instances in the process count too.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$")))
                .map(Map.Entry::getKey);
    }

    /**
     * A timer sleeping out its delay is TIMED_WAITING. Threads that are running or have ended are
     * not counted.
     */
    private static long waitingTimers() {
        return timers().filter(t -> t.getState() == Thread.State.TIMED_WAITING).count();
    }

    /**
     * Interrupts every matched thread after each test. The later counts in the timed-ad test
     * expect an interrupted timer to stop waiting.
     */
    @After
    public void stopTimers() {
        timers().forEach(Thread::interrupt);
    }

    @Test
    public void timedAdShowsAndItsCloseStartsTheNextTimer() throws Exception {
        MainActivity main = startLoggedIn();
        // startLoggedIn set timerAdTimes to 3, so a resume starts no timer.
        controller.pause().resume();
        // The short sleeps give timer threads time to start or stop before they are counted.
        Thread.sleep(100);
        assertEquals("three timed ads a day at most", 0, waitingTimers());

        // With one timed ad used today a resume starts a timer, and repeated resumes still leave
        // only one.
        ConfigManager.getInstance().put("timerAdTimes", 1);
        controller.pause().resume().pause().resume();
        Thread.sleep(100);
        assertEquals("one timer however often it resumes", 1, waitingTimers());
        stopTimers();

        // Message 0 on the activity's handler shows the timed ad as a timer would. Dismissing it
        // starts the next timer.
        main.handler.sendEmptyMessage(0);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        Thread.sleep(100);
        assertEquals(1, waitingTimers());
        // The resume after the ad adds no second timer, and destroying the screen ends the
        // remaining one.
        controller.pause().resume();
        Thread.sleep(100);
        assertEquals("a resume caused by the ad starts none", 1, waitingTimers());
        controller.pause().stop().destroy();
        Thread.sleep(100);
        assertEquals("none outlives the screen", 0, waitingTimers());
    }
}
