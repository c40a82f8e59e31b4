package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号保存在应用的文件目录中：每行一个账号，账号名和编码后的密码以制表符分隔，同名账号只保留一条。
 */
public class AccountTools {

	private static final String FILE_NAME = "sq_accounts";

	public static void setAccountToFile(Context context, UserInfo user) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		List<String> lines = new ArrayList<String>();
		try {
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				in.close();
				for (String line : text.split("\n")) {
					if (line.length() > 0 && !line.startsWith(user.getUname() + "\t")) {
						lines.add(line);
					}
				}
			}
			lines.add(user.getUname() + "\t" + user.getUpwd());
			FileOutputStream out = new FileOutputStream(file);
			out.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
