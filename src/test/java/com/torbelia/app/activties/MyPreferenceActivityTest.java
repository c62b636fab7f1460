/*
 * Robolectric tests of the preference picker, opened from the drawer of a freshly logged-in home
 * screen. gv_preference_added holds the chosen preferences and gv_preference holds the rest, while
 * tv_my_preference_num reads chosen/6. Choices must reach the server when back is pressed, and a
 * seventh choice must be refused with a message.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My preferences, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest {

	private Activity home;

	@Before
	public void logIn() throws Exception {
		home = Ui.home(Ui.newPhone());
	}

	@Test
	public void choicesAreCommittedOnBackAndShownInTheDrawer() throws Exception {
		Ui.call("c=U&a=DoNMas&attrs%5B0%5D=C&session_id=" + Ui.session()); // chosen before, through the preference task
		Activity preferences = Ui.drawer(home, R.id.ll_include_xmb_menu_perference, MyPreferenceActivity.class);
		// The preference chosen through the server shows as 1/6, which leaves nine in the other
		// grid.
		assertTrue(Ui.waitFor(() -> "1/6".equals(count(preferences)), 3000));
		GridView chosen = preferences.findViewById(R.id.gv_preference_added);
		GridView others = preferences.findViewById(R.id.gv_preference);
		assertEquals(9, others.getAdapter().getCount());

		// Tapping position 0 twice adds two (3/6), and tapping chosen position 2 removes one
		// (2/6). Afterwards the server must hold exactly A and B, and the drawer grid must show
		// two items.
		tap(others, 0);
		tap(others, 0);
		assertEquals("3/6", count(preferences));
		tap(chosen, 2);
		assertEquals("2/6", count(preferences));

		preferences.findViewById(R.id.iv_action_bar_back).performClick();
		assertTrue(Ui.waitFor(preferences::isFinishing, 3000));
		assertEquals("[\"A\",\"B\"]", Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString());
		home.findViewById(R.id.iv_xmb).performClick();
		assertEquals(2, ((GridView) home.findViewById(R.id.gv_menu_preference)).getAdapter().getCount());
	}

	@Test
	public void seventhPreferenceIsRefused() throws Exception {
		Activity preferences = Ui.drawer(home, R.id.ll_include_xmb_menu_perference, MyPreferenceActivity.class);
		GridView others = preferences.findViewById(R.id.gv_preference);
		// With none chosen the grid has ten choices. Of seven taps at position 0, six go in (6/6,
		// leaving 10 - 6 = 4 in the grid) and the seventh is refused.
		assertTrue(Ui.waitFor(() -> others.getChildCount() == 10, 3000));
		for (int i = 0; i < 7; i++) {
			tap(others, 0);
		}
		assertEquals("6/6", count(preferences));
		assertEquals(4, others.getAdapter().getCount());
		assertEquals("偏好总数不能超过6个，请先删除部分偏好", Ui.message());
	}

	@Test
	public void twoRefusalsInARowBothGoAway() throws Exception {
		Activity preferences = Ui.drawer(home, R.id.ll_include_xmb_menu_perference, MyPreferenceActivity.class);
		GridView others = preferences.findViewById(R.id.gv_preference);
		assertTrue(Ui.waitFor(() -> others.getChildCount() == 10, 3000));
		for (int i = 0; i < 8; i++) {
			tap(others, 0);
		}
		assertEquals("偏好总数不能超过6个，请先删除部分偏好", Ui.message());
		// Eight taps give two refusals in a row. After 2.5 s no dialog may still be showing, so
		// the second message box must close like the first.
		Ui.run(2500);
		assertTrue("no message box stays on the screen", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static void tap(GridView grid, int position) {
		Ui.run(100);
		// performItemClick passes the child view, its position and its adapter id, as a user's tap
		// would.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private static String count(Activity preferences) {
		return Ui.text(preferences, R.id.tv_my_preference_num);
	}
}
