package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;

import java.io.InputStream;
import java.net.URL;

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

	private Activity openFromDrawer() throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		home.findViewById(R.id.ll_include_xmb_menu_perference).performClick();
		Activity preferences = Ui.next(home);
		assertEquals(MyPreferenceActivity.class, preferences.getClass());
		return preferences;
	}

	@Test
	public void choicesAreCommittedOnBackAndShownInTheDrawer() throws Exception {
		api("c=U&a=DoNMas&attrs%5B0%5D=C"); // chosen before, through the preference task
		Activity preferences = openFromDrawer();
		assertTrue(Ui.waitFor(() -> "1/6".equals(count(preferences)), 3000));
		GridView chosen = preferences.findViewById(R.id.gv_preference_added);
		GridView others = preferences.findViewById(R.id.gv_preference);
		assertEquals(9, others.getAdapter().getCount());

		tap(others, 0);
		tap(others, 0);
		assertEquals("3/6", count(preferences));
		tap(chosen, 2);
		assertEquals("2/6", count(preferences));

		preferences.findViewById(R.id.iv_action_bar_back).performClick();
		assertTrue(Ui.waitFor(preferences::isFinishing, 3000));
		assertTrue(api("c=U&a=GetNMas").contains("\"data\":[\"A\",\"B\"]"));
		home.findViewById(R.id.iv_xmb).performClick();
		assertEquals(2, ((GridView) home.findViewById(R.id.gv_menu_preference)).getAdapter().getCount());
	}

	@Test
	public void seventhPreferenceIsRefused() throws Exception {
		Activity preferences = openFromDrawer();
		GridView others = preferences.findViewById(R.id.gv_preference);
		assertTrue(Ui.waitFor(() -> others.getChildCount() == 10, 3000));
		for (int i = 0; i < 7; i++) {
			tap(others, 0);
		}
		assertEquals("6/6", count(preferences));
		assertEquals(4, others.getAdapter().getCount());
		Dialog message = ShadowDialog.getLatestDialog();
		assertNotNull(message);
		assertEquals("偏好总数不能超过6个，请先删除部分偏好", ((TextView) message.findViewById(R.id.tv_message_user)).getText().toString());
	}

	private static void tap(GridView grid, int position) {
		Ui.run(100);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private static String count(Activity preferences) {
		return ((TextView) preferences.findViewById(R.id.tv_my_preference_num)).getText().toString();
	}

	/** The stand-in server's reply to a request the user's client could send. */
	private static String api(String query) throws Exception {
		String session = AppContextUtil.getUserInfo().getData().session_id;
		try (InputStream in = new URL(Ui.server().jsonRoot() + "p.php?session_id=" + session + "&" + query).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
