/*
 * Latitude and longitude pair, nested under the gis key of DeviceInfo.
 */
package com.renlara.sdk.other;

public class GeoLocation {
    @JsonName(value = "lat")
    public double lat;

    @JsonName(value = "lng")
    public double lng;
}
