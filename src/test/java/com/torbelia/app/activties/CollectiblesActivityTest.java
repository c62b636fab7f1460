/*
 * Covers the collections screen opened from the home action bar: the list, a row opening its
 * details, long-press selection with select-all and delete, and downloading a row's game.
 * collectionsOf creates a new user, collects the given activity ids directly through p.php, and
 * then waits until the list holds exactly that many rows. It keeps the phone in a field so that a
 * test can later ask the server for the collect list with a fresh session. The download checks use
 * helpers of DetailPagesActivityTest to read the request log and to complete downloads.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.torbelia.app.R;
import com.torbelia.app.Ui;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectiblesActivityTest {

	/**
	 * Set by collectionsOf; JUnit runs each test method on a new instance, so the value never
	 * carries over between tests.
	 */
	private String phone;

	@Test
	public void listsTheCollectionsAndARowOpensItsDetails() throws Exception {
		Activity collections = collectionsOf("a01", "a02", "a05");
		ListView list = collections.findViewById(R.id.list_collection);
		// The rows are checked by child index, so this order is the list's order for these three
		// ids; the second row's size label is checked as well.
		assertEquals("龙之谷地", name(list, 0));
		assertEquals("森林小屋", name(list, 1));
		assertEquals("星际远航", name(list, 2));
		assertEquals("32M", Ui.text(list.getChildAt(1), R.id.tv_item_collection_size));

		// An item click at position 1 stands for tapping the second row. The details screen it
		// starts must show that row's name, and the list screen must close behind it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = Ui.next(collections);
		assertEquals("森林小屋", Ui.text(detail, R.id.tv_detail_name));
		assertTrue(collections.isFinishing());
	}

	@Test
	public void longPressSelectAllAndDelete() throws Exception {
		Activity collections = collectionsOf("a01", "a02");
		ListView list = collections.findViewById(R.id.list_collection);
		// A long press on the first row must bring up the check box on the second row too, along
		// with the cancel icon in the action bar.
		longPress(list.getChildAt(0));
		CheckBox box = list.getChildAt(1).findViewById(R.id.check_item_collection);
		assertTrue("long press shows the check boxes", box.isShown());
		assertTrue(collections.findViewById(R.id.iv_action_bar_cancel).isShown());

		collections.findViewById(R.id.iv_action_bar_menu).performClick();
		// A short run gives the select-all menu time to update the rows before their boxes are
		// read.
		Ui.run(100);
		assertTrue("the menu selects all", ((CheckBox) list.getChildAt(0).findViewById(R.id.check_item_collection)).isChecked() && box.isChecked());
		collections.findViewById(R.id.iv_action_bar_menu_del).performClick();
		assertTrue(Ui.waitFor(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(collections.findViewById(R.id.ll_collection_null).isShown());
		// The server, asked with a new session, must answer with code "2", the same answer the
		// select-all test expects once every row is deleted.
		assertEquals(new JsonPrimitive("2"), Ui.call("c=Collect&a=GetCollectList&session_id=" + Ui.loginSession(phone)).get("code"));
	}

	@Test
	public void selectAllDeletesAlsoTheRowsNotYetShown() throws Exception {
		// Twelve ids give more rows than the list lays out as child views, which the next assert
		// confirms, so select-all must reach the rows that have no view yet.
		Activity collections = collectionsOf("a01", "a02", "a03", "a04", "a05", "a06", "a07", "a08", "a09", "a10", "a11", "a12");
		ListView list = collections.findViewById(R.id.list_collection);
		assertTrue("more collections than fit on the screen", list.getChildCount() < 12);
		longPress(list.getChildAt(0));
		collections.findViewById(R.id.iv_action_bar_menu).performClick();
		collections.findViewById(R.id.iv_action_bar_menu_del).performClick();
		assertTrue(Ui.waitFor(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(new JsonPrimitive("2"), Ui.call("c=Collect&a=GetCollectList&session_id=" + Ui.loginSession(phone)).get("code"));
		assertTrue(collections.findViewById(R.id.ll_collection_null).isShown());
	}

	@Test
	public void downloadsARowsGame() throws Exception {
		// The log is taken before the tap so that the count request can be found in it.
		Activity collections = collectionsOf("a01", "a02", "a05");
		List<String> requests = DetailPagesActivityTest.requests();
		ListView list = collections.findViewById(R.id.list_collection);
		list.getChildAt(0).findViewById(R.id.iv_item_collection_download).performClick();
		assertEquals("开始下载文件", Ui.message());
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		Ui.run(100);
		DetailPagesActivityTest.completeDownload();
		assertEquals("文件下载完成", Ui.message());
		assertTrue(Ui.waitFor(() -> requests.stream().anyMatch(r -> r.contains("a=DownloadNum")), 5000));
		// The count request is waited for first, then must carry rid=a05; on failure the whole log
		// is printed.
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("a=DownloadNum") && r.contains("rid=a05")));
	}

	@Test
	public void eachDownloadIsCountedOnce() throws Exception {
		Activity collections = collectionsOf("a01", "a02");
		List<String> requests = DetailPagesActivityTest.requests();
		ListView list = collections.findViewById(R.id.list_collection);
		// Two rows are downloaded one after the other through the shared helper, and exactly two
		// counts must be sent.
		DetailPagesActivityTest.download(list.getChildAt(0).findViewById(R.id.iv_item_collection_download), 1);
		DetailPagesActivityTest.download(list.getChildAt(1).findViewById(R.id.iv_item_collection_download), 1);
		DetailPagesActivityTest.assertDownloadsCounted(2, requests);
	}

	@Test
	public void aSecondDownloadWaitsForTheFirst() throws Exception {
		Activity collections = collectionsOf("a01", "a02");
		ListView list = collections.findViewById(R.id.list_collection);
		// The shadow DownloadManager counts enqueued requests, which shows whether a tap started a
		// download.
		DownloadManager downloads = (DownloadManager) collections.getSystemService(Context.DOWNLOAD_SERVICE);
		list.getChildAt(0).findViewById(R.id.iv_item_collection_download).performClick();
		list.getChildAt(1).findViewById(R.id.iv_item_collection_download).performClick();
		// While the first download runs, the second tap enqueues nothing. Only after
		// completeDownload does a tap on the second row add a request.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		DetailPagesActivityTest.completeDownload();
		list.getChildAt(1).findViewById(R.id.iv_item_collection_download).performClick();
		assertEquals(2, shadowOf(downloads).getRequestCount());
	}

	/** The collections screen, opened from the home screen's action bar, of a user who collected these activities. */
	private Activity collectionsOf(String... aids) throws Exception {
		phone = Ui.newPhone();
		Activity home = Ui.home(phone);
		// The ids are collected with a separate session after the app has logged in, so the list
		// loads them when the collections screen opens.
		String session = Ui.loginSession(phone);
		for (String aid : aids) {
			Ui.call("c=Collect&a=CollectAct&aid=" + aid + "&session_id=" + session);
		}
		home.findViewById(R.id.iv_action_bar_xmb).performClick();
		Activity collections = Ui.next(home);
		ListView list = collections.findViewById(R.id.list_collection);
		// The wait covers both the adapter count and the laid-out child views, since later steps
		// read rows by child index.
		assertTrue(Ui.waitFor(() -> list.getCount() == aids.length && list.getChildCount() > 0, 5000));
		return collections;
	}

	private static String name(ListView list, int row) {
		return Ui.text(list.getChildAt(row), R.id.tv_item_collection_name);
	}

	/** A finger held on the view for longer than a long press takes. */
	private static void longPress(View row) {
		ListView list = (ListView) row.getParent();
		long t = SystemClock.uptimeMillis();
		// The touch goes to the list itself, so the row's centre is given in the list's
		// coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper past the long-press timeout, while the finger is still down, runs
		// the pending long-press; the later UP then ends the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Ui.run(100);
	}
}
