package com.ralrotia.bean;

/** 本账号领取的礼包 */
public class MyGiftBean {
	private String name;
	private String desc;
	private String icon;
	/**
	 * card and time are plain strings; their getters return null if unset.
	 */
	private String card;
	private String time;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getCard() {
		return card;
	}

	public String getTime() {
		return time;
	}
}
