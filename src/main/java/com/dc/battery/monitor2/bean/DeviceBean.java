/*
 * Scan entry that ties a BLE connection to its name, MAC and rssi.
 */
package com.dc.battery.monitor2.bean;

import app.ble.BleConnection;

public class DeviceBean {
    public BleConnection bleConnection;
    public String bleName;
    public String mac;
    public int rssi;
}
