package com.ralrotia.bean;

import java.util.List;

public class GameList {
	/**
	 * getList returns null when no list was filled in.
	 */
	private List<GameBean> list;

	public List<GameBean> getList() {
		return list;
	}
}
