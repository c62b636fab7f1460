package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.MessagesBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	private static final String WELCOME = "欢迎加入，完成新手任务可获得经验。";

	@Test
	public void newMessagesAreShownWithTheirTypesAndStoredThenReadFromTheDatabase() throws Exception {
		String phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		String session = "&session_id=" + AppContextUtil.getUserInfo().getData().session_id;
		call("c=U&a=DoNMas&attrs[0]=A" + session);
		Ui.server().creditUser(phone, 150, "答题奖励");
		call("c=U&a=SetPayaccount&payaccount=pay@example.com&payname=zhang" + session);
		call("c=U&a=Tx&amount=100&pwd=" + Ui.PASSWORD + session);
		Ui.server().payOutWithdrawals(phone);
		Activity messages = openMessagesFromDrawer(home);

		PullToRefreshListView unread = page(messages, 0);
		assertTrue(Ui.waitFor(() -> rows(unread) == 4, 5000));
		assertNotNull(Ui.withText(unread, WELCOME));
		Map<String, Integer> icons = new HashMap<>();
		for (int i = 1; i <= 4; i++) {
			View row = unread.getRefreshableView().getChildAt(i);
			icons.put(text(row, R.id.tv_messages_status_info), icon(row));
			assertTrue(text(row, R.id.tv_messages_date).matches("\\d{4}-\\d\\d-\\d\\d"));
		}
		assertEquals(Map.of("系统消息", R.drawable.msg_activity, "偏好订阅", R.drawable.msg_myprefence, "提现成功", R.drawable.msg_pay), icons);
		List<MessagesBean> stored = AppDatabaseManager.get().getmessageTable().getMessageBeansByLimit(50, phone);
		assertEquals(4, stored.size());

		messages.finish();
		messages = openMessagesFromDrawer(home);
		PullToRefreshListView unreadAgain = page(messages, 0);
		assertTrue("nothing new", Ui.waitFor(() -> Ui.withText(unreadAgain, "暂无消息") != null, 5000));
		messages.findViewById(R.id.tv_message_read_type).performClick();
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.vp_message_content)).getCurrentItem());
		PullToRefreshListView read = page(messages, 1);
		assertTrue(Ui.waitFor(() -> Ui.withText(read, WELCOME) != null, 5000));
		assertEquals(4, rows(read));
	}

	@Test
	public void readTabShowsOnlyThisPhonesMessages() throws Exception {
		MessagesBean other = new MessagesBean();
		other.content = "别人的消息";
		other.type = "0";
		other.time = "1400000000";
		AppDatabaseManager.get().getmessageTable().restoreMessageBeanIntoDb(other, "13800000000");
		String phone = Ui.newPhone();
		Activity messages = openMessagesFromDrawer(Ui.home(phone));
		assertTrue(Ui.waitFor(() -> Ui.withText(page(messages, 0), WELCOME) != null, 5000));

		messages.findViewById(R.id.tv_message_read_type).performClick();
		PullToRefreshListView read = page(messages, 1);
		pullUp(read);
		assertTrue(Ui.waitFor(() -> Ui.withText(read, WELCOME) != null, 5000));
		assertEquals(1, rows(read));
	}

	/** Opens the home drawer and taps its messages link, which works once the unread count has come. */
	private static Activity openMessagesFromDrawer(Activity home) throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		assertTrue(Ui.waitFor(() -> {
			home.findViewById(R.id.ll_include_xmb_menu_message).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		}, 5000));
		Activity messages = Ui.next(home);
		assertEquals(MessageActivity.class, messages.getClass());
		return messages;
	}

	/** The list of the pager's page at that index (pages lie side by side, a pager's width apart). */
	private static PullToRefreshListView page(Activity messages, int index) {
		ViewPager pager = (ViewPager) messages.findViewById(R.id.vp_message_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == index * pager.getWidth()) {
				return (PullToRefreshListView) child.findViewById(R.id.lv_base_messages_list_items);
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		ImageView logo = (ImageView) row.findViewById(R.id.iv_messages_item_logo);
		assertNotNull(logo.getDrawable());
		return shadowOf(logo.getDrawable()).getCreatedFromResId();
	}

	/** Acts for the user on the server, as its other screens would (U/... with its session). */
	private static void call(String query) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Ui.server().jsonRoot() + "p.php?" + query).openConnection();
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":\"1\""));
		}
	}

	/** A finger drags the list up from its end and lets go. */
	private static void pullUp(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 1;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * y / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 0, 0));
	}
}
