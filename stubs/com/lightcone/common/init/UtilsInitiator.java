package com.lightcone.common.init;

import android.content.Context;

/**
 * Stand-in for the maker's utility library start-up: the app uses none of its utilities, so there
 * is nothing to set up.
 */
public class UtilsInitiator {
    public static final UtilsInitiator instance = new UtilsInitiator();

    public void init(Context context, boolean debug) {
    }
}
