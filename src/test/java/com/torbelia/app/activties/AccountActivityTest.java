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
import android.widget.EditText;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void showsTotalAndBalanceAndLinksToRecordsAndWithdraw() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		Ui.server().creditUser(phone, 125, "答题奖励");
		Activity account = openAccountFromDrawer(Ui.nextWithin(Ui.launch(), 10000));

		assertEquals("12.5", text(account, R.id.tv_account_current_level_content));
		assertEquals("12.5", text(account, R.id.tv_account_left_money_content));
		account.findViewById(R.id.rl_account_records).performClick();
		assertEquals(RecordsActivity.class, Ui.next(account).getClass());
		account.findViewById(R.id.rl_account_withdraw).performClick();
		assertEquals(WithdrawActivity.class, Ui.next(account).getClass());
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndSet() throws Exception {
		String phone = Ui.newPhone();
		Activity account = openAccountFromDrawer(Ui.home(phone));

		account.findViewById(R.id.iv_personal_avatar).performClick();
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("true", pick.getStringExtra("crop"));
		Uri output = pick.getParcelableExtra("output");
		Bitmap cropped = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		try (java.io.OutputStream out = Files.newOutputStream(Paths.get(output.getPath()))) {
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, null);

		assertTrue(Ui.waitFor(() -> AppContextUtil.getUserInfo().getData().head.startsWith("head_"), 10000));
		String head = AppContextUtil.getUserInfo().getData().head;
		assertTrue(Ui.waitFor(() -> head.equals(userData().optString("head")), 5000));
		assertArrayEquals(Files.readAllBytes(Paths.get(output.getPath())), get(Ui.server().binaryRoot() + head));
	}

	@Test
	public void settingsPanelsSaveAlipayNicknameGenderBirthdayAndPassword() throws Exception {
		String phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		Activity account = openAccountFromDrawer(home);

		account.findViewById(R.id.rl_bind_ali_pay_content).performClick();
		type(account, R.id.et_account_bind_ali_pay_account, "pay@example.com");
		type(account, R.id.et_account_bind_ali_pay_name, "张三");
		account.findViewById(R.id.btn_account_bind_ali_pay_now).performClick();
		assertTrue(Ui.waitFor(() -> "已绑定".equals(text(account, R.id.tv_bind_ali_pay_todo)), 5000));
		assertFalse("the drawer closed", account.findViewById(R.id.btn_account_bind_ali_pay_now).isShown());

		String nick = "N" + phone.substring(6);
		account.findViewById(R.id.rl_set_nickname_content).performClick();
		type(account, R.id.et_account_set_nickname_account, nick);
		account.findViewById(R.id.btn_account_set_nickname_save_now).performClick();
		assertTrue(Ui.waitFor(() -> nick.equals(text(account, R.id.tv_set_nickname_todo)), 5000));

		account.findViewById(R.id.rl_set_gender_content).performClick();
		account.findViewById(R.id.tv_account_set_gender_girl_tag).performClick();
		account.findViewById(R.id.btn_account_set_gender_save_now).performClick();
		assertTrue(Ui.waitFor(() -> "女".equals(text(account, R.id.tv_set_gender_todo)), 5000));

		account.findViewById(R.id.rl_set_birthday_content).performClick();
		((DatePicker) account.findViewById(R.id.dpPicker_account_set_birthday)).updateDate(1995, 4, 20);
		account.findViewById(R.id.tv_account_set_birthday_save).performClick();
		assertTrue(Ui.waitFor(() -> "1995-5-20".equals(text(account, R.id.tv_set_birthday_todo)), 5000));

		account.findViewById(R.id.rl_set_password_content).performClick();
		type(account, R.id.et_account_set_password_origin, Ui.PASSWORD);
		type(account, R.id.et_account_set_password_new, "654321");
		type(account, R.id.et_account_set_password_repeat, "654321");
		account.findViewById(R.id.btn_account_set_password_save_now).performClick();
		assertTrue(Ui.waitFor(() -> "密码设置成功".equals(lastMessage()), 5000));

		JSONObject user = userData();
		assertEquals("pay@example.com", user.getString("payaccount"));
		assertEquals("张三", user.getString("payname"));
		assertEquals(nick, user.getString("name"));
		assertEquals("0", user.getString("gender"));
		assertEquals("1995-5-20", user.getString("birth"));
		assertEquals("654321", user.getString("password"));
		assertEquals("the home drawer shows the new nickname", nick, text(home, R.id.tv_include_xmb_menu_username));
	}

	@Test
	public void takenNicknameAndWrongOldPasswordAreRefused() throws Exception {
		String other = Ui.newPhone();
		Ui.server().addUser(other, Ui.PASSWORD, true);
		String session = call("c=Public&a=Login&phone=" + other + "&pwd=" + Ui.PASSWORD).getJSONObject("data").getString("session_id");
		String taken = "T" + other.substring(6);
		call("c=U&a=SetNick&session_id=" + session + "&nick=" + URLEncoder.encode(taken, "UTF-8"));
		Activity account = openAccountFromDrawer(Ui.home(Ui.newPhone()));

		account.findViewById(R.id.rl_set_nickname_content).performClick();
		type(account, R.id.et_account_set_nickname_account, taken);
		account.findViewById(R.id.btn_account_set_nickname_save_now).performClick();
		assertTrue(Ui.waitFor(() -> "昵称已存在，请重新设置".equals(lastMessage()), 5000));
		assertEquals("", text(account, R.id.tv_set_nickname_todo));

		account.findViewById(R.id.rl_set_password_content).performClick();
		type(account, R.id.et_account_set_password_origin, "000000");
		type(account, R.id.et_account_set_password_new, "654321");
		type(account, R.id.et_account_set_password_repeat, "654321");
		account.findViewById(R.id.btn_account_set_password_save_now).performClick();
		assertEquals("输入旧密码不正确", lastMessage());
		Ui.run(500);
		assertEquals(Ui.PASSWORD, userData().getString("password"));
	}

	private static Activity openAccountFromDrawer(Activity home) throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		home.findViewById(R.id.ll_include_xmb_menu_accunt).performClick();
		Activity account = Ui.next(home);
		assertEquals(AccountActivity.class, account.getClass());
		return account;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the last short message dialog the screen showed. */
	private static String lastMessage() {
		return ShadowDialog.getLatestDialog() == null ? null
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_user)).getText().toString();
	}

	/** The logged-in user as the server has it (U/GetUserData with the app's session). */
	private static JSONObject userData() {
		try {
			return call("c=U&a=GetUserData&session_id=" + AppContextUtil.getUserInfo().getData().session_id).getJSONObject("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject call(String query) throws Exception {
		return new JSONObject(new String(get(Ui.server().jsonRoot() + "p.php?" + query), "UTF-8"));
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toByteArray();
		}
	}
}
