/*
 * Robolectric tests of the gift page opened from the home screen for a new phone. giftPage waits
 * until the list holds its header row and games, then keeps that header row. header(index) returns
 * the image under each of the header's three words, and row(position) maps an adapter position to
 * the visible child. The tests browse and page the list and open manage, search, refresh and gift
 * details. They also check that without a network the header and the rows show a message and open
 * nothing.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The gift page of the home screen: ten games a page by day, more by pulling up, its three header images. */
@RunWith(RobolectricTestRunner.class)
public class GiftBagActivityTest {

	private Activity home;
	private GiftAppPullToRefreshListView pull;
	private ListView list;
	/**
	 * Row 0 of the list, kept once so header(index) can reach its images after scrolling.
	 */
	private ViewGroup header;

	@Before
	public void giftPage() throws Exception {
		home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_gift_bag).performClick();
		pull = home.findViewById(R.id.lv_gift);
		list = pull.getRefreshableView();
		// More than one child means the header row plus at least one game.
		assertTrue("the header row and the first ten games", Ui.waitFor(() -> list.getChildCount() > 1, 5000));
		header = (ViewGroup) list.getChildAt(0);
	}

	@Test
	public void browsesByDayPullsForMoreAndOpensGifts() throws Exception {
		assertNotNull(Ui.withText(header.getChildAt(0), "我的礼包"));
		assertNotNull(Ui.withText(header.getChildAt(1), "搜索礼包"));
		assertNotNull(Ui.withText(header.getChildAt(2), "刷新"));
		// 11 is the header row plus the ten games of the first page.
		assertEquals(11, list.getCount());
		assertEquals("机甲前线", Ui.text(row(1), R.id.tv_gift_title));
		// The expected date is formatted from a fixed instant in the default time zone, as the row
		// is expected to show it, so the check does not depend on where the test runs.
		assertEquals("its day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(1428105600000L)), Ui.text(row(1), R.id.tv_gift_date));
		assertFalse("the day's second game has no date over it", row(2).findViewById(R.id.tv_gift_date).isShown());

		// After the first pull the count must reach 13: page 2 adds two games.
		Ui.pull(pull, true);
		assertTrue("page 2 adds the last two games", Ui.waitFor(() -> list.getCount() == 13, 5000));
		// A second pull finds no further page.
		Ui.pull(pull, true);
		assertTrue(Ui.waitFor(() -> "已全部加载".equals(Ui.message()), 5000));

		header(0).performClick();
		assertEquals(GiftBagManageActivity.class, Ui.next(home).getClass());
		header(1).performClick();
		assertEquals(GiftBagSearchActivity.class, Ui.next(home).getClass());
		header(2).performClick();
		assertTrue("the loaded pages come again", Ui.waitFor(() -> "刷新成功".equals(Ui.message()), 5000));
		// After refresh all 13 rows are back, both pages included.
		assertEquals(13, list.getCount());

		// Position 1 is the first game after the header; its id is passed as 1 as well.
		list.performItemClick(row(1), 1, 1);
		Activity details = Ui.next(home);
		assertEquals(GiftBagDetailsActivity.class, details.getClass());
		assertEquals("g12", details.getIntent().getStringExtra(GiftBagActivity.GiftBAG_CONDITION_BUNDLE));
	}

	@Test
	public void withoutNetworkTheHeaderAndRowsSaySo() throws Exception {
		// A null active network stands for no connection at all.
		shadowOf((ConnectivityManager) AppContextUtil.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		header(1).performClick();
		assertTrue(Ui.waitFor(() -> "尚未联网，联网后可使用".equals(Ui.message()), 2000));
		list.performItemClick(row(1), 1, 1);
		assertNull("nothing opens", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void refreshAfterComingBackFromSearchConfirmsIt() throws Exception {
		header(1).performClick();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// The home is paused while search starts and resumed afterwards, as returning from search
		// would do, before refresh is tapped.
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(home));
		assertEquals(GiftBagSearchActivity.class, Ui.next(home).getClass());
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(home));
		header(2).performClick();
		assertTrue(Ui.waitFor(() -> "刷新成功".equals(Ui.message()), 5000));
	}

	private View row(int position) {
		// Only visible rows have child views, so the adapter position is offset by the first
		// visible one; a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The header image at index 0..2 (the header is row 0; each image lies under its word). */
	private View header(int index) {
		// Selecting position 0 brings the header row back into view before its child is read.
		list.setSelection(0);
		Ui.run(100);
		return ((ViewGroup) header.getChildAt(index)).getChildAt(0);
	}

}
