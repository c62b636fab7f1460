/*
 * Checks the home screen XMBActivity after a new user logs in: the tab row that switches the
 * pager, the side drawer with the user's details, the unread-message marks and the links, the Back
 * confirmation, and the updates that AccountActivity and MyPreferenceActivity send to it. The
 * @Before step stores the phone and the home activity that every test then drives. Screens that
 * home starts are read back as intents from the activity's shadow rather than launched. The back
 * helper sends a full Back pair before a test inspects the exit popup.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.commons.AppContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XMBActivityTest {

	private String phone;
	private Activity home;

	@Before
	public void logIn() throws Exception {
		phone = Ui.newPhone();
		home = Ui.home(phone);
		assertEquals(XMBActivity.class, home.getClass());
	}

	@Test
	public void tabsSwitchPagesAndStarOpensCollections() throws Exception {
		ViewPager pager = home.findViewById(R.id.vp_xmb_content);
		TextView wall = home.findViewById(R.id.tv_my_public_wall);
		wall.performClick();
		// The wall tab selects page 1 and turns hit_blue. The gift bag tab selects page 2. The
		// main tab returns to page 0, and the wall label goes back to not_pitch_on_color.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(home.getResources().getColor(R.color.hit_blue), wall.getCurrentTextColor());
		home.findViewById(R.id.tv_my_gift_bag).performClick();
		assertEquals(2, pager.getCurrentItem());
		home.findViewById(R.id.tv_my_main_type).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(home.getResources().getColor(R.color.not_pitch_on_color), wall.getCurrentTextColor());
		assertNotNull("the three pages show", home.findViewById(R.id.lv_public_wall_content));

		home.findViewById(R.id.iv_action_bar_xmb).performClick();
		assertEquals(CollectiblesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		assertTrue(home.findViewById(R.id.ll_include_xmb_menu).isShown());
		// With no nickname set, the drawer shows the phone as the name, a balance of 0.0 and the
		// default avatar role_create_img.
		assertEquals("no nickname yet: the phone", phone, Ui.text(home, R.id.tv_include_xmb_menu_username));
		assertEquals("0.0", Ui.text(home, R.id.tv_include_xmb_menu_balance));
		assertEquals(R.drawable.role_create_img, shadowOf(((ImageView) home.findViewById(R.id.iv_include_xmb_menu_logo)).getDrawable()).getCreatedFromResId());

		// the server's welcome message is unread: the count is kept for this phone and both icons say so
		String key = "msgcount" + phone;
		// The key is msgcount followed by the phone and serves as both the preferences file name
		// and the entry name. A count of 1 must be stored before both icons switch to their
		// new-message images.
		assertTrue(Ui.waitFor(() -> "1".equals(home.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, null)), 5000));
		ImageView messageIcon = home.findViewById(R.id.iv_include_xmb_menu_message_logo);
		assertTrue(Ui.waitFor(() -> shadowOf(messageIcon.getDrawable()).getCreatedFromResId() == R.drawable.menu_message_new, 5000));
		assertEquals(R.drawable.home_menu_new, shadowOf(((ImageView) home.findViewById(R.id.iv_xmb)).getDrawable()).getCreatedFromResId());

		// links and screens are parallel arrays: the link at index i must start the screen at the
		// same index, so an entry added to one needs its partner in the other.
		int[] links = { R.id.rl_menu_xmb_records, R.id.rl_menu_xmb_widthdraw, R.id.ll_include_xmb_menu_perference, R.id.ll_include_xmb_menu_accunt,
				R.id.ll_include_xmb_menu_help, R.id.ll_include_xmb_menu_feedback, R.id.ll_include_xmb_menu_message, R.id.ll_include_xmb_menu_about_us };
		Class<?>[] screens = { RecordsActivity.class, WithdrawActivity.class, MyPreferenceActivity.class, AccountActivity.class,
				HelpActivity.class, FeedBackActivity.class, MessageActivity.class, AboutUsActivity.class };
		for (int i = 0; i < links.length; i++) {
			home.findViewById(links[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the start caused by its own click.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		back();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		assertNotNull(Ui.withText(panel.getContentView(), "确定要退出吗？"));
		assertFalse(home.isFinishing());

		// Cancel must hide the popup and leave home running.
		panel.getContentView().findViewById(R.id.main_cancel_btncancel).performClick();
		assertFalse(panel.isShowing());
		assertFalse(home.isFinishing());

		back();
		// Each Back press shows a new popup, so the latest one is fetched again before confirming.
		panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		panel.getContentView().findViewById(R.id.main_confirm_btnok).performClick();
		assertTrue(home.isFinishing());
		// Confirm finishes home and starts an intent with the HOME category, which sends the user
		// to the device's home screen.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** What AccountActivity and MyPreferenceActivity report after their requests, before and after the drawer was opened. */
	@Test
	public void showsWhatAccountAndPreferencesReport() throws Exception {
		// from another screen's menu the account can change before the drawer was ever opened
		AppContextUtil.getUserInfo().getData().name = "小明";
		// onGetNewNick takes no argument, so the name must be set on the shared user info before
		// the call for the drawer to pick it up.
		AccountActivity.getUpdateNick().onGetNewNick();
		home.findViewById(R.id.iv_xmb).performClick();
		assertEquals("小明", Ui.text(home, R.id.tv_include_xmb_menu_username));

		AppContextUtil.getUserInfo().getData().gender = "1";
		AccountActivity.getUpdateSex().onGetNewSex();
		// Gender "1" must give the sex icon the xmb_menu_man background.
		assertEquals(R.drawable.xmb_menu_man, shadowOf(home.findViewById(R.id.iv_include_menu_sex).getBackground()).getCreatedFromResId());

		Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AccountActivity.getUpdateLogo().onGetNewLogo(avatar);
		Ui.run(100);
		// assertSame requires the drawer to show the very bitmap passed to onGetNewLogo, after 100
		// ms of run time.
		assertSame(avatar, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_include_xmb_menu_logo)).getDrawable()).getBitmap());

		List<PerferenceItemBean> chosen = new ArrayList<PerferenceItemBean>();
		chosen.add(preference("C", "角色扮演", "3"));
		chosen.add(preference("A", "动作", "1"));
		AppContextUtil.setUserMasBeanlist(chosen);
		MyPreferenceActivity.getUpdatePerference().onGetNewPerference();
		GridView grid = home.findViewById(R.id.gv_menu_preference);
		// Two chosen preferences must give the drawer's grid exactly two items.
		assertEquals(2, grid.getAdapter().getCount());
		home.findViewById(R.id.ll_menu_is_show_perference).performClick();
		assertEquals(MyPreferenceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static PerferenceItemBean preference(String tag, String name, String sort) {
		PerferenceItemBean bean = new PerferenceItemBean();
		bean.setTag(tag);
		bean.setName(name);
		// The icon name is the lowercased tag twice, joined by an underscore, so tag C gives c_c.
		bean.setIcon(tag.toLowerCase() + "_" + tag.toLowerCase());
		bean.setSort(sort);
		return bean;
	}

	/** The Back key pressed and let go, as the window hands it to the activity. */
	private void back() {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.run(100);
	}
}
