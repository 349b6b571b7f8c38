/*
 * Holds five string values that can only be read through getters. Nothing in the class assigns
 * them, so each stays null unless a reflective parser fills it.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

public class AlipayVo {

    private String partner;
    private String seller;
    private String privatekey;
    private String publickey;
    private String notify;

    public String getPartner() {
        return partner;
    }

    public String getSeller() {
        return seller;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public String getPublickey() {
        return publickey;
    }

    public String getNotify() {
        return notify;
    }
}
