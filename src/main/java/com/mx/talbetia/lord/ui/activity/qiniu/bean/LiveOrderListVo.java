/*
 * A read-only order list entry that implements Serializable. Every field is a String or an int, so
 * the whole object can be serialized, for example to pass it between screens.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

import java.io.Serializable;

public class LiveOrderListVo implements Serializable{

    private String oid;
    private String gid;
    private String pid;
    private String order_code;
    private String sum;
    /**
     * type, paytype and status are ints, so absent values read as 0. The other fields are strings
     * and read as null.
     */
    private int type;
    private int paytype;
    private int status;
    private String addtime;
    private String name;
    private String goods_img;
    private String goods_thumb;
    /**
     * gname and name are separate fields, and the class never derives one from the other.
     */
    private String gname;
    private String logo;
    private String phone;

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

    public String getName() {
        return name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getGname() {
        return gname;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhone() {
        return phone;
    }
}
