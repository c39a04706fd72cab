/*
 * A list of scanned DevicesBean entries and a flag telling whether the scan has ended. Both are
 * stored by reference.
 */
package com.dc.battery.monitor2.bean;

import java.util.List;

public class NearScanResult {
    public List<DevicesBean> mList;
    public boolean scanEnd;

    public NearScanResult(List<DevicesBean> mList, boolean scanEnd) {
        this.mList = mList;
        this.scanEnd = scanEnd;
    }
}
