package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Stand-in for the pull-to-refresh library, which no registry here serves. The pulling, the
 * spinner and OnRefreshListener are those of the support library's SwipeRefreshLayout.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    /**
     * The library draws several spinner styles; SwipeRefreshLayout has one, so the style is ignored.
     */
    public void setRefreshStyle(int style) {
    }
}
