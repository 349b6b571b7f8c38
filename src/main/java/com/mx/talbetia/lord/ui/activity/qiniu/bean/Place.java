/*
 * Holds a region's rid and name, which MyPlaceAdapter shows in its rows, plus indentity and type
 * values that this class only lets callers set.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 省市县地区
 */
public class Place {
	private String rid;
	private String name;
	private int indentity;
	private int type;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIndentity(int indentity) {
		this.indentity = indentity;
	}

	public void setType(int type) {
		this.type = type;
	}
}
