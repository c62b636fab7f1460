package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {

	@Test
	public void recordsInThreeTabsFifteenAPageThenMoreOnPullUp() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		for (int i = 1; i <= 16; i++) {
			Ui.server().creditUser(phone, 125, "答题奖励" + i);
		}
		Activity records = openRecordsFromDrawer(relaunch());

		PullToRefreshListView all = page(records, 0);
		assertTrue(Ui.waitFor(() -> rows(all) == 15, 5000));
		View row = all.getRefreshableView().getChildAt(1);
		assertEquals("+12.5", text(row, R.id.tv_records_money_detail));
		assertTrue(text(row, R.id.tv_records_status_info).startsWith("答题奖励"));
		assertTrue(text(row, R.id.tv_records_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		pullUp(all);
		assertTrue(Ui.waitFor(() -> rows(all) == 16, 5000));

		records.findViewById(R.id.tv_my_records_income_type).performClick();
		assertEquals(1, ((ViewPager) records.findViewById(R.id.vp_my_records_content)).getCurrentItem());
		assertEquals(15, rows(page(records, 1)));

		records.findViewById(R.id.tv_my_records_outpay_type).performClick();
		assertEquals(2, ((ViewPager) records.findViewById(R.id.vp_my_records_content)).getCurrentItem());
		assertTrue("no withdrawals: the placeholder row", Ui.withText(page(records, 2), "暂无记录") != null);
	}

	@Test
	public void pullingPastTheLastPageAddsNothingAndEndsTheRefresh() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		Ui.server().creditUser(phone, 30, "新手奖励");
		Activity records = openRecordsFromDrawer(relaunch());
		PullToRefreshListView all = page(records, 0);
		assertTrue(Ui.waitFor(() -> rows(all) == 1, 5000));

		pullUp(all);
		Ui.run(2000);
		assertEquals(1, rows(all));
		assertEquals("+3.0", text(all.getRefreshableView().getChildAt(1), R.id.tv_records_money_detail));
		assertFalse(all.isRefreshing());
	}

	/** The app started again from the launcher: it logs the stored user in and shows the home screen. */
	private static Activity relaunch() throws Exception {
		return Ui.nextWithin(Ui.launch(), 10000);
	}

	private static Activity openRecordsFromDrawer(Activity home) throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		home.findViewById(R.id.rl_menu_xmb_records).performClick();
		Activity records = Ui.next(home);
		assertEquals(RecordsActivity.class, records.getClass());
		return records;
	}

	/** The list of the pager's page at that index (pages lie side by side, a pager's width apart). */
	private static PullToRefreshListView page(Activity records, int index) {
		ViewPager pager = (ViewPager) records.findViewById(R.id.vp_my_records_content);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == index * pager.getWidth()) {
				return (PullToRefreshListView) child.findViewById(R.id.lv_base_records_list_items);
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** Record rows in the list: its rows less the pull-to-refresh header and footer. */
	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger drags the list up from its end, past the pull distance, and lets go. */
	private static void pullUp(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
		Ui.run(200);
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
