/*
 * Starts PublicWallDetailActActivity directly with a news-wall game under the "bean" extra, then
 * checks what it shows and how its download button reacts. The game comes from the app's own news
 * list after the wall has loaded. Downloads are completed or failed by hand through Robolectric's
 * DownloadManager shadow, and the short messages that follow are counted among the children of the
 * activity's content view. failDownload and shown are package-level so other tests can use them.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.view.main.AppPullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app starts PublicWallDetailActActivity: it is started as the manifest allows, with the extra it reads. */
@RunWith(RobolectricTestRunner.class)
public class PublicWallDetailActActivityTest {

	@Test
	public void showsAWallGameAndDownloadsIt() throws Exception {
		PublicWallGameBean game = firstWallGame();
		List<String> requests = DetailPagesActivityTest.requests();
		Activity act = start(game);
		assertEquals("机甲前线", Ui.text(act, R.id.tv_game_name));
		assertEquals("《机甲前线》新版上线", Ui.text(act, R.id.tv_game_title_info));
		assertEquals("2015-04-06", Ui.text(act, R.id.tv_game_date_info));
		assertEquals("策略", Ui.text(act, R.id.tv_game_type));
		assertEquals("机甲工作室发布", Ui.text(act, R.id.tv_game_company));
		assertTrue(Ui.waitFor(() -> ((ImageView) act.findViewById(R.id.iv_game_icon)).getDrawable() != null, 5000));
		// Showing the game also sends an a=Pr request for its rid, which is expected to be n12 for
		// this first game.
		assertTrue(requests.stream().anyMatch(r -> r.contains("a=Pr") && r.contains("rid=n12")));

		Button download = act.findViewById(R.id.btn_download_game);
		// Before the click the button's label carries the size, and the label changes while the
		// download runs.
		assertEquals("下载130M", download.getText().toString());
		download.performClick();
		assertEquals("下载中", download.getText().toString());
		assertNotNull(Ui.withText(act.getWindow().getDecorView(), "开始下载文件"));
		// The button returns to its idle label only after the download is completed.
		DetailPagesActivityTest.completeDownload();
		assertEquals("下载", download.getText().toString());
		assertNotNull(Ui.withText(act.getWindow().getDecorView(), "文件下载完成"));
	}

	@Test
	public void eachDownloadEndsWithOneMessage() throws Exception {
		Activity act = start(firstWallGame());
		Button download = act.findViewById(R.id.btn_download_game);
		// Two completed downloads in a row must each add exactly one completion band, and the 2500
		// ms run lets the previous band go before the next count.
		for (int i = 0; i < 2; i++) {
			download.performClick();
			DetailPagesActivityTest.completeDownload();
			assertEquals("下载", download.getText().toString());
			assertEquals(1, shown(act, "文件下载完成"));
			Ui.run(2500);
		}
		download.performClick();
		// A failure must also give one message and bring the button back, and a new click must
		// then be accepted.
		failDownload();
		assertEquals("下载", download.getText().toString());
		assertEquals(1, shown(act, "文件下载失败"));
		Ui.run(2500);
		download.performClick();
		assertEquals("a failed download can be started again", 1, shown(act, "开始下载文件"));
	}

	@Test
	public void aGameWithoutDownloadHasNoButton() throws Exception {
		// The bean is copied first, so blanking durl leaves the game held in AppContextUtil's list
		// unchanged for the other tests.
		PublicWallGameBean game = (PublicWallGameBean) copy(firstWallGame());
		game.durl = "";
		Activity act = start(game);
		// INVISIBLE, not GONE, is what the screen uses for a game with an empty download URL.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_download_game).getVisibility());
	}

	/** Does what the system does when the last download asked for fails: marks it failed and tells the app. */
	static void failDownload() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// The last enqueued request is taken to have id equal to the request count minus one, so
		// with three requests the id is 2.
		long id = shadowOf(dm).getRequestCount() - 1;
		// The status is set before the broadcast, so whatever the app queries on receipt already
		// reads as failed.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Running the main looper lets the receiver and the UI updates happen before the caller
		// checks them.
		Ui.run(200);
	}

	/** How many message bands with that text lie over the activity's content. */
	static int shown(Activity activity, String text) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int bands = 0;
		// Only direct children of the content view count, and only TextViews whose whole text
		// equals the given string.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView && text.equals(((TextView) content.getChildAt(i)).getText().toString())) {
				bands++;
			}
		}
		return bands;
	}

	/** The first game the news wall shows. */
	private static PublicWallGameBean firstWallGame() throws Exception {
		Activity home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_public_wall).performClick();
		AppPullToRefreshListView wall = home.findViewById(R.id.lv_public_wall_content);
		// This is the list's raw count, not Ui.rows, and it must reach twelve before the app's
		// news list is read.
		assertTrue(Ui.waitFor(() -> wall.getRefreshableView().getCount() == 12, 5000));
		// The game is taken from the list the app filled while loading the wall, not built by
		// hand.
		return AppContextUtil.getPublicNewsBeans().get(0);
	}

	private static Activity start(PublicWallGameBean game) throws Exception {
		return Ui.start(new Intent(RuntimeEnvironment.getApplication(), PublicWallDetailActActivity.class).putExtra("bean", game));
	}

	/**
	 * Deep copy through Java serialization: the result shares no objects with the given bean.
	 */
	private static Object copy(Serializable bean) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(bean);
		}
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}
}
