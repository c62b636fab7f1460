/*
 * Robolectric tests of the feedback screen, opened fresh from the home drawer for a new phone
 * before each test: a sent text closes the screen, while an unreachable server, an empty text or
 * an over-long text leaves it open.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	private Activity feedback;

	@Before
	public void openFromDrawer() throws Exception {
		feedback = Ui.drawer(Ui.home(Ui.newPhone()), R.id.ll_include_xmb_menu_feedback, FeedBackActivity.class);
	}

	@Test
	public void feedbackIsSent() throws Exception {
		Ui.type(feedback, R.id.tv_feed_back_content, "答题后余额没有马上更新");
		// The counter shows typed characters out of 500: the 11-character text above gives 11/500.
		assertEquals("11/500字", Ui.text(feedback, R.id.tv_feed_back_num));
		Ui.type(feedback, R.id.tv_feed_back_email, "me@example.com");
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		assertTrue(Ui.waitFor(() -> "提交成功".equals(Ui.message()), 3000));
		assertTrue(Ui.waitFor(feedback::isFinishing, 3000));
	}

	@Test
	public void unreachableServerStoresNothingAndTheScreenStays() throws Exception {
		// Ui.unreachable is called before anything is typed, so it is in place when the submit is
		// tapped.
		Ui.unreachable();
		Ui.type(feedback, R.id.tv_feed_back_content, "答题后余额没有马上更新");
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		Ui.run(4000);
		// No message at all is expected, neither success nor an error.
		assertNull(Ui.message());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void emptyOrTooLongFeedbackIsNotSent() throws Exception {
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		Ui.run(100);
		assertEquals("内容不能为空", Ui.message());

		// 501 characters is one over the limit; the counter still shows 501/500, and only the
		// submit refuses it.
		Ui.type(feedback, R.id.tv_feed_back_content, "长".repeat(501));
		assertEquals("501/500字", Ui.text(feedback, R.id.tv_feed_back_num));
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		Ui.run(100);
		assertEquals("请输入500字以内", Ui.message());
		// A further wait shows the screen stays open after the refusal.
		Ui.run(3000);
		assertFalse(feedback.isFinishing());
	}
}
