/*
 * Exercises the news wall on the home screen under Robolectric. The @Before step opens home for a
 * fresh phone number, switches to the wall, waits for its first ten news rows and keeps the home,
 * wall and list fields that every test then uses. The tests cover the rotating banner and the
 * detail screen that rows and banner pages open, and paging by pull-up and pull-down against the
 * test server. They also check that a banner image file reads whole while another thread keeps
 * rewriting it.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.go.core.data.BinaryRawData;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.file.AppFileConstants;
import com.torbelia.app.file.impl.AppDefaultFileAccessor;
import com.torbelia.app.view.main.AppPullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The news wall, page 1 of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicWallActivityTest {

	private Activity home;
	private AppPullToRefreshListView wall;
	private ListView list;

	@Before
	public void openTheWall() throws Exception {
		home = Ui.home(Ui.newPhone());
		// The wall only loads after this tab is tapped, so the wait below must come after the
		// click.
		home.findViewById(R.id.tv_my_public_wall).performClick();
		wall = home.findViewById(R.id.lv_public_wall_content);
		// Rows and taps go through the inner ListView, while pulling and the refresh state belong
		// to the wrapper.
		list = wall.getRefreshableView();
		assertTrue("ten news under the banner", Ui.waitFor(() -> Ui.rows(wall) == 10, 5000));
	}

	@Test
	public void theBannerRotatesAndRowsAndBannersOpenTheNews() throws Exception {
		ViewPager banner = home.findViewById(R.id.vp_refresh_list_head_pager);
		// The test server's wall has three banner entries, and each page of the pager is an
		// ImageView child.
		assertEquals(3, banner.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			ImageView image = (ImageView) banner.getChildAt(i);
			assertTrue("banner images come from the server", Ui.waitFor(() -> image.getDrawable() != null, 5000));
		}
		// Page 1 must show before page 2 can be awaited, so the rotation is seen step by step from
		// the first page.
		assertTrue(Ui.waitFor(() -> banner.getCurrentItem() == 1, 5000));
		assertTrue("the next one comes six seconds later", Ui.waitFor(() -> banner.getCurrentItem() == 2, 100000));

		// Child 0 is not a news row; title(1) also reads the first news at position 1.
		View first = list.getChildAt(1);
		assertEquals("《机甲前线》新版上线", Ui.text(first, R.id.tv_public_wall_item_title));
		list.performItemClick(first, 1, 0);
		Activity news = Ui.next(home);
		assertEquals("《机甲前线》新版上线", Ui.text(news, R.id.tv_public_wall_detail_title));
		assertEquals("2015-04-06", Ui.text(news, R.id.tv_public_wall_detail_date));
		WebView content = news.findViewById(R.id.wv_public_wall_news_content);
		// The shadow keeps the last HTML given to loadDataWithBaseURL, so the content is checked
		// as the detail screen handed it to the WebView.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<p>《机甲前线》本周更新了新玩法，快来体验。</p>"));
		assertFalse("nothing is fetched over plain http", shadowOf(content).getLastLoadDataWithBaseURL().data.contains("src=\"http://"));

		// After the rotation the current page is 2, so this taps the third banner and expects news
		// other than the row's.
		Ui.page(banner, banner.getCurrentItem()).performClick();
		assertEquals("《剑影江湖》新版上线", Ui.text(Ui.next(home), R.id.tv_public_wall_detail_title));
	}

	@Test
	public void pullUpAddsTheNextPageAndPullDownAsksForTheFirst() throws Exception {
		// The recorded requests are cleared below, so the pull-down check sees only requests made
		// after it.
		List<String> requests = DetailPagesActivityTest.requests();
		Ui.pull(wall, true);
		// Page 2 adds two news, so ten rows become twelve, and the refresh must also have ended.
		assertTrue(Ui.waitFor(() -> Ui.rows(wall) == 12 && !wall.isRefreshing(), 5000));
		assertTrue(requests.stream().anyMatch(r -> r.contains("a=GetActAll") && r.contains("currentpage=2")));
		assertEquals("《星际远航》新版上线", title(12));

		requests.clear();
		Ui.pull(wall, false);
		assertTrue(wall.isRefreshing());
		assertTrue(Ui.waitFor(() -> !wall.isRefreshing(), 5000));
		assertTrue(requests.stream().anyMatch(r -> r.contains("a=GetActAll") && r.contains("currentpage=1")));
		assertEquals("《机甲前线》新版上线", title(1));
		// A pull-down asks for page 1 again but leaves the count at twelve.
		assertEquals(12, Ui.rows(wall));
	}

	@Test
	public void pullUpPastTheLastPageKeepsTheList() throws Exception {
		Ui.pull(wall, true);
		assertTrue(Ui.waitFor(() -> Ui.rows(wall) == 12 && !wall.isRefreshing(), 5000));
		// The server holds only the twelve news already shown, so this pull finds no further page.
		Ui.pull(wall, true);
		assertTrue(wall.isRefreshing());
		assertTrue("the spinner ends", Ui.waitFor(() -> !wall.isRefreshing(), 5000));
		assertEquals(12, Ui.rows(wall));
	}

	/**
	 * Native graphics make Drawable.createFromPath decode the real PNG bytes, so a partly written
	 * file shows up as a null.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBannerPosterReadsWholeWhileOtherDownloadsWriteItAgain() throws Exception {
		String poster = "poster_red.png";
		byte[] bytes;
		// The poster's bytes come from the server first, so the writer below keeps writing the
		// same content the reader expects.
		try (InputStream in = new URL(Ui.server().binaryRoot() + poster).openStream()) {
			bytes = in.readAllBytes();
		}
		AtomicBoolean done = new AtomicBoolean();
		// This thread rewrites the poster file in a loop until done is set, racing the 500 reads
		// below.
		Thread downloads = new Thread(() -> {
			while (!done.get()) {
				new AppDefaultFileAccessor().writeBinaryFile(new BinaryRawData(poster, bytes), null, AppFileConstants.GW_IMAGE_TAG);
			}
		});
		downloads.start();
		try {
			for (int i = 0; i < 500; i++) {
				// the banner's read (AppPullToRefreshListView), which took a null for a crash
				assertNotNull("read " + i, Drawable.createFromPath(AppCommonImageUtils.get().findImageDataPath(poster)));
			}
		} finally {
			// The finally block stops and joins the writer even when a read fails, so the thread
			// does not outlive the test.
			done.set(true);
			downloads.join();
		}
	}

	/**
	 * Scrolls to a list position and reads that row's title, because the list only holds views for
	 * the visible rows.
	 */
	private String title(int position) {
		list.setSelection(position);
		Ui.run(100);
		// Child index is relative to the first visible row: with position 12 and first visible
		// position 8, the row is child 4.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return Ui.text(row, R.id.tv_public_wall_item_title);
	}
}
