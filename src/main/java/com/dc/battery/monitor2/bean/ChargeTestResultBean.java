/*
 * Serializable result keyed by device MAC and test time, holding an idle voltage, a high voltage
 * and an int status.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

/**
 * 充电测试数据
 */
public class ChargeTestResultBean implements Serializable {

    public String mac;
    public long testTime;

    public float idleVolt;
    public float highVolt;
    public int status;

}
