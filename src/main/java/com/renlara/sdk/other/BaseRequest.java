/*
 * Common JSON fields inherited by types such as AdInfo, DeviceInfo and ConfigResponse: a fixed os
 * value, device model and release, test mode and network state.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.os.Build;

public class BaseRequest {
	@JsonName(value = "os")
	private int os = 1;
	@JsonName(value = "model")
	private String model = Build.MODEL;
	@JsonName(value = "version")
	private String version = Build.VERSION.RELEASE;
	@JsonName(value = "mode")
	private int mode = 0; //测试模式
	
    @JsonName(value = "network")
    public int network; //	0 离线 1 在线
    
    public void refreshStatus(Context context){
    	// Once mode is 1 it stays 1; otherwise it follows SystemUtils.isTestMode. network is
    	// recomputed on each call.
    	if (1 != mode) mode = SystemUtils.isTestMode(context) ? 1 : 0;
    	network = NetworkUtils.isConnected(context) ? 1 : 0;
    }
}
