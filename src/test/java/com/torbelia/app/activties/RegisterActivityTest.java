/*
 * Walks through the register screen opened from the splash screen. One test gets an SMS code from
 * the test server, registers, and checks the requests sent, the stored login state and the next
 * screen. The other fills the form in steps so that each input check shows its message in turn.
 * Both open the agreement and come back before the final tap through the shared helper.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/** Opens the agreement from the register screen and comes back to it: the screen is paused meanwhile. */
	private static void readAgreementAndComeBack(Activity register) throws Exception {
		register.findViewById(R.id.tv_register_agree_protocol).performClick();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing runs on the main thread the way the system would while the agreement screen
		// covers this one.
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(register));
		assertEquals(GwProtocolActivity.class, Ui.next(register).getClass());
		// The fields were typed before this point, and the callers go on without typing them
		// again.
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(register));
	}

	@Test
	public void registerWithSmsCodeLogsInAndStartsRoleCreation() throws Exception {
		String phone = Ui.newPhone();
		Activity register = Ui.splash(R.id.btn_come_splashregister);
		Ui.type(register, R.id.et_register_phone_number, phone);
		TextView getCode = register.findViewById(R.id.tv_get_identify_code);
		getCode.performClick();
		// Right after the tap the label shows the 90-second wait, then it counts down.
		assertEquals("（90秒后可再次发送)", getCode.getText().toString());
		Ui.shows("获取验证码成功");
		// Within three seconds the countdown label must be in the eighties.
		assertTrue(Ui.waitFor(() -> getCode.getText().toString().matches("8\\d秒后再次获取"), 3000));
		// The test server keeps the last code sent to each phone, so the test reads it there
		// instead of from an SMS.
		String code = Ui.server().smsCode(phone);
		assertNotNull(code);

		Ui.type(register, R.id.et_register_input_password, "abc123");
		Ui.type(register, R.id.et_register_repeat_password, "abc123");
		Ui.type(register, R.id.et_register_identify_code, code);
		readAgreementAndComeBack(register);
		((CheckBox) register.findViewById(R.id.cbox_register_agree_protocol)).setChecked(true);
		// The request list is taken just before registering, so it records the register and login
		// requests.
		List<String> requests = DetailPagesActivityTest.requests();
		Ui.tapShows(register, R.id.tv_register, "注册成功,登陆中...");
		assertEquals(RoleCreationStartActivity.class, Ui.nextWithin(register, 10000).getClass());
		assertTrue(requests.toString(),
				requests.stream().anyMatch(r -> r.contains("a=Register")) && requests.stream().anyMatch(r -> r.contains("a=Login")));
		// An entry's part before " : " is its URL: an entry with "&pwd=abc123" in that part fails
		// the check, while the same value after " : " passes.
		assertTrue("password and code go in the body only: " + requests,
				requests.stream().noneMatch(r -> r.split(" : ")[0].matches(".*[?&](pwd|vcode)=.*")));

		// The login flag is written by the register flow, under the same name for the file and the
		// key.
		assertTrue(register.getSharedPreferences("loginsucess", 0).getBoolean("loginsucess", false));
		assertEquals(phone, AppContextUtil.getUserInfo().getData().phone);
		// The local database keeps the password typed at registration for the default user.
		assertEquals("abc123", AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().password);
	}

	@Test
	public void checksShowTheirMessages() throws Exception {
		Activity register = Ui.splash(R.id.btn_come_splashregister);
		Ui.type(register, R.id.et_register_phone_number, "1390000");
		// Seven digits fail the eleven-digit rule before any other field is checked.
		Ui.tapShows(register, R.id.tv_register, "手机号码必须为11位数，请重新输入");
		String phone = Ui.newPhone();
		Ui.type(register, R.id.et_register_phone_number, phone);
		Ui.type(register, R.id.et_register_input_password, "abc");
		// Three characters fail the password length check.
		Ui.tapShows(register, R.id.tv_register, "密码长度不正确");
		Ui.type(register, R.id.et_register_input_password, "abc123");
		Ui.type(register, R.id.et_register_repeat_password, "abc124");
		Ui.tapShows(register, R.id.tv_register, "两次密码输入不一致");
		Ui.type(register, R.id.et_register_repeat_password, "abc123");
		// All fields pass, but no code was asked for with this fresh phone yet.
		Ui.tapShows(register, R.id.tv_register, "请获取验证码");

		Ui.type(register, R.id.et_register_identify_code, "123abc");
		readAgreementAndComeBack(register);
		register.findViewById(R.id.tv_register).performClick();
		// With the agreement unchecked the screen shows a popup instead of the usual message.
		assertNotNull(Ui.popup());
		assertNotNull(Ui.withText(Ui.popup(), "请先勾选同意协议"));
		((CheckBox) register.findViewById(R.id.cbox_register_agree_protocol)).setChecked(true);
		// The typed code was never sent by the server, so registration is refused.
		Ui.tapShows(register, R.id.tv_register, "验证码错误");

		String registered = Ui.newPhone();
		Ui.server().addUser(registered, Ui.PASSWORD, true);
		Ui.type(register, R.id.et_register_phone_number, registered);
		// An already registered phone is refused as soon as a code is requested.
		Ui.tapShows(register, R.id.tv_get_identify_code, "该手机号已被注册，请登录");
	}
}
