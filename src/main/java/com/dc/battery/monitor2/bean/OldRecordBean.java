/*
 * A record with its time kept as a string and an int type.
 */
package com.dc.battery.monitor2.bean;

public class OldRecordBean {
    public String time;
    public int type;
}
