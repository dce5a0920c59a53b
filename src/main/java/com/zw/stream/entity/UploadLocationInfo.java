/*
 * Converts a LocationInfo into the flat record used for upload. The ordinal on each JSONField
 * fixes the fastjson2 output order as code, dataType, direction, gatherTime, gpsCode, latitude,
 * longitude, reportTime, speed. Coordinates become scaled integers, the heading becomes one of
 * four compass characters, and the GPS time string becomes epoch milliseconds. Equality and
 * hashing depend only on code and gatherTime, so two records for the same monitor and the same fix
 * time collapse into one in hash-based collections.
 */
package com.zw.stream.entity;

import com.alibaba.fastjson2.annotation.JSONField;
import com.zw.stream.ConstantUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;

public class UploadLocationInfo implements Serializable {

    //序列化ID
    private static final long serialVersionUID = 1L;

    @JSONField(ordinal = 2)
    private int dataType;
    @JSONField(ordinal = 1)
    private String code;
    @JSONField(ordinal = 5)
    private String gpsCode;
    @JSONField(ordinal = 8)
    private long reportTime;
    @JSONField(ordinal = 4)
    private long gatherTime;
    @JSONField(ordinal = 7)
    private long longitude;
    @JSONField(ordinal = 6)
    private long latitude;
    @JSONField(ordinal = 9)
    private double speed;
    @JSONField(ordinal = 3)
    private String direction;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGpsCode() {
        return gpsCode;
    }

    public void setGpsCode(String gpsCode) {
        this.gpsCode = gpsCode;
    }

    public long getReportTime() {
        return reportTime;
    }

    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    public long getGatherTime() {
        return gatherTime;
    }

    public void setGatherTime(long gatherTime) {
        this.gatherTime = gatherTime;
    }

    public long getLongitude() {
        return longitude;
    }

    public void setLongitude(long longitude) {
        this.longitude = longitude;
    }

    public long getLatitude() {
        return latitude;
    }

    public void setLatitude(long latitude) {
        this.latitude = latitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public static UploadLocationInfo from(LocationInfo location) {
        UploadLocationInfo info = new UploadLocationInfo();
        // The reissue value is shifted by one: reissue 0 gives dataType 1, and reissue 1 gives
        // dataType 2.
        info.setDataType(location.getReissue() + 1);
        info.setCode(location.getMonitorInfo().getMonitorName());
        info.setGpsCode(location.getMonitorInfo().getDeviceNumber());
        // reportTime is the moment of conversion, not the time of the GPS fix.
        info.setReportTime(System.currentTimeMillis());

        try {
            // GPS times carry a two-digit year, so prefixing "20" turns yyMMddHHmmss into the
            // yyyyMMddHHmmss pattern. Parsing uses the JVM's default time zone, and a null time
            // becomes "20null", which fails to parse.
            long time = DateUtils.parseDate("20" + location.getGpsTime(), ConstantUtils.DATE_FORMAT).getTime();
            info.setGatherTime(time);
        } catch (ParseException e) {
            // Unparseable times fall back to the current time, which makes gatherTime roughly
            // equal to reportTime.
            info.setGatherTime(System.currentTimeMillis());
        }

        // Degrees are scaled to millionths and truncated toward zero, so 116.3974567 becomes
        // 116397456.
        info.setLatitude((long)(location.getLatitude() * 1E06));
        info.setLongitude((long)(location.getLongitude() * 1E06));
        info.setSpeed(location.getGpsSpeed());
        info.setDirection(formatDirection(location.getDirection()));
        return info;
    }

    /**
     * Maps a heading to a quarter that starts at each cardinal point: 0–89 gives 北, 90–179 gives
     * 东, 180–269 gives 南, and 270–359 gives 西. Headings of 360 or more wrap first, so 450 gives 东.
     * Java's % keeps the sign, so -10 gives quarter 0 (北), while -100 gives -1, which reaches the
     * empty-string return.
     */
    private static String formatDirection(int direction) {
        int quarter = direction % 360 / 90;

        switch (quarter) {
            case 0: return "北";
            case 1: return "东";
            case 2: return "南";
            case 3: return "西";
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes rather than using instanceof keeps equals symmetric if a
        // subclass is ever compared.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UploadLocationInfo that = (UploadLocationInfo) o;
        if (gatherTime != that.gatherTime) {
            return false;
        }else {
            return Objects.equals(code, that.code);
        }
    }

    /**
     * Uses the same two fields as equals and folds the 64-bit gatherTime into an int by XOR-ing
     * its high and low halves.
     */
    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (int) (gatherTime ^ (gatherTime >>> 32));
        return result;
    }
}
