package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/** The register screen, reached from the launcher by its register button. */
	private static Activity openRegister() throws Exception {
		Ui.server();
		Activity splash = Ui.launch();
		assertTrue(Ui.waitFor(() -> splash.findViewById(R.id.btn_come_splashregister).isShown(), 5000));
		splash.findViewById(R.id.btn_come_splashregister).performClick();
		return Ui.next(splash);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits until the screen's message box shows the message. */
	private static void shows(String message) {
		assertTrue(message, Ui.waitFor(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown != null && shown.isShowing()
					&& message.equals(((TextView) shown.findViewById(R.id.tv_message_user)).getText().toString());
		}, 5000));
	}

	/** Opens the agreement from the register screen and comes back to it: the screen is paused meanwhile. */
	private static void readAgreementAndComeBack(Activity register) throws Exception {
		register.findViewById(R.id.tv_register_agree_protocol).performClick();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(register));
		assertEquals(GwProtocolActivity.class, Ui.next(register).getClass());
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(register));
	}

	@Test
	public void registerWithSmsCodeLogsInAndStartsRoleCreation() throws Exception {
		String phone = Ui.newPhone();
		Activity register = openRegister();
		type(register, R.id.et_register_phone_number, phone);
		TextView getCode = register.findViewById(R.id.tv_get_identify_code);
		getCode.performClick();
		assertEquals("（90秒后可再次发送)", getCode.getText().toString());
		shows("获取验证码成功");
		assertTrue(getCode.getText().toString().matches("8\\d秒后再次获取"));
		String code = Ui.server().smsCode(phone);
		assertNotNull(code);

		type(register, R.id.et_register_input_password, "abc123");
		type(register, R.id.et_register_repeat_password, "abc123");
		type(register, R.id.et_register_identify_code, code);
		readAgreementAndComeBack(register);
		((CheckBox) register.findViewById(R.id.cbox_register_agree_protocol)).setChecked(true);
		register.findViewById(R.id.tv_register).performClick();
		shows("注册成功,登陆中...");
		assertEquals(RoleCreationStartActivity.class, Ui.nextWithin(register, 10000).getClass());

		assertTrue(register.getSharedPreferences("loginsucess", 0).getBoolean("loginsucess", false));
		assertEquals(phone, AppContextUtil.getUserInfo().getData().phone);
		assertEquals("abc123", AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().password);
	}

	@Test
	public void checksShowTheirMessages() throws Exception {
		Activity register = openRegister();
		type(register, R.id.et_register_phone_number, "1390000");
		register.findViewById(R.id.tv_register).performClick();
		shows("手机号码必须为11位数，请重新输入");
		String phone = Ui.newPhone();
		type(register, R.id.et_register_phone_number, phone);
		type(register, R.id.et_register_input_password, "abc");
		register.findViewById(R.id.tv_register).performClick();
		shows("密码长度不正确");
		type(register, R.id.et_register_input_password, "abc123");
		type(register, R.id.et_register_repeat_password, "abc124");
		register.findViewById(R.id.tv_register).performClick();
		shows("两次密码输入不一致");
		type(register, R.id.et_register_repeat_password, "abc123");
		register.findViewById(R.id.tv_register).performClick();
		shows("请获取验证码");

		type(register, R.id.et_register_identify_code, "123abc");
		readAgreementAndComeBack(register);
		register.findViewById(R.id.tv_register).performClick();
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint != null && hint.isShowing());
		assertNotNull(Ui.withText(hint.getContentView(), "请先勾选同意协议"));
		((CheckBox) register.findViewById(R.id.cbox_register_agree_protocol)).setChecked(true);
		register.findViewById(R.id.tv_register).performClick();
		shows("验证码错误");

		String registered = Ui.newPhone();
		Ui.server().addUser(registered, Ui.PASSWORD, true);
		type(register, R.id.et_register_phone_number, registered);
		register.findViewById(R.id.tv_get_identify_code).performClick();
		shows("该手机号已被注册，请登录");
		assertEquals("获取验证码", ((TextView) register.findViewById(R.id.tv_get_identify_code)).getText().toString());
	}
}
