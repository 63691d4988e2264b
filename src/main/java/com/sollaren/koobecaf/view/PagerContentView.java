/*
 * A pull-to-refresh container around one JavaScript-enabled WebView that loads a page URL, given
 * directly or taken from PageUrl.links by tab index. On each progress callback the chrome client
 * reads the cookie for PageUrl.loginLink: while it holds "m_user", or once the static hasLogout
 * flag is set, it stops the spinner and injects the jsStr script built by reloadUrl once per load;
 * otherwise it sets hasLogout and posts message 1, which opens WelcomeActivity and finishes the
 * parent activity. The view at index 4 also runs a script that passes a link back through
 * saveLogoutInfo into PageUrl.logoutLink.
 */
package com.sollaren.koobecaf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollaren.koobecaf.activity.WelcomeActivity;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.data.ThemeManager;
import com.baoyz.widget.PullRefreshLayout;

public class PagerContentView extends PullRefreshLayout {
    private WebView webView;
    private Activity parentActivity;
    /**
     * Static, so it is shared by every instance; once set, the cookie branch is taken for all
     * views, so the welcome redirect runs at most once per process.
     */
    private static boolean hasLogout = false;
    private String url;
    /**
     * Stays -1 for views built from a plain URL, so the index-4 script never runs for them.
     */
    private int index = -1;
    private String jsStr;
    private boolean hasDealt = false;
    /**
     * Message 0 stops the refresh spinner; any other value starts WelcomeActivity and finishes the
     * parent activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                setRefreshing(false);
            } else {
                System.out.println("+++++++++");
                parentActivity.startActivity(new Intent(parentActivity,WelcomeActivity.class));
                parentActivity.finish();
            }
        }
    };

    /**
     * initWebView must run before addView and reloadUrl, which both use webView, and url must be
     * assigned before reloadUrl loads it.
     */
    public PagerContentView(Activity activity, String url) {
        super(activity);
        parentActivity = activity;
        initWebView();
        setRefreshStyle(2);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload fires onPageStarted, which clears hasDealt so the spinner stop and
                // script injection happen again.
                webView.reload();
            }
        });
        addView(webView);

        this.url = url;
        reloadUrl();
    }

    public PagerContentView(Activity activity, int index) {
        // PageUrl.links must have an entry at index.
        this(activity, PageUrl.links.get(index));
        this.index = index;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView = new WebView(parentActivity);
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back steps through web history while any exists; returning false otherwise
                    // leaves the key to the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hasDealt = false;
            }

        });
        // Exposes this object's @JavascriptInterface methods, saveLogoutInfo, to page scripts as
        // window.PagerView.
        webView.addJavascriptInterface(this, "PagerView");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                String cookieStr = CookieManager.getInstance().getCookie(PageUrl.loginLink);
                if(hasLogout || (cookieStr != null && cookieStr.indexOf("m_user") >= 0)) {
                    // hasDealt limits the spinner stop and script injection to once per load.
                    // onPageStarted and reloadUrl reset it.
                    if(!hasDealt) {
                        // For example, a callback at 55 does nothing, one at 70 stops the spinner
                        // and injects jsStr, and a later one at 100 is skipped because hasDealt is
                        // now true.
                        if (newProgress > 60) {
                            hasDealt = true;
                            handler.sendEmptyMessage(0);
                            view.loadUrl(jsStr);
                        }
                    }
                    // Runs on every progress callback while the view is at its history root, so
                    // the script can run several times in one load.
                    if(index == 4 && !webView.canGoBack()){
                        String str = "javascript:var te = document.head.children[0];" +
                                "if(te.textContent == 'Facebook'){" +
                                "var ele = document.getElementById('root').children[0].children[0]" +
                                ".children[1].children[8];" +
                                "var vv = ele.children[0].getAttribute('href');" +
                                "window.PagerView.saveLogoutInfo(vv);}";
                        view.loadUrl(str);
                    }

                } else {
                    hasLogout = true;
                    System.out.println("++++++登出了");
                    handler.sendEmptyMessage(1);

                }
            }
        });
    }

    @JavascriptInterface
    public void saveLogoutInfo(String link){
        System.out.println(link);
        PageUrl.logoutLink = link;
    }

    public void reloadUrl() {
        hasDealt = false;
        // Removes the first two child nodes of the element with id 'page'; in night mode, also
        // appends a style element whose text is ThemeManager.darkStr, placed inside a
        // single-quoted script string.
        jsStr = "javascript: var list = document.getElementById('page');list.removeChild(list.childNodes[0]);list.removeChild(list.childNodes[0]);";
        if(ThemeManager.nightMode)
            jsStr += "var node = document.createElement('style'); node.innerHTML = '"+ThemeManager.darkStr+"';document.head.appendChild(node);";
        webView.loadUrl(url);
    }

    public void destroy() {
        // The WebView is detached before it is destroyed; the view cannot load pages afterwards.
        removeView(webView);
        webView.destroy();
    }
}
