/*
 * Serializable holder for a BLE name, a battery name and a battery MAC string.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

public class BatteryInfo implements Serializable {
    public String bleName;
    public String batteryName;
    public String batteryMac;
}
