package com.ralrotia.views;

import android.widget.EditText;

public class LoginView {
	public static EditText loginName;
	public static EditText loginPW;
}
