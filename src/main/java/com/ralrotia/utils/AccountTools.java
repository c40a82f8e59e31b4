package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.bean.UserInfo;

public class AccountTools {
	public static void setAccountToFile(Context context, UserInfo user) {
		throw new UnsupportedOperationException("TODO");
	}
}
