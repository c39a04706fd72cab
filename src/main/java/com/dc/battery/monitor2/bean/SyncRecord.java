/*
 * Pairs a RecordBean with its MAC and a time string.
 */
package com.dc.battery.monitor2.bean;

public class SyncRecord {
    public String strTime;
    public String mac;
    public RecordBean recordBean;
}
