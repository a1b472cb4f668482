/*
 * Supplies fixed default colors, black for both text and background.
 */
package com.renlara.sdk.other;

import android.graphics.Color;

public final class ColorDefaults {
	public static int getDefaultTextColor() {
		return Color.BLACK;
	}
	
	public static int getDefaultBackgroundColor() {
		return Color.BLACK;
	}
}
