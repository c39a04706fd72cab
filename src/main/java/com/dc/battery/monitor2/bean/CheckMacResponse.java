/*
 * Server reply with code, method, message and message code fields. Its nested data type declares
 * no fields.
 */
package com.dc.battery.monitor2.bean;

public class CheckMacResponse {

    public int code;
    public DataBean data;
    public String method;
    public String msg;
    public String msgcode;

    private static class DataBean {
    }
}
