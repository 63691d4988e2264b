/*
 * Lazily created singleton that holds the selectable languages, parsed from a string array
 * resource, and the current choice. updateCurLang records an index, saves it in config and
 * switches the app resources' locale. getLangIndex maps a code back to an index.
 */
package com.sollaren.koobecaf.util;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.sollaren.koobecaf.CustomApplication;
import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;

import java.util.Locale;

public class LanguageHelper {
	private static LanguageHelper instance;
	public int langIndex;
	public String[] langNames;
	public String[] langCodes;
	public String curLangCode;

	private LanguageHelper () {
		initData();
	}
	
	public void initData() {
		String[] arr = CustomApplication.sharedInstance.getResources().getStringArray(R.array.language_arr);
		this.langNames = new String[arr.length];
		this.langCodes = new String[arr.length];
		for (int i=0; i<arr.length; ++i) {
			// Each entry has the form name#code. For example, "English#en" gives the name English
			// and the code en.
			String[] s = arr[i].split("#");
			this.langNames[i] = s[0];
			this.langCodes[i] = s[1];
		}
	}
	
	/**
	 * Lazy creation is unsynchronized, and the first call needs the application instance to exist.
	 */
	public static LanguageHelper getInstance() {
		if (LanguageHelper.instance == null) {
			LanguageHelper.instance = new LanguageHelper();
		}
		return LanguageHelper.instance;
	}

	/**
	 * index must lie within langCodes.
	 */
	public void updateCurLang(int index) {
		this.langIndex = index;
		this.curLangCode = this.langCodes[index];
		ConfigManager.getInstance().put("langIndex", index);
		
		Resources res = CustomApplication.sharedInstance.getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(curLangCode);
		// Updates the shared Resources in place, so strings loaded from now on follow the new
		// locale.
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}
	
	public int getLangIndex(String langCode) {
		for (int i=0; i<langCodes.length; ++i) {
			// langCode must not be null, because equals is called on it.
			if (langCode.equals(this.langCodes[i]))
				return i;
		}
		
		// An unknown code falls back to index 0, the first language in the array.
		return 0;
	}
}
