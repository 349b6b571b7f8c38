/*
 * A mutable, Serializable record of one selected goods option. Callers build it through its
 * setters rather than by parsing. Every field is a String or an int, so it serializes as a whole.
 * The setters store values exactly as given, with no range or consistency checks.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

import java.io.Serializable;

public class LiveSelectedGoodsAttributeVo implements Serializable{
    /**
     * Stored as given; null is accepted.
     */
    private String goodsLogo;
    /**
     * The price is kept as text, and the setters do not check that it is numeric.
     */
    private String goodsPrice;
    /**
     * Defaults to 0 until set, so an unset position cannot be told apart from position 0.
     */
    private int goodsPosition;
    /**商品数量*/
    private int goodsNum;
    /**商品可获得数量*/
    private int goodsHasNum;
    /**商品属性名称*/
    private String goodsAttributeName;
    /**商品属性Id*/
    private String goodsAttributeId;

    public String getGoodsLogo() {
        return goodsLogo;
    }

    public void setGoodsLogo(String goodsLogo) {
        this.goodsLogo = goodsLogo;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getGoodsPosition() {
        return goodsPosition;
    }

    public void setGoodsPosition(int goodsPosition) {
        this.goodsPosition = goodsPosition;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    /**
     * Stores the count as given; nothing here keeps goodsNum at or below goodsHasNum or stops a
     * negative value.
     */
    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getGoodsHasNum() {
        return goodsHasNum;
    }

    public void setGoodsHasNum(int goodsHasNum) {
        this.goodsHasNum = goodsHasNum;
    }

    public String getGoodsAttributeName() {
        return goodsAttributeName;
    }

    public void setGoodsAttributeName(String goodsAttributeName) {
        this.goodsAttributeName = goodsAttributeName;
    }

    public String getGoodsAttributeId() {
        return goodsAttributeId;
    }

    public void setGoodsAttributeId(String goodsAttributeId) {
        this.goodsAttributeId = goodsAttributeId;
    }
}
