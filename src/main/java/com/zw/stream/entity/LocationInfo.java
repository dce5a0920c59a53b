package com.zw.stream.entity;

import java.io.Serializable;

/**
 * 位置信息
 */
public class LocationInfo implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 补报标识(0:实时, 1:补报)
     */
    private int reissue;

    /**
     * 监控对象信息
     */
    private MonitorInfo monitorInfo;

    /**
     * GPS时间(yyMMddHHmmss)
     */
    private String gpsTime;

    /**
     * 纬度(度)
     */
    private double latitude;

    /**
     * 经度(度)
     */
    private double longitude;

    /**
     * GPS速度
     */
    private double gpsSpeed;

    /**
     * 方向(度)
     */
    private int direction;

    /**
     * 获取补报标识(0:实时, 1:补报)
     * @return
     */
    public int getReissue() {
        return reissue;
    }

    /**
     * 设置补报标识(0:实时, 1:补报)
     * @param reissue
     */
    public void setReissue(int reissue) {
        this.reissue = reissue;
    }

    /**
     * 获取监控对象信息
     * @return
     */
    public MonitorInfo getMonitorInfo() {
        return monitorInfo;
    }

    /**
     * 设置监控对象信息
     * @param monitorInfo
     */
    public void setMonitorInfo(MonitorInfo monitorInfo) {
        this.monitorInfo = monitorInfo;
    }

    /**
     * 获取GPS时间(yyMMddHHmmss)
     * @return
     */
    public String getGpsTime() {
        return gpsTime;
    }

    /**
     * 设置GPS时间(yyMMddHHmmss)
     * @param gpsTime
     */
    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    /**
     * 获取纬度(度)
     * @return
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 设置纬度(度)
     * @param latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * 获取经度(度)
     * @return
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 设置经度(度)
     * @param longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * 获取GPS速度
     * @return
     */
    public double getGpsSpeed() {
        return gpsSpeed;
    }

    /**
     * 设置GPS速度
     * @param gpsSpeed
     */
    public void setGpsSpeed(double gpsSpeed) {
        this.gpsSpeed = gpsSpeed;
    }

    /**
     * 获取方向(度)
     * @return
     */
    public int getDirection() {
        return direction;
    }

    /**
     * 设置方向(度)
     * @param direction
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }
}
