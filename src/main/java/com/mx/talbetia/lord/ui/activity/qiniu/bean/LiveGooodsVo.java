/*
 * Read-only goods record with shop fields, a list of picture strings and nested LiveGoodsProVo
 * entries. Every scalar field, including prices, counts and times, is a String. Nothing in the
 * class assigns a field, so values come only from reflective filling such as JSON parsing and stay
 * null when the source lacks them. Callers must parse numeric text themselves and check the lists
 * for null before iterating over them.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

import java.util.ArrayList;

public class LiveGooodsVo {

    private String id;
    private String uid;
    private String description;
    /**
     * price, dprice and cprice are separate text fields and none is derived from another here, so
     * each must be read and parsed on its own.
     */
    private String price;
    private String amount;
    private String addtime;
    private String name;
    private String dprice;
    private String samount;
    /**
     * status and type are text, so compare them with string values, not with ints.
     */
    private String status;
    private String type;
    private String kd;
    private String balance;
    private String jifen;
    private String warrant;
    private String sort;
    private String clicknum;
    private String uptime;
    private String timesort;
    private String v_url;
    private String it_description;
    /**
     * goods_img and goods_thumb are independent strings; when one is null, the class does not fill
     * it from the other.
     */
    private String goods_img;
    private String goods_thumb;
    private String cprice;
    private String qmjifen;
    private String njifen;
    private String address;
    private String shop_phone;
    private String shop_name;
    private String shop_picture;
    /**
     * May be null when the source omits it, and may also be empty, so check both before reading
     * index 0.
     */
    private ArrayList<String> picture;
    /**
     * Holds zero or more LiveGoodsProVo entries. proM below is a separate single entry of the same
     * type, and this class does not keep the two in step.
     */
    private ArrayList<LiveGoodsProVo> pro;
    private LiveGoodsProVo proM;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getName() {
        return name;
    }

    public String getDprice() {
        return dprice;
    }

    public String getSamount() {
        return samount;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getKd() {
        return kd;
    }

    public String getBalance() {
        return balance;
    }

    public String getJifen() {
        return jifen;
    }

    public String getWarrant() {
        return warrant;
    }

    public String getSort() {
        return sort;
    }

    public String getClicknum() {
        return clicknum;
    }

    public String getUptime() {
        return uptime;
    }

    public String getTimesort() {
        return timesort;
    }

    public String getV_url() {
        return v_url;
    }

    public String getIt_description() {
        return it_description;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getCprice() {
        return cprice;
    }

    public String getQmjifen() {
        return qmjifen;
    }

    public String getNjifen() {
        return njifen;
    }

    public String getAddress() {
        return address;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_picture() {
        return shop_picture;
    }

    public ArrayList<String> getPicture() {
        return picture;
    }

    public ArrayList<LiveGoodsProVo> getPro() {
        return pro;
    }

    public LiveGoodsProVo getProM() {
        return proM;
    }
}
