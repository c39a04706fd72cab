/*
 * Serializable voltage sample with a position index and a time. The three-argument constructor
 * leaves date null, and the no-argument one leaves every field at its default.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

public class VoltPoint implements Serializable {
    public int index;
    public float voltage;
    public long time;
    public String date;  //记录所属日期（或者说记录产生的日期）

    public VoltPoint(int index, float voltage, long time) {
        this.index = index;
        this.voltage = voltage;
        this.time = time;
    }

    public VoltPoint() {
    }
}
