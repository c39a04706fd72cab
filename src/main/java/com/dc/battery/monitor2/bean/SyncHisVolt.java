/*
 * Pairs a HistoricalVoltage with its MAC and a time string.
 */
package com.dc.battery.monitor2.bean;

public class SyncHisVolt {
    public String strTime;
    public String mac;
    public HistoricalVoltage hisVolt;
}
