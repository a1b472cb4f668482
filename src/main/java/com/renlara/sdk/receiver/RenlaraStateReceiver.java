/*
 * Receives SDK state broadcasts, including CLEAR_NOTICE from dismissed notifications, and passes
 * each intent unchanged to one PackageChangeReceiver held by this receiver instance.
 */
package com.renlara.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.other.IntentHandler;
import com.renlara.sdk.other.PackageChangeReceiver;

public class RenlaraStateReceiver extends BroadcastReceiver
{
	private IntentHandler handler = new PackageChangeReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.handleIntent(context, intent);
	}
}
