/*
 * Serializable holder for a last-seen timestamp and a flag that records whether an alarm has been
 * triggered. Both values must be supplied at construction, because there is no no-argument
 * constructor, and both stay mutable through setters.
 */
package com.zw.stream.entity;

import java.io.Serializable;

public class VehicleStatus  implements Serializable {

    //序列化ID
    private static final long serialVersionUID = 1L;

    private long lastTime;
    private boolean alarmTriggered;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isAlarmTriggered() {
        return alarmTriggered;
    }

    public void setAlarmTriggered(boolean alarmTriggered) {
        this.alarmTriggered = alarmTriggered;
    }

    public VehicleStatus(long lastTime, boolean alarmTriggered) {
        this.lastTime = lastTime;
        this.alarmTriggered = alarmTriggered;
    }
}
