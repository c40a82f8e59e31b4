package com.ralrotia.bean;

import java.util.List;

public class NewsList {
	/**
	 * getList returns null when no list was filled in.
	 */
	private List<NewsBean> list;

	public List<NewsBean> getList() {
		return list;
	}
}
