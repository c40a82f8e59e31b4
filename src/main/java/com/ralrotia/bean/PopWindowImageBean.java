package com.ralrotia.bean;

/**
 * Has no fields or methods, so an instance carries no data.
 */
public class PopWindowImageBean {
}
