package com.lightcone.common.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the maker's share helper: a text share through the system chooser.
 */
public class ShareBuilder {
    private final Activity activity;
    private String text;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareBuilder buildShareText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
