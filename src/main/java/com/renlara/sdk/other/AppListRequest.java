/*
 * Request body carrying the AppInfo list along with the BaseRequest status fields.
 */
package com.renlara.sdk.other;

import java.util.List;

public class AppListRequest extends BaseRequest {
	
    @JsonName(value = "list")
    public List<AppInfo> appList;
}
