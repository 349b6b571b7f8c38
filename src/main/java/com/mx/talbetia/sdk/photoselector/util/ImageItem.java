package com.mx.talbetia.sdk.photoselector.util;

/**
 * 相册里的一张图片 (ImageBucket.imageList 的元素；本工程只用到类型本身)
 */
public class ImageItem {
}
