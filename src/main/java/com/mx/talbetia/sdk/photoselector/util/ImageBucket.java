package com.mx.talbetia.sdk.photoselector.util;

import java.util.List;

/** 
 * 本地相册文件夹信息 
 *  
 */  
public class ImageBucket {
	/**
	 * 图的数量
	 */
	public int count = 0;
	/**
	 * 文件夹名
	 */
	public String bucketName;
	/**
	 * 图片文件集合
	 */
	public List<ImageItem> imageList;
}
