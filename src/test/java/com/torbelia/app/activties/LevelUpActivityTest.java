/*
 * Tests the level screen for a newly registered user. Setup logs in and waits until the cached
 * task list holds six tasks. Each test opens the screen from the home screen's level item and
 * finds task buttons by their tag anywhere in the view tree, reading state from their text: 去完成,
 * then 去领取 once done, then 已领取 once claimed. Tasks are done through the screen's popups and linked
 * screens, or beforehand by api calls that send a query with the session and expect code 1.
 * Experience is read from the dial text, and the level-up button shows once enough is earned.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The level screen, opened from the home screen's level item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LevelUpActivityTest {

	private String phone;
	private Activity home;

	@Before
	public void logIn() throws Exception {
		phone = Ui.newPhone();
		home = Ui.home(phone);
		assertTrue("the login stores the task names and experience",
				Ui.waitFor(() -> AppDatabaseManager.get().getTaskCachedTable().getTaskCachedBean().getData().getTaskCacheList().size() == 6, 5000));
	}

	/** The level item of the home screen opens the level screen, which shows the server's tasks. */
	private static Activity openLevel(Activity home) throws Exception {
		home.findViewById(R.id.tv_main_level_up).performClick();
		Activity level = Ui.next(home);
		assertEquals(LevelUpActivity.class, level.getClass());
		// Tasks 3 and 8 sit on different pages of the pager, so both existing means both task
		// lists are bound.
		assertTrue(Ui.waitFor(() -> task(level, "3") != null && task(level, "8") != null, 5000));
		return level;
	}

	@Test
	public void newcomerSetsNicknameAndClaimsItsExperience() throws Exception {
		Activity level = openLevel(home);
		// A new user has 0.0 experience and needs 100.0 for the next level.
		assertTrue(Ui.waitFor(() -> Ui.text(level, R.id.tv_level_up_to_next_level).endsWith("100.0"), 3000));
		assertEquals("0.0", Ui.text(level, R.id.tv_level_up_level_content));
		assertFalse(level.findViewById(R.id.fl_level_goto_level_up_container).isShown());
		assertEquals("设置昵称", ((TextView) ((View) task(level, "3").getParent()).findViewById(R.id.tv_newer_task_item_name)).getText());

		task(level, "3").performClick();
		View popup = popupWith(R.id.et_task_set_nickname_account);
		// The nickname includes the phone number, so each run sets a name not used before.
		Ui.type(popup, R.id.et_task_set_nickname_account, "n" + phone);
		popup.findViewById(R.id.btn_task_set_nickname_save_now).performClick();
		assertTrue(Ui.waitFor(() -> "去领取".equals(state(level, "3")), 3000));

		task(level, "3").performClick();
		assertTrue(Ui.waitFor(() -> "已领取".equals(state(level, "3")), 3000));
		// Claiming the nickname task gives 20 experience: the dial reads 20.0 and the remainder is
		// 100.0 - 20.0 = 80.0.
		assertTrue("the dial shows the new experience", Ui.waitFor(() -> "20.0".equals(Ui.text(level, R.id.tv_level_up_level_content)), 3000));
		assertTrue(Ui.text(level, R.id.tv_level_up_to_next_level).endsWith("80.0"));
		assertEquals("n" + phone, AppContextUtil.getUserInfo().getData().name);

		level.findViewById(R.id.tv_level_up_daily_task_type).performClick();
		// Tapping the daily tab moves the pager to page 1, where task 8 is 每日答题.
		assertEquals(1, ((ViewPager) level.findViewById(R.id.vp_level_up_tasks)).getCurrentItem());
		assertEquals("每日答题", ((TextView) ((View) task(level, "8").getParent()).findViewById(R.id.tv_newer_task_item_name)).getText());
	}

	@Test
	public void emptyNicknameSendsNothing() throws Exception {
		Activity level = openLevel(home);
		task(level, "3").performClick();
		View popup = popupWith(R.id.btn_task_set_nickname_save_now);
		popup.findViewById(R.id.btn_task_set_nickname_save_now).performClick();
		Ui.run(1000);
		// An empty nickname keeps the popup open and leaves the task at 去完成.
		assertTrue("the popup stays", popup.isShown());
		assertEquals("去完成", state(level, "3"));
	}

	@Test
	public void avatarTaskUploadsThePickedPhoto() throws Exception {
		Activity level = openLevel(home);
		task(level, "1").performClick();
		View popup = popupWith(R.id.iv_task_personal_avatar);
		popup.findViewById(R.id.iv_task_personal_avatar).performClick();
		// The avatar tap starts a pick for a result; the test writes a 60x60 JPEG to the path
		// given in EXTRA_OUTPUT and returns RESULT_OK with an empty intent, so the screen finds
		// the photo where it asked for it.
		Intent pick = shadowOf(level).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(level).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertTrue(Ui.waitFor(() -> "去领取".equals(state(level, "1")), 5000));
		popup.findViewById(R.id.btn_task_avatar_set_now).performClick();
		// After the upload the stored head name starts with head_.
		assertTrue(AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().head.startsWith("head_"));

		Ui.run(500);
		task(level, "1").performClick();
		assertTrue(Ui.waitFor(() -> "已领取".equals(state(level, "1")), 3000));
	}

	@Test
	public void alipayTaskBindsOnTheAccountScreen() throws Exception {
		Activity level = openLevel(home);
		task(level, "2").performClick();
		Activity account = Ui.next(level);
		assertEquals(AccountActivity.class, account.getClass());
		Ui.run(1000);
		// The account includes the phone number, so each run binds a new one.
		Ui.type(account, R.id.et_account_bind_ali_pay_account, "a" + phone + "@example.com");
		Ui.type(account, R.id.et_account_bind_ali_pay_name, "张三");
		account.findViewById(R.id.btn_account_bind_ali_pay_now).performClick();
		assertTrue(Ui.waitFor(() -> "去领取".equals(state(level, "2")), 3000));

		task(level, "2").performClick();
		assertTrue(Ui.waitFor(() -> "已领取".equals(state(level, "2")), 3000));
	}

	@Test
	public void preferenceTaskIsDoneOnThePreferenceScreen() throws Exception {
		Activity level = openLevel(home);
		task(level, "4").performClick();
		Activity preferences = Ui.next(level);
		assertEquals(PerferenceActivity.class, preferences.getClass());
		((ListView) preferences.findViewById(R.id.lv_preference_items)).getChildAt(0).findViewById(R.id.btn_add_preference_item).performClick();
		// Adding one preference moves task 4 to 去领取 at once, while the preference screen is still
		// open.
		assertEquals("去领取", state(level, "4"));
		preferences.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Ui.run(1000);

		task(level, "4").performClick();
		assertTrue(Ui.waitFor(() -> "已领取".equals(state(level, "4")), 3000));
	}

	@Test
	public void menuPreferenceOpensMyPreferences() throws Exception {
		// Two attributes set beforehand, so my preferences reads 2/6.
		api("c=U&a=DoNMas&attrs%5B0%5D=B&attrs%5B1%5D=I");
		Activity level = openLevel(home);
		level.findViewById(R.id.iv_action_bar_menu).performClick();
		Ui.withText(Ui.popup(), "偏好").performClick();
		Activity preferences = Ui.nextWithin(home, 5000);
		assertEquals(MyPreferenceActivity.class, preferences.getClass());
		assertTrue(Ui.waitFor(() -> "2/6".equals(Ui.text(preferences, R.id.tv_my_preference_num)), 3000));
	}

	@Test
	public void answerTasksGoBackToTheHomeScreen() throws Exception {
		Activity level = openLevel(home);
		task(level, "5").performClick();
		assertEquals("去领取", state(level, "5"));
		// Task 5 is marked 去领取 at once and the level screen finishes, going through
		// RefreshActivity back to the home screen.
		assertTrue(level.isFinishing());
		Activity refresh = Ui.next(level);
		assertEquals(RefreshActivity.class, refresh.getClass());
		Activity main = Ui.nextWithin(refresh, 5000);
		assertEquals("the refresh ends on the home screen", XMBActivity.class, main.getClass());
		assertTrue(refresh.isFinishing());
		// After the refresh the home list holds three items.
		assertEquals(3, ((ListView) main.findViewById(R.id.lv_main_listView)).getAdapter().getCount());

		Activity daily = openLevel(main);
		task(daily, "8").performClick();
		// The daily task 8 also starts RefreshActivity; only the started intent's class is
		// checked.
		assertEquals(RefreshActivity.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClaimedTaskStaysClaimedWhenTheListIsBoundAgain() throws Exception {
		// These calls do the alipay task, answer one question right, claim tasks 2 and 5 and set a
		// nickname, so task 3 is done but not yet claimed.
		api("c=U&a=SetPayaccount&payaccount=c" + phone + "&payname=wang");
		api("c=U&a=AppAnswer&act=2&rid=a01&is_correct=1");
		api("c=UserTask&a=GetQuestReward&act=2");
		api("c=UserTask&a=GetQuestReward&act=5");
		api("c=U&a=SetNick&nick=k" + phone);
		Activity level = openLevel(home);
		assertEquals("去领取", state(level, "3"));

		task(level, "3").performClick();
		// Claiming task 3 adds enough experience for 立即升级 to show; after the pause the list is
		// bound again and task 3 must still read 已领取.
		assertTrue("立即升级 shows", Ui.waitFor(() -> level.findViewById(R.id.fl_level_goto_level_up_container).isShown(), 3000));
		Ui.run(500);
		assertEquals("已领取", state(level, "3"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void enoughExperienceLevelsUp() throws Exception {
		api("c=U&a=SetNick&nick=m" + phone);
		api("c=U&a=SetPayaccount&payaccount=b" + phone + "&payname=li");
		api("c=U&a=DoNMas&attrs%5B0%5D=A");
		api("c=U&a=AppAnswer&act=2&rid=a01&is_correct=1");
		// Together with the calls above, these claims bring the total to 120.0, past the 100.0 a
		// new user needs.
		for (String tag : new String[] { "2", "3", "4", "5" }) {
			api("c=UserTask&a=GetQuestReward&act=" + tag);
		}

		Activity level = openLevel(home);
		assertTrue(Ui.waitFor(() -> level.findViewById(R.id.fl_level_goto_level_up_container).isShown(), 3000));
		assertTrue(Ui.waitFor(() -> "120.0".equals(Ui.text(level, R.id.tv_level_up_level_content)), 3000));
		// the dial's pointers are see-through: the way from its centre to its 0 shows the dial's blue
		View dial = level.findViewById(R.id.circle_view);
		Bitmap drawn = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
		dial.draw(new Canvas(drawn));
		// Float steps give shares 0.1 to 0.4, four samples, since the fifth step is just over 0.5.
		for (float share = 0.1f; share < 0.5f; share += 0.1f) {
			// 0.707 is cos 45°, so each point lies on the diagonal toward the lower left; for a
			// 200-pixel dial, share 0.1 gives way 7.07 and pixel (93, 107).
			float way = share * dial.getWidth() / 2f * 0.707f;
			assertEquals("no needle at 0", Color.rgb(28, 129, 243), drawn.getPixel(Math.round(dial.getWidth() / 2f - way), Math.round(dial.getHeight() / 2f + way)));
		}

		level.findViewById(R.id.fl_level_goto_level_up_container).performClick();
		// Levelling up sets the remaining experience to 180.0 and hides 立即升级.
		assertTrue(Ui.waitFor(() -> Ui.text(level, R.id.tv_level_up_to_next_level).endsWith("180.0"), 3000));
		assertFalse(level.findViewById(R.id.fl_level_goto_level_up_container).isShown());
		assertEquals("2", AppContextUtil.getUserInfo().getData().level);
	}

	/** The task row button whose tag is the task's tag, on any page of the pager. */
	private static TextView task(Activity level, String tag) {
		return find(level.getWindow().getDecorView(), tag);
	}

	private static TextView find(View view, String tag) {
		// Both id and tag must match; the tag is compared with String.equals, so a tag of another
		// type never matches.
		if (view.getId() == R.id.btn_newer_task_todo && tag.equals(view.getTag())) {
			return (TextView) view;
		}
		// Depth-first search in child order; the first match wins, and null means no such button
		// anywhere.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String state(Activity level, String tag) {
		// Throws NullPointerException if the task is absent, so callers first wait on task() !=
		// null.
		return task(level, tag).getText().toString();
	}

	/** The popup window that shows the given view, once it shows. */
	private static View popupWith(int id) {
		View[] popup = new View[1];
		Ui.waitFor(() -> {
			for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
				// Every window root is checked and the last one holding a shown view wins.
				if (window.findViewById(id) != null && window.findViewById(id).isShown()) {
					popup[0] = window;
				}
			}
			return popup[0] != null;
		}, 2000);
		// The result of the wait is not used; this assert is what fails when no window showed the
		// view in time.
		assertNotNull(popup[0]);
		return popup[0];
	}

	/** A request to the stand-in server as the user's client would send it: prepares what the user did elsewhere. */
	private static void api(String query) {
		// Same success rule as the claims in the gift tests: the code must be the JSON string "1".
		assertEquals(new JsonPrimitive("1"), Ui.call(query + "&session_id=" + Ui.session()).get("code"));
	}
}
