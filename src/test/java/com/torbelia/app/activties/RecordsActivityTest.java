/*
 * Checks the coins records screen reached from the drawer. Each test credits a new user on the
 * test server, relaunches so the records load after the credits, and reads the lists on the three
 * pager pages. It checks paging of fifteen per request, the row format, tab switching, the
 * placeholder for an empty tab and a pull-up that finds nothing more.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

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
		// Sixteen credits are one more than a page of fifteen, so exactly one row is left for the
		// pull-up.
		for (int i = 1; i <= 16; i++) {
			Ui.server().creditUser(phone, 125, "答题奖励" + i);
		}
		// Relaunching after the credits means the records screen reads them from the server when
		// it opens.
		Activity records = Ui.drawer(Ui.relaunch(), R.id.rl_menu_xmb_records, RecordsActivity.class);

		PullToRefreshListView all = page(records, 0);
		assertTrue(Ui.waitFor(() -> Ui.rows(all) == 15, 5000));
		View row = all.getRefreshableView().getChildAt(1);
		// A credit of 125 shows as +12.5, and the 30 in the other test shows as +3.0: the amount
		// shown is a tenth of the stored one.
		assertEquals("+12.5", Ui.text(row, R.id.tv_records_money_detail));
		assertTrue(Ui.text(row, R.id.tv_records_status_info).startsWith("答题奖励"));
		// Dates show as year-month-day and a 24-hour time with seconds.
		assertTrue(Ui.text(row, R.id.tv_records_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Ui.pull(all, true);
		assertTrue(Ui.waitFor(() -> Ui.rows(all) == 16, 5000));

		records.findViewById(R.id.tv_my_records_income_type).performClick();
		assertEquals(1, ((ViewPager) records.findViewById(R.id.vp_my_records_content)).getCurrentItem());
		// The income tab has only its first page of fifteen, since the pull-up went to the first
		// tab's list only.
		assertEquals(15, Ui.rows(page(records, 1)));

		records.findViewById(R.id.tv_my_records_outpay_type).performClick();
		assertEquals(2, ((ViewPager) records.findViewById(R.id.vp_my_records_content)).getCurrentItem());
		assertTrue("no withdrawals: the placeholder row", Ui.withText(page(records, 2), "暂无记录") != null);
	}

	@Test
	public void pullingPastTheLastPageAddsNothingAndEndsTheRefresh() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		Ui.server().creditUser(phone, 30, "新手奖励");
		Activity records = Ui.drawer(Ui.relaunch(), R.id.rl_menu_xmb_records, RecordsActivity.class);
		PullToRefreshListView all = page(records, 0);
		assertTrue(Ui.waitFor(() -> Ui.rows(all) == 1, 5000));

		Ui.pull(all, true);
		// With one record there is no second page, so after two seconds the list still has one row
		// and the spinner is gone.
		Ui.run(2000);
		assertEquals(1, Ui.rows(all));
		assertEquals("+3.0", Ui.text(all.getRefreshableView().getChildAt(1), R.id.tv_records_money_detail));
		assertFalse(all.isRefreshing());
	}

	/** The list of the pager's page at that index. */
	private static PullToRefreshListView page(Activity records, int index) {
		return Ui.page(records.findViewById(R.id.vp_my_records_content), index).findViewById(R.id.lv_base_records_list_items);
	}

}
