/*
 * Per-day entry for one MAC, with an int abnormal field and a time string.
 */
package com.dc.battery.monitor2.bean;

public class HisVoltInfo {
    public int day;
    public int abnormal;
    public String mac;
    public String time;
}
