package com.lightcone.common.init;

import android.content.Context;

/**
 * Stand-in for the maker's utility library start-up: it keeps the application context.
 */
public class UtilsInitiator {
    public static final UtilsInitiator instance = new UtilsInitiator();

    public Context context;
    public boolean debug;

    public void init(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }
}
