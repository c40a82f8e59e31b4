package com.ralrotia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrotia.SdkTestCase;
import com.ralrotia.bean.UserInfo;
import com.ralrotia.floatView.FloatWindowUtil;
import com.ralrotia.utils.AccountTools;
import com.ralrotia.utils.LoginInfoUtil;
import com.ralrotia.utils.ZipString;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LoginRulesTest extends SdkTestCase {

	@Test
	public void changedRedTimeSetsFlagAndBallDotFollowsAnyRed() {
		// A user time that differs from the stored one sets the user flag and is stored. Card time
		// "0" leaves the card flag unset.
		LoginInfoUtil.checkTimeToPopwindow("{\"user\":\"1700\",\"card\":\"0\"}", app);
		assertTrue(FloatWindowUtil.getIsPopUserRed(app));
		assertEquals("1700", FloatWindowUtil.getPopRedUserTime(app));
		assertFalse(FloatWindowUtil.getIsPopCardRed(app));
		assertTrue(FloatWindowUtil.getIsShowRed(app));
		FloatWindowUtil.setIsPopUserRed(app, false);
		// The same time again does not set the flag back. With no entry red, the ball dot goes
		// off.
		LoginInfoUtil.checkTimeToPopwindow("{\"user\":\"1700\",\"card\":\"0\"}", app);
		assertFalse(FloatWindowUtil.getIsPopUserRed(app));
		assertFalse(FloatWindowUtil.getIsShowRed(app));
	}

	@Test
	public void zipStringRoundTripsAndKeepsEmptyEmpty() {
		assertEquals("密码 pw#1", ZipString.zipString2Json(ZipString.json2ZipString("密码 pw#1")));
		assertEquals("", ZipString.json2ZipString(""));
		assertEquals("", ZipString.zipString2Json(""));
		// Input that is not zipped decodes to "" rather than throwing.
		assertEquals("", ZipString.zipString2Json("not zipped"));
	}

	@Test
	public void accountFileKeepsOneEntryPerName() throws Exception {
		// Saving a name again replaces its entry and moves it last. sq1, sq2, sq1 leaves
		// "sq2\tb\nsq1\tc\n", one name-tab-password line each.
		String[][] saves = { { "sq1", "a" }, { "sq2", "b" }, { "sq1", "c" } };
		for (String[] save : saves) {
			UserInfo user = new UserInfo();
			user.setUname(save[0]);
			user.setUpwd(save[1]);
			AccountTools.setAccountToFile(app, user);
		}
		File file = new File(app.getFilesDir(), "sq_accounts");
		assertEquals("sq2\tb\nsq1\tc\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
