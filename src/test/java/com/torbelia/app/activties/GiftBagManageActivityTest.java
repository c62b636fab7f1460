/*
 * Tests the my-gifts screen, which lists the codes a user has claimed. Setup opens the gift page
 * and waits for its list; myGifts taps the first image inside the list header and takes the next
 * activity. Claims are made either through the details screen's 领取 or directly with claimedBefore,
 * which sends the GetGift request for a pack id and expects code 1. Expired claims show as invalid
 * rows or, once long expired, not at all. Copying a row's code opens a popup whose download button
 * fetches the game and reports the download for that gift.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My gifts: the codes the user claimed, copy one and get the game; nothing claimed yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftBagManageActivityTest {

	private Activity home;
	/**
	 * The gift page's inner list; child 0 is its header and game rows start at 1.
	 */
	private ListView list;

	@Before
	public void giftPage() throws Exception {
		home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_gift_bag).performClick();
		list = ((GiftAppPullToRefreshListView) home.findViewById(R.id.lv_gift)).getRefreshableView();
		assertTrue(Ui.waitFor(() -> list.getChildCount() > 1, 5000));
	}

	@Test
	public void listsTheClaimedCodesCopiesOneAndOffersTheGame() throws Exception {
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity details = Ui.next(home);
		assertTrue(Ui.waitFor(() -> Ui.withText(details.getWindow().getDecorView(), "领取") != null, 5000));
		Ui.withText(details.getWindow().getDecorView(), "领取").performClick();
		assertTrue("claimed", Ui.waitFor(() -> Ui.popup() != null, 5000));
		Ui.popup().findViewById(R.id.iv_check_quit).performClick();
		// These claims go straight to the server without any screen, so they count as claims made
		// earlier.
		claimedBefore("g12-p4"); // expired two days ago
		claimedBefore("g12-p5"); // expired twenty days ago

		Activity mine = myGifts();
		ExpandableListView gifts = mine.findViewById(R.id.expand_gift_manager);
		// Three packs were claimed but only two rows are expected, with 周年礼包 absent.
		assertTrue(Ui.waitFor(() -> gifts.getChildCount() == 2, 5000));
		View first = row(gifts, "新手礼包");
		assertEquals("G121111", Ui.text(first, R.id.tv_group_gift_number));
		assertEquals("该礼包已失效", Ui.text(row(gifts, "春节礼包"), R.id.tv_group_gift_detail_company));
		assertNull("expired long ago: dropped", Ui.withText(gifts, "周年礼包"));

		// Copying puts the row's code on the clipboard and opens the download popup that the next
		// lines use.
		first.findViewById(R.id.tv_group_manager_copy).performClick();
		assertEquals("G121111", String.valueOf(((ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		// The size line joins the game name and its size in full-width parentheses.
		assertEquals("机甲前线（130M）", Ui.text(Ui.popup(), R.id.tv_popup_manage_down_size));
		TextView download = Ui.popup().findViewById(R.id.btn_download_manage_answer);
		download.performClick();
		assertEquals("开始下载文件", Ui.message());
		assertEquals("下载中", download.getText().toString());
		DownloadManager manager = (DownloadManager) mine.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is read back from default preferences under downloadId, as on the
		// details screen.
		long id = PreferenceManager.getDefaultSharedPreferences(mine).getLong("downloadId", -1);
		assertEquals(Ui.server().binaryRoot() + "game.apk", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
		// Marking the shadow request successful before the broadcast lets the screen treat it as a
		// finished download.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		List<String> requests = DetailPagesActivityTest.requests();
		mine.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		assertTrue(Ui.waitFor(() -> "文件下载完成".equals(Ui.message()), 2000));
		// rid=g12-p1 is the pack of the tapped 新手礼包 row, so the DownloadNum report names the gift,
		// not only the game.
		assertTrue("reported for the tapped gift", Ui.waitFor(() -> requests.stream().anyMatch(r -> r.contains("a=DownloadNum") && r.contains("rid=g12-p1")), 5000));
	}

	@Test
	public void eachDownloadIsCountedOnce() throws Exception {
		// A direct claim of g12-p1 alone makes 新手礼包 the only row, without going through the
		// details screen.
		claimedBefore("g12-p1");
		Activity mine = myGifts();
		ExpandableListView gifts = mine.findViewById(R.id.expand_gift_manager);
		assertTrue(Ui.waitFor(() -> Ui.withText(gifts, "新手礼包") != null, 5000));
		row(gifts, "新手礼包").findViewById(R.id.tv_group_manager_copy).performClick();
		List<String> requests = DetailPagesActivityTest.requests();
		// Two downloads from the copy popup must produce exactly two counted reports.
		DetailPagesActivityTest.download(Ui.popup().findViewById(R.id.btn_download_manage_answer), 2);
		DetailPagesActivityTest.assertDownloadsCounted(2, requests);
	}

	@Test
	public void nothingClaimedSaysSo() throws Exception {
		Activity mine = myGifts();
		// With no claims the empty view shows and the gift list stays hidden.
		assertTrue(Ui.waitFor(() -> mine.findViewById(R.id.ll_manage_null).isShown(), 5000));
		assertNotNull(Ui.withText(mine.getWindow().getDecorView(), "您还没有领取过礼包"));
		assertFalse(mine.findViewById(R.id.expand_gift_manager).isShown());
	}

	/** My gifts, from the first header image of the gift page. */
	private Activity myGifts() throws Exception {
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		return Ui.next(home);
	}

	/** A pack this user claimed back when it was still valid (the request the pack's 领取 sends). */
	private static void claimedBefore(String pack) {
		// A success code is the JSON string "1", not a number, so the assert compares with a
		// JsonPrimitive of "1"; any other code fails here.
		assertEquals(new JsonPrimitive("1"), Ui.call("c=Gift&a=GetGift&giftid=" + pack + "&session_id=" + Ui.session()).get("code"));
	}

	private static View row(ExpandableListView gifts, String title) {
		// Climbs from the text view to the list's direct child, which is the row; if the title is
		// absent, name is null and getParent throws.
		View name = Ui.withText(gifts, title);
		while (name.getParent() != gifts) {
			name = (View) name.getParent();
		}
		return name;
	}
}
