/*
 * Robolectric tests of password recovery, reached from the splash login button through the login
 * screen's forgotten-password link. The success path adds a user on the test server and reads the
 * SMS code the server issued for it. It then checks that code, sets a new password on the reset
 * screen and lands logged in on XMBActivity, then checks the stored user and the logged requests.
 * The second test walks the screen's checks in order: no phone, unregistered phone, no code, wrong
 * code. It ends by pressing back to the login screen.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

	/** The forgotten-password screen, reached from the launcher through the login screen's link. */
	private static Activity openForget() throws Exception {
		Activity login = Ui.splash(R.id.btn_come_splashlogin);
		login.findViewById(R.id.tv_login_forget_password).performClick();
		return Ui.next(login);
	}

	@Test
	public void newPasswordBySmsCodeLogsIn() throws Exception {
		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		Activity forget = openForget();
		// Capture starts after the screen opens, so the requests checked below are those of
		// recovery and login.
		List<String> requests = DetailPagesActivityTest.requests();
		Ui.type(forget, R.id.et_user_phone_number, phone);
		Ui.tapShows(forget, R.id.tv_get_identify_code, "获取验证码成功");
		Ui.type(forget, R.id.et_get_identify_code, Ui.server().smsCode(phone));
		Ui.tapShows(forget, R.id.tv_next_step, "验证码验证成功");
		Activity reset = Ui.nextWithin(forget, 5000);
		assertEquals(ResetPwdActivity.class, reset.getClass());

		Ui.type(reset, R.id.et_reset_new_pwd, "newpwd1");
		Ui.type(reset, R.id.et_reset_repeat_pwd, "newpwd1");
		Ui.tapShows(reset, R.id.tv_commit_new_password, "修改密码成功");
		assertEquals("logged in with the new password", XMBActivity.class, Ui.nextWithin(reset, 5000).getClass());
		Ui.run(2000);
		assertNull("home opens once", shadowOf(reset).getNextStartedActivity());
		assertEquals(phone, AppContextUtil.getUserInfo().getData().phone);
		// The new password is the one saved for the default user in the app's database, not only
		// on the server.
		assertEquals("newpwd1", AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().password);
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("a=CKCode"))
				&& requests.stream().anyMatch(r -> r.contains("a=ChangePwd")) && requests.stream().anyMatch(r -> r.contains("a=Login")));
		// Each logged line is split at " : " and only its first part is tested for a pwd, code or
		// vcode query parameter.
		assertTrue("password and code go in the body only: " + requests,
				requests.stream().noneMatch(r -> r.split(" : ")[0].matches(".*[?&](pwd|code|vcode)=.*")));
	}

	@Test
	public void checksShowTheirMessagesAndBackGoesToLogin() throws Exception {
		Activity forget = openForget();
		Ui.tapShows(forget, R.id.tv_get_identify_code, "请输入手机号码");
		Ui.tapShows(forget, R.id.tv_next_step, "请输入手机号");
		Ui.type(forget, R.id.et_user_phone_number, Ui.newPhone());
		// A fresh phone that was never added to the server stands for an unregistered number.
		Ui.tapShows(forget, R.id.tv_get_identify_code, "该手机号还未注册");
		Ui.tapShows(forget, R.id.tv_next_step, "请获取验证码");

		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		Ui.type(forget, R.id.et_user_phone_number, phone);
		Ui.tapShows(forget, R.id.tv_get_identify_code, "获取验证码成功");
		// The typed code is picked to differ from the real one: 111111 if the server's code is
		// 000000, otherwise 000000.
		Ui.type(forget, R.id.et_get_identify_code, "000000".equals(Ui.server().smsCode(phone)) ? "111111" : "000000");
		Ui.tapShows(forget, R.id.tv_next_step, "验证码验证失败");
		// A failed code check must start no other screen.
		assertNull(shadowOf(forget).getNextStartedActivity());

		forget.findViewById(R.id.iv_action_bar_back).performClick();
		assertEquals(LoginActivity.class, Ui.next(forget).getClass());
		assertTrue(forget.isFinishing());
	}
}
