package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Activity splash;

	@Before
	public void launch() throws Exception {
		Ui.server();
		splash = Ui.launch();
		assertTrue("a new user gets the login and register buttons",
				Ui.waitFor(() -> splash.findViewById(R.id.btn_come_splashlogin).isShown(), 5000));
	}

	@Test
	public void loginButtonOpensLogin() throws Exception {
		splash.findViewById(R.id.btn_come_splashlogin).performClick();
		assertEquals(LoginActivity.class, Ui.next(splash).getClass());
	}

	@Test
	public void registerButtonOpensRegister() throws Exception {
		splash.findViewById(R.id.btn_come_splashregister).performClick();
		assertEquals(RegisterActivity.class, Ui.next(splash).getClass());
	}
}
