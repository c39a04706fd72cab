/*
 * Serializable result keyed by device MAC and test time, holding a voltage, a status, a list of
 * BUPoint samples and two int fields, timeB and timeC.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 电池高转测试数据
 */
public class VoltTestResultBean implements Serializable {

    public String mac;
    public long testTime;

    public float voltage;
    public int batteryPower;    //电池电量

    public int status;
    public List<BUPoint> buPointList;

    public int timeB;
    public int timeC;
}
