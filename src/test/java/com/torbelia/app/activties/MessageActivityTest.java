/*
 * Robolectric tests of the message screen's two pager pages, new messages (page 0) and read
 * messages (page 1), and of how they relate to the messages table in AppDatabaseManager. Tests act
 * for the user on the server through call, then open the screen. They check that new messages
 * appear on page 0, are stored for this phone, and show up on page 1 when the screen is opened
 * again.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonPrimitive;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.MessagesBean;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/**
	 * Each new phone is expected to have this message. Several tests wait for it to know that a
	 * page has loaded.
	 */
	private static final String WELCOME = "欢迎加入，完成新手任务可获得经验。";

	@Test
	public void newMessagesAreShownWithTheirTypesAndStoredThenReadFromTheDatabase() throws Exception {
		String phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		String session = "&session_id=" + Ui.session();
		// Together with the welcome message, what is done here must yield four messages on the new
		// page.
		call("c=U&a=DoNMas&attrs[0]=A" + session);
		Ui.server().creditUser(phone, 150, "答题奖励");
		call("c=U&a=SetPayaccount&payaccount=pay@example.com&payname=zhang" + session);
		call("c=U&a=Tx&amount=100&pwd=" + Ui.PASSWORD + session);
		Ui.server().payOutWithdrawals(phone);
		Activity messages = Ui.drawer(home, R.id.ll_include_xmb_menu_message, MessageActivity.class);

		PullToRefreshListView unread = page(messages, 0);
		assertTrue(Ui.waitFor(() -> Ui.rows(unread) == 4, 5000));
		assertNotNull(Ui.withText(unread, WELCOME));
		Map<String, Integer> icons = new HashMap<>();
		// Children 1 to 4 are read. The map is keyed on the status text, so four rows collapse
		// into three entries: two of the rows share one type and one icon.
		for (int i = 1; i <= 4; i++) {
			View row = unread.getRefreshableView().getChildAt(i);
			icons.put(Ui.text(row, R.id.tv_messages_status_info), icon(row));
			// Dates must be shown as digits in yyyy-MM-dd form.
			assertTrue(Ui.text(row, R.id.tv_messages_date).matches("\\d{4}-\\d\\d-\\d\\d"));
		}
		assertEquals(Map.of("系统消息", R.drawable.msg_activity, "偏好订阅", R.drawable.msg_myprefence, "提现成功", R.drawable.msg_pay), icons);
		// All four must be stored for this phone; 50 is only an upper limit on the query.
		List<MessagesBean> stored = AppDatabaseManager.get().getmessageTable().getMessageBeansByLimit(50, phone);
		assertEquals(4, stored.size());

		// On reopening, the new page has nothing. The read tab must switch the pager to item 1,
		// which lists the same four messages.
		messages.finish();
		messages = Ui.drawer(home, R.id.ll_include_xmb_menu_message, MessageActivity.class);
		PullToRefreshListView unreadAgain = page(messages, 0);
		assertTrue("nothing new", Ui.waitFor(() -> Ui.withText(unreadAgain, "暂无消息") != null, 5000));
		messages.findViewById(R.id.tv_message_read_type).performClick();
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.vp_message_content)).getCurrentItem());
		PullToRefreshListView read = page(messages, 1);
		assertTrue(Ui.waitFor(() -> Ui.withText(read, WELCOME) != null, 5000));
		assertEquals(4, Ui.rows(read));
	}

	@Test
	public void readTabShowsOnlyThisPhonesMessages() throws Exception {
		// A message stored under another phone number. The read page must not show it, so only
		// this phone's welcome row is counted.
		MessagesBean other = new MessagesBean();
		other.content = "别人的消息";
		other.type = "0";
		other.time = "1400000000";
		AppDatabaseManager.get().getmessageTable().restoreMessageBeanIntoDb(other, "13800000000");
		String phone = Ui.newPhone();
		Activity messages = Ui.drawer(Ui.home(phone), R.id.ll_include_xmb_menu_message, MessageActivity.class);
		assertTrue(Ui.waitFor(() -> Ui.withText(page(messages, 0), WELCOME) != null, 5000));

		messages.findViewById(R.id.tv_message_read_type).performClick();
		PullToRefreshListView read = page(messages, 1);
		Ui.pull(read, true);
		assertTrue(Ui.waitFor(() -> Ui.withText(read, WELCOME) != null, 5000));
		assertEquals(1, Ui.rows(read));
	}

	@Test
	public void aMessageFetchedByAPullShowsInNewMessagesIsStoredAndIsReadAfterwards() throws Exception {
		String phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		Activity first = Ui.drawer(home, R.id.ll_include_xmb_menu_message, MessageActivity.class);
		assertTrue(Ui.waitFor(() -> Ui.withText(page(first, 0), WELCOME) != null, 5000));
		first.finish();
		Activity messages = Ui.drawer(home, R.id.ll_include_xmb_menu_message, MessageActivity.class);
		PullToRefreshListView unread = page(messages, 0);
		assertTrue(Ui.waitFor(() -> Ui.withText(unread, "暂无消息") != null, 5000));

		// The new message is created after the second opening. The test pulls the read page first,
		// and the message must still appear, alone, when the new page is pulled.
		call("c=U&a=DoNMas&attrs[0]=A&session_id=" + Ui.session());
		messages.findViewById(R.id.tv_message_read_type).performClick();
		Ui.pull(page(messages, 1), true);
		Ui.run(1000);
		messages.findViewById(R.id.tv_message_unread_type).performClick();
		Ui.pull(unread, true);
		assertTrue(Ui.waitFor(() -> Ui.withText(unread, "偏好订阅") != null, 5000));
		assertEquals("no blank row beside it", 1, Ui.rows(unread));
		// Two stored messages: the welcome and this one.
		assertEquals(2, AppDatabaseManager.get().getmessageTable().getMessageBeansByLimit(50, phone).size());

		messages.finish();
		Activity again = Ui.drawer(home, R.id.ll_include_xmb_menu_message, MessageActivity.class);
		PullToRefreshListView read = page(again, 1);
		assertTrue(Ui.waitFor(() -> Ui.withText(read, "偏好订阅") != null, 5000));
		assertEquals(2, Ui.rows(read));
	}

	/** The list of the pager's page at that index. */
	private static PullToRefreshListView page(Activity messages, int index) {
		return Ui.page(messages.findViewById(R.id.vp_message_content), index).findViewById(R.id.lv_base_messages_list_items);
	}

	private static int icon(View row) {
		ImageView logo = (ImageView) row.findViewById(R.id.iv_messages_item_logo);
		assertNotNull(logo.getDrawable());
		return shadowOf(logo.getDrawable()).getCreatedFromResId();
	}

	/** Acts for the user on the server, as its other screens would (U/... with its session). */
	private static void call(String query) {
		// The reply's code must be the JSON string "1"; any other code fails the test at that
		// call.
		assertEquals(new JsonPrimitive("1"), Ui.call(query).get("code"));
	}
}
