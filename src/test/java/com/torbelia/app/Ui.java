package com.torbelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.qiniu.android.storage.UploadManager;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpContants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server the app is pointed at, the ways to the screens, the main looper's clock, the views. */
public final class Ui {

	private static StubServer server;

	/** Starts the stand-in server once (port from -Dport, else a free one) and points the app's roots at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("port", 0));
		}
		AppHttpContants.HTTP_REQUEST_URL_JSON_ROOT = server.jsonRoot();
		AppHttpContants.HTTP_REQUEST_URL_BINARY_ROOT = server.binaryRoot();
		UploadManager.uploadUrl = server.jsonRoot() + "upload";
		return server;
	}

	/** Points the app's JSON root at a port nothing listens on, as when the server cannot be reached. */
	public static void unreachable() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			AppHttpContants.HTTP_REQUEST_URL_JSON_ROOT = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/** The stand-in server's reply to a p.php request made directly (query: c, a and the params), as another client would. */
	public static JsonObject call(String query) {
		try (InputStream in = new URL(server().jsonRoot() + "p.php?" + query).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The session of the app's logged-in user. */
	public static String session() {
		return AppContextUtil.getUserInfo().getData().session_id;
	}

	/** A new session of the registered user, logged in directly as from another device. */
	public static String loginSession(String phone) {
		return call("c=Public&a=Login&phone=" + phone + "&pwd=" + PASSWORD).getAsJsonObject("data").get("session_id").getAsString();
	}

	/** The launcher activity of the manifest, started as the home screen starts it. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the activity the intent names, as the system would after startActivity. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, or returns null when it asked for none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Runs the app until the activity asks for another one, and starts that; null when none comes within ms. */
	public static Activity nextWithin(Activity from, long ms) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return next[0] == null ? null : start(next[0]);
	}

	private static int phones;

	/** A phone number no test used before in this run. */
	public static synchronized String newPhone() {
		return String.format("139%08d", ++phones);
	}

	public static final String PASSWORD = "123456";

	/** The screen that the launcher's login or register button opens, once the launcher shows it to a new user. */
	public static Activity splash(int button) throws Exception {
		server();
		Activity splash = launch();
		assertTrue(waitFor(() -> splash.findViewById(button).isShown(), 5000));
		splash.findViewById(button).performClick();
		return next(splash);
	}

	/** A registered user logged in from the launcher through the login screen: the screen the login opens. */
	public static Activity logIn(String phone, boolean roleCreated) throws Exception {
		server().addUser(phone, PASSWORD, roleCreated);
		Activity login = splash(R.id.btn_come_splashlogin);
		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_login_password, PASSWORD);
		login.findViewById(R.id.tv_login).performClick();
		return nextWithin(login, 10000);
	}

	/** A user whose role is made, logged in from the launcher through the login screen: the home screen it reaches. */
	public static Activity home(String phone) throws Exception {
		return logIn(phone, true);
	}

	/** The app started again from the launcher by a user who logged in before: the home screen it logs in to. */
	public static Activity relaunch() throws Exception {
		return nextWithin(launch(), 10000);
	}

	/** The screen a link of the home screen's drawer opens (tapped until it opens one), which must be of that class. */
	public static Activity drawer(Activity home, int link, Class<? extends Activity> screen) throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		assertTrue(waitFor(() -> {
			home.findViewById(link).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		}, 5000));
		Activity opened = next(home);
		assertEquals(screen, opened.getClass());
		return opened;
	}

	/** Lets ms of app time pass: the main looper's clock moves on while the app's worker threads run for real. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/**
	 * Runs the app until the condition holds; false after ms of app time. While it waits, app time keeps pace with
	 * real time, so the app's worker threads and the server get as long as the app itself would give them.
	 */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		return condition.getAsBoolean();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Types the text into the EditText of that id under the root. */
	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Types the text into the activity's EditText of that id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text of the TextView of that id under the root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the activity's TextView of that id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest message box (dialog_message_user's tv_message_user in the latest Dialog), or null. */
	public static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView box = dialog == null ? null : dialog.findViewById(R.id.tv_message_user);
		return box == null ? null : box.getText().toString();
	}

	/** Runs the app until the latest message box shows the message; fails after 5 s. */
	public static void shows(String message) {
		assertTrue(message, waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(message()), 5000));
	}

	/** Taps the activity's view of that id, then {@link #shows} the message. */
	public static void tapShows(Activity activity, int id, String message) {
		activity.findViewById(id).performClick();
		shows(message);
	}

	/** The pager's page at that index (pages lie side by side, a pager's width apart). */
	public static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** The content view of the latest popup window, or null unless it shows. */
	public static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/** A finger scrolls the list to its last row (up) or its top (down) and drags it on past that over most of its height. */
	public static void pull(PullToRefreshAdapterViewBase<ListView> list, boolean up) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(up ? rows.getCount() - rows.getFooterViewsCount() - 1 : 0);
		run(200);
		float x = list.getWidth() / 2f, from = list.getHeight() * (up ? 0.9f : 0.1f), to = list.getHeight() * (up ? 0.1f : 0.9f);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** The data rows of a pull-to-refresh list: its rows less its header and footer views (0 before it has an adapter). */
	public static int rows(PullToRefreshAdapterViewBase<ListView> list) {
		ListView rows = list.getRefreshableView();
		return rows.getAdapter() == null ? 0 : rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** The first shown view whose text is the given one. */
	public static View withText(View root, String text) {
		if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown texts under the root (a field's hint while it is empty) that are wider than the room their view gives them. */
	public static List<String> clipped(View root) {
		List<String> cut = new ArrayList<>();
		if (root.isShown() && root instanceof TextView) {
			TextView view = (TextView) root;
			CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
			if (text != null && view.getPaint().measureText(text.toString()) > view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight()) {
				cut.add(text.toString());
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			cut.addAll(clipped(((ViewGroup) root).getChildAt(i)));
		}
		return cut;
	}

	/** The tree of shown views, one a line: class, id name and text. */
	public static String dump(View view) {
		StringBuilder sb = new StringBuilder();
		dump(view, "", sb);
		return sb.toString();
	}

	private static void dump(View view, String indent, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		sb.append(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				sb.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" \"").append(((TextView) view).getText()).append('"');
		}
		sb.append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ", sb);
			}
		}
	}

	/** Puts every running view animation at its end, as the screen shows it once they have run. */
	private static void endAnimations(View view) {
		if (view.getAnimation() != null) {
			view.getAnimation().setStartTime(Long.MIN_VALUE / 4);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				endAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Draws the view into a PNG file (Robolectric's native graphics mode draws for real). */
	public static void png(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		endAnimations(view);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
