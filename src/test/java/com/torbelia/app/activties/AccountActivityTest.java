package com.torbelia.app.activties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.DatePicker;

import com.google.gson.JsonObject;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void showsTotalAndBalanceAndLinksToRecordsAndWithdraw() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		// The credit is made on the server after the first login, so the app only sees it once
		// Ui.relaunch logs the stored user in again and the drawer opens a fresh account screen.
		Ui.server().creditUser(phone, 125, "答题奖励");
		Activity account = Ui.drawer(Ui.relaunch(), R.id.ll_include_xmb_menu_accunt, AccountActivity.class);

		// The credited 125 is expected to read 12.5 in both the total and the balance, since
		// nothing has been withdrawn.
		assertEquals("12.5", Ui.text(account, R.id.tv_account_current_level_content));
		assertEquals("12.5", Ui.text(account, R.id.tv_account_left_money_content));
		// Each row tap is checked with Ui.next, which starts the intent the screen recorded last;
		// if no intent was recorded, next returns null and getClass fails.
		account.findViewById(R.id.rl_account_records).performClick();
		assertEquals(RecordsActivity.class, Ui.next(account).getClass());
		account.findViewById(R.id.rl_account_withdraw).performClick();
		assertEquals(WithdrawActivity.class, Ui.next(account).getClass());
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndSet() throws Exception {
		String phone = Ui.newPhone();
		Activity account = Ui.drawer(Ui.home(phone), R.id.ll_include_xmb_menu_accunt, AccountActivity.class);

		account.findViewById(R.id.iv_personal_avatar).performClick();
		// The picker request is taken from the recorded activities-for-result; its crop extra and
		// its output Uri are what the app asked for.
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));
		Uri output = pick.getParcelableExtra("output");
		// No real picker or cropper runs, so the test writes a 600 by 600 blue JPEG to the app's
		// own output path and then returns RESULT_OK with no data. This leaves the app to read the
		// image from the path it chose.
		Bitmap cropped = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		try (java.io.OutputStream out = Files.newOutputStream(Paths.get(output.getPath()))) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, null);

		// The local head first changes to a name with the head_ prefix. The server must then
		// report the same name, and the binary root must serve bytes identical to the file
		// written, which shows the upload arrived unchanged.
		assertTrue(Ui.waitFor(() -> AppContextUtil.getUserInfo().getData().head.startsWith("head_"), 10000));
		String head = AppContextUtil.getUserInfo().getData().head;
		assertTrue(Ui.waitFor(() -> head.equals(userData().get("head").getAsString()), 5000));
		try (InputStream in = new URL(Ui.server().binaryRoot() + head).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(output.getPath())), in.readAllBytes());
		}
	}

	@Test
	public void cancelledPickerKeepsTheAvatar() throws Exception {
		String phone = Ui.newPhone();
		Activity account = Ui.drawer(Ui.home(phone), R.id.ll_include_xmb_menu_accunt, AccountActivity.class);
		// The server's head and the local head are both read before the tap, so the cancelled pick
		// can be compared against them.
		String head = userData().get("head").getAsString(), localHead = AppContextUtil.getUserInfo().getData().head;

		account.findViewById(R.id.iv_personal_avatar).performClick();
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		shadowOf(account).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// Three seconds of app time pass so that any upload could run before the unchanged values
		// are checked.
		Ui.run(3000);
		assertEquals(head, userData().get("head").getAsString());
		assertEquals(localHead, AppContextUtil.getUserInfo().getData().head);
	}

	@Test
	public void settingsPanelsSaveAlipayNicknameGenderBirthdayAndPassword() throws Exception {
		String phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		Activity account = Ui.drawer(home, R.id.ll_include_xmb_menu_accunt, AccountActivity.class);

		account.findViewById(R.id.rl_bind_ali_pay_content).performClick();
		Ui.type(account, R.id.et_account_bind_ali_pay_account, "pay@example.com");
		Ui.type(account, R.id.et_account_bind_ali_pay_name, "张三");
		account.findViewById(R.id.btn_account_bind_ali_pay_now).performClick();
		assertTrue(Ui.waitFor(() -> "已绑定".equals(Ui.text(account, R.id.tv_bind_ali_pay_todo)), 5000));
		// After a successful bind the bind button must no longer be shown.
		assertFalse("the drawer closed", account.findViewById(R.id.btn_account_bind_ali_pay_now).isShown());

		// The nickname is built from the phone's tail so that users in a run get distinct names;
		// for example, 13900000007 gives N00007.
		String nick = "N" + phone.substring(6);
		account.findViewById(R.id.rl_set_nickname_content).performClick();
		Ui.type(account, R.id.et_account_set_nickname_account, nick);
		account.findViewById(R.id.btn_account_set_nickname_save_now).performClick();
		assertTrue(Ui.waitFor(() -> nick.equals(Ui.text(account, R.id.tv_set_nickname_todo)), 5000));

		account.findViewById(R.id.rl_set_gender_content).performClick();
		account.findViewById(R.id.tv_account_set_gender_girl_tag).performClick();
		account.findViewById(R.id.btn_account_set_gender_save_now).performClick();
		assertTrue(Ui.waitFor(() -> "女".equals(Ui.text(account, R.id.tv_set_gender_todo)), 5000));

		account.findViewById(R.id.rl_set_birthday_content).performClick();
		((DatePicker) account.findViewById(R.id.dpPicker_account_set_birthday)).updateDate(1995, 4, 20);
		account.findViewById(R.id.tv_account_set_birthday_save).performClick();
		assertTrue(Ui.waitFor(() -> "1995-5-20".equals(Ui.text(account, R.id.tv_set_birthday_todo)), 5000));

		account.findViewById(R.id.rl_set_password_content).performClick();
		Ui.type(account, R.id.et_account_set_password_origin, Ui.PASSWORD);
		Ui.type(account, R.id.et_account_set_password_new, "654321");
		Ui.type(account, R.id.et_account_set_password_repeat, "654321");
		// The request log is taken before the save so that the SetPwd request can be looked up in
		// it afterwards.
		List<String> requests = DetailPagesActivityTest.requests();
		Ui.tapShows(account, R.id.btn_account_set_password_save_now, "密码设置成功");
		// The part of each entry before " : " is treated as the request line, and neither oldpwd
		// nor pwd may appear among its query parameters.
		assertTrue("the passwords go in the body only: " + requests,
				requests.stream().anyMatch(r -> r.contains("a=SetPwd") && !r.split(" : ")[0].matches(".*[?&](oldpwd|pwd)=.*")));

		JsonObject user = userData();
		assertEquals("pay@example.com", user.get("payaccount").getAsString());
		assertEquals("张三", user.get("payname").getAsString());
		assertEquals(nick, user.get("name").getAsString());
		// The girl tag was chosen on the gender panel, and the server is expected to hold gender
		// "0".
		assertEquals("0", user.get("gender").getAsString());
		assertEquals("1995-5-20", user.get("birth").getAsString());
		assertEquals("654321", user.get("password").getAsString());
		// The home screen opened earlier must show the new nickname as well, not only the account
		// screen.
		assertEquals("the home drawer shows the new nickname", nick, Ui.text(home, R.id.tv_include_xmb_menu_username));
	}

	@Test
	public void takenNicknameAndWrongOldPasswordAreRefused() throws Exception {
		// Another user, created and renamed through direct p.php calls, takes the nickname first;
		// the name is URL-encoded because it goes into the query.
		String other = Ui.newPhone();
		Ui.server().addUser(other, Ui.PASSWORD, true);
		String taken = "T" + other.substring(6);
		Ui.call("c=U&a=SetNick&session_id=" + Ui.loginSession(other) + "&nick=" + URLEncoder.encode(taken, "UTF-8"));
		Activity account = Ui.drawer(Ui.home(Ui.newPhone()), R.id.ll_include_xmb_menu_accunt, AccountActivity.class);

		account.findViewById(R.id.rl_set_nickname_content).performClick();
		Ui.type(account, R.id.et_account_set_nickname_account, taken);
		Ui.tapShows(account, R.id.btn_account_set_nickname_save_now, "昵称已存在，请重新设置");
		// A refused nickname leaves the label empty.
		assertEquals("", Ui.text(account, R.id.tv_set_nickname_todo));

		account.findViewById(R.id.rl_set_password_content).performClick();
		Ui.type(account, R.id.et_account_set_password_origin, "000000");
		Ui.type(account, R.id.et_account_set_password_new, "654321");
		Ui.type(account, R.id.et_account_set_password_repeat, "654321");
		account.findViewById(R.id.btn_account_set_password_save_now).performClick();
		// The message is read right after the tap, without running the looper. Half a second later
		// the server's password must still be the original.
		assertEquals("输入旧密码不正确", Ui.message());
		Ui.run(500);
		assertEquals(Ui.PASSWORD, userData().get("password").getAsString());
	}

	@Test
	public void bindingAlipayWhileTheServerIsUnreachableBindsNothing() throws Exception {
		Activity account = Ui.drawer(Ui.home(Ui.newPhone()), R.id.ll_include_xmb_menu_accunt, AccountActivity.class);
		account.findViewById(R.id.rl_bind_ali_pay_content).performClick();
		Ui.type(account, R.id.et_account_bind_ali_pay_account, "pay@example.com");
		Ui.type(account, R.id.et_account_bind_ali_pay_name, "张三");
		// Only the JSON root moves to a closed port, and only after the fields are filled, so the
		// bind request itself is the one that cannot connect.
		Ui.unreachable();
		account.findViewById(R.id.btn_account_bind_ali_pay_now).performClick();
		Ui.run(3000);
		assertFalse("已绑定".equals(Ui.text(account, R.id.tv_bind_ali_pay_todo)));
		// Nothing may reach the local user either: its pay account stays empty.
		assertEquals("", AppContextUtil.getUserInfo().getData().payaccount);
	}

	/** The logged-in user as the server has it (U/GetUserData with the app's session). */
	private static JsonObject userData() {
		// Each call is a new HTTP request that uses whatever session the app holds at that moment.
		return Ui.call("c=U&a=GetUserData&session_id=" + Ui.session()).getAsJsonObject("data");
	}
}
