package com.torbelia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.storage.UploadManager;
import com.torbelia.app.http.AppHttpContants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests and the start share: the stand-in server the app is pointed at, the main looper's clock, the screen as text. */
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

	private static int phones;

	/** A phone number no test used before in this run. */
	public static synchronized String newPhone() {
		return String.format("139%08d", ++phones);
	}

	/** A user whose role is made, logged in from the launcher through the login screen: the home screen it reaches. */
	public static Activity home(String phone) throws Exception {
		server().addUser(phone, PASSWORD, true);
		Activity splash = launch();
		waitFor(() -> splash.findViewById(R.id.btn_come_splashlogin).isShown(), 5000);
		splash.findViewById(R.id.btn_come_splashlogin).performClick();
		Activity login = next(splash);
		((EditText) login.findViewById(R.id.et_login_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.tv_login).performClick();
		return nextWithin(login, 10000);
	}

	public static final String PASSWORD = "123456";

	/** Runs the app until the activity asks for another one, and starts that; null when none comes within ms. */
	public static Activity nextWithin(Activity from, long ms) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
		return next[0] == null ? null : start(next[0]);
	}

	/** Lets ms of app time pass: the main looper's clock moves on while the app's worker threads run for real. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/** Runs the app until the condition holds; false after ms of app time. */
	public static boolean waitFor(BooleanSupplier condition, long ms) {
		for (long t = 0; t < ms; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(50);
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
