/*
 * Opens the login page in a WebView and closes with RESULT_OK once a cookie containing m_user
 * exists for the login link, or with RESULT_CANCELED when back is pressed. The cookie check runs
 * on each progress change, and the handler does the stop-and-finish step.
 */
package com.sollaren.koobecaf.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.data.ThemeManager;

@SuppressLint("HandlerLeak")
public class LoginActivity extends AppCompatActivity {

    private WebView webView;
    private ViewGroup loginView;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            webView.stopLoading();
            setResult(RESULT_OK);
            finish();
        }
    };
    /**
     * Set on the first cookie match so that repeated progress callbacks post the finish message
     * only once.
     */
    private boolean hasLogin = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginView = (ViewGroup) findViewById(R.id.login_view);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieStr = cookieManager.getCookie(PageUrl.loginLink);
                if (!hasLogin && cookieStr != null && cookieStr.indexOf("m_user") >= 0) {
                    hasLogin = true;
                    System.out.println("++++++登录了");
                    handler.sendEmptyMessage(0);
                }
            }
        });
        webView.loadUrl(PageUrl.loginLink);
    }

    @Override
    protected void onResume() {
        ThemeManager.setThemeColor(loginView);
        super.onResume();
    }

    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached from its parent before destroy so that the destroyed WebView no longer sits in
        // the view tree.
        loginView.removeView(webView);
        webView.destroy();
    }
}
