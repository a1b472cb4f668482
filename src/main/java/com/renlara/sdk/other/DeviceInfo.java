/*
 * Device description sent with requests, each field mapped to a JSON key by JsonName. It groups
 * identifiers, carrier and SIM data, maker and root flag, OS id and version, screen size and
 * density, time zone, country and language, CPU ABI, host and device names, kernel boot time,
 * Wi-Fi BSSID and cell station values. Location is a nested GeoLocation under gis. The BaseRequest
 * fields for model, release, mode and network also come with it.
 */
package com.renlara.sdk.other;

public class DeviceInfo extends BaseRequest {
    @JsonName(value = "imei")
    public String imei;

    @JsonName(value = "imsi")
    public String imsi;

    @JsonName(value = "mac")
    public String mac;

    @JsonName(value = "network_operator")
    public String networkOperator;

    @JsonName(value = "sim_serial_number")
    public String simSerialNumber;

    @JsonName(value = "manufacturer")
    public String manufacturer;

    @JsonName(value = "phone_number")
    public String phoneNumber;

    @JsonName(value = "root")
    public Integer root;

    @JsonName(value = "os_id")
    public Integer osId;

    @JsonName(value = "os_version")
    public String osVersion;

    @JsonName(value = "screen_size")
    public String screenSize;

    @JsonName(value = "screen_density")
    public String screenDensity;

    @JsonName(value = "screen_pixel_metric")
    public String screenPixelMetric;

    @JsonName(value = "time_zone")
    public String timeZone;

    @JsonName(value = "country")
    public String country;

    @JsonName(value = "language")
    public String language;

    @JsonName(value = "unknown_source")
    public Integer unknownSource;

    @JsonName(value = "gis")
    public GeoLocation gis;

    @JsonName(value = "cpu_abi")
    public String cpuAbi;

    @JsonName(value = "host_name")
    public String hostName;

    @JsonName(value = "device_name")
    public String deviceName;

    /**
     * Held as a Long, so values beyond the int range fit.
     */
    @JsonName(value = "kernel_boot_time")
    public Long kernelBootTime;

    @JsonName(value = "wifi_bssid")
    public String wifiBssid;

    @JsonName(value = "station_net")
    public String stationNet;

    @JsonName(value = "station_lac")
    public Integer stationLac;

    @JsonName(value = "station_cell_id")
    public Integer stationCellId;
}
