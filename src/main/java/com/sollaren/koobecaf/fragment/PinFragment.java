/*
 * Shows a four-digit PIN pad and removes itself through the switcher once the entered digits match
 * the passcode given to newInstance. Digits fill upDigits from left to right, and upIndex points
 * at the last filled slot, or -1 when none is filled. After each digit, all four slots are packed
 * into one int and compared with the passcode.
 */
package com.sollaren.koobecaf.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.R;

public class PinFragment extends Fragment {
	private ImageView[] upDigitViews = new ImageView[4];
	private char[] upDigits = new char[4];
	private int upIndex = -1;
	/**
	 * Static, like switcher, so each newInstance call replaces the value for every instance.
	 */
	private static int passcode;
	private TextView hintTextView;

	private static FragmentSwitcher switcher;

	public static PinFragment newInstance(int pass,
			FragmentSwitcher fragmentSwitcher) {
		passcode = pass;
		switcher = fragmentSwitcher;
		return new PinFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_password, container, false);
		hintTextView = (TextView) v.findViewById(R.id.hint_title);
		hintTextView.setText("Input Password");

		LinearLayout upPanel = (LinearLayout) v.findViewById(R.id.up_digits);
		for (int i = 0; i < 4; ++i) {
			upDigitViews[i] = (ImageView) upPanel.getChildAt(i);
			// 0xFFFF marks an empty slot and differs from every digit value 0..9.
			upDigits[i] = 0xFFFF;
		}

		// The fifth child of the dot row acts as delete. It clears the last filled slot and steps
		// upIndex back, and does nothing when no digit is entered.
		upPanel.getChildAt(4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (upIndex >= 0) {
					hintTextView.setText("Input Password");
					upDigits[upIndex] = 0xFFFF;
					upDigitViews[upIndex]
							.setImageResource(R.drawable.security_point2);
					upIndex--;
				}
			}
		});

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.digit_pad);
		// All twelve buttons in the four rows of three get the digit listener, so each button's
		// text must parse as an integer.
		for (int i = 0; i < 4; ++i) {
			LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
			for (int j = 0; j < 3; ++j) {
				ll2.getChildAt(j).setOnClickListener(onDigitClickListener);
			}
		}

		return v;
	}

	private View.OnClickListener onDigitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A digit is accepted only while a slot is free, meaning upIndex is at most 2 before
			// the increment. Any later press is ignored.
			if (upIndex <= 2) {
				upIndex++;
				Button btn = (Button) v;
				int digit = Integer.valueOf((String) btn.getText());
				upDigits[upIndex] = (char) digit;
				upDigitViews[upIndex]
						.setImageResource(R.drawable.security_point1);

				// Packs the slots as bytes with the first digit highest. Digits 1,2,3,4 give
				// 0x01020304, which is 16909060.
				int password = (upDigits[0] << 8 | upDigits[1]) << 8
						| upDigits[2];
				password = password << 8 | upDigits[3];

				if (password == passcode) {
					switcher.removeFragment(PinFragment.this);
				} else {
					// The hint appears only when all four slots are full. No more digits are then
					// accepted until delete clears a slot.
					if (upIndex == 3) {
						hintTextView.setText("Wrong PIN");
					}
				}
			}
		}
	};
}
