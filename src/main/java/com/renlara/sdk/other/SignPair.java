/*
 * Pairs a sign string with its sign_iv value, listed under the key field of ConfigResponse.
 */
package com.renlara.sdk.other;

public class SignPair {
    @JsonName(value = "sign")
    public String sign;
    @JsonName(value = "sign_iv")
    public String signIv;
    
	public SignPair(String sign, String signIv) {
		super();
		this.sign = sign;
		this.signIv = signIv;
	}
}
