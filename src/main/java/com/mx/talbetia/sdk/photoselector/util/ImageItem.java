package com.mx.talbetia.sdk.photoselector.util;

/**
 * 相册里的一张图片（ImageBucket.imageList的元素）
 */
public class ImageItem {
}
