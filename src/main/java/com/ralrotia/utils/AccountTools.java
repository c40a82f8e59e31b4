package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.bean.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 登录过的账号保存在应用的文件目录中：每行一个账号，账号名和编码后的密码以制表符分隔，同名账号只保留一条。
 */
public class AccountTools {

	private static final String FILE_NAME = "sq_accounts";

	public static void setAccountToFile(Context context, UserInfo user) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		StringBuilder kept = new StringBuilder();
		try {
			if (file.exists()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					// Drops every earlier line for this name, so each name keeps one line. The
					// trailing tab stops "ab" from matching "abc".
					if (line.length() > 0 && !line.startsWith(user.getUname() + "\t")) {
						kept.append(line).append('\n');
					}
				}
				in.close();
			}
			// The account just used is always written last.
			kept.append(user.getUname()).append('\t').append(user.getUpwd()).append('\n');
			FileOutputStream out = new FileOutputStream(file);
			out.write(kept.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
