/*
 * A read-only pair of values, beans and money, both held as strings; parse them before doing
 * arithmetic.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 直播主播币充值接口-LiveSD
 */

public class LiveBeansVo {

    private String beans;
    private String money;

    public String getBeans() {
        return beans;
    }

    public String getMoney() {
        return money;
    }
}
