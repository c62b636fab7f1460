/*
 * Opens help from the home screen's drawer and checks the nine questions. It expands the second
 * question by clicking it and finds its answer shown in a view with the answer id, then taps the
 * second tab and checks that the pager moved to page 1.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void answersExpandAndTheSecondTabShows() throws Exception {
		Activity help = Ui.drawer(Ui.home(Ui.newPhone()), R.id.ll_include_xmb_menu_help, HelpActivity.class);

		ExpandableListView questions = help.findViewById(R.id.elist_help);
		ExpandableListAdapter faq = questions.getExpandableListAdapter();
		assertEquals(9, faq.getGroupCount());
		// Clicking a group row toggles its expansion; the id passed is the one the list reports
		// for position 1.
		questions.performItemClick(questions.getChildAt(1), 1, questions.getItemIdAtPosition(1));
		Ui.run(100);
		assertTrue(questions.isGroupExpanded(1));
		// The answer text is taken from the adapter's first child of group 1, so the check does
		// not depend on the text itself.
		View answer = Ui.withText(questions, faq.getChild(1, 0).toString());
		assertEquals(R.id.tv_help_answer, answer.getId());

		help.findViewById(R.id.tv_subtool_type).performClick();
		Ui.run(500);
		assertEquals(1, ((ViewPager) help.findViewById(R.id.vp_help_content)).getCurrentItem());
	}
}
