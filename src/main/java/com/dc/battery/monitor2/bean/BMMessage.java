/*
 * EventBus payload: an int type code plus optional data. The one-argument constructor leaves data
 * null.
 */
package com.dc.battery.monitor2.bean;

public class BMMessage<T> {

    public int type;
    public T data;

    public BMMessage(int type) {
        this.type = type;
    }

    public BMMessage(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
