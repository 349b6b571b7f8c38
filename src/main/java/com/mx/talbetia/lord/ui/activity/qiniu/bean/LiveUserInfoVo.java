/*
 * Three read-only strings, phone, logo and lengths, that stay null unless a parser fills them.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 直播房间-set用户信息接口-LiveSD
 */

public class LiveUserInfoVo {

    private String phone;
    private String logo;
    /**
     * lengths is stored as text even when it holds a number.
     */
    private String lengths;

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }

    public String getLengths() {
        return lengths;
    }
}
