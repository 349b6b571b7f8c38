/*
 * An entry nested in LiveGooodsVo, both as an element of its pro list and as its single proM.
 * price and inventory are strings and stay null when absent.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

public class LiveGoodsProVo {

    private String id;
    private String value;
    private String price;
    private String inventory;
    private String img;


    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }

    public String getInventory() {
        return inventory;
    }

    public String getImg() {
        return img;
    }
}
