/*
 * Covers role creation from the first screen after login through to home. walkTo is shared with
 * the other role-creation tests and steps a new user forward until a given screen is reached. The
 * main test takes the woman's path with a chosen birthday, three picks, a cropped head image and a
 * nickname, then checks the server's user data and uploaded file. The other tests check the back
 * key's leave prompt and each step's back arrow.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoleCreationStartActivityTest {

	/** A new user's role creation from the launcher, walked the plain way up to the given screen. */
	static Activity walkTo(Class<? extends Activity> screen, String phone) throws Exception {
		// Logging in a new user lands on the role-creation start screen, where the loop begins.
		Activity at = Ui.logIn(phone, false);
		// Each pass taps the step's forward control and moves to the screen it started; the man's
		// path is always taken.
		while (!screen.isInstance(at)) {
			int next;
			if (at instanceof RoleCreationStartActivity) {
				next = R.id.tv_strat_creation_role;
			} else if (at instanceof RoleCreationSexActivity) {
				next = R.id.iv_role_man;
			} else if (at instanceof RoleCreationBirthdayManActivity) {
				next = R.id.tv_strat_man_creation_role;
			} else if (at instanceof RoleCreationPerferenceActivity) {
				GridView grid = (GridView) at.findViewById(R.id.gv_perference_all);
				// The first three grid items are three different picks, which the step requires.
				for (int i = 0; i < 3; i++) {
					grid.performItemClick(grid.getChildAt(i), i, i);
				}
				next = R.id.tv_perference_role_ok;
			} else {
				// An eleven-digit phone leaves its last four digits, so the nickname has six
				// characters, within the ten allowed.
				Ui.type(at, R.id.tv_role_create_nick, "角色" + phone.substring(7));
				next = R.id.tv_nick_creation_role_ok;
			}
			at.findViewById(next).performClick();
			at = Ui.nextWithin(at, 5000);
		}
		return at;
	}

	@Test
	public void newUserCreatesRoleThroughToHome() throws Exception {
		String phone = Ui.newPhone();
		Activity start = Ui.logIn(phone, false);
		assertEquals(RoleCreationStartActivity.class, start.getClass());

		start.findViewById(R.id.tv_strat_creation_role).performClick();
		Activity sex = Ui.next(start);
		sex.findViewById(R.id.iv_role_woman).performClick();
		Activity birthday = Ui.nextWithin(sex, 5000);
		assertEquals(RoleCreationBirthdayWoManActivity.class, birthday.getClass());
		DatePicker picker = birthday.findViewById(R.id.dprole_woman_set_birthday);
		// DatePicker months count from 0, so a month of 1 here is February.
		assertEquals("no birthday yet: 1990-02-01", "1990-1-1", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());

		// Month 2 is March, so the server is expected to store 1995-3-7.
		picker.updateDate(1995, 2, 7);
		birthday.findViewById(R.id.tv_strat_woman_creation_role).performClick();
		Activity preference = Ui.nextWithin(birthday, 5000);
		GridView grid = (GridView) preference.findViewById(R.id.gv_perference_all);
		// Positions 3, 0 and 9 are stored as D, A and J, in the order tapped.
		for (int i : new int[] { 3, 0, 9 }) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		assertNotNull(Ui.withText(preference.getWindow().getDecorView(), "音乐"));
		preference.findViewById(R.id.tv_perference_role_ok).performClick();
		Activity nickImg = Ui.nextWithin(preference, 5000);
		assertEquals(RoleCreateNickImgActivity.class, nickImg.getClass());

		// the gallery answers with a picture cropped into the file the screen named
		nickImg.findViewById(R.id.iv_role_create_img).performClick();
		// Tapping the image starts a pick intent, which carries the file the crop must write to.
		Intent pick = shadowOf(nickImg).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri cropped = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		// The test writes the crop result itself, then returns RESULT_OK with no data, so the
		// screen must read the file it named.
		try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(nickImg).receiveResult(pick, Activity.RESULT_OK, null);
		assertTrue("uploaded, then U/SetHead", Ui.waitFor(() -> AppContextUtil.getUserInfo().getData().head.startsWith("head_"), 5000));

		String nick = "新人" + phone.substring(7);
		Ui.type(nickImg, R.id.tv_role_create_nick, nick);
		nickImg.findViewById(R.id.tv_nick_creation_role_ok).performClick();
		Activity finish = Ui.nextWithin(nickImg, 5000);
		assertEquals(RoleCreateFinishActivity.class, finish.getClass());
		// As on the finish screen, taps only work once U/AppAct has answered.
		assertTrue("the buttons work once U/AppAct is in", Ui.waitFor(() -> finish.findViewById(R.id.tv_role_finish_ok).hasOnClickListeners(), 5000));
		finish.findViewById(R.id.tv_role_finish_ok).performClick();
		assertEquals(XMBActivity.class, Ui.nextWithin(finish, 5000).getClass());

		JsonObject user = Ui.call("c=U&a=GetUserData&session_id=" + Ui.session()).getAsJsonObject("data");
		// The woman's path stores gender 0, and the back-arrow test sees the man's as 1.
		assertEquals("0", user.get("gender").getAsString());
		assertEquals("1995-3-7", user.get("birth").getAsString());
		// The age is the current year minus 1995, so it follows the date the test runs on.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995), user.get("age").getAsString());
		assertEquals(nick, user.get("name").getAsString());
		assertEquals("1", user.get("is_final").getAsString());
		assertEquals("[\"D\",\"A\",\"J\"]", Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString());
		String head = user.get("head").getAsString();
		assertEquals(AppContextUtil.getUserInfo().getData().head, head);
		try (InputStream in = new URL(Ui.server().binaryRoot() + head).openStream()) {
			// The server's head file must hold the same bytes as the cropped file written above.
			assertArrayEquals(Files.readAllBytes(Paths.get(cropped.getPath())), in.readAllBytes());
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		Activity start = Ui.logIn(Ui.newPhone(), false);
		// Back shows a popup rather than leaving at once.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		assertNotNull(Ui.withText(panel.getContentView(), "完成角色创建后，就能答题抽红包啦~"));
		// Cancel closes the popup and leaves the screen open.
		panel.getContentView().findViewById(R.id.main_cancel_btncancel).performClick();
		assertTrue(!panel.isShowing() && !start.isFinishing());

		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		panel.getContentView().findViewById(R.id.main_confirm_btnok).performClick();
		// Confirming sends the user to the home screen through a CATEGORY_HOME intent and finishes
		// this screen.
		assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(start.isFinishing());
	}

	@Test
	public void backArrowsGoToThePreviousStep() throws Exception {
		// this new user registers from the launcher
		String phone = Ui.newPhone();
		// Registering from the launcher, unlike walkTo's login, puts the role-creation steps
		// behind registration.
		Activity register = Ui.splash(R.id.btn_come_splashregister);
		Ui.type(register, R.id.et_register_phone_number, phone);
		Ui.tapShows(register, R.id.tv_get_identify_code, "获取验证码成功");
		Ui.type(register, R.id.et_register_identify_code, Ui.server().smsCode(phone));
		Ui.type(register, R.id.et_register_input_password, Ui.PASSWORD);
		Ui.type(register, R.id.et_register_repeat_password, Ui.PASSWORD);
		((CheckBox) register.findViewById(R.id.cbox_register_agree_protocol)).setChecked(true);
		register.findViewById(R.id.tv_register).performClick();
		Activity start = Ui.nextWithin(register, 10000);
		start.findViewById(R.id.tv_strat_creation_role).performClick();
		Activity sex = Ui.next(start);
		sex.findViewById(R.id.iv_action_bar_back).performClick();
		// Each back arrow starts the previous step's screen, checked here without leaving the
		// current one.
		assertEquals(RoleCreationStartActivity.class, Ui.next(sex).getClass());

		sex.findViewById(R.id.iv_role_man).performClick();
		Activity birthday = Ui.nextWithin(sex, 5000);
		DatePicker picker = birthday.findViewById(R.id.dprole_man_set_birthday);
		assertEquals("1990-1-1", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		birthday.findViewById(R.id.iv_action_bar_back).performClick();
		assertEquals(RoleCreationSexActivity.class, Ui.next(birthday).getClass());

		// The birthday screen is still usable after its back arrow, so the walk goes on from it.
		birthday.findViewById(R.id.tv_strat_man_creation_role).performClick();
		Activity preference = Ui.nextWithin(birthday, 5000);
		preference.findViewById(R.id.iv_action_bar_back).performClick();
		assertEquals("gender 1 goes back to the man's birthday", RoleCreationBirthdayManActivity.class, Ui.next(preference).getClass());

		GridView grid = (GridView) preference.findViewById(R.id.gv_perference_all);
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		preference.findViewById(R.id.tv_perference_role_ok).performClick();
		Activity nickImg = Ui.nextWithin(preference, 5000);
		nickImg.findViewById(R.id.iv_action_bar_back).performClick();
		assertEquals(RoleCreationPerferenceActivity.class, Ui.next(nickImg).getClass());
		// The last back arrow also finishes the nickname screen.
		assertTrue(nickImg.isFinishing());
	}
}
