/*
 * Drives the launcher screen through its start paths: a first run that shows the login and
 * register buttons, a device with no network, a newer server version that offers an update, and a
 * new start for a user who already logged in. The launchNewUser helper asserts that both buttons
 * are visible before it returns the screen. The relaunch helper empties the user and reward acts
 * held in AppContextUtil before it launches, so only what the app stored can carry a login over.
 * The @After hook sets version 1.0 again because three tests raise it to 2.0.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** The launcher as a user who never logged in sees it: the login and register buttons. */
	private static Activity launchNewUser() throws Exception {
		Ui.server();
		Activity splash = Ui.launch();
		// The login button is checked through a lambda with a 5000 ms bound. The register button
		// is then read once directly, since both buttons belong to the same new-user state.
		assertTrue("a new user gets the login and register buttons",
				Ui.waitFor(() -> splash.findViewById(R.id.btn_come_splashlogin).isShown(), 5000));
		assertTrue(splash.findViewById(R.id.btn_come_splashregister).isShown());
		return splash;
	}

	/** The launcher when the app starts again: the process is new, so only what the app stored is left. */
	private static Activity relaunch() throws Exception {
		// Emptying the user info and the reward list here means any login or reward act the
		// launcher later shows must have been rebuilt from storage or fetched again, which the
		// automatic-login tests rely on.
		AppContextUtil.setUserInfo(new UserBean());
		AppContextUtil.setRewardActBeans(new ArrayList<RewardActBean>());
		return Ui.launch();
	}

	@After
	public void sameVersionAgain() {
		// The update popup reports 1.0 as the current version, so setting 1.0 again after each
		// test keeps the next test's launch from being offered an update.
		Ui.server().setVersion("1.0");
	}

	@Test
	public void loginButtonOpensLogin() throws Exception {
		Activity splash = launchNewUser();
		splash.findViewById(R.id.btn_come_splashlogin).performClick();
		assertEquals(LoginActivity.class, Ui.next(splash).getClass());
	}

	@Test
	public void registerButtonOpensRegister() throws Exception {
		Activity splash = launchNewUser();
		splash.findViewById(R.id.btn_come_splashregister).performClick();
		assertEquals(RegisterActivity.class, Ui.next(splash).getClass());
	}

	@Test
	public void withoutNetworkItSaysSoAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. The launcher must then show its
		// message, keep the login button hidden and start no other activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		Ui.server();
		Activity splash = Ui.launch();
		// Ui.run(3000) comes before the checks, so a launcher that moved on anyway would have had
		// time to do it and fail the assertions below.
		Ui.run(3000);
		assertEquals("尚未联网，联网后可使用", Ui.message());
		assertFalse(splash.findViewById(R.id.btn_come_splashlogin).isShown());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsOfferedAndConfirmDownloadsIt() throws Exception {
		// External storage is set to mounted before the launch, because the confirmed update
		// writes an APK. The refusal test below never downloads, so it does not set this.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ui.server().setVersion("2.0");
		Activity splash = Ui.launch();
		assertTrue(Ui.waitFor(() -> Ui.popup() != null, 5000));
		assertTrue(Ui.withText(Ui.popup(), "当前版本: 1.0") != null);
		assertTrue(Ui.withText(Ui.popup(), "最新版本: 2.0") != null);
		Ui.popup().findViewById(R.id.splash_confirm_btnok).performClick();
		// The path comes from AppFileManager with the name app-update.apk, so the assertion checks
		// the same location the app writes to.
		File apk = new File(AppFileManager.get().getApkFilePath("app-update.apk"));
		assertTrue("the APK is downloaded", Ui.waitFor(apk::isFile, 5000));
		// the stand-in's APK is not signed like the app, so the app is not replaced and the start goes on
		assertTrue(Ui.waitFor(() -> splash.findViewById(R.id.btn_come_splashlogin).isShown(), 5000));
	}

	@Test
	public void downloadPanelLongPressedAwayStillEndsInTheInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Ui.server().setVersion("2.0");
		Activity splash = Ui.launch();
		assertTrue(Ui.waitFor(() -> Ui.popup() != null, 5000));
		Ui.popup().findViewById(R.id.splash_confirm_btnok).performClick();
		// The long press on the loading panel's outer container must remove the popup at once
		// without stopping the flow, as the following wait for the login button requires.
		Ui.popup().findViewById(R.id.rl_loading_outter_container).performLongClick();
		assertEquals(null, Ui.popup());
		// the unsigned APK is refused at the install, so the start goes on
		assertTrue(Ui.waitFor(() -> splash.findViewById(R.id.btn_come_splashlogin).isShown(), 5000));
	}

	@Test
	public void refusingTheUpdateClosesTheApp() throws Exception {
		Ui.server().setVersion("2.0");
		Activity splash = Ui.launch();
		assertTrue(Ui.waitFor(() -> Ui.popup() != null, 5000));
		Ui.popup().findViewById(R.id.splash_cancel_btncancel).performClick();
		// isFinishing is checked right after the click with no wait, so the cancel button must
		// finish the launcher within the click handler itself.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void userWhoLoggedInBeforeIsLoggedInAutomatically() throws Exception {
		Ui.home(Ui.newPhone());
		// The list is taken before relaunch and read afterwards, so the assertion counts on it
		// collecting the requests made by the automatic login.
		List<String> requests = DetailPagesActivityTest.requests();
		Activity splash = relaunch();
		Activity next = Ui.nextWithin(splash, 10000);
		assertEquals(XMBActivity.class, next.getClass());
		assertTrue("the password goes in the body only: " + requests,
				requests.stream().anyMatch(r -> r.contains("a=Login") && !r.split(" : ")[0].contains("pwd=")));
		assertFalse(splash.findViewById(R.id.btn_come_splashlogin).isShown());
		// relaunch had emptied the reward list, so a non-empty list proves the automatic login
		// fetched the acts again.
		assertTrue("the reward acts came with U/AppAct", AppContextUtil.getRewardActBeans().size() > 0);
	}

	@Test
	public void automaticLoginUpdatesAMappingCachedFromAnEarlierVersion() throws Exception {
		Ui.home(Ui.newPhone());
		// Waiting until a mapping is stored makes the first run's own fetch finish before the
		// older bean replaces it. Otherwise that fetch could overwrite the restore afterwards.
		assertTrue(Ui.waitFor(() -> AppDatabaseManager.get().getMappingTable().getMappingBean() != null, 5000));
		MappingBean old = new MappingBean();
		// Version 20140101 with a single empty mapping entry is the outdated cache. The later
		// count of 10 entries only holds if the server's full mapping replaced it.
		old.getData().version = "20140101";
		old.getData().maps.add(new MappingBean.Data.Mapping());
		AppDatabaseManager.get().getMappingTable().restoreMappingBean(old);
		assertEquals(XMBActivity.class, Ui.nextWithin(relaunch(), 10000).getClass());
		// The expected version is read from the server's Static/Mapping response rather than
		// written into the test, so the check follows whatever version the server reports.
		String version = Ui.call("c=Static&a=Mapping").getAsJsonObject("data").get("version").getAsString();
		assertTrue("the mapping of the server's version is stored", Ui.waitFor(() ->
				version.equals(AppDatabaseManager.get().getMappingTable().getMappingBean().getData().version), 5000));
		assertEquals(10, AppDatabaseManager.get().getMappingTable().getMappingBean().getData().maps.size());
	}

	@Test
	public void userWithoutRoleIsLoggedInAutomaticallyToRoleCreation() throws Exception {
		String phone = Ui.newPhone();
		// The account is created with false as its last argument and then logged in by hand. The
		// first login must lead to role creation, not to the home screen.
		Ui.server().addUser(phone, Ui.PASSWORD, false);
		Activity splash = launchNewUser();
		splash.findViewById(R.id.btn_come_splashlogin).performClick();
		Activity login = Ui.next(splash);
		Ui.type(login, R.id.et_login_account, phone);
		Ui.type(login, R.id.et_login_password, Ui.PASSWORD);
		login.findViewById(R.id.tv_login).performClick();
		assertEquals(RoleCreationStartActivity.class, Ui.nextWithin(login, 10000).getClass());

		Activity again = relaunch();
		// The second start must reach role creation by itself and put the phone back into
		// AppContextUtil, which relaunch had reset to an empty UserBean.
		assertEquals(RoleCreationStartActivity.class, Ui.nextWithin(again, 10000).getClass());
		assertEquals(phone, AppContextUtil.getUserInfo().getData().phone);
	}
}
