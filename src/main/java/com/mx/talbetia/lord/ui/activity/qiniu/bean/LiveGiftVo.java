/*
 * Read-only gift record whose fields are filled only by reflective parsing.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 直播间-获取直播间礼物接口-LiveSD
 */

public class LiveGiftVo {

    private String id;
    private String gift_name;
    private String gift_beans;
    private String gift_img;
    /**
     * status is an int, so a missing value reads as 0, while the String fields read as null;
     * gift_beans is text.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_beans() {
        return gift_beans;
    }

    public String getGift_img() {
        return gift_img;
    }

    public int getStatus() {
        return status;
    }
}
