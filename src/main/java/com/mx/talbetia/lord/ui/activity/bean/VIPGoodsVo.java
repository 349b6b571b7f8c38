/*
 * Read-only holder of five string fields for one goods entry; unlike IntegrationGoodsVo it has no
 * Serializable marker, and it has only getters.
 */
package com.mx.talbetia.lord.ui.activity.bean;

public class VIPGoodsVo {

	private String id;
	private String uid;
	private String name;
	private String price;
	private String goods_img;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
