/*
 * Read-only holder of four strings, appid, mch_id, key and prepay_id, each exposed by a getter; no
 * setters are declared, so nothing in this class fills them.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 微信支付下单接口返回
 */
public class WxinPayVo {
	private String appid;
	private String mch_id;
	private String key;
	private String prepay_id;

	public String getAppid() {
		return appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getKey() {
		return key;
	}

	public String getPrepay_id() {
		return prepay_id;
	}
}
