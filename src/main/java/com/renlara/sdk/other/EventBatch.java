/*
 * Batch of TrackEvent items for upload; count has no JsonName annotation.
 */
package com.renlara.sdk.other;

import java.util.List;

public class EventBatch extends BaseRequest {
    @JsonName(value = "list")
    public List<TrackEvent> events;
    
    public int count;
}
