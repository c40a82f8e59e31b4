package com.ralrotia.bean;

/** 热门游戏 */
public class GameBean {
	private String name;
	private String desc;
	private String icon;
	private String slogan;
	private String type;
	private String size;
	private String pgn;
	/**
	 * No field has a setter or an initial value, so every getter here may return null.
	 */
	private String dl;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	public String getPgn() {
		return pgn;
	}

	public String getDl() {
		return dl;
	}
}
