/*
 * Server reply with code, method and message fields, plus a nested record describing a version.
 * That record holds create and update times, a force_update flag, an id, a download url, a log and
 * naming fields.
 */
package com.dc.battery.monitor2.bean;

public class FirmUpResponse {

    public int code;
    public DataBean data;
    public String method;
    public String msg;
    public String msgcode;

    public static class DataBean {

        public String createTime;
        public boolean force_update;
        public int id;
        /**
         * ostype and vcode are typed Object, so they hold whatever value the deserializer
         * supplies.
         */
        public Object ostype;
        public String ptype;
        public String updateTime;
        public String url;
        public Object vcode;
        public String vflag;
        public String vlog;
        public String vm;
        public String vname;
        public String vtype;
    }
}
