package com.ralrotia.bean;

/** 活动；add_time 以秒计 */
public class ActivityBean {
	private String title;
	private String content;
	private String url;
	private String add_time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Seconds, but kept as a string; null when it was never filled.
	 */
	public String getAdd_time() {
		return add_time;
	}
}
