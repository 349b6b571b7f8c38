/*
 * A read-only pair of strings, oid and recharge_code, left null unless a reflective parser fills
 * them.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

public class LiveBeansOrderVo {

    private String oid;
    private String recharge_code;

    public String getOid() {
        return oid;
    }

    public String getRecharge_code() {
        return recharge_code;
    }
}
