package com.dc.battery.monitor2.bean;

/**
 * One device found in a nearby scan.
 */
public class DevicesBean {

    public String bleName;
    public String deviceName;
    public String deviceMac;
    public int rssi;
    /** The name being typed in the device manager's edit mode. */
    public String nickName;

    /** Devices are the same when their MAC addresses are. */
    @Override
    public boolean equals(Object o) {
        // Only the MAC counts, so a rescan with a new rssi or name matches the same device. Two
        // null MACs are equal.
        return o instanceof DevicesBean && java.util.Objects.equals(deviceMac, ((DevicesBean) o).deviceMac);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(deviceMac);
    }
}
