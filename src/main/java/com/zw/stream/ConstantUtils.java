/*
 * Holds shared string constants: three key names and the yyyyMMddHHmmss pattern that
 * UploadLocationInfo uses to parse GPS times.
 */
package com.zw.stream;

/**
 * 常量类
 */
public class ConstantUtils {

	/**
	 * 定位通道key
	 */
	public final static String IPC_TYPE_LOCATION = "positionVehicleService";
	public final static String IPC_TYPE_WARN="WarnService";
	public final static String IPC_TYPE_TRACK = "positionVehicleHour";
	public final static String DATE_FORMAT = "yyyyMMddHHmmss";

}
