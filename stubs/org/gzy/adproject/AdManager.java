package org.gzy.adproject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import org.gzy.adproject.cache.AdConfig;
import org.gzy.adproject.popad.OnPopAdWindowCloseListener;

/**
 * Stand-in for the maker's ad library: no ad network is reached. A pop-up ad is a plain closable
 * placeholder over the given view.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * No ad network is set up, so there is nothing to load.
     */
    public void init(Context context, AdConfig config) {
    }

    public boolean popupNextAd(View view, Object unused, final OnPopAdWindowCloseListener listener) {
        new AlertDialog.Builder(view.getContext())
                .setTitle("Ad")
                .setMessage("Advertisement placeholder")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onPopAdWindowClose();
                        }
                    }
                })
                .show();
        return true;
    }
}
