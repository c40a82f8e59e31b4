package com.ralrotia.bean;

/** 账号：名称、ZipString 编码的密码和个人资料 */
public class UserInfo {
	/**
	 * Each field starts as "", not null. upwd holds whatever the caller sets, because this class
	 * does no encoding.
	 */
	private String uname = "";
	private String upwd = "";
	private String nick = "";
	private String sex = "";
	private String birth = "";
	private String phone = "";

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUpwd() {
		return upwd;
	}

	public void setUpwd(String upwd) {
		this.upwd = upwd;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
