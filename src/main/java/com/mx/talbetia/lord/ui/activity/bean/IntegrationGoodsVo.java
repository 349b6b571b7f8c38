/*
 * Read-only holder of eight string fields describing one goods entry, including name, price and
 * image fields. It has only getters, so values are set without any method here, and it implements
 * Serializable so instances can go through Java serialization.
 */
package com.mx.talbetia.lord.ui.activity.bean;

import java.io.Serializable;

public class IntegrationGoodsVo implements Serializable {
	
	private String app_name;
	private String pic;
	private String qmjifen;
	private String uid;
	private String gid;
	private String name;
	private String price;
	private String goods_img;
	
	public String getQmjifen() {
		return qmjifen;
	}

	public String getUid() {
		return uid;
	}

	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getPic() {
		return pic;
	}
}
