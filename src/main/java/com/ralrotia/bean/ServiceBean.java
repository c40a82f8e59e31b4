package com.ralrotia.bean;

/** 客服页的一条 */
public class ServiceBean {
	private String name;
	/**
	 * time is kept as an unparsed string; each getter may return null.
	 */
	private String time;
	private String url;

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
