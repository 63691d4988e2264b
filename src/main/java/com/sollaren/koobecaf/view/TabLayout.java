/*
 * Inflates layout_tabview and builds a tabbed pager with one PagerContentView per child of tabBar,
 * child i getting page index i. The ViewPager adapter only attaches and detaches these prebuilt
 * views, so each WebView keeps its page while off screen. A cursor image one segment wide slides
 * under the tabs as the pager scrolls, and selecting a page moves the selected state between tab
 * icons, updates curIndex and reports the index to the TabSwitchCallback. buildViews must run
 * initDataSource first, since initCursor and initPager read the lists it fills.
 */
package com.sollaren.koobecaf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollaren.koobecaf.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout implements View.OnClickListener {
    private RelativeLayout layout;
    private Activity activity;
    private ImageView[] tabImageList;
    private List<PagerContentView> pageList;
    public int curIndex = 0;
    private ViewPager pager;
    private LinearLayout tabBar;
    private ImageView cursor;
    private int segWidth, segCount;
    private RelativeLayout.LayoutParams cursorParams;
    private int[] tabTitleList;
    private TabSwitchCallback callback;

    public TabLayout(Activity activity, TabSwitchCallback callback) {
        this.activity = activity;
        this.callback = callback;
        buildViews();
    }

    @SuppressLint("InflateParams")
    private void buildViews(){
        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_tabview, null);
        tabBar = (LinearLayout) layout.findViewById(R.id.tabBar);
        cursor = (ImageView) layout.findViewById(R.id.cursor);
        pager = (ViewPager) layout.findViewById(R.id.viewPager);

        initDataSource();
        initCursor();
        initPager();
    }

    private void initDataSource(){
        // Both arrays hold five entries, so tabBar must have at most five children, and the title
        // lookup assumes exactly five tabs.
        tabTitleList = new int[5];
        tabImageList = new ImageView[5];
        pageList = new ArrayList<>();
        for(int i=0;i<tabBar.getChildCount();i++){
            ViewGroup v = (ViewGroup) tabBar.getChildAt(i);
            v.setOnClickListener(this);
            ImageView iv = (ImageView) v.getChildAt(0);
            // Child position decides the page index, so tabBar's child order must match
            // PageUrl.links.
            PagerContentView contentView = new PagerContentView(activity, i);
            pageList.add(contentView);
            tabImageList[i] = iv;
        }

        tabTitleList[0] = R.string.new_feed;
        tabTitleList[1] = R.string.friends;
        tabTitleList[2] = R.string.messages;
        tabTitleList[3] = R.string.notification;
        tabTitleList[4] = R.string.account;
    }

    private void initCursor(){
        segCount = pageList.size();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide screen with five tabs gives 216-pixel segments; tabBar
        // needs at least one child or this divides by zero.
        segWidth = dm.widthPixels/segCount;

        cursorParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        cursorParams.width = segWidth;
        cursor.setLayoutParams(cursorParams);
    }

    private void initPager(){
        // The adapter and listener are field initializers, which Java runs before the constructor
        // body, so both are set when buildViews calls this.
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageListener);
        pager.setCurrentItem(0);
        curIndex = 0;
        // Marks the first tab's icon directly instead of relying on the page listener.
        tabImageList[curIndex].setSelected(true);
    }

    public View getView(){ return layout; }
    /**
     * Returns 0 until tabBar has been laid out.
     */
    public int getTabBarHeight(){ return tabBar.getHeight(); }
    /**
     * Returns a string resource id; index must be 0 to 4.
     */
    public int getTabTag(int index){ return tabTitleList[index]; }

    public void destroy(){
        // Destroys every page's WebView; the pages cannot load again afterwards.
        for(int i=0;i<pageList.size();i++){
            pageList.get(i).destroy();
        }
    }

    public void reloadUrl(){
        // Rebuilds each page's injected script and reloads it, so a change to
        // ThemeManager.nightMode takes effect.
        for(PagerContentView view : pageList){
            view.reloadUrl();
        }
    }

    @Override
    public void onClick(View v){
        // Each tab's tag must be a String holding its page number, or the cast or parse throws.
        int tag = Integer.valueOf((String) v.getTag());
        if(pager.getCurrentItem() != tag){
            pager.setCurrentItem(tag);
        }
    }

    /**
     * destroyItem only detaches a view; instantiateItem returns the view itself, so
     * isViewFromObject can compare by identity.
     */
    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pageList.get(position));
        }

        @Override
        public int getCount() { return pageList.size(); }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pageList.get(position), 0);
            return pageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Dividing the page-pixel offset by segCount scales one page width into one segment:
            // with five 216-pixel segments, position 1 and 540 pixels scrolled, the margin is
            // 540/5 + 216 = 324.
            cursorParams.leftMargin = positionOffsetPixels/segCount + segWidth * position;
            cursor.setLayoutParams(cursorParams);
        }

        @Override
        public void onPageSelected(int position) {
            // curIndex still holds the previously selected page here.
            tabImageList[curIndex].setSelected(false);
            tabImageList[position].setSelected(true);
            curIndex = position;

            // A null callback is allowed; selection is then tracked only in curIndex.
            if(callback != null)
                callback.tabSelected(curIndex);
        }
    };

    public interface TabSwitchCallback{
        void tabSelected(int index);
    }
}
