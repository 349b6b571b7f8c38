package com.mx.talbetia.lord.common.util.getaddress;

/**
 * 地区 (省/市/区) 一项：id (aid)、名称、下一级列表 (JSON 文本，区一级为 "")
 */
public class MyRegion {
	private String id;
	private String name;
	private String next;

	public MyRegion() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/** ArrayAdapter 默认显示名称 */
	@Override
	public String toString() {
		return name;
	}
}
