package com.ralrotia.bean;

import java.util.List;

/** xw 新闻, gl 攻略, lb 礼包, qt 其他 */
public class ServiceData {
	private ServiceBean xw;
	private ServiceBean gl;
	/**
	 * lb is a GiftBean, not a ServiceBean. qt is null when absent.
	 */
	private GiftBean lb;
	private List<ServiceBean> qt;

	public ServiceBean getXw() {
		return xw;
	}

	public ServiceBean getGl() {
		return gl;
	}

	public GiftBean getLb() {
		return lb;
	}

	public List<ServiceBean> getQt() {
		return qt;
	}
}
