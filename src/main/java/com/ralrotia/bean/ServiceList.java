package com.ralrotia.bean;

public class ServiceList {
	/**
	 * state defaults to 0 and data to null when they were never filled.
	 */
	private int state;
	private ServiceData data;

	public int getState() {
		return state;
	}

	public ServiceData getData() {
		return data;
	}
}
