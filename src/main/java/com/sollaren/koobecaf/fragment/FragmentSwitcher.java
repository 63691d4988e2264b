/*
 * Callback through which a fragment asks its host to remove it.
 */
package com.sollaren.koobecaf.fragment;

import android.app.Fragment;

public interface FragmentSwitcher {
	public void removeFragment(Fragment f);
}
