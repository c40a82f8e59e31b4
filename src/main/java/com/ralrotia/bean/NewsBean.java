package com.ralrotia.bean;

/** 资讯、攻略文章 */
public class NewsBean {
	private String name;
	/**
	 * time is kept as a string and is never parsed here; it may be null.
	 */
	private String time;
	private String url;
	private String summary;

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public String getSummary() {
		return summary;
	}
}
