/*
 * Shows the settings screen: switches for the security lock and night mode stored in
 * ConfigManager, links to other screens, sharing and rating, and a logout done through an embedded
 * WebView. onCreate binds the views, sets up the WebView and shows the stored switch states, while
 * onResume reapplies the title color and label strings each time the screen comes back. Logout
 * only starts a page load in the WebView. The chrome client's progress callback watches the login
 * site's cookie, and once the marker is gone it posts to the handler, which stops loading and
 * returns to MainActivity with the activities above it cleared.
 */
package com.sollaren.koobecaf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.data.ThemeManager;
import com.gzy.feedback.FeedbackActivity;
import com.gzy.feedback.likepop.LikePop;
import com.lightcone.common.share.ShareBuilder;
import com.lightcone.googleanalysis.GaManager;

public class SettingActivity extends AppCompatActivity {

    private ImageView lockImage, nightImage;
    private WebView webView;
    /**
     * Set the first time the missing cookie is seen, so the progress callback, which fires many
     * times per load, posts only one message to the handler.
     */
    private boolean hasLogout = false;
    private boolean hasDealt;
    private View titleView;
    private TextView titleLabel, lockLabel, nightLabel, themeLabel, langLabel, featureLabel, shareLabel, rateLabel, feedbackLabel;
    private Button btnLogout;
    private ViewGroup settingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViews();

        initWebview();

        lockImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the stored flag and flips it, so each tap alternates; with the default
                // false, the first tap turns the lock on.
                boolean state = !ConfigManager.getInstance().getBoolean("lockState", false);
                ConfigManager.getInstance().put("lockState", state);
                lockImage.setSelected(state);
            }
        });

        // Each image's selected state mirrors its stored flag, so the switches match ConfigManager
        // when the screen opens and after a recreate.
        lockImage.setSelected(ConfigManager.getInstance().getBoolean("lockState", false));
        nightImage.setSelected(ConfigManager.getInstance().getBoolean("nightMode", false));
    }

    private void findViews() {
        titleView = findViewById(R.id.title_view);
        titleLabel = (TextView) findViewById(R.id.title_label);
        lockLabel = (TextView) findViewById(R.id.lock_label);
        nightLabel = (TextView) findViewById(R.id.night_label);
        themeLabel = (TextView) findViewById(R.id.theme_label);
        langLabel = (TextView) findViewById(R.id.lang_label);
        featureLabel = (TextView) findViewById(R.id.feature_label);
        shareLabel = (TextView) findViewById(R.id.share_label);
        rateLabel = (TextView) findViewById(R.id.rate_label);
        feedbackLabel = (TextView) findViewById(R.id.feedback_label);
        btnLogout = (Button) findViewById(R.id.btn_logout);

        lockImage = (ImageView) findViewById(R.id.switch_lock);
        nightImage = (ImageView) findViewById(R.id.switch_night);

        settingView = (ViewGroup) findViewById(R.id.setting_view);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only on create, so changes made in the screens opened from
        // here show when the user returns.
        ThemeManager.setThemeColor(titleView);
        reloadUIString();
        super.onResume();
    }

    private void reloadUIString() {
        titleLabel.setText(R.string.action_settings);
        lockLabel.setText(R.string.security_lock);
        nightLabel.setText(R.string.night_mode);
        themeLabel.setText(R.string.app_themes);
        langLabel.setText(R.string.languages);
        featureLabel.setText(R.string.features);
        shareLabel.setText(R.string.share);
        rateLabel.setText(R.string.rate_us);
        feedbackLabel.setText(R.string.feedback);
        btnLogout.setText(R.string.logout);
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onLockClick(View v) {
        startActivity(new Intent(this, LockSetActivity.class));
        GaManager.sendEvent("Security Lock");
    }

    public void onNightClick(View v) {
        // Flips and stores the flag, updates ThemeManager's static copy that setThemeColor reads,
        // sets the app-wide AppCompat night mode, then recreates so this screen rebuilds in the
        // new mode; onCreate restores the switch from ConfigManager.
        boolean state = !ConfigManager.getInstance().getBoolean("nightMode", false);
        ConfigManager.getInstance().put("nightMode", state);
        nightImage.setSelected(state);
        ThemeManager.updateNightMode(state);
        AppCompatDelegate.setDefaultNightMode(ThemeManager.nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        recreate();

        GaManager.sendEvent("Night Mode");
    }

    public void onThemeClick(View v) {
        startActivity(new Intent(this, ThemePanel.class));
        GaManager.sendEvent("App Themes");
    }

    public void onLangClick(View v) {
        startActivity(new Intent(this, LanguageActivity.class));
    }

    public void onFeatureClick(View v) {
        startActivity(new Intent(this, IntroActivity.class));
    }

    public void onShareClick(View v) {
        // The package name fills the format argument of the share_content string.
        String content = String.format(getString(R.string.share_content), getPackageName());
        new ShareBuilder(this).buildShareText(content).share();

        GaManager.sendEvent("Share");
    }

    public void onRateClick(View v) {
        new LikePop(this).show(v);
    }

    public void onFeedbackClick(View v) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    public void onLogoutClick(View v) {
        // Only starts the load; whether logout happened is decided later in onProgressChanged, not
        // here.
        webView.loadUrl(PageUrl.loginLink + PageUrl.logoutLink);
    }

    /**
     * Created during construction on the main thread, so it uses that thread's looper and the
     * navigation runs there; the message's what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            webView.stopLoading();
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and drops the activities above it;
            // finish() closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebview() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "LogoutStateObject");
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Logged out once the session cookie is gone
                CookieManager cookieManager = CookieManager.getInstance();
                // Checked on every progress step, not only at the end, so the change is caught as
                // soon as the cookie goes; a null string means the site has no cookies at all.
                String cookieStr = cookieManager.getCookie(PageUrl.loginLink);
                if (!hasLogout && (cookieStr == null || cookieStr.indexOf("m_user") < 0)) {
                    hasLogout = true;
                    System.out.println("++++++登出了");

                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it, so the view tree no longer
        // holds it.
        settingView.removeView(webView);
        webView.destroy();
    }
}
