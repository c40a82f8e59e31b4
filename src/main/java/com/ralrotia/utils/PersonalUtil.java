package com.ralrotia.utils;

import android.content.Context;

public class PersonalUtil {
	public static void setPersonalCode(Context context, String value) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void setPersonalUrl(Context context, String value) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void setPersonalDurl(Context context, String value) {
		throw new UnsupportedOperationException("TODO");
	}

	public static void setPersonalPayCode(Context context, String value) {
		throw new UnsupportedOperationException("TODO");
	}
}
