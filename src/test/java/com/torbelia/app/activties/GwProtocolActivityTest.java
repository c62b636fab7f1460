/*
 * Opens the user agreement from the register screen's link and checks three things: the screen is
 * GwProtocolActivity titled 用户协议, its web view gets text with a known phrase through
 * loadDataWithBaseURL, and the back icon finishes it.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GwProtocolActivityTest {

	@Test
	public void agreementFromRegisterShowsTheServersText() throws Exception {
		Activity register = Ui.splash(R.id.btn_come_splashregister);
		register.findViewById(R.id.tv_register_agree_protocol).performClick();
		Activity agreement = Ui.next(register);
		assertEquals(GwProtocolActivity.class, agreement.getClass());
		assertNotNull(Ui.withText(agreement.getWindow().getDecorView(), "用户协议"));

		ShadowWebView web = shadowOf((WebView) agreement.findViewById(R.id.wv_protocol_content));
		// The shadow records only the last loadDataWithBaseURL call; it stays null until the
		// agreement text arrives.
		assertTrue(Ui.waitFor(() -> web.getLastLoadDataWithBaseURL() != null, 5000));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("请妥善保管账号与密码"));
		agreement.findViewById(R.id.iv_action_bar_back).performClick();
		assertTrue(agreement.isFinishing());
	}
}
