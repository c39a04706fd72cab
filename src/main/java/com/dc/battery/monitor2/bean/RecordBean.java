/*
 * Serializable drive record. RecordAdapter formats both timestamps with SimpleDateFormat, which
 * reads a long as epoch milliseconds.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    public long startTime;   //开始驾驶的时间
    public long stallTime;   //熄火的时间
    public int driveTime;    //驾驶时长
}
