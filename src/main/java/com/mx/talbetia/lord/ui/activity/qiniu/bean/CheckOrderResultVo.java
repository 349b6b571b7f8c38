/*
 * A read-only order result record made up entirely of String fields with getters and no setters or
 * constructor logic. Values come only from reflective filling, such as JSON parsing, and any field
 * missing from the source stays null.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

public class CheckOrderResultVo {

    private String id;
    private String cid;
    private String aid;
    private String uid;
    private String gid;
    private String pid;
    private String order_code;
    /**
     * sum, price and count are stored as text, so callers must parse them before doing arithmetic
     * and must handle null or non-numeric values.
     */
    private String sum;
    private String price;
    private String count;
    private String kd;
    private String type;
    private String paytype;
    /**
     * type, paytype and status are strings here, unlike the int fields of LiveOrderDetailVo, so
     * compare them with text such as "1", not with numbers.
     */
    private String status;
    private String remake;
    private String platform;
    private String addtime;
    private String receiver;
    private String address;
    private String phone;


    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getAid() {
        return aid;
    }

    public String getUid() {
        return uid;
    }

    public String getGid() {
        return gid;
    }

    public String getPid() {
        return pid;
    }

    public String getOrder_code() {
        return order_code;
    }

    public String getSum() {
        return sum;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public String getKd() {
        return kd;
    }

    public String getType() {
        return type;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getStatus() {
        return status;
    }

    public String getRemake() {
        return remake;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
