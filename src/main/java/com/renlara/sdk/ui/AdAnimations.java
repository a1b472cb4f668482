/*
 * Builds entrance and exit animations for ad views: 800 ms versions of the platform fade-in and
 * fade-out, and a 600 ms combined grow-and-fade entrance.
 */
package com.renlara.sdk.ui;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

public abstract class AdAnimations {

	public static Animation createFadeIn(Context context) {
		Animation animation = AnimationUtils.loadAnimation(
				context, android.R.anim.fade_in);
		animation.setDuration(800);
		return animation;
	}

	public static AnimationSet createZoomFadeIn() {
		// Passing true makes both child animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		// Scales from 60% to full size on both axes around the view's centre, at half its width
		// and half its height.
		ScaleAnimation scale = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,//
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(600);

		AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(600);

		set.addAnimation(scale);
		set.addAnimation(fade);
		return set;
	}

	public static Animation createFadeOut(Context context) {
		Animation animation = AnimationUtils.loadAnimation(
				context, android.R.anim.fade_out);
		animation.setDuration(800);
		return animation;
	}

}
