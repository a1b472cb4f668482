/*
 * Ad settings read from the server config; the switch defaults to 1, the value getPopupView needs
 * to build a view.
 */
package com.renlara.sdk.other;

public class AdConfig {
	@JsonName(value = "cfg_ad_switch")
	public Integer switchEnabled = 1;  //广告开关
	
	@JsonName(value = "cfg_ad_auto_activation")
	public Integer autoActivation;  //自动激活
}
