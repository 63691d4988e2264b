package com.sollaren.koobecaf.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.activity.LoginActivity;

/**
 * The welcome gate's login entry. Its button opens LoginActivity; a successful login hands this
 * fragment to the hosting FragmentSwitcher for removal, a cancelled one leaves it on screen.
 */
public class LoginEnterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login_enter, container, false);
		v.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			((FragmentSwitcher) getActivity()).removeFragment(this);
		}
	}
}
