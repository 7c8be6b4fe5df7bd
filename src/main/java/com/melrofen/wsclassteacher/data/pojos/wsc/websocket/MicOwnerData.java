/*
 * Holds a microphone-owner update: a target string and a long time value, set and read through
 * plain accessors.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

public class MicOwnerData {

    private String target;
    private long   time;

    public String getTarget() {
        return target;
    }

    public long getTime() {
        return time;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
