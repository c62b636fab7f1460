/*
 * Robolectric tests of the login screen: a successful login, its links to registration and
 * password recovery, and its refusal messages. Each test ends by checking what the screen shows
 * and the state left behind. That state is the "loginsucess" shared preference read by
 * loggedInBefore, the user held by AppContextUtil, and the default user row in the database.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Mode 0 is Context.MODE_PRIVATE. The flag defaults to false when absent, so it is only true
	 * once something has stored it under this file and key.
	 */
	private static boolean loggedInBefore() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginsucess", 0).getBoolean("loginsucess", false);
	}

	@Test
	public void logInStoresTheUserAndOpensHome() throws Exception {
		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		Activity login = Ui.splash(R.id.btn_come_splashlogin);
		Ui.type(login, R.id.et_login_account, phone);
		Ui.type(login, R.id.et_login_password, Ui.PASSWORD);
		EditText password = login.findViewById(R.id.et_login_password);
		CheckBox show = login.findViewById(R.id.iv_show_password);
		// The show-password box toggles the field's input type. The first click must give the
		// visible-password variation and the second must restore the text class plus the password
		// variation, so both directions are checked.
		show.performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		show.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		// The list is taken before the tap and read after it, so it must keep growing as requests
		// are made. The assertion below looks for the a=Login request in it.
		List<String> requests = DetailPagesActivityTest.requests();
		login.findViewById(R.id.tv_login).performClick();
		assertEquals(XMBActivity.class, Ui.nextWithin(login, 10000).getClass());
		// Each entry is split on " : " and only the first part is searched. The check fails if
		// pwd= appears there, and only an entry with a=Login passes.
		assertTrue("the password goes in the body only: " + requests,
				requests.stream().anyMatch(r -> r.contains("a=Login") && !r.split(" : ")[0].contains("pwd=")));
		// A successful login must set the flag, put the phone in the in-memory user, and store the
		// phone and the plain password in the default user row.
		assertTrue(loggedInBefore());
		assertEquals(phone, AppContextUtil.getUserInfo().getData().phone);
		UserBean stored = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		assertEquals(phone, stored.getData().phone);
		assertEquals(Ui.PASSWORD, stored.getData().password);
	}

	@Test
	public void linksOpenRegisterAndForgottenPassword() throws Exception {
		Activity login = Ui.splash(R.id.btn_come_splashlogin);
		login.findViewById(R.id.tv_goto_register).performClick();
		Activity register = Ui.next(login);
		assertEquals(RegisterActivity.class, register.getClass());
		register.findViewById(R.id.tv_goto_login).performClick();
		Activity again = Ui.next(register);
		assertEquals(LoginActivity.class, again.getClass());
		again.findViewById(R.id.tv_login_forget_password).performClick();
		Activity forget = Ui.next(again);
		assertEquals(ForgetPwdActivity.class, forget.getClass());
		assertEquals("Login", forget.getIntent().getStringExtra("BackFlag"));
	}

	@Test
	public void checksShowTheirMessages() throws Exception {
		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		Activity login = Ui.splash(R.id.btn_come_splashlogin);
		// The messages come in this order: empty account, then empty password, then a wrong
		// password for a known account, then an unknown account with that same wrong password.
		Ui.tapShows(login, R.id.tv_login, "请输入用户名");
		Ui.type(login, R.id.et_login_account, phone);
		Ui.tapShows(login, R.id.tv_login, "请输入密码");
		Ui.type(login, R.id.et_login_password, "wrong-password");
		Ui.tapShows(login, R.id.tv_login, "再想想，密码有误 :(");
		Ui.type(login, R.id.et_login_account, Ui.newPhone());
		Ui.tapShows(login, R.id.tv_login, "账户名不存在:(");
		// None of the four refusals may set the login flag.
		assertFalse(loggedInBefore());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the device look offline. Valid credentials must then
		// give the offline message, leave the button's label as it was, and start no activity even
		// two seconds later.
		shadowOf(cm).setActiveNetworkInfo(null);
		Ui.type(login, R.id.et_login_account, phone);
		Ui.type(login, R.id.et_login_password, Ui.PASSWORD);
		Ui.tapShows(login, R.id.tv_login, "尚未联网，联网后可使用");
		assertEquals("登录", Ui.text(login, R.id.tv_login));
		Ui.run(2000);
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
