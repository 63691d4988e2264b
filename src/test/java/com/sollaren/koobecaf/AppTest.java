package com.sollaren.koobecaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollaren.koobecaf.activity.WelcomeActivity;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * What the screen tests share: starting the app from its launcher and following the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The controller of the activity that follow opened last. */
    protected static ActivityController<? extends Activity> controller;

    /** Sets the cookie that the login page sets. */
    protected static void logIn() {
        CookieManager.getInstance().setCookie(PageUrl.loginLink, "m_user=1234");
    }

    protected static WelcomeActivity startApp() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Starts the app logged in, past the welcome gate, with no timed ad left for the day. */
    protected static <T extends Activity> T startLoggedIn() {
        logIn();
        ConfigManager.getInstance().put("hasRun", true);
        WelcomeActivity welcome = startApp();
        ConfigManager.getInstance().put("timerAdTimes", 3);
        return follow(welcome);
    }

    /** Opens the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the view that shows the given text, or the row that holds it. */
    protected static void click(Activity activity, int textRes) {
        String text = activity.getString(textRes);
        View view = find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 5, y, 0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and delayed posts run out. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void progress(WebView webView, int percent) {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, percent);
        idle();
    }

    protected static WebView webViewIn(View view) {
        return (WebView) find(view, v -> v instanceof WebView);
    }

    protected static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
