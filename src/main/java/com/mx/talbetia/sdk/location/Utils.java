/*
 * Holds shared static values for the location package: a five-element float array and three
 * coordinate-type identifier strings.
 */
package com.mx.talbetia.sdk.location;

public class Utils
{
	public static float[]  EARTH_WEIGHT = new float[]{ 0.1f , 0.2f , 0.4f , 0.6f , 0.8f };
	
	public final static String 	 CoorType_GCJ02   = "gcj02";   // 国测局坐标系
	public final static String 	 CoorType_BD09LL  = "bd09ll";  // 百度经纬度坐标系
	public final static String 	 CoorType_BD09MC  = "bd09";    // 百度墨卡托坐标系
}
