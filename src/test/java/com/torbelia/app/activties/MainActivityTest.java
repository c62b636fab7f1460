/*
 * Robolectric tests of the home screen's reward activity list, run after a fresh login in logIn.
 * They check the list's order and ticker, and the time-zone rule for which stored acts count as
 * today's. They also cover the popup WebView, whose page calls the app through the object
 * registered as "demo", and the "more" button that opens OtherMoreActiveActivity. The helpers are
 * shared by the tests: row scrolls to a position and returns its view, js calls a bridge method by
 * reflection, and assertGrey and detailAct check a row's look and a detail intent.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.database.table.AppRewardActBeansTable;

import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The reward activities page (MainActivity) of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set in logIn before each test. The tests expect three acts with ids a03, a02 and a01, in
	 * that order.
	 */
	private String phone;
	private Activity home;
	private ListView list;

	@Before
	public void logIn() throws Exception {
		phone = Ui.newPhone();
		home = Ui.home(phone);
		list = home.findViewById(R.id.lv_main_listView);
	}

	@Test
	public void showsTodaysActsWithTheTicker() {
		assertEquals("the acts U/AppAct gave at login", 3, list.getAdapter().getCount());
		assertEquals("newest first", "《极速赛道》有奖问答", Ui.text(row(0), R.id.tv_home_game_reward_title));
		assertEquals("《森林小屋》有奖问答", Ui.text(row(1), R.id.tv_home_game_reward_title));
		String ticker = Ui.text(row(0), R.id.main_text_info_a);
		assertTrue(ticker, ticker.contains("欢迎！看游戏、答题目、赢赏金。") && ticker.contains("每天有3次答题机会，别错过。"));
		// Only the last row, position 2, carries the more button checked here.
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.btn_check_more).getVisibility());
	}

	@Test
	public void anActStoredBeforeFourInTheMorningIsListedAsTheDays() {
		AppRewardActBeansTable acts = AppDatabaseManager.get().getRewardActBeansTable();
		RewardActBean act = AppContextUtil.getRewardActBeans().get(0);
		TimeZone zone = TimeZone.getDefault();
		// This is the offset that makes local time 02 h. floorMod gives 0..23, so the offset is
		// -12..11. For example, UTC hour 15 gives floorMod(-1, 24) = 23, minus 12 is 11, and 15 +
		// 11 = 26 is 02 h. UTC hour 0 gives 14 - 12 = 2.
		int offset = Math.floorMod(2 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		// The act is stored and read back while the local clock reads 02 h, before the 04:00
		// boundary the test name refers to.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
		try {
			acts.restoreRewardActBeanIntoDb(act);
			assertTrue("02:00 here", acts.getRewardActBeansByLimit(7, phone).stream().anyMatch(stored -> stored.get_id().equals(act.get_id())));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void anActWithChancesLeftShowsItsPageWhoseBridgeWorks() throws Exception {
		row(0).findViewById(R.id.rl_home_game_reward_total_container).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		WebView web = popup.getContentView().findViewById(R.id.webview);
		assertEquals("recorded, not fetched", "https://client.rewards.example/Home/V/?aid=a03", shadowOf(web).getLastLoadedUrl());
		// The shadow records the last URL passed to loadUrl, and the bridge is the object
		// registered under the name demo.
		Object demo = shadowOf(web).getJavascriptInterface("demo");

		// the page answers through the app and hears the server's replies in its callbacks
		String session = (String) js(demo, "getUserInfo", "session_id");
		assertEquals(phone, js(demo, "getUserInfo", "phone"));
		// The answer is posted with amount=6. The reply must come back as a javascript: URL that
		// calls the callback named in the call, here answered, with the JSON reply quoted inside.
		js(demo, "post", Ui.server().jsonRoot() + "p.php", "c=U,a=AppAnswer,act=2,is_dcs=0,rid=a03,fid=f03,amount=6,session_id=" + session, "answered");
		assertTrue(Ui.waitFor(() -> ("javascript:answered('{\"code\":\"1\",\"msg\":\"成功\",\"data\":\"\"}')").equals(shadowOf(web).getLastLoadedUrl()), 5000));
		js(demo, "sendHttpByJava", Ui.server().jsonRoot() + "p.php?c=U&a=GetUserData&session_id=" + session, "user");
		assertTrue(Ui.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:user('"), 5000));
		// Amount 6 was posted, so the expected cash is 3.
		assertTrue("a right answer pays half the act's amount", shadowOf(web).getLastLoadedUrl().contains("\"cash\":\"3\""));

		assertEquals("3", js(demo, "setUserMoney", "3"));
		assertEquals("3", AppContextUtil.getUserInfo().getData().cash);
		// Marking a03 with status 2 must drop the user's chances to "2" and turn row 0 grey.
		js(demo, "setRewardActStatus", "a03", "2");
		Ui.run(100);
		assertEquals("2", AppContextUtil.getUserInfo().getData().chance);
		assertGrey(row(0));
		js(demo, "showMsg", "恭喜答对");
		Ui.run(100);
		assertEquals("恭喜答对", ShadowToast.getTextOfLatestToast());

		// Each navigation call is checked through the intent it starts: a browser view of the URL,
		// the gift-bag screen with its extra, and the detail screen for the given act.
		js(demo, "OpenUrl", "http://127.0.0.1/game");
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/game"), browser.getData());
		js(demo, "gotoGiftBagActivity", "g03", "2");
		Intent gifts = shadowOf(home).getNextStartedActivity();
		assertEquals(GiftBagDetailsActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals("g03", gifts.getStringExtra("gift_bag_condition_bundle"));
		js(demo, "gotoGameDetailActivity", "a02");
		assertEquals("a02", detailAct(shadowOf(home).getNextStartedActivity()));
		js(demo, "closewin");
		Ui.run(100);
		assertFalse(popup.isShowing());

		// a done act opens its details instead; with no chances left every row is grey
		row(0).findViewById(R.id.rl_home_game_reward_total_container).performClick();
		assertEquals("a03", detailAct(shadowOf(home).getNextStartedActivity()));
		js(demo, "setRewardActStatus", "a02", "2");
		js(demo, "setRewardActStatus", "a01", "2");
		Ui.run(100);
		assertEquals("0", AppContextUtil.getUserInfo().getData().chance);
		assertGrey(row(1));
		assertGrey(row(2));
		row(1).findViewById(R.id.rl_home_game_reward_total_container).performClick();
		assertEquals("a02", detailAct(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void moreFetchesTheStatisticsAndOpensTheOtherActs() throws Exception {
		row(2).findViewById(R.id.btn_check_more).performClick();
		Activity other = Ui.nextWithin(home, 5000);
		assertEquals(OtherMoreActiveActivity.class, other.getClass());
		Intent intent = other.getIntent();
		// The act ids in list order, joined by hyphens.
		assertEquals("the acts shown here", "a03-a02-a01", intent.getStringExtra(MainActivity.MAIN_CONDITION_BUNDLE));
		assertEquals("the catalogue's acts", "12", intent.getStringExtra(MainActivity.TODAYTASK));
		assertEquals("the biggest act, in yuan", "1", intent.getStringExtra(MainActivity.HTTOP));
		assertNotNull(intent.getStringExtra(MainActivity.HTTOTAL));
	}

	@Test
	public void aFailedStatisticsRequestOpensNothing() throws Exception {
		// After Ui.unreachable, the more tap must open nothing within three seconds and must leave
		// the list on screen.
		Ui.unreachable();
		row(2).findViewById(R.id.btn_check_more).performClick();
		assertNull(Ui.nextWithin(home, 3000));
		assertTrue(home.findViewById(R.id.lv_main_listView).isShown());
	}

	/** The list row at that position, scrolled into view. */
	private View row(int position) {
		// setSelection brings the row into view, but getChildAt counts only visible children. So
		// the first visible position is subtracted: position 2 with row 1 first visible is child
		// 1.
		list.setSelection(position);
		Ui.run(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * A greyed row has its sum text in Color.GRAY and its logo background created from
	 * main_gray_yuan_logo.
	 */
	private static void assertGrey(View row) {
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.tv_home_game_sum)).getCurrentTextColor());
		assertEquals(R.drawable.main_gray_yuan_logo, shadowOf(row.findViewById(R.id.iv_include_main).getBackground()).getCreatedFromResId());
	}

	/**
	 * Fails unless the intent targets DetailPagesActivity. The act travels as a Serializable under
	 * "condition-bundle", inside a bundle extra of the same key.
	 */
	private static String detailAct(Intent intent) {
		assertEquals(DetailPagesActivity.class.getName(), intent.getComponent().getClassName());
		return ((RewardActBean) intent.getBundleExtra("condition-bundle").getSerializable("condition-bundle")).get_id();
	}

	/** Calls a method of the page's bridge as the page's script does. */
	private static Object js(Object bridge, String name, Object... args) throws Exception {
		// Only methods declared on the bridge's own class are searched. The first one with the
		// given name and argument count is made accessible and invoked, and its return value is
		// passed back. If no method matches, NoSuchMethodException is thrown.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
