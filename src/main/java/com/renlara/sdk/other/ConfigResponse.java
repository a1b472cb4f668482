/*
 * Server config reply: server time, public key and client id, sign pairs, an app list flag, the
 * AdConfig and a device sign. body is package-private and is filled through setBody, not by a
 * field default.
 */
package com.renlara.sdk.other;

import java.util.List;

public class ConfigResponse extends BaseRequest {

	@JsonName(value = "body")
	String body;
	
    @JsonName(value = "server_time")
    public Long serverTime;

    @JsonName(value = "public_key")
    public String publicKey; //公钥

    @JsonName(value = "client_id")
    public String clientId; //客户端ID
    
    @JsonName(value = "key")
    public List<SignPair> keys;
    
    @JsonName(value = "send_app_list")
    public Integer sendAppList;
    
    @JsonName(value = "config")
    public AdConfig config;
    
    @JsonName(value = "device_sign")
    public String deviceSign; 

    public void setBody(String body) {
		this.body = body;
	}
}
