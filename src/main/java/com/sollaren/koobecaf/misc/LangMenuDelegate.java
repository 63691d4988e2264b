/*
 * Callback that lets the language list ask its host to refresh a title.
 */
package com.sollaren.koobecaf.misc;

public interface LangMenuDelegate {
	public void updateTitle();
}
