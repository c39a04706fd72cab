/*
 * Server reply with code, method and message fields around a nested record of FTP connection
 * details. The host, user name and password are stored exactly as set and are passed through
 * AesCrypto.decryptWithDefaultKey each time their getters are called. The directory, MAC, remarks
 * and status are returned as stored. A setter followed by a getter on the three decrypted fields
 * therefore gives back the decrypted form, not the value passed in.
 */
package com.dc.battery.monitor2.bean;

import app.battery.util.AesCrypto;

public class FtpBean {

    private int code;
    private DataBean data;
    private String method;
    private String msg;
    private String msgcode;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgcode() {
        return msgcode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgcode(String msgcode) {
        this.msgcode = msgcode;
    }

    public static class DataBean {

        private String ftpDir;
        private String ftpHost;
        private String ftpName;
        private String ftpPwd;
        private String mac;
        private String remarks;
        private String status;

        /**
         * Returned as stored, unlike the host, name and password getters below.
         */
        public String getFtpDir() {
            return ftpDir;
        }

        /**
         * Decrypts on every call and caches nothing, so repeated reads repeat the decryption work.
         */
        public String getFtpHost() {
            return AesCrypto.decryptWithDefaultKey(ftpHost);
        }

        public String getFtpName() {
            return AesCrypto.decryptWithDefaultKey(ftpName);
        }

        public String getFtpPwd() {
            return AesCrypto.decryptWithDefaultKey(ftpPwd);
        }

        public String getMac() {
            return mac;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getStatus() {
            return status;
        }

        public void setFtpDir(String ftpDir) {
            this.ftpDir = ftpDir;
        }

        /**
         * Stores the text as given, in the form the getter's decryption expects. Plain text set
         * here would still be run through decryption when read.
         */
        public void setFtpHost(String ftpHost) {
            this.ftpHost = ftpHost;
        }

        public void setFtpName(String ftpName) {
            this.ftpName = ftpName;
        }

        public void setFtpPwd(String ftpPwd) {
            this.ftpPwd = ftpPwd;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
