/*
 * Shows a rate dialog whose Rate button opens this app's market store page; Later closes it.
 */
package com.gzy.feedback.likepop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Stand-in for the maker's rate pop-up: its button opens the app's store page.
 */
public class LikePop {
    private final Activity activity;

    public LikePop(Activity activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
