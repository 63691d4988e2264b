/*
 * Wraps the ad manager. tryPopAd counts valid clicks in stored config and shows ads only on chosen
 * counts, while popAd shows one at once.
 */
package com.sollaren.koobecaf.util;

import android.view.View;

import com.sollaren.koobecaf.data.ConfigManager;

import org.gzy.adproject.AdManager;
import org.gzy.adproject.popad.OnPopAdWindowCloseListener;

public class AdHelper {
	public static void tryPopAd(View view) {
		int times = ConfigManager.getInstance().getInt(
				"validClickTimes", 0) + 1;
		ConfigManager.getInstance().put("validClickTimes", times);

		// An ad pops on the 1st, 4th, 10th, 15th and 20th counted click. For example, a stored 3
		// becomes 4 and an ad is shown.
		if (times == 1 || times == 4 || times == 10 || times == 15 || times == 20) {
			AdManager.getInstance().popupNextAd(view, null, null);
		}
	}
	
	public static boolean popAd(View view, OnPopAdWindowCloseListener listener) {
		return AdManager.getInstance().popupNextAd(view, null, listener);
	}
}
