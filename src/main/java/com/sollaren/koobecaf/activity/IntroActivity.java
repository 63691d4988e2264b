package com.sollaren.koobecaf.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.fragment.FragmentSwitcher;
import com.sollaren.koobecaf.fragment.IntroFragment;

public class IntroActivity extends Activity implements FragmentSwitcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The activity passes itself as the FragmentSwitcher. After a recreate the restored intro
        // stays, and newInstance points its static switcher at this activity.
        Fragment intro = IntroFragment.newInstance(this);
        if (savedInstanceState == null) {
            transaction.add(R.id.frame_layout, intro);
        }
        transaction.commit();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        finish();
    }

}
