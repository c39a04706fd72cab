/*
 * A voltage with its date and MAC, both kept as strings.
 */
package com.dc.battery.monitor2.bean;

public class OldHistoricalVoltBean {
    public float voltage;
    public String date;
    public String mac;
}
