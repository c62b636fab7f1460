/*
 * Tests one game's gift details screen under Robolectric. Setup clicks the gift entry on the home
 * activity, taps the gift list's second child (the first is the header) and waits for 机甲前线 with
 * five pack groups. The helpers pack and button find a pack row by its title among the list's
 * current children, then check its state button's text. Tests claim and copy a code, page through
 * shared codes, download the game through the shadowed DownloadManager, and check a pack with no
 * codes. openFromTheList reassigns details and packs, so after a reopen the old references point
 * at the earlier screen.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A game's gift page: its header and download, its packs, claiming a code, shared codes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GiftBagDetailsActivityTest {

	/** The seven codes of 公会礼包, all given out before. */
	private static final List<String> SHARED = Arrays.asList("G122101", "G122138", "G122175", "G122212", "G122249", "G122286", "G122323");

	private Activity home;
	private Activity details;
	/**
	 * Only rows that exist as children are searched by pack(), so a pack scrolled out of the list
	 * counts as missing.
	 */
	private ExpandableListView packs;

	@Before
	public void openTheNewestGame() throws Exception {
		home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_gift_bag).performClick();
		openFromTheList();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCodePopupShowsItsTextsWhole() throws Exception {
		button("新手礼包", "领取").performClick();
		// The condition needs both a popup and its key text, since a popup can exist before its
		// code is filled in; G121111 is the code this claim yields.
		assertTrue(Ui.waitFor(() -> Ui.popup() != null && "G121111".equals(Ui.text(Ui.popup(), R.id.tv_popup_gift_key)), 5000));
		Ui.run(100);
		// An empty list is the expected result of the popup check; NATIVE graphics mode on this
		// test makes text measuring and drawing real instead of stubbed.
		assertEquals(List.of(), Ui.clipped(Ui.popup()));
	}

	@Test
	public void claimsACodeCopiesItAndSeesItHeld() throws Exception {
		assertEquals("策略", Ui.text(details.getWindow().getDecorView(), R.id.tv_gift_type));
		assertEquals("130M", Ui.text(details.getWindow().getDecorView(), R.id.tv_gift_download_data));
		assertEquals("5", Ui.text(details.getWindow().getDecorView(), R.id.btv_gift_bag_num));

		// Clicking the group row expands it, so the pack's contents and usage lines become child
		// rows that the searches below can find.
		packs.performItemClick(pack("新手礼包"), 0, 0);
		assertTrue(Ui.waitFor(() -> Ui.withText(packs, "礼包内容：金币x100，体力x5") != null, 2000));
		assertTrue(Ui.withText(packs, "进入游戏后在设置-兑换码中输入。") != null);

		// An expired pack reads 该礼包已失效 and hides its state button, so calling button() on it would
		// fail its isShown check.
		assertEquals("该礼包已失效", Ui.text(pack("春节礼包"), R.id.tv_group_gift_number));
		assertFalse("no button on an expired pack", pack("春节礼包").findViewById(R.id.btn_group_state).isShown());

		button("新手礼包", "领取").performClick();
		assertTrue(Ui.waitFor(() -> Ui.popup() != null && "G121111".equals(Ui.text(Ui.popup(), R.id.tv_popup_gift_key)), 5000));
		assertEquals("新手礼包", Ui.text(Ui.popup(), R.id.tv_popup_get_title));
		Ui.popup().findViewById(R.id.tv_popup_copy_key).performClick();
		assertEquals("G121111", clipboard());
		assertEquals("激活码已复制成功", Ui.message());
		Ui.popup().findViewById(R.id.iv_check_quit).performClick();
		assertNull(Ui.popup());

		// Reopening pushes a new details activity; after a claim the pack's button reads 查看 and
		// shows the same code, so the claim was kept.
		openFromTheList();
		button("新手礼包", "查看").performClick();
		assertTrue("the code held", Ui.waitFor(() -> Ui.popup() != null && "G121111".equals(Ui.text(Ui.popup(), R.id.tv_popup_gift_key)), 2000));
	}

	@Test
	public void takesSharedCodesFiveAtATimeAndDownloadsTheGame() throws Exception {
		button("公会礼包", "淘号").performClick();
		// Waits for the shared-code popup by its first code slot, not just for any popup.
		assertTrue(Ui.waitFor(() -> Ui.popup() != null && Ui.popup().findViewById(R.id.tv_popup_gift_wash_key_a) != null, 5000));
		List<String> first = sharedShown();
		assertEquals(5, first.size());
		// Seven shared codes and five slots mean a new batch can equal the old one, which is why
		// the loop below may tap 换一批 many times.
		assertTrue(SHARED.containsAll(first));
		List<String> next = first;
		// next starts equal to first, so at least one tap happens; the loop ends at the first
		// batch that differs or after 30 taps, and only 30 identical batches fail the next assert.
		for (int i = 0; i < 30 && next.equals(first); i++) {
			Ui.popup().findViewById(R.id.iv_wash_batch).performClick();
			next = sharedShown();
		}
		assertNotEquals("换一批 shows another five", first, next);
		Ui.popup().findViewById(R.id.btn_popup_wash_copy_kry_c).performClick();
		// The c copy button copies the third slot, index 2 of the list sharedShown builds in
		// a-to-e order.
		assertEquals(next.get(2), clipboard());
		Ui.popup().findViewById(R.id.iv_wash_quit).performClick();

		TextView download = details.findViewById(R.id.btn_download_gift_detail);
		download.performClick();
		assertEquals("开始下载文件", Ui.message());
		assertEquals("下载中", download.getText().toString());
		DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
		// The screen stores the download id under downloadId in default preferences; the -1
		// fallback matches no request.
		long id = PreferenceManager.getDefaultSharedPreferences(details).getLong("downloadId", -1);
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals(Ui.server().binaryRoot() + "game.apk", shadowOf(request).getUri().toString());
		// A successful status followed by ACTION_DOWNLOAD_COMPLETE with that id plays the system
		// finishing the download; the button then goes back from 下载中 to 下载.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		assertTrue(Ui.waitFor(() -> "文件下载完成".equals(Ui.message()), 2000));
		assertEquals("下载", download.getText().toString());
	}

	@Test
	public void eachDownloadIsCountedOnce() throws Exception {
		List<String> requests = DetailPagesActivityTest.requests();
		// The request list is taken before the two downloads so the shared check can compare what
		// was sent after it.
		DetailPagesActivityTest.download(details.findViewById(R.id.btn_download_gift_detail), 2);
		DetailPagesActivityTest.assertDownloadsCounted(2, requests);
	}

	@Test
	public void aPackWithNoCodesYetSaysToComeBackLater() throws Exception {
		button("预约礼包", "淘号").performClick();
		// 预约礼包 has no codes yet, so 淘号 only shows this message and opens no popup.
		assertTrue(Ui.waitFor(() -> "淘号即将开放，请稍后再来~".equals(Ui.message()), 5000));
		assertNull(Ui.popup());
	}

	/** Taps the newest game on the gift page and waits for its packs. */
	private void openFromTheList() throws Exception {
		ListView list = ((GiftAppPullToRefreshListView) home.findViewById(R.id.lv_gift)).getRefreshableView();
		// Child 0 is the list header, so at least two children are needed before row 1 exists.
		assertTrue(Ui.waitFor(() -> list.getChildCount() > 1, 5000));
		list.performItemClick(list.getChildAt(1), 1, 1);
		details = Ui.next(home);
		packs = details.findViewById(R.id.expandable_id);
		// Name, adapter and group count are waited for together, so pack() never runs on a list
		// that is still being filled.
		assertTrue(Ui.waitFor(() -> "机甲前线".equals(Ui.text(details.getWindow().getDecorView(), R.id.tv_gift_detail_name))
				&& packs.getExpandableListAdapter() != null && packs.getExpandableListAdapter().getGroupCount() == 5, 5000));
		Ui.run(100);
	}

	/** The row of the pack with that title. */
	private View pack(String title) {
		for (int i = 0; i < packs.getChildCount(); i++) {
			View row = packs.getChildAt(i);
			TextView name = row.findViewById(R.id.tv_group_gift_detail_name);
			// contentEquals compares against the CharSequence directly, whatever text type the
			// view holds.
			if (name != null && title.contentEquals(name.getText())) {
				return row;
			}
		}
		// An AssertionError makes a missing pack fail the test like any failed assert.
		throw new AssertionError("no pack " + title);
	}

	/** The pack's button, which must say what is given. */
	private View button(String title, String says) {
		TextView button = pack(title).findViewById(R.id.btn_group_state);
		assertTrue(button.isShown());
		assertEquals(says, button.getText().toString());
		return button;
	}

	private List<String> sharedShown() {
		List<String> codes = new ArrayList<>();
		for (int id : new int[] { R.id.tv_popup_gift_wash_key_a, R.id.tv_popup_gift_wash_key_b, R.id.tv_popup_gift_wash_key_c,
				R.id.tv_popup_gift_wash_key_d, R.id.tv_popup_gift_wash_key_e }) {
			codes.add(Ui.text(Ui.popup(), id));
		}
		return codes;
	}

	@SuppressWarnings("deprecation")
	private static String clipboard() {
		// String.valueOf turns a null clip into the text null, so an empty clipboard fails the
		// equals checks rather than throwing.
		return String.valueOf(((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText());
	}
}
