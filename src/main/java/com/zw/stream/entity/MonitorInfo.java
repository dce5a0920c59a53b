/*
 * Serializable holder for a monitored object's name and terminal number, set and read through
 * plain accessors with no checks. In the tests' records they arrive as monitorInfo.monitorName and
 * monitorInfo.deviceNumber, and LocationCollectTest expects UploadLocationInfo to take its code
 * and gps code from them.
 */
package com.zw.stream.entity;

import java.io.Serializable;

/**
 * 监控对象信息
 */
public class MonitorInfo implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 监控对象名称
     */
    private String monitorName;

    /**
     * 终端编号
     */
    private String deviceNumber;

    /**
     * 获取监控对象名称
     * @return
     */
    public String getMonitorName() {
        return monitorName;
    }

    /**
     * 设置监控对象名称
     * @param monitorName
     */
    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    /**
     * 获取终端编号
     * @return
     */
    public String getDeviceNumber() {
        return deviceNumber;
    }

    /**
     * 设置终端编号
     * @param deviceNumber
     */
    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }
}
