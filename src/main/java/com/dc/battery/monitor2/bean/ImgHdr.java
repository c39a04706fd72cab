/*
 * Image header fields: version, length, a 4-byte uid array and a boxed imgType that is null until
 * set.
 */
package com.dc.battery.monitor2.bean;

public class ImgHdr {
    public short ver;
    public short len;
    public byte[] uid = new byte[4];
    public Character imgType;
}
