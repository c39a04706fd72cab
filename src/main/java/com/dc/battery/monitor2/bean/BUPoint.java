/*
 * Serializable pair of a long t and a float v, both set by the constructor.
 */
package com.dc.battery.monitor2.bean;

import java.io.Serializable;

public class BUPoint implements Serializable {

    public long t;
    public float v;

    public BUPoint(long t, float v) {
        this.t = t;
        this.v = v;
    }
}
