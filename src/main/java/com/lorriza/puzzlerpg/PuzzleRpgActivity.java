package com.lorriza.puzzlerpg;

import android.os.Bundle;

import com.mellario.free.FreePayment;
import com.mellario.freesky.basic.FsSdkBasic;
import com.renlara.sdk.RenlaraPopupAd;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: the engine's activity, with the ad and payment SDKs set going.
 */
public class PuzzleRpgActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FsSdkBasic.setActivity(this);
		RenlaraPopupAd.init(this);
		FreePayment.init();
	}
}
