/*
 * Hosts the main screen: a TabLayout of pages under a title bar, a search page that slides over
 * the tabs, a floating action menu and a timed pop-up ad. Touch moves are watched in
 * dispatchTouchEvent to slide the whole layout up and hide the title bar, then snap it open or
 * shut on release. onResume reapplies theme colour and strings and recreates the activity when
 * night mode has changed. It also starts the ad timer unless the resume came from closing an ad;
 * the timer thread posts to the handler, which shows the ad and restarts the timer when the ad
 * closes.
 */
package com.sollaren.koobecaf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.PageUrl;
import com.sollaren.koobecaf.data.ThemeManager;
import com.sollaren.koobecaf.util.AdHelper;
import com.sollaren.koobecaf.util.LayoutAnimator;
import com.sollaren.koobecaf.view.PagerContentView;
import com.sollaren.koobecaf.view.TabLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lightcone.googleanalysis.GaManager;

import org.gzy.adproject.popad.OnPopAdWindowCloseListener;

public class MainActivity extends AppCompatActivity implements TabLayout.TabSwitchCallback {
    /**
     * Analytics event names, indexed by the tab index passed to tabSelected.
     */
    private static String[] tabEventNames = {"时间线", "好友", "信息", "通知", "更多"};

    private RelativeLayout mainView;
    private View titleBar;
    private View searchTitleView;
    private PagerContentView searchContentView;
    private TextView titleBarLabel;
    private TextView searchLabel;
    private TabLayout tabLayout;
    /**
     * While true, touches pass through without moving the layout.
     */
    private boolean searchMode;
    /**
     * Y of the previous touch event, used to turn each move into a delta.
     */
    private float lastY;
    private RelativeLayout.LayoutParams mainParams;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton btnStatus;
    private FloatingActionButton btnPhoto;
    private FloatingActionButton btnCheckin;
    /**
     * Set when an ad window closes so that the following onResume does not start a second timer.
     */
    private boolean resumeCauseByAd = false;
    private Thread timerThread;
    /**
     * Static so that it survives recreate(): after recreating, the new instance sees the matching
     * value and does not recreate again. It starts false, so the first resume in night mode also
     * recreates.
     */
    private static boolean curNightMode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        initTabLayout();
        initSearchContentView();
        initFloatingButton();
    }

    @Override
    protected void onResume() {
        if (curNightMode != ThemeManager.nightMode) {
            curNightMode = ThemeManager.nightMode;
            tabLayout.reloadUrl();
            recreate();
        }
        ThemeManager.setThemeColor(titleBar);
        ThemeManager.setThemeColor(tabLayout.getView());
        reloadUIString();
        if (!resumeCauseByAd) {
            startTimerAd();
        }
        resumeCauseByAd = false;
        super.onResume();
    }

    private void reloadUIString() {
        titleBarLabel.setText(tabLayout.getTabTag(tabLayout.curIndex));
        searchLabel.setText(R.string.search);
    }

    private void findView() {
        mainView = (RelativeLayout) findViewById(R.id.main_activity);
        titleBar = findViewById(R.id.titleBar);
        titleBarLabel = (TextView) findViewById(R.id.titleBarLabel);
        searchTitleView = findViewById(R.id.searchTitleView);
        searchLabel = (TextView) findViewById(R.id.search_label);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.menuFAB);
        btnStatus = (FloatingActionButton) findViewById(R.id.statusFAB);
        btnPhoto = (FloatingActionButton) findViewById(R.id.photoFAB);
        btnCheckin = (FloatingActionButton) findViewById(R.id.checkinFAB);
    }

    private void initFloatingButton() {
        btnStatus.setOnClickListener(floatingButtonListener);
        btnCheckin.setOnClickListener(floatingButtonListener);
        btnPhoto.setOnClickListener(floatingButtonListener);
    }

    private void initTabLayout() {
        tabLayout = new TabLayout(this, this);
        View view = tabLayout.getView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
        view.setLayoutParams(lp);
        mainView.addView(view);
        // The layout params object is kept and edited in place as the top margin changes.
        mainParams = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
    }

    private void initSearchContentView() {
        searchContentView = new PagerContentView(this, PageUrl.searchLink);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.tabHolder);
        searchContentView.setLayoutParams(lp);
        searchContentView.setVisibility(View.INVISIBLE);
        mainView.addView(searchContentView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A CLEAR_TOP intent restarts from WelcomeActivity and ends this instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the tab pages and interrupting any sleeping timer keeps the timer from posting
        // an ad after this activity is gone.
        tabLayout.destroy();
        if (timerThread != null) {
            timerThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Layout movement is handled here, before the children see the event, so moves anywhere on the
     * screen slide the layout; the event is still passed on to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (searchMode) {
            return super.dispatchTouchEvent(ev);
        }
        int act = ev.getAction();
        float y = ev.getY();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the layout by the finger's travel since the previous event.
                updateMainViewMargin(y - lastY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                moveToDest();
                break;
        }
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }

    private void updateMainViewMargin(float ddy) {
        // The float delta is truncated into the int margin, which is kept between minus the title
        // bar height (hidden) and 0 (fully shown).
        mainParams.topMargin += ddy;
        if (mainParams.topMargin > 0) {
            mainParams.topMargin = 0;
        } else if (mainParams.topMargin < -titleBar.getHeight()) {
            mainParams.topMargin = -titleBar.getHeight();
        }
        mainView.setLayoutParams(mainParams);
    }

    private void moveToDest() {
        // Snaps to whichever end is nearer. With a 120 px title bar, a margin of -50 is above -60,
        // so it moves by +50 to 0; a margin of -70 moves by -50 to -120.
        int dst = -titleBar.getHeight();
        if (mainParams.topMargin > -(titleBar.getHeight() / 2)) {
            dst = 0;
        }
        LayoutAnimator.moveView(mainView, dst - mainParams.topMargin);
    }

    public void onSearchClick(View view) {
        if (!searchMode) {
            searchMode = true;
            searchTitleView.setVisibility(View.VISIBLE);
            titleBarLabel.setVisibility(View.INVISIBLE);
            searchContentView.setVisibility(View.VISIBLE);
            // The search page slides up by the tab bar height to cover the tabs.
            int dstY = -tabLayout.getTabBarHeight();
            LayoutAnimator.moveView(searchContentView, dstY);
            GaManager.sendEvent("搜索");
        }
    }

    public void onSearchBackClick(View view) {
        searchMode = false;
        searchTitleView.setVisibility(View.INVISIBLE);
        titleBarLabel.setVisibility(View.VISIBLE);
        searchContentView.setVisibility(View.INVISIBLE);
        int dstY = tabLayout.getTabBarHeight();
        // Slides back down by the same amount and stays invisible once the animation ends.
        LayoutAnimator.moveView(searchContentView, dstY, new LayoutAnimator.AnimationEndCallback() {
            @Override
            public void callEnd() {
                searchContentView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void onSettingClick(View view) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private View.OnClickListener floatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingMenu.close(true);
            int ret = Integer.valueOf((String) v.getTag());
            switch (ret) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };

    @Override
    public void tabSelected(int index) {
        titleBarLabel.setText(tabLayout.getTabTag(index));
        // Each tab switch may pop an ad and reports the tab to analytics.
        AdHelper.tryPopAd(titleBar);
        GaManager.sendEvent(tabEventNames[index]);
    }

    /**
     * Created on the main thread, so the timer thread uses it to show the ad on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AdHelper.popAd(titleBar, new OnPopAdWindowCloseListener() {
                @Override
                public void onPopAdWindowClose() {
                    startTimerAd();
                    resumeCauseByAd = true;
                }
            });
        }
    };

    private void startTimerAd() {
        // One timer at a time: a new one replaces the one still sleeping.
        if (timerThread != null) {
            timerThread.interrupt();
        }
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int popTimes = ConfigManager.getInstance().getInt("timerAdTimes", 0);
                    if (popTimes < 3) {
                        // 最多弹3次定时广告
                        int delay = 60 + popTimes * 30;
                        // An interrupt during the sleep cancels this pop without raising the
                        // count.
                        Thread.sleep(delay * 1000);
                        handler.sendEmptyMessage(0);
                        ConfigManager.getInstance().put("timerAdTimes", popTimes + 1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timerThread.start();
    }
}
