/*
 * A read-only record of a received gift, with six string fields that stay null unless a parser
 * fills them.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 直播用户-获取用户接收到的礼物接口-LiveSD
 */

public class LiveReceivedGiftVo {

    private String gname;
    /**
     * gbeans is text, so parse it before doing arithmetic.
     */
    private String gbeans;
    private String gimg;
    private String phone;
    private String logo;
    private String addtime;

    public String getGname() {
        return gname;
    }

    public String getGbeans() {
        return gbeans;
    }

    public String getGimg() {
        return gimg;
    }

    public String getPhone() {
        return phone;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddtime() {
        return addtime;
    }
}
