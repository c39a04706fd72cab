/*
 * One calendar cell: year, month and day plus flags for data, selection and state.
 */
package com.dc.battery.monitor2.bean;

public class DateBean {
    public int year;
    public int month;
    public int day;

    public boolean isThisMonth; //是否是当前查看的月份
    public boolean hasData;
    public boolean isSelected;
    public boolean isAbnormal; //是否异常
}
