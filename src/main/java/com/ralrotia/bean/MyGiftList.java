package com.ralrotia.bean;

import java.util.List;

/** lcnt: 领取总数 */
public class MyGiftList {
	private List<MyGiftBean> list;
	/**
	 * lcnt is stored apart from list, and nothing here ties it to the list's size.
	 */
	private int lcnt;

	public List<MyGiftBean> getList() {
		return list;
	}

	public int getLcnt() {
		return lcnt;
	}
}
