/*
 * Reply to an ad list query: paging values, the ads themselves and the request filter lists,
 * mapped by JsonName.
 */
package com.renlara.sdk.other;

import java.util.List;

public class AdListResponse extends BaseRequest {

    @JsonName(value = "ad_type")
    public Integer adType;

    @JsonName(value = "count")
    public Integer count;

    @JsonName(value = "offset")
    public Integer offset;

    @JsonName(value = "list")
    public List<AdInfo> adList;
    
    @JsonName(value = "ad_requested_list")
    public AdRequestFilter requestedList;
}
