package com.dc.battery.monitor2.bean;

/**
 * One device found in a nearby scan.
 */
public class NearDevicesBean {

    public String bleName;
    public String deviceName;
    public String deviceMac;
    public int rssi;
}
