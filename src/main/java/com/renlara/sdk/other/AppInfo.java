/*
 * Describes one installed app for the app list request, with equality based on package name and
 * version string.
 */
package com.renlara.sdk.other;

public class AppInfo {
    @JsonName(value = "package_name")
    public String packageName;

    @JsonName(value = "app_name")
    public String appName;

    @JsonName(value = "version_code")
    public Integer versionCode;

    @JsonName(value = "version")
    public String version;
    
    @JsonName(value = "is_system_app")
    public Integer isSystemApp;
    
    @JsonName(value = "has_sdk")
    public Integer hasSdk;
    
    //以下字段不会进行JSON序列化
    public String renlaraId;
    
    @Override
    public boolean equals(Object obj) {
    	// If this object's packageName or version is null, result stays false, even when compared
    	// with itself.
    	boolean result = false;
        if (obj != null && obj instanceof AppInfo){
        	AppInfo other = (AppInfo) obj;
        	if (packageName != null && version != null){
        		result =  packageName.equals(other.packageName) && version.equals(other.version);
        	}
        }
    	return result;
    }
}
