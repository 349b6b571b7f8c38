/*
 * A read-only order detail record that mixes String fields with four int codes: type, paytype,
 * status and platform. It has getters only, so every value comes from reflective filling. A
 * missing String reads as null, while a missing int reads as 0.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

public class LiveOrderDetailVo {

    private String oid;
    private String uid;
    private String mid;
    private String cid;
    private String gid;
    private String pid;
    /**
     * The order code, sum, price and count are all text, so parse them before comparing or adding.
     */
    private String order_code;
    private String sum;
    private String price;
    private String count;
    private String kd;
    /**
     * type, paytype, status and platform are ints, so an absent value reads as 0, the same as a
     * real 0 code. Treat 0 with care when telling a missing value from a real one.
     */
    private int type;
    private int paytype;
    private int status;
    private String remake;
    private int platform;
    private String addtime;
    private String receiver;
    private String address;
    private String phone;
    private String name;
    private String goods_img;
    private String goods_thumb;
    private String description;
    /**
     * pic and value are plain strings and have no link to goods_img or goods_thumb here.
     */
    private String pic;
    private String value;

    public String getOid() {
        return oid;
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

    public int getType() {
        return type;
    }

    public int getPaytype() {
        return paytype;
    }

    public int getStatus() {
        return status;
    }

    public String getAddtime() {
        return addtime;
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

    public String getRemake() {
        return remake;
    }

    public int getPlatform() {
        return platform;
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

    public String getName() {
        return name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }

    public String getMid() {
        return mid;
    }

    public String getCid() {
        return cid;
    }
}
