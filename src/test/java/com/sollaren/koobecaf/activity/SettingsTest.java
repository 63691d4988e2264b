/*
 * Opens SettingActivity from a logged-in MainActivity and checks each row. The rows are the labels
 * and theme colour, the lock switch and PIN setup, night mode, the theme panel, languages, the
 * intro, share, rating and feedback. openSettings keeps the main activity and its controller in
 * fields, so tests can resume it and see settings changes reach it. Child screens are opened with
 * follow(). Outcomes are read from ConfigManager, ThemeManager and Robolectric's record of started
 * activities and shown dialogs.
 */
package com.sollaren.koobecaf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gzy.feedback.FeedbackActivity;
import com.sollaren.koobecaf.AppTest;
import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.ThemeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen and what its rows open. */
public class SettingsTest extends AppTest {
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    /**
     * Keeps the MainActivity controller before the next follow() overwrites the shared field. It
     * then clicks the settings entry and opens the activity that click started.
     */
    @SuppressWarnings("unchecked")
    private SettingActivity openSettings() {
        main = startLoggedIn();
        mainController = (ActivityController<MainActivity>) controller;
        click(main, R.string.action_settings);
        return follow(main);
    }

    /**
     * Reads the colour of a view whose background is a plain ColorDrawable. Any other background
     * fails the cast.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowLabelsThemeColourAndSavedSwitches() {
        // One switch is preset on and the other off, so the screen must show each saved state.
        ConfigManager.getInstance().put("nightMode", false);
        ConfigManager.getInstance().put("lockState", true);
        SettingActivity settings = openSettings();
        int[] labels = {R.id.title_label, R.id.lock_label, R.id.night_label, R.id.theme_label, R.id.lang_label,
                R.id.feature_label, R.id.share_label, R.id.rate_label, R.id.feedback_label, R.id.btn_logout};
        int[] strings = {R.string.action_settings, R.string.security_lock, R.string.night_mode, R.string.app_themes,
                R.string.languages, R.string.features, R.string.share, R.string.rate_us, R.string.feedback, R.string.logout};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(settings.getString(strings[i]), text(settings, labels[i]));
        }
        // With no saved index, the title uses the same colour that CustomApplicationTest expects
        // on a first start.
        assertEquals(0xFF3B5FAB, color(settings.findViewById(R.id.title_view)));
        assertTrue(settings.findViewById(R.id.switch_lock).isSelected());
        assertFalse(settings.findViewById(R.id.switch_night).isSelected());
    }

    /**
     * The real-time pause and the looper drain let the lock screen finish reacting to a full entry
     * before its hint is read.
     */
    private static void enter(Activity screen, int... digits) throws InterruptedException {
        for (int digit : digits) {
            GateTest.tap(screen, digit);
        }
        Thread.sleep(300);
        idle();
    }

    @Test
    public void lockSwitchTogglesAndTheRowSetsAConfirmedPin() throws Exception {
        SettingActivity settings = openSettings();
        View lockSwitch = settings.findViewById(R.id.switch_lock);
        // One click sets both the switch's selected state and the lockState setting.
        lockSwitch.performClick();
        assertTrue(lockSwitch.isSelected() && ConfigManager.getInstance().getBoolean("lockState", false));

        click(settings, R.string.security_lock);
        LockSetActivity lock = follow(settings);
        // Four digits move to the confirm step. A different second entry shows No Consistence and
        // saves nothing.
        enter(lock, 1, 2, 3, 4);
        assertEquals("Confirm", text(lock, R.id.hint_title));
        enter(lock, 4, 3, 2, 1);
        assertEquals("No Consistence", text(lock, R.id.hint_title));
        assertEquals(-1, ConfigManager.getInstance().getInt("app_lock_passcode", -1));
        // A matching entry is made as 1 2 9, then the fifth child of the digit row takes back the
        // 9, then 3 4. It saves 0x01020304 and closes the screen.
        GateTest.tap(lock, 1);
        GateTest.tap(lock, 2);
        GateTest.tap(lock, 9);
        ((ViewGroup) lock.findViewById(R.id.up_digits)).getChildAt(4).performClick();
        enter(lock, 3, 4);
        assertTrue(lock.isFinishing());
        assertEquals(0x01020304, ConfigManager.getInstance().getInt("app_lock_passcode", -1));
    }

