/*
 * Holds two string lists from the ad list reply, named effective and ineffective.
 */
package com.renlara.sdk.other;

import java.util.List;

public final class AdRequestFilter {
	@JsonName(value = "effective")
	public List<String> effective;
	
	@JsonName(value = "ineffective")
	public List<String> ineffective;
}
