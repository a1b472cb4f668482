/*
 * App-level request: platform id, package name, device details and device sign, each mapped by
 * JsonName.
 */
package com.renlara.sdk.other;

public class AppRequest {

    @JsonName(value = "platform_id")
    public String platformId;

    @JsonName(value = "package_name")
    public String packageName;

    @JsonName(value = "device_info")
    public DeviceInfo deviceInfo;
    
    @JsonName(value = "device_sign")
    public String deviceSign; 
}
