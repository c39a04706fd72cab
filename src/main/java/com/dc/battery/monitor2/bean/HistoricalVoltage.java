/*
 * Serializable voltage reading with a time, a type code and a minimum crank voltage.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

public class HistoricalVoltage implements Serializable {
    public long time;
    public float voltage;
    public int type;

    public float minCrankVoltage;
}
