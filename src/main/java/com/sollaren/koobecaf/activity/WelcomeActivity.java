/*
 * Acts as a start gate that stacks up to three fragments (login entry, intro and PIN) and opens
 * MainActivity once none is left. onCreate uses the login cookie and ConfigManager flags to decide
 * which ones apply, adds them in one transaction and records them in shownFragments. Each fragment
 * later calls removeFragment through the FragmentSwitcher interface. judgeFinish runs after setup
 * and after each removal, so when nothing applies the screen passes straight on to MainActivity.
 */
package com.sollaren.koobecaf.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.fragment.FragmentSwitcher;
import com.sollaren.koobecaf.fragment.IntroFragment;
import com.sollaren.koobecaf.fragment.LoginEnterFragment;
import com.sollaren.koobecaf.fragment.PinFragment;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements FragmentSwitcher {

    private Fragment loginEnterFragment;
    private ViewGroup welView;
    List<Fragment> shownFragments = new ArrayList<>();

    private WebView webView;
    private boolean beLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        welView = (ViewGroup) findViewById(R.id.welcom_view);
        webView = (WebView) findViewById(R.id.test_login_webview);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(PageUrl.loginLink);
        // A cookie for the login site that contains m_user counts as logged in; a null string
        // means the site has no stored cookies.
        if (cookieStr != null && cookieStr.indexOf("m_user") >= 0) {
            beLogin = true;
            System.out.println("++++++登录了");
        } else {
            beLogin = false;
            System.out.println("++++++没有登录");
        }

        // Integer.MAX_VALUE marks that no passcode is saved, so the PIN fragment is added only
        // when the lock is on and a passcode exists.
        int passcode = ConfigManager.getInstance().getInt("app_lock_passcode", Integer.MAX_VALUE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!beLogin) {
            loginEnterFragment = new LoginEnterFragment();
            addFragment(transaction, loginEnterFragment, "LoginEnter");
        }
        // A recreate keeps the intro that was on screen.
        if (!ConfigManager.getInstance().getBoolean("hasRun", false)
                || getFragmentManager().findFragmentByTag("Intro") != null) {
            Fragment frag = IntroFragment.newInstance(this);
            addFragment(transaction, frag, "Intro");
        }
        if (ConfigManager.getInstance().getBoolean("lockState", false) && passcode != Integer.MAX_VALUE) {
            Fragment frag = PinFragment.newInstance(passcode, this);
            addFragment(transaction, frag, "Pin");
        }
        transaction.commit();

        // Runs right after commit: if no fragment applied, the list is empty and the activity
        // moves to MainActivity at once.
        judgeFinish();

        // Set only after the intro check above, so the intro still shows on the very first launch.
        ConfigManager.getInstance().put("hasRun", true);
    }

    /**
     * Adds the fragment and tracks it. After a recreate, the restored one with the same tag is
     * tracked instead and nothing is added; newInstance has already pointed its static switcher
     * at this activity.
     */
    private void addFragment(FragmentTransaction transaction, Fragment fragment, String tag) {
        Fragment restored = getFragmentManager().findFragmentByTag(tag);
        if (restored == null) {
            transaction.add(R.id.frame_layout, fragment, tag);
        }
        shownFragments.add(restored == null ? fragment : restored);
    }

    @Override
    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(fragment).commit();
        // List removal matches by identity, so the fragment passed must be the tracked instance,
        // which addFragment ensures is the restored one after a recreate.
        shownFragments.remove(fragment);

        judgeFinish();
    }

    private void judgeFinish() {
        if (shownFragments.size() == 0) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the WebView from its parent before destroying it.
        welView.removeView(webView);
        webView.destroy();
    }
}
