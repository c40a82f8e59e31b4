package com.ralrotia.bean;

import java.util.List;

public class GiftList {
	/**
	 * getList returns null when no list was filled in.
	 */
	private List<GiftBean> list;

	public List<GiftBean> getList() {
		return list;
	}
}
