/*
 * Holds one receiving address entry: id, receiver, phone, address and an isdefault value. It has
 * getters only, and being Serializable lets it travel in an Intent or Bundle.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

import java.io.Serializable;

/**
 * 直播间-收货地址列表接口
 */
public class LiveReceiveAddressVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String receiver;
	private String phone;
	private String address;
	private int isdefault;

	public String getId() {
		return id;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public int getIsdefault() {
		return isdefault;
	}
}
