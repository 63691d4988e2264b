package com.lightcone.googleanalysis;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics library: no analytics service is reached, events are logged.
 */
public class GaManager {
    private static final String TAG = "GaManager";

    public static void initAppTracker(Context context, int trackerResId) {
        Log.i(TAG, "tracker " + context.getResources().getResourceEntryName(trackerResId));
    }

    public static void sendEvent(String event) {
        Log.i(TAG, "event " + event);
    }
}
