package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.view.main.AppPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news wall, page 1 of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublicWallActivityTest {

	private Activity home;
	private AppPullToRefreshListView wall;
	private ListView list;

	@Before
	public void openTheWall() throws Exception {
		// the tests share the app's memory: each starts as a new process would, with no news kept
		AppContextUtil.setPublicNewsBeans(new ArrayList<>());
		home = Ui.home(Ui.newPhone());
		home.findViewById(R.id.tv_my_public_wall).performClick();
		wall = home.findViewById(R.id.lv_public_wall_content);
		list = wall.getRefreshableView();
		assertTrue("ten news under the banner", Ui.waitFor(() -> rows() == 10, 5000));
	}

	@Test
	public void theBannerRotatesAndRowsAndBannersOpenTheNews() throws Exception {
		ViewPager banner = home.findViewById(R.id.vp_refresh_list_head_pager);
		assertEquals(3, banner.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			ImageView image = (ImageView) banner.getChildAt(i);
			assertTrue("banner images come from the server", Ui.waitFor(() -> image.getDrawable() != null, 5000));
		}
		assertTrue(Ui.waitFor(() -> banner.getCurrentItem() == 1, 5000));
		assertTrue("the next one comes six seconds later", Ui.waitFor(() -> banner.getCurrentItem() == 2, 100000));

		View first = list.getChildAt(1);
		assertEquals("《机甲前线》新版上线", ((TextView) first.findViewById(R.id.tv_public_wall_item_title)).getText().toString());
		list.performItemClick(first, 1, 0);
		Activity news = Ui.next(home);
		assertEquals("《机甲前线》新版上线", text(news, R.id.tv_public_wall_detail_title));
		assertEquals("2015-04-06", text(news, R.id.tv_public_wall_detail_date));
		WebView content = news.findViewById(R.id.wv_public_wall_news_content);
		assertTrue(shadowOf(content).getLastLoadData().data.contains("<p>《机甲前线》本周更新了新玩法，快来体验。</p>"));

		shown(banner).performClick();
		assertEquals("《剑影江湖》新版上线", text(Ui.next(home), R.id.tv_public_wall_detail_title));
	}

	@Test
	public void pullUpAddsTheNextPageAndPullDownAsksForTheFirst() throws Exception {
		List<String> requests = DetailPagesActivityTest.requests();
		pullUp();
		assertTrue(Ui.waitFor(() -> rows() == 12 && !wall.isRefreshing(), 5000));
		assertTrue(requests.stream().anyMatch(r -> r.contains("a=GetActAll") && r.contains("currentpage=2")));
		assertEquals("《星际远航》新版上线", title(12));

		requests.clear();
		list.setSelection(0);
		Ui.run(200);
		pull(600);
		assertTrue(wall.isRefreshing());
		assertTrue(Ui.waitFor(() -> !wall.isRefreshing(), 5000));
		assertTrue(requests.stream().anyMatch(r -> r.contains("a=GetActAll") && r.contains("currentpage=1")));
		assertEquals("《机甲前线》新版上线", title(1));
		assertEquals(12, rows());
	}

	@Test
	public void pullUpPastTheLastPageKeepsTheList() throws Exception {
		pullUp();
		assertTrue(Ui.waitFor(() -> rows() == 12 && !wall.isRefreshing(), 5000));
		pullUp();
		assertTrue(wall.isRefreshing());
		assertTrue("the spinner ends", Ui.waitFor(() -> !wall.isRefreshing(), 5000));
		assertEquals(12, rows());
	}

	/** The banner image on screen: the pages lie side by side, the current one where the pager scrolls to. */
	private static View shown(ViewPager banner) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth()) {
				return banner.getChildAt(i);
			}
		}
		return null;
	}

	/** The news rows: the list less its banner header and loading footer. */
	private int rows() {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private String title(int position) {
		list.setSelection(position);
		Ui.run(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.tv_public_wall_item_title)).getText().toString();
	}

	private void pullUp() {
		list.setSelection(list.getAdapter().getCount() - 2);
		Ui.run(200);
		pull(-600);
	}

	/** A finger drawn down (dy > 0) or up the wall, then lifted. */
	private void pull(float dy) {
		long t = SystemClock.uptimeMillis();
		float x = wall.getWidth() / 2f, y = dy > 0 ? 100 : wall.getHeight() - 100;
		wall.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wall.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		wall.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
