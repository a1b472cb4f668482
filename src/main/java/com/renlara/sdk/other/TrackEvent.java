/*
 * One ad event for upload, timed in seconds. eventTime is the creation time plus SdkManager's time
 * offset, so refreshEventTime can apply a changed offset without losing when the event happened.
 */
package com.renlara.sdk.other;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackEvent {
    @JsonName(value = "ad_token")
    public String adToken;  //广告Token

    @JsonName(value = "event_type")
    public Integer eventType; //事件类型见 EventType
 
    @JsonName(value = "message")
    public String message;

    @JsonName(value = "event_time")
    public Long eventTime;
    
    private JSONObject extras;
    
    private final long createdTime;

    public TrackEvent() {
		this(EventType.UNKOWN.code);
	}

	public TrackEvent(Integer eventType) {
		this(eventType, null);
	}

	public TrackEvent(Integer eventType, String adToken) {
		this(eventType, adToken, null);
	}

	public TrackEvent(Integer eventType, String adToken, String message) {
		super();
		this.eventType = eventType;
		this.adToken = adToken == null ? "" : adToken;
		this.message = message;
		this.createdTime = System.currentTimeMillis()/1000;
		this.eventTime =  this.createdTime + SdkManager.getInstance().getTimeOffset();
	}

	public void refreshEventTime(){
    	this.eventTime = this.createdTime + SdkManager.getInstance().getTimeOffset();
    }
    
    /**
     * Each extra goes into one lazily created JSONObject, and message is replaced by its full JSON
     * text, overwriting any message from the constructor.
     */
    public void putExtra(String key, Object value){
    	if (extras == null) extras = new JSONObject();
    	try {
			extras.put(key, value);
			message = extras.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
