/*
 * Opens the about-us screen from the drawer of a newly logged-in user's home screen and checks its
 * weibo line. The text must end with the studio handle and carry exactly one link, and tapping
 * that link must ask the system to view the expected address.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About us, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void pageShowsItsWeiboLink() throws Exception {
		Activity about = Ui.drawer(Ui.home(Ui.newPhone()), R.id.ll_include_xmb_menu_about_us, AboutUsActivity.class);

		TextView weibo = about.findViewById(R.id.tv_about_us_tweet_num);
		assertTrue(weibo.getText().toString().endsWith("@示例工作室"));
		// Taking the spans over the whole text finds every URLSpan, so a count of one rules out a
		// missing or doubled link.
		URLSpan[] links = ((Spanned) weibo.getText()).getSpans(0, weibo.length(), URLSpan.class);
		assertEquals(1, links.length);
		// Calling onClick directly fires the span as a tap would; the view intent it starts is
		// recorded by Robolectric rather than leaving the app.
		links[0].onClick(weibo);
		Intent opened = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://weibo.example/u/1000000000", opened.getDataString());
	}
}
