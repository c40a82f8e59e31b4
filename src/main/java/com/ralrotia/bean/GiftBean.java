package com.ralrotia.bean;

/** 礼包：stock 剩余，cnt 总数 */
public class GiftBean {
	private String name;
	private String resid;
	private String desc;
	private String icon;
	private String gt;
	/**
	 * stock and cnt are ints and default to 0, so a missing stock reads as none left.
	 */
	private int stock;
	private int cnt;

	public String getName() {
		return name;
	}

	public String getResid() {
		return resid;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getGt() {
		return gt;
	}

	public int getStock() {
		return stock;
	}

	public int getCnt() {
		return cnt;
	}
}
