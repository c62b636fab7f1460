package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	private Activity feedback;

	@Before
	public void openFromDrawer() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.iv_xmb).performClick();
		home.findViewById(R.id.ll_include_xmb_menu_feedback).performClick();
		feedback = Ui.next(home);
		assertEquals(FeedBackActivity.class, feedback.getClass());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		((EditText) feedback.findViewById(R.id.tv_feed_back_content)).setText("答题后余额没有马上更新");
		assertEquals("11/500字", text(R.id.tv_feed_back_num));
		((EditText) feedback.findViewById(R.id.tv_feed_back_email)).setText("me@example.com");
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		assertTrue(Ui.waitFor(() -> "提交成功".equals(message()), 3000));
		assertTrue(Ui.waitFor(feedback::isFinishing, 3000));
	}

	@Test
	public void emptyOrTooLongFeedbackIsNotSent() throws Exception {
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		Ui.run(100);
		assertEquals("内容不能为空", message());

		((EditText) feedback.findViewById(R.id.tv_feed_back_content)).setText("长".repeat(501));
		assertEquals("501/500字", text(R.id.tv_feed_back_num));
		feedback.findViewById(R.id.tv_feed_back_present).performClick();
		Ui.run(100);
		assertEquals("请输入500字以内", message());
		Ui.run(3000);
		assertFalse(feedback.isFinishing());
	}

	private String text(int id) {
		return ((TextView) feedback.findViewById(id)).getText().toString();
	}

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_message_user)).getText().toString();
	}
}
