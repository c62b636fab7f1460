/*
 * Checks the reset-password screen reached from login through the forgotten-password screen with a
 * real SMS code from the test server. openReset registers the phone on the server, walks the
 * launcher path and returns the reset screen, and each test then taps the commit button to check a
 * message.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

	/** The reset screen of a registered user, reached from the launcher: login, forgotten password, SMS code. */
	private static Activity openReset(String phone) throws Exception {
		// The phone must exist on the server, or asking for a code on the forgotten-password
		// screen would not lead here.
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		Activity login = Ui.splash(R.id.btn_come_splashlogin);
		login.findViewById(R.id.tv_login_forget_password).performClick();
		Activity forget = Ui.next(login);
		Ui.type(forget, R.id.et_user_phone_number, phone);
		Ui.tapShows(forget, R.id.tv_get_identify_code, "获取验证码成功");
		// The code typed is the one the test server stored for this phone when the code was
		// requested just above.
		Ui.type(forget, R.id.et_get_identify_code, Ui.server().smsCode(phone));
		forget.findViewById(R.id.tv_next_step).performClick();
		return Ui.nextWithin(forget, 5000);
	}

	@Test
	public void secondChangeWithTheUsedCodeIsRefused() throws Exception {
		Activity reset = openReset(Ui.newPhone());
		Ui.type(reset, R.id.et_reset_new_pwd, "newpwd1");
		Ui.type(reset, R.id.et_reset_repeat_pwd, "newpwd1");
		Ui.tapShows(reset, R.id.tv_commit_new_password, "修改密码成功");
		// The same code is still in the screen's state, and the server accepts it only once.
		Ui.tapShows(reset, R.id.tv_commit_new_password, "修改密码失败");
	}

	@Test
	public void checksShowTheirMessages() throws Exception {
		Activity reset = openReset(Ui.newPhone());
		assertEquals(ResetPwdActivity.class, reset.getClass());
		// The checks run in order: empty new password, then length, then the repeat.
		Ui.tapShows(reset, R.id.tv_commit_new_password, "请输入新密码");
		Ui.type(reset, R.id.et_reset_new_pwd, "abc");
		Ui.tapShows(reset, R.id.tv_commit_new_password, "密码长度不正确");
		Ui.type(reset, R.id.et_reset_new_pwd, "newpwd1");
		Ui.type(reset, R.id.et_reset_repeat_pwd, "newpwd2");
		Ui.tapShows(reset, R.id.tv_commit_new_password, "两次输入密码不一致");
		// A second of run time lets any delayed navigation happen, and none may follow a refused
		// check.
		Ui.run(1000);
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
