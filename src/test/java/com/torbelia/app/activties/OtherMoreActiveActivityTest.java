/*
 * Robolectric tests of OtherMoreActiveActivity, opened as a user would: from the "more" button on
 * the home list's last row after login. Its GiftAppPullToRefreshListView shows the statistics
 * passed as intent extras in its first row, followed by the catalogue's other acts, eight per
 * page. Pulls load further pages until an end message appears.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherMoreActiveActivityTest {

	private Activity other;
	private GiftAppPullToRefreshListView pull;
	private ListView list;

	/** From the home screen's reward page, "more" after its last act. */
	@Before
	public void openFromHome() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		ListView acts = home.findViewById(R.id.lv_main_listView);
		// setSelection brings row 2 into view. getChildAt counts only visible children, so the
		// first visible position is subtracted.
		acts.setSelection(2);
		Ui.run(100);
		acts.getChildAt(2 - acts.getFirstVisiblePosition()).findViewById(R.id.btn_check_more).performClick();
		other = Ui.nextWithin(home, 5000);
		pull = other.findViewById(R.id.listview_other_active);
		list = pull.getRefreshableView();
		// The tests start only once the adapter is set.
		assertTrue(Ui.waitFor(() -> list.getAdapter() != null, 5000));
	}

	@Test
	public void showsTheStatisticsAndTheOtherActsByCashPageByPage() throws Exception {
		Intent intent = other.getIntent();
		View first = list.getChildAt(0);
		assertEquals(intent.getStringExtra(MainActivity.HTTOTAL), Ui.text(first, R.id.tv_other_active_add_gift));
		assertEquals(intent.getStringExtra(MainActivity.HTTOP), Ui.text(first, R.id.tv_other_active_the_week_highest_reward));
		assertEquals(intent.getStringExtra(MainActivity.YESTERHB), Ui.text(first, R.id.tv_other_active_yesterday_highest_gift));
		assertEquals("12", Ui.text(first, R.id.tv_other_active_today_task));

		// the catalogue's other nine acts: eight a page, the most cash first, shown in yuan
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("龙之谷地", Ui.text(first, R.id.tv_other_more_name));
		assertEquals("300", Ui.text(first, R.id.tv_item_other_more_data));
		assertEquals("250", Ui.text(list.getChildAt(1), R.id.tv_item_other_more_data));
		Ui.pull(pull, true);
		// A single pull loads the ninth act, one beyond the first page of eight.
		assertTrue(Ui.waitFor(() -> list.getAdapter().getCount() == 9, 5000));

		list.setSelection(8);
		Ui.run(100);
		// Position 8 is the ninth act, a12. Its view is taken relative to the first visible
		// position after scrolling.
		list.performItemClick(list.getChildAt(8 - list.getFirstVisiblePosition()), 8, 8);
		Intent detail = shadowOf(other).getNextStartedActivity();
		assertEquals(DetailPagesActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("a12", ((RewardActBean) detail.getBundleExtra("condition-bundle").getSerializable("condition-bundle")).get_id());
	}

	@Test
	public void saysSoAtTheEndAndWhenOffline() throws Exception {
		Ui.pull(pull, true);
		assertTrue(Ui.waitFor(() -> list.getAdapter().getCount() == 9, 5000));
		// A pull with nothing left must show the end message and keep the count at 9.
		Ui.pull(pull, true);
		assertTrue(Ui.waitFor(() -> shown("已全部加载"), 5000));
		assertEquals(9, list.getAdapter().getCount());

		// Offline, tapping a row must show the offline message and start nothing.
		shadowOf((ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
		assertTrue(shown("尚未联网，联网后可使用"));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	/** Whether a message box said so (it closes itself after a moment). */
	private static boolean shown(String message) {
		// Searches every dialog shown so far, closed ones included, so a box that has already
		// closed itself still counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (message.equals(Ui.text(dialog.getWindow().getDecorView(), R.id.tv_message_user))) {
				return true;
			}
		}
		return false;
	}

}
