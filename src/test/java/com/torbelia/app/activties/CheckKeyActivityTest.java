package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckKeyActivityTest {

	/** The activation screen of a logged-in user, started as the withdraw screen starts it (no extras). */
	private static Activity openCheckKey() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		return Ui.start(new Intent(home, CheckKeyActivity.class));
	}

	/** Types the key, taps activate and waits until the screen's message box shows the message. */
	private static void activateShows(Activity checkKey, String key, String message) {
		Ui.type(checkKey, R.id.et_register_key, key);
		Ui.tapShows(checkKey, R.id.tv_active, message);
	}

	@Test
	public void keyActivatesTheUser() throws Exception {
		Activity checkKey = openCheckKey();
		assertEquals("0", AppContextUtil.getUserInfo().getData().activate);
		activateShows(checkKey, "KEY-7Q2M-4821", "激活成功，马上开启您的上游戏钱吧之旅！");
		assertEquals("1", AppContextUtil.getUserInfo().getData().activate);
		assertTrue("the screen closes itself", Ui.waitFor(checkKey::isFinishing, 4000));
	}

	@Test
	public void emptyAndWrongKeysShowTheirMessages() throws Exception {
		Activity checkKey = openCheckKey();
		activateShows(checkKey, "", "激活码为空");
		activateShows(checkKey, "KEY-0000-0000", "激活失败，激活码错误或者已使用。");
		assertEquals("0", AppContextUtil.getUserInfo().getData().activate);
		Ui.run(4000);
		assertFalse(checkKey.isFinishing());
	}
}
