/*
 * Robolectric tests of PropertyActivity and the PerferenceActivity it opens to add preferences,
 * for a user at level 1 with six slots. Rows are added by tapping their btn_add_preference_item.
 * The tests expect the additions to reach the server's list (U/GetNMas) once the picker is left,
 * whether by back or by being stopped. PropertyActivity's flow view must then show each chosen
 * preference plus a + item.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The property screen, which nothing in the app starts: started from the manifest, as its own intent names it (no extras). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PropertyActivityTest {

	private Activity property;

	@Before
	public void open() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		property = Ui.start(new Intent(home, PropertyActivity.class));
	}

	@Test
	public void addedPreferencesAreCommittedAndShown() throws Exception {
		assertEquals("当前等级 1", Ui.text(property, R.id.tv_property_current_level));
		assertEquals("可添加偏好 6", Ui.text(property, R.id.tv_property_left_items));
		property.findViewById(R.id.iv_property_add_preference).performClick();
		Activity preferences = Ui.next(property);
		ListView list = preferences.findViewById(R.id.lv_preference_items);
		// Rows 0 and 1 use two of the six slots, leaving 4. Scrolling away and back checks that
		// row 0 still reads 已添加 once its view is laid out again.
		add(list, 0);
		add(list, 1);
		assertEquals("可添加偏好 4", Ui.text(preferences, R.id.tv_preference_left_items));
		list.scrollListBy(500);
		Ui.run(100);
		list.scrollListBy(-500);
		Ui.run(100);
		assertEquals("rows added stay added once scrolled back", "已添加", button(list, 0).getText().toString());

		// Back is sent as a key event. The flow then holds the two choices plus the + item, which
		// makes 3 children.
		preferences.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ViewGroup chosen = property.findViewById(R.id.flow_property_already_preference);
		assertTrue(Ui.waitFor(() -> chosen.getChildCount() == 3, 3000));
		assertEquals("可添加偏好 4", Ui.text(property, R.id.tv_property_left_items));
		// After adding rows 0 and 1, the server must hold A and B.
		assertEquals("[\"A\",\"B\"]", Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString());

		// Tapping a chosen item opens a dialog titled with that preference's name.
		chosen.getChildAt(0).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertNotNull(info);
		assertEquals("冒险", ((TextView) info.findViewById(R.id.tv_pro_per_title)).getText().toString());
	}

	@Test
	public void addingKeepsTheServersPreferences() throws Exception {
		Ui.call("c=U&a=DoNMas&attrs%5B0%5D=B&attrs%5B1%5D=I&session_id=" + Ui.session()); // chosen before, at role creation
		Activity home = Ui.relaunch();
		Ui.run(1500);
		Activity again = Ui.start(new Intent(home, PropertyActivity.class));
		ViewGroup chosen = again.findViewById(R.id.flow_property_already_preference);
		assertEquals("the two chosen and the +", 3, chosen.getChildCount());
		assertEquals("可添加偏好 4", Ui.text(again, R.id.tv_property_left_items));
		again.findViewById(R.id.iv_property_add_preference).performClick();
		Activity preferences = Ui.next(again);
		ListView list = preferences.findViewById(R.id.lv_preference_items);
		assertEquals("已添加", button(list, 1).getText().toString());
		add(list, 5);
		preferences.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Ui.waitFor(() -> chosen.getChildCount() == 4, 3000));
		assertEquals("[\"F\",\"B\",\"I\"]", Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString());
	}

	@Test
	public void preferencesAddedBeforeTheHomeKeyAreCommitted() throws Exception {
		property.findViewById(R.id.iv_property_add_preference).performClick();
		// Built as a controller from the intent that PropertyActivity started, so the test can
		// pause and stop it without pressing back.
		ActivityController<PerferenceActivity> preferences = Robolectric
				.buildActivity(PerferenceActivity.class, shadowOf(property).getNextStartedActivity()).setup();
		ListView list = (ListView) preferences.get().findViewById(R.id.lv_preference_items);
		add(list, 0);
		add(list, 1);
		assertEquals("可添加偏好 4", Ui.text(preferences.get(), R.id.tv_preference_left_items));

		preferences.pause().stop(); // Home: the screen is left without back
		assertTrue("the two slots taken are the server's preferences", Ui.waitFor(() -> "[\"A\",\"B\"]"
				.equals(Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString()), 3000));
	}

	@Test
	public void noPreferenceIsAddedOnceTheSlotsAreUsedUp() throws Exception {
		property.findViewById(R.id.iv_property_add_preference).performClick();
		Activity preferences = Ui.next(property);
		ListView list = preferences.findViewById(R.id.lv_preference_items);
		// Seven adds against six slots. The seventh brings the used-up message, row 6's button
		// keeps 立即添加, and 0 slots remain.
		for (int i = 0; i < 7; i++) {
			add(list, i);
		}
		assertNotNull(Ui.withText(preferences.getWindow().getDecorView(), "添加名额已用完"));
		assertEquals("立即添加", button(list, 6).getText().toString());
		assertEquals("可添加偏好 0", Ui.text(preferences, R.id.tv_preference_left_items));
	}

	private static void add(ListView list, int row) {
		button(list, row).performClick();
		Ui.run(100);
	}

	private static TextView button(ListView list, int row) {
		// Rows beyond the last visible one are scrolled to first, and the child index is relative
		// to the first visible row. Which rows need scrolling depends on the w360dp-h640dp screen
		// set in @Config.
		if (row > list.getLastVisiblePosition()) {
			list.setSelection(row);
			Ui.run(100);
		}
		return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.btn_add_preference_item);
	}
}
