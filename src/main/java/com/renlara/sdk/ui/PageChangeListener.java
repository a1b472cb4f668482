/*
 * Callback that receives the index of the page that has just been selected.
 */
package com.renlara.sdk.ui;

public interface PageChangeListener {
	void onPageSelected(int index);
}
