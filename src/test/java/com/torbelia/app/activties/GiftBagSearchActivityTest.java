/*
 * Tests the gift search screen, reached from the second header item of the gift page. Setup waits
 * for the first hot-game slot and for the name adapter of the autocomplete box. Tests refresh the
 * hot games, pick a completed name to open that game's gifts, search with the icon and open a
 * result, count downloads, and check empty and unmatched searches. type gives the activity's
 * window focus, focuses the box, appends the text and pauses; since it appends, callers clear the
 * box before typing again.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The gift search: hot games, names completed from all games, the search icon; and the pages they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftBagSearchActivityTest {

	private Activity search;

	@Before
	public void searchFromTheGiftPage() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_gift_bag).performClick();
		ListView list = ((GiftAppPullToRefreshListView) home.findViewById(R.id.lv_gift)).getRefreshableView();
		assertTrue(Ui.waitFor(() -> list.getChildCount() > 1, 5000));
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		search = Ui.next(home);
		// Slot ids go by row and column, one_a to three_c, nine in all; 机甲前线 in one_a marks the
		// hot list as loaded.
		assertTrue("nine hot games, the most wanted first",
				Ui.waitFor(() -> "机甲前线".equals(Ui.text(search, R.id.tv_search_gift_one_a)), 5000));
		assertTrue("the names of all games", Ui.waitFor(() ->
				((AutoCompleteTextView) search.findViewById(R.id.multiuto_gift_search)).getAdapter() != null, 5000));
	}

	@Test
	public void hotGamesNamesAndTheSearchIconOpenGifts() throws Exception {
		assertEquals("方块迷城", Ui.text(search, R.id.tv_search_gift_three_c));
		search.findViewById(R.id.ll_gift_search_refresh).performClick();
		// After the refresh the first row holds the last three hot games.
		assertEquals("the last three games", "极速赛道", Ui.text(search, R.id.tv_search_gift_one_a));
		assertEquals("星际远航", Ui.text(search, R.id.tv_search_gift_one_c));

		AutoCompleteTextView box = search.findViewById(R.id.multiuto_gift_search);
		type(search, box, "森");
		assertTrue(Ui.waitFor(() -> box.isPopupShowing(), 2000));
		ListPopupWindow names = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		// Only one game name contains 森, so the dropdown has a single row.
		assertEquals(1, names.getListView().getCount());
		assertEquals("森林小屋", ((TextView) names.getListView().getChildAt(0)).getText().toString());
		// Picking the row fills the box and opens that game's gift list, a
		// GiftSearchMultiAutoDetailActivity rather than the details screen.
		names.performItemClick(0);
		assertEquals("森林小屋", box.getText().toString());
		Activity gifts = Ui.next(search);
		assertEquals(GiftSearchMultiAutoDetailActivity.class, gifts.getClass());
		assertTrue(Ui.waitFor(() -> "森林小屋".equals(Ui.text(gifts, R.id.tv_gift_detail_name)), 5000));
		Ui.withText(gifts.findViewById(R.id.lv_game_seaarch_Detail), "领取").performClick();
		assertTrue("the claimed code", Ui.waitFor(() -> Ui.popup() != null
				&& "G021101".equals(Ui.text(Ui.popup(), R.id.tv_popup_gift_key)), 5000));

		// type appends, so the box is emptied first or the search would be for 森林小屋岛.
		box.setText("");
		type(search, box, "岛");
		search.findViewById(R.id.iv_gift_title_search).performClick();
		Activity found = Ui.next(search);
		ListView games = found.findViewById(R.id.lv_gift_search_btn);
		// The search icon opens a results screen; only 海岛探险 matches 岛.
		assertTrue(Ui.waitFor(() -> games.getChildCount() == 1, 5000));
		assertEquals("海岛探险", Ui.text(games.getChildAt(0), R.id.tv_gift_title));
		games.performItemClick(games.getChildAt(0), 0, 0);
		Activity details = Ui.next(found);
		assertEquals(GiftBagDetailsActivity.class, details.getClass());
		// The result's game id reaches the details screen in the GiftBAG_CONDITION_BUNDLE extra.
		assertEquals("g09", details.getIntent().getStringExtra(GiftBagActivity.GiftBAG_CONDITION_BUNDLE));

		search.findViewById(R.id.tv_search_gift_one_a).performClick();
		// After the refresh, one_a holds 极速赛道, and its id goes to the next screen in
		// GiftSEARCH_CONDITION_BUNDLE.
		assertEquals("g03", Ui.next(search).getIntent().getStringExtra(GiftBagSearchActivity.GiftSEARCH_CONDITION_BUNDLE));
	}

	@Test
	public void eachDownloadFromAGamesGiftsIsCountedOnce() throws Exception {
		AutoCompleteTextView box = search.findViewById(R.id.multiuto_gift_search);
		type(search, box, "森");
		assertTrue(Ui.waitFor(() -> box.isPopupShowing(), 2000));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
		Activity gifts = Ui.next(search);
		assertTrue(Ui.waitFor(() -> "森林小屋".equals(Ui.text(gifts, R.id.tv_gift_detail_name)), 5000));
		List<String> requests = DetailPagesActivityTest.requests();
		DetailPagesActivityTest.download(gifts.findViewById(R.id.btn_download_gift_detail), 2);
		DetailPagesActivityTest.assertDownloadsCounted(2, requests);
	}

	@Test
	public void emptyTextSendsNothingAndNoMatchListsNothing() throws Exception {
		search.findViewById(R.id.iv_gift_title_search).performClick();
		Activity found = Ui.next(search);
		ListView games = found.findViewById(R.id.lv_gift_search_btn);
		Ui.run(1000);
		// A null adapter after a second shows that the empty search set nothing on the result
		// list.
		assertNull("no search was sent", games.getAdapter());

		type(found, found.findViewById(R.id.multiuto_gift_search), "没有的游戏");
		found.findViewById(R.id.iv_gift_title_search).performClick();
		assertTrue(Ui.waitFor(() -> games.getAdapter() != null, 5000));
		// An unmatched name does set an adapter, but with zero rows, unlike the empty text.
		assertEquals(0, games.getCount());
	}

	@Test
	public void anEmptySearchFromTheResultsClearsThem() throws Exception {
		type(search, search.findViewById(R.id.multiuto_gift_search), "岛");
		search.findViewById(R.id.iv_gift_title_search).performClick();
		Activity found = Ui.next(search);
		ListView games = found.findViewById(R.id.lv_gift_search_btn);
		AutoCompleteTextView box = found.findViewById(R.id.multiuto_gift_search);
		// The box adapter is awaited too, so the results screen is fully set up before the empty
		// search.
		assertTrue(Ui.waitFor(() -> games.getChildCount() == 1 && box.getAdapter() != null, 5000));
		box.setText("");
		found.findViewById(R.id.iv_gift_title_search).performClick();
		Ui.run(500);
		// The empty search must clear the one old row rather than leave it in place.
		assertEquals("the old result is gone", 0, games.getChildCount());
	}

	/** Typing into the box of a window that has the focus, as the keyboard does. */
	private static void type(Activity activity, EditText box, String text) {
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		// The pause lets the focus change settle before the box asks for focus.
		Ui.run(100);
		box.requestFocus();
		box.append(text);
		// The pause after appending gives the autocomplete filtering time to run before callers
		// look at the dropdown.
		Ui.run(500);
	}
}
