/*
 * Exercises the activation-key screen, reached the way a user who is not yet activated reaches it:
 * a pay account is bound directly on the server, the app is relaunched, and a withdrawal is
 * confirmed. A good key sets the local activate flag, logs the user in again and leads through the
 * guide to a question. It also writes the flag and the password to the stored default user. An
 * empty or wrong key only shows its message and leaves the screen open.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckKeyActivityTest {

	/** The activation screen, reached as a user not yet activated reaches it: the drawer's withdraw, 提现, 确定提现. */
	private static Activity openCheckKey() throws Exception {
		Ui.home(Ui.newPhone());
		// The pay account is bound on the server before the relaunch, so the app logs in with it
		// already set.
		Ui.call("c=U&a=SetPayaccount&payaccount=pay@example.com&payname=li&session_id=" + Ui.session()); // bound before
		Activity withdraw = Ui.drawer(Ui.relaunch(), R.id.rl_menu_xmb_widthdraw, WithdrawActivity.class);
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		// The confirmation is a popup window rather than a Dialog, so it is found through
		// Ui.popup, which returns null unless the popup is showing.
		Ui.popup().findViewById(R.id.btn_dialog_withdraw_confirm).performClick();
		Activity checkKey = Ui.next(withdraw);
		assertEquals(CheckKeyActivity.class, checkKey.getClass());
		return checkKey;
	}

	/** Types the key, taps activate and waits until the screen's message box shows the message. */
	private static void activateShows(Activity checkKey, String key, String message) {
		Ui.type(checkKey, R.id.et_register_key, key);
		Ui.tapShows(checkKey, R.id.tv_active, message);
	}

	@Test
	public void keyActivatesTheUserWhoThenTakesTheGuide() throws Exception {
		Activity checkKey = openCheckKey();
		assertEquals("0", AppContextUtil.getUserInfo().getData().activate);
		// The log is taken before activation so that the repeated Login request appears in it.
		List<String> requests = DetailPagesActivityTest.requests();
		activateShows(checkKey, "KEY-7Q2M-4821", "激活成功，马上开启您的上游戏钱吧之旅！");
		assertEquals("1", AppContextUtil.getUserInfo().getData().activate);
		Activity guide = Ui.nextWithin(checkKey, 5000);
		assertEquals("logged in again", OneGuide.class, guide.getClass());
		// The repeated login must not put pwd in the request line, the part of an entry before " :
		// ".
		assertTrue("the password goes in the body only: " + requests,
				requests.stream().anyMatch(r -> r.contains("a=Login") && !r.split(" : ")[0].contains("pwd=")));
		guide.findViewById(R.id.rl_one_guide).performClick();
		Activity quiz = Ui.next(guide);
		assertTrue(Ui.waitFor(() -> Ui.text(quiz, R.id.tv_popup_content_question).length() > 0, 5000));
		// The key screen is expected to finish itself within four seconds of app time after
		// activation.
		assertTrue("the screen closes itself", Ui.waitFor(checkKey::isFinishing, 4000));

		UserBean stored = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		assertEquals("1", stored.getData().activate);
		// The database's default user must hold both the new flag and the password used to log in.
		assertEquals(Ui.PASSWORD, stored.getData().password);
	}

	@Test
	public void emptyAndWrongKeysShowTheirMessages() throws Exception {
		Activity checkKey = openCheckKey();
		activateShows(checkKey, "", "激活码为空");
		activateShows(checkKey, "KEY-0000-0000", "激活失败，激活码错误或者已使用。");
		assertEquals("0", AppContextUtil.getUserInfo().getData().activate);
		// Four seconds of app time pass after the wrong key to show that the screen, unlike after
		// a successful activation, does not close itself.
		Ui.run(4000);
		assertFalse(checkKey.isFinishing());
	}
}
