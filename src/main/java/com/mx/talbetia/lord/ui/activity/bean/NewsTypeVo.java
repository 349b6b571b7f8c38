/*
 * Read-only pair of string fields, tid and tname, exposed through getters only.
 */
package com.mx.talbetia.lord.ui.activity.bean;

public class NewsTypeVo {
	private String tid;
	private String tname;

	public String getTid() {
		return tid;
	}

	public String getTname() {
		return tname;
	}

}
