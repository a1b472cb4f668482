package com.renlara.sdk.ui;

public interface PageChangeListener {
	void onValue(int index);
}
