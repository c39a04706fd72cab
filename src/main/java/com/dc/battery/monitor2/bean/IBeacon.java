/*
 * Data read for one device: major, minor and txPower, plus power, crank voltage and states,
 * address, name, rssi and a proximity UUID.
 */
package com.dc.battery.monitor2.bean;

public class IBeacon {
    public int major;
    public int minor;
    public int txPower;

    public int power;
    public float crankVoltage;
    public String bluetoothAddress;
    public String name;
    public int rssi;
    public int crankState;
    public int voltageState;
    public String proximityUuid;
}
