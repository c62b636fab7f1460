/*
 * Robolectric tests of the game detail page that opens from a tap on the home list's first entry.
 * They cover its texts, screenshot gallery and full-size popup, external link and mobile-data
 * hint, as well as downloads, collecting and the gift bag. Each test reaches the page through
 * detailFromHome, which calls homeWithoutChances first; that helper stores the phone in the static
 * field the collection calls read later. Download tests pair a button tap with completeDownload,
 * which plays the system's part against Robolectric's download-manager shadow. requests() adds a
 * logger handler so the test can count the HTTP requests the app logs.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.go.core.logging.AppLogger;
import com.google.gson.JsonPrimitive;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.RewardActBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesActivityTest {

	@Test
	public void showsTheActivityItsGalleryTheHintAndTheLink() throws Exception {
		Activity detail = detailFromHome();
		assertEquals("极速赛道", Ui.text(detail, R.id.tv_detail_name));
		assertEquals("88M", Ui.text(detail, R.id.tv_detail_number));
		assertEquals("极速工作室", Ui.text(detail, R.id.tv_detail_company));
		assertEquals("《极速赛道》有奖问答", Ui.text(detail, R.id.tv_game_detail_title));
		// The hint is expected here because nothing in this test has set a Wi-Fi network yet; the
		// end of the test sets one and checks the opposite.
		assertTrue("on mobile data the hint shows", detail.findViewById(R.id.iv_detail_wfi_message).isShown());

		Gallery gallery = detail.findViewById(R.id.gallery);
		// The gallery has no selected view until its screenshots are in, so the condition goes to
		// Ui.waitFor with 5000 rather than being checked once.
		assertTrue("the screenshots come", Ui.waitFor(() -> gallery.getSelectedView() != null, 5000));
		View shot = gallery.getSelectedView();
		assertEquals("游戏类型：竞速", Ui.text(shot, R.id.tv_list_detail_content));
		ImageView image = shot.findViewById(R.id.iv_list_detail_logo);
		assertNotNull(image.getDrawable());
		// The click passes the selected view with its own position and id, as the gallery's
		// item-click listener would receive them; Robolectric's shadow application then records
		// the latest popup window shown.
		gallery.performItemClick(shot, gallery.getSelectedItemPosition(), gallery.getSelectedItemId());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a tap shows the screenshot full size", popup.isShowing());
		ImageView full = popup.getContentView().findViewById(R.id.img_detail_screen);
		// Drawable does not define equality by content, so this requires the popup to show the
		// very drawable the gallery row holds.
		assertEquals(image.getDrawable(), full.getDrawable());
		// Tapping the full-size image is what must dismiss the popup.
		full.performClick();
		assertFalse(popup.isShowing());

		detail.findViewById(R.id.tv_http).performClick();
		// getNextStartedActivity removes and returns the oldest recorded intent, so this is the
		// link's intent only because nothing else was started earlier in this test.
		Intent link = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Ui.server().binaryRoot() + "game.html", link.getDataString());

		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, type Wi-Fi, subtype 0, available and state; the shadow
		// then reports this as the active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A second page is started with the same intent so that it is built after the Wi-Fi
		// network above; the first page is left as it was.
		Activity onWifi = Ui.start(detail.getIntent());
		assertFalse("on Wi-Fi it does not", onWifi.findViewById(R.id.iv_detail_wfi_message).isShown());
	}

	@Test
	public void aGameWithFewerThanThreeScreenshotsShowsItsGalleryFromTheCache() throws Exception {
		Activity first = detailFromHome();
		Gallery gallery = first.findViewById(R.id.gallery);
		// The first visit must have fetched the screenshots before the second visit can find them
		// cached.
		assertTrue("the first visit fetches the screenshots", Ui.waitFor(() -> gallery.getSelectedView() != null, 5000));
		// the catalogue has no such game: the same one, as if the server listed two of its screenshots
		RewardActBean act = (RewardActBean) first.getIntent().getBundleExtra("condition-bundle").getSerializable("condition-bundle");
		// Two names make the list shorter than three, the case this test is named for.
		act.setScreen(Arrays.asList("shot_1.png", "shot_2.png"));
		Bundle bundle = new Bundle();
		bundle.putSerializable("condition-bundle", act);
		// Copying the intent keeps its other extras and replaces only the bundle; the same key
		// names both the extra and the entry inside it.
		Activity again = Ui.start(new Intent(first.getIntent()).putExtra("condition-bundle", bundle));
		Gallery cached = again.findViewById(R.id.gallery);
		assertTrue("the next visit finds them cached", Ui.waitFor(() -> cached.getSelectedView() != null, 5000));
		// This case's row is checked by the game name in tv_detail_list_title, a different view
		// from the caption view the first test reads.
		assertEquals("极速赛道", Ui.text(cached.getSelectedView(), R.id.tv_detail_list_title));
	}

	@Test
	public void downloadsTheGameAndCountsIt() throws Exception {
		Activity detail = detailFromHome();
		// Capture starts before the tap, so the handler is in place when the download report is
		// logged; anything logged earlier is not seen.
		List<String> requests = requests();
		detail.findViewById(R.id.btn_download_detail).performClick();
		assertEquals("开始下载文件", Ui.message());
		File apk = completeDownload();
		assertTrue(Ui.waitFor(() -> "文件下载完成".equals(Ui.message()), 2000));
		assertTrue(apk.getPath().endsWith("game.apk"));
		// The count report must carry this activity's id a03, the same id the collection tests
		// use.
		assertTrue(Ui.waitFor(() -> requests.stream().anyMatch(r -> r.contains("a=DownloadNum") && r.contains("rid=a03")), 5000));
	}

	@Test
	public void eachDownloadIsCountedOnce() throws Exception {
		Activity detail = detailFromHome();
		List<String> requests = requests();
		// Two taps, each followed by a completed download, must give exactly two DownloadNum
		// reports, not more.
		download(detail.findViewById(R.id.btn_download_detail), 2);
		assertDownloadsCounted(2, requests);
	}

	@Test
	public void aDownloadEndingAfterThePageClosedShowsNothing() throws Exception {
		// Built through a controller so the page can be driven through pause, stop and destroy
		// while its download is still pending.
		ActivityController<DetailPagesActivity> controller = Robolectric.buildActivity(DetailPagesActivity.class, detailFromHome().getIntent()).setup();
		controller.get().findViewById(R.id.btn_download_detail).performClick();
		assertEquals("开始下载文件", Ui.message());
		// The page is destroyed before completeDownload broadcasts, so the last message must still
		// be the one from the tap.
		controller.pause().stop().destroy();
		completeDownload();
		Ui.run(1000);
		assertEquals("开始下载文件", Ui.message());
	}

	@Test
	public void collectsUncollectsAndFindsTheGiftBag() throws Exception {
		Activity detail = detailFromHome();
		Ui.run(1000);
		Ui.tapShows(detail, R.id.tv_collection, "收藏成功");
		// The server is asked directly with the phone stored by detailFromHome: code 1 after
		// collecting, 2 after uncollecting.
		assertEquals(new JsonPrimitive("1"), Ui.call("c=Collect&a=IsCollectAct&aid=a03&session_id=" + Ui.loginSession(phone)).get("code"));

		Ui.tapShows(detail, R.id.tv_collection, "取消收藏成功");
		assertEquals(new JsonPrimitive("2"), Ui.call("c=Collect&a=IsCollectAct&aid=a03&session_id=" + Ui.loginSession(phone)).get("code"));

		detail.findViewById(R.id.tv_gift_bag).performClick();
		// A one-element array lets the lambda keep the intent it polls for, since a local captured
		// by a lambda must be effectively final.
		Intent[] gifts = new Intent[1];
		assertTrue(Ui.waitFor(() -> (gifts[0] = shadowOf(detail).getNextStartedActivity()) != null, 5000));
		assertEquals(GiftBagDetailsActivity.class.getName(), gifts[0].getComponent().getClassName());
		// The extra carries the gift bag id g03 for the activity a03.
		assertEquals("g03", gifts[0].getStringExtra("gift_bag_condition_bundle"));
	}

	@Test
	public void collectingAnActivityAlreadyCollectedSaysSo() throws Exception {
		Activity detail = detailFromHome();
		Ui.run(1000);
		// Collecting straight on the server first makes the app's own tap meet the
		// already-collected case.
		Ui.call("c=Collect&a=CollectAct&aid=a03&session_id=" + Ui.loginSession(phone));
		Ui.tapShows(detail, R.id.tv_collection, "已经收藏，请不要重复收藏");
	}

	/** The user of the last detailFromHome. */
	static String phone;

	/** The detail page of the home page's first activity, for a user without chances left. */
	static Activity detailFromHome() throws Exception {
		Activity home = homeWithoutChances();
		ListView acts = home.findViewById(R.id.lv_main_listView);
		// The list has no rows until it is filled, so the tap waits for a positive child count.
		assertTrue(Ui.waitFor(() -> acts.getChildCount() > 0, 5000));
		// The tap goes to the reward container inside the first row, not to the row itself.
		acts.getChildAt(0).findViewById(R.id.rl_home_game_reward_total_container).performClick();
		return Ui.nextWithin(home, 3000);
	}

	/** The home screen of a user who spent today's chances on another device and started the app again. */
	static Activity homeWithoutChances() throws Exception {
		phone = Ui.newPhone();
		Ui.home(phone);
		String session = Ui.loginSession(phone);
		// Answers for a04, a05 and a06 are posted with act=2 straight to the server under this
		// user's session, three in all.
		for (String rid : new String[] { "a04", "a05", "a06" }) {
			Ui.call("c=U&a=AppAnswer&act=2&rid=" + rid + "&session_id=" + session);
		}
		// The returned home is the relaunched one, not the one opened by Ui.home.
		return Ui.relaunch();
	}

	/** Does what the system does for the last download asked for: fetches it, stores it and tells the app. */
	static File completeDownload() throws Exception {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// The last request's id is taken as the count minus one: after two enqueued requests it is
		// 1.
		long id = shadowOf(dm).getRequestCount() - 1;
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
		File file = new File(request.getDestination().getPath());
		// The destination's parent directories may not exist yet, so they are made before writing.
		file.getParentFile().mkdirs();
		// The file's bytes are read from the request's URI, so that URI must be reachable from the
		// test.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		// Size, bytes so far and status are set so that a query for this id reports a finished,
		// successful download.
		request.setTotalSize(file.length());
		request.setBytesSoFar(file.length());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The broadcast names the same id, the one the request was stored under.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Ui.run(200);
		return file;
	}

	/** Taps the download button and lets the download finish, that many times. */
	static void download(View button, int times) throws Exception {
		// Each round checks the start message right after the tap and awaits the completion
		// message before the next tap, so rounds never overlap.
		for (int i = 0; i < times; i++) {
			button.performClick();
			assertEquals("开始下载文件", Ui.message());
			completeDownload();
			assertTrue(Ui.waitFor(() -> "文件下载完成".equals(Ui.message()), 2000));
		}
	}

	/** How many of these requests report a download (U/DownloadNum). */
	static long downloadsCounted(List<String> requests) {
		// Matching is by substring, so every logged line containing a=DownloadNum counts, whatever
		// its other parameters.
		return requests.stream().filter(r -> r.contains("a=DownloadNum")).count();
	}

	/** Waits for that many download reports among the requests, and a second more for any further one. */
	static void assertDownloadsCounted(int count, List<String> requests) {
		// The wait's result is ignored: if too few reports come, the final assertEquals fails and
		// prints the logged requests; the extra second gives a duplicate report time to appear.
		Ui.waitFor(() -> downloadsCounted(requests) >= count, 5000);
		Ui.run(1000);
		assertEquals(requests.toString(), count, downloadsCounted(requests));
	}

	/** The requests the app sends from now on, as its HTTP layer logs them. */
	static List<String> requests() {
		// A CopyOnWriteArrayList lets the handler add lines from whatever thread logs while the
		// test thread reads the list.
		List<String> lines = new CopyOnWriteArrayList<>();
		// The handler is added and never removed, so every call adds another one that keeps
		// collecting for the rest of the run.
		AppLogger.get().addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only messages containing "[http request]" are kept; other log records are
				// dropped.
				if (record.getMessage().contains("[http request]")) {
					lines.add(record.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return lines;
	}
}
