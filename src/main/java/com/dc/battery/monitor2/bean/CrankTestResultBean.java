/*
 * Serializable result keyed by device MAC and test time, holding one voltage, a list of voltage
 * samples and a status.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 电池启动测试数据
 */
public class CrankTestResultBean implements Serializable {

    public String mac;
    public long testTime;

    public float voltage;
    public List<Float> voltageList;
    public int status;

}
