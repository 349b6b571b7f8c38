/*
 * Holds shared static state: the selectable image count and a list of open activities.
 */
package com.mx.talbetia.sdk.photoselector.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公用的一些变量
 */
public class PublicWay {

	public static int num = 9; // 你想要选择图片的数量
	
	public static List<Activity> activityList = new ArrayList<Activity>();

}