    @Test
    public void nightModeIsSavedAndReloadsPagesDark() {
        SettingActivity settings = openSettings();
        // The row saves night mode, switches AppCompat's default night mode and recreates the
        // settings screen.
        click(settings, R.string.night_mode);
        assertTrue(ConfigManager.getInstance().getBoolean("nightMode", false) && ThemeManager.nightMode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue("recreated", settings.isDestroyed());

        // The resume rebuilds MainActivity for the new mode, so the controller now holds a new
        // instance with the night title colour. At 70% progress its pages append
        // ThemeManager.darkStr as a style node.
        mainController.pause().resume();
        idle();
        MainActivity fresh = mainController.get();
        assertTrue(main.isDestroyed());
        assertEquals(0xFF202020, color(fresh.findViewById(R.id.titleBar)));
        android.webkit.WebView webView = webViewIn(MainScreenTest.pages(fresh).get(0));
        progress(webView, 70);
        assertTrue(lastUrl(webView).endsWith("node.innerHTML = '" + ThemeManager.darkStr + "';document.head.appendChild(node);"));
        // Static fields outlive the activity, so curNightMode is set back to false by hand.
        ReflectionHelpers.setStaticField(MainActivity.class, "curNightMode", false);
    }

    /**
     * Each call clicks the themes row and opens a new ThemePanel, so the three panels below are
     * separate instances.
     */
    private static ThemePanel openThemes(SettingActivity settings) {
        click(settings, R.string.app_themes);
        return follow(settings);
    }

    @Test
    public void themePanelFramesTheColourAndSavesOnlyOnOk() {
        SettingActivity settings = openSettings();
        ThemePanel panel = openThemes(settings);
        FrameLayout table = (FrameLayout) panel.findViewById(R.id.color_table);
        // Child 10 is the frame around the chosen swatch. It starts with the layout params of
        // swatch 4 and takes those of swatch 7 when that swatch is tapped.
        View frame = table.getChildAt(10);
        assertEquals(table.getChildAt(4).getLayoutParams(), frame.getLayoutParams());
        table.getChildAt(7).performClick();
        assertEquals(table.getChildAt(7).getLayoutParams(), frame.getLayoutParams());
        // Cancel closes without saving, so theme_color_index stays unset.
        click(panel, R.string.cancel);
        assertTrue(panel.isFinishing());
        assertEquals(-1, ConfigManager.getInstance().getInt("theme_color_index", -1));

        panel = openThemes(settings);
        // A click on pop_view itself keeps the panel open, while a touch down at y 2 closes it.
        panel.findViewById(R.id.pop_view).performClick();
        assertFalse(panel.isFinishing());
        panel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 2));
        assertTrue("a touch outside closes it", panel.isFinishing());

        panel = openThemes(settings);
        ((FrameLayout) panel.findViewById(R.id.color_table)).getChildAt(7).performClick();
        click(panel, R.string.ok);
        assertEquals(7, ConfigManager.getInstance().getInt("theme_color_index", -1));
        // onResume is called by hand so the title is repainted with swatch 7's colour.
        settings.onResume();
        assertEquals(0xFFFF667F, color(settings.findViewById(R.id.title_view)));

        // ThemeManager also takes an index directly. Indexes 12 and -1 each give a fixed colour,
        // checked on the spare frame view.
        ThemeManager.updateThemeColor(12);
        ThemeManager.setThemeColor(frame);
        assertEquals(0xFF7D6AF0, color(frame));
        ThemeManager.updateThemeColor(-1);
        ThemeManager.setThemeColor(frame);
        assertEquals(0xFFA7D03A, color(frame));
    }

    @Test
    public void languageTapSwitchesTheAppAndMovesTheTick() {
        SettingActivity settings = openSettings();
        click(settings, R.string.languages);
        LanguageActivity languages = follow(settings);
        ListView list = (ListView) languages.findViewById(R.id.listView1);
        // The list shows English then Español, with the tick only on the current language.
        assertEquals("English", ((TextView) list.getChildAt(0).findViewById(R.id.TextView01)).getText());
        assertEquals("Español", ((TextView) list.getChildAt(1).findViewById(R.id.TextView01)).getText());
        assertTrue(list.getChildAt(0).findViewById(R.id.imageView1).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.imageView1).isShown());

        // A real down and up touch on the row lets the ListView fire its own item click. later()
        // lets the posted click run.
        list.getChildAt(1).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
        list.getChildAt(1).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5));
        later();
        // Choosing the second row saves langIndex 1, retitles this screen in Spanish and moves the
        // tick.
        assertEquals("Idiomas", text(languages, R.id.title_text));
        assertTrue(list.getChildAt(1).findViewById(R.id.imageView1).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.imageView1).isShown());
        assertEquals(1, ConfigManager.getInstance().getInt("langIndex", 0));

        // Settings and main pick up the new language only when resumed.
        settings.onResume();
        assertEquals("Ajustes", text(settings, R.id.title_label));
        main.onResume();
        assertEquals("Noticias", text(main, R.id.titleBarLabel));
        // After the system locale changes to English and onCreate runs again, the saved langIndex
        // still wins.
        RuntimeEnvironment.setQualifiers("en");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("restart keeps it", "Buscar", RuntimeEnvironment.getApplication().getString(R.string.search));
    }

    @Test
    public void featuresRowShowsTheIntro() {
        SettingActivity settings = openSettings();
        click(settings, R.string.features);
        IntroActivity intro = follow(settings);
        assertEquals(intro.getString(R.string.intro_title0), text(intro, R.id.textView1));
    }

    @Test
    public void shareRowOffersTheShareTextWithThePackageName() {
        SettingActivity settings = openSettings();
        // The share row wraps an ACTION_SEND intent in a chooser. Its text is share_content
        // formatted with the package name.
        click(settings, R.string.share);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.share_content, "com.sollaren.koobecaf"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateButtonOpensTheStorePage() {
        SettingActivity settings = openSettings();
        click(settings, R.string.rate_us);
        // The rate row asks first in an alert dialog. Its positive button opens the market URI for
        // this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.sollaren.koobecaf",
                shadowOf(settings).getNextStartedActivity().getData().toString());
    }

    @Test
    public void feedbackIsSentOn() {
        SettingActivity settings = openSettings();
        click(settings, R.string.feedback);
        FeedbackActivity feedback = follow(settings);
        ((EditText) find(feedback.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Dark mode is great");
        // The feedback screen's first EditText and first Button are found by type. Sending starts
        // an intent whose EXTRA_INTENT carries the typed text.
        find(feedback.getWindow().getDecorView(), v -> v instanceof Button).performClick();
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Dark mode is great", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
