package com.ralrotia.core;

import android.content.Context;

import com.ralrotia.utils.Util;

/**
 * Every address the SDK uses, built from one host setting: the system property "ralrotia.host"
 * (scheme, host and port of the SDK's server), which points at this machine.
 */
public class INewUrl {

	/**
	 * Read once when the class loads, so a host must set the property before anything touches
	 * INewUrl. Without it, localhost port 8637 is used.
	 */
	public static final String HOST = System.getProperty("ralrotia.host", "http://localhost:8637");

	public static final String PAY = HOST + "/pay";
	public static final String BBS = HOST + "/bbs";
	public static final String SHOP = HOST + "/shop";
	public static final String CARD = HOST + "/card";
	public static final String GL = HOST + "/gl";
	public static final String HELP = HOST + "/help";

	public static final String INIT = HOST + "/api/init";
	public static final String LOGIN = HOST + "/api/login";
	public static final String OAUTH_LOGIN = HOST + "/api/oauth";
	public static final String AUTO_REG = HOST + "/api/reg";
	public static final String USER_CONFIG = HOST + "/api/userconfig";
	public static final String USER_INFO = HOST + "/api/userinfo";
	public static final String MODIFY_USERINFO = HOST + "/api/modify";
	public static final String UPDATE_PASSWORD = HOST + "/api/password";
	public static final String WALLET = HOST + "/api/wallet";
	public static final String MY_GIFTS = HOST + "/api/mygifts";
	public static final String OPEN_SERVERS = HOST + "/api/games";
	public static final String ARTS = HOST + "/api/arts";
	public static final String GIFTS = HOST + "/api/gifts";
	public static final String GIFT_CARD = HOST + "/api/giftcard";
	public static final String SERVICE_INFO = HOST + "/api/service";
	public static final String TRACK = HOST + "/api/track";

	/** The help page that the login reply's window settings stored; empty before a login. */
	public static String getPopHelpUrl(Context context) {
		return Util.getHelpUrl(context);
	}
}
