/*
 * Shows two fragment pages in a ViewPager, with unread messages first and read messages second,
 * and a tab label and indicator for each page. onCreate inflates the layout, then builds the
 * views, the pager and the action bar in that order. Page changes come back through onPageSelected
 * to recolor the tabs, whether they come from a swipe or from a tab click that moves the pager.
 * The pager and the highlight code share one position scheme: 0 is unread and 1 is read.
 */
package com.torbelia.app.activties;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.fragments.records.MessageReadFragment;
import com.torbelia.app.fragments.records.MessageUnreadFragment;

import java.util.ArrayList;

/**
 * The user's messages in two pages, unread and read, switched by swiping or by their tabs.
 */
public class MessageActivity extends CommonActivity {

	protected static final String TAG = MessageActivity.class.getName();

	private MessageUnreadFragment unreadFragment;
	private MessageUnreadFragment readFragment;

	private ViewPager viewPager;
	/**
	 * The order of this list is the pager's position order; the tab clicks and
	 * updateTabIndicatorByPosition hard-code 0 and 1 to match it.
	 */
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private MessageFragmentPagerAdapter adaper;

	private TextView tvUnreadType;
	private TextView tvReadType;

	private ImageView ivUnreadIndicator;
	private ImageView ivReadIndicator;

	private final MessageTypeClickListner messageTypeClickListner = new MessageTypeClickListner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		this.initViews();
	}

	/**
	 * Maps a pager position to a tab: 0 highlights unread and 1 highlights read. Any other
	 * position only clears both indicators and leaves the text colors as they were.
	 */
	public void updateTabIndicatorByPosition(int position) {
		final int imageNum = position + 1;

		// Both indicators are cleared first, so only the selected tab's indicator stays
		// highlighted after the switch.
		clearAllMessageTypeIndicatorSrc();

		switch (imageNum) {
		case 1:
			this.ivUnreadIndicator.setImageResource(R.color.pitch_on_color);
			this.tvUnreadType.setTextColor(getResources().getColor(R.color.pitch_on_color));
			this.tvReadType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;

		case 2:
			this.ivReadIndicator.setImageResource(R.color.pitch_on_color);
			this.tvReadType.setTextColor(getResources().getColor(R.color.pitch_on_color));
			this.tvUnreadType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));
			break;

		default:
			break;
		}

	}

	protected void initViews() {
		try {

			this.title = getResources().getString(R.string.message_title);

			// The tab views are found before the pager is built, because the pager's page listener
			// recolors them. A failure in initPagerView or initActionBar is only logged and skips
			// the steps after it, leaving the screen partly set up.
			this.initOtherView();
			this.initPagerView();
			this.initActionBar();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	private void clearAllMessageTypeIndicatorSrc() {
		this.ivUnreadIndicator.setImageResource(R.color.white);
		this.ivReadIndicator.setImageResource(R.color.white);
	}

	private void initOtherView() {
		try {

			this.tvUnreadType = (TextView) this.findViewById(R.id.tv_message_unread_type);
			this.tvReadType = (TextView) this.findViewById(R.id.tv_message_read_type);

			this.ivUnreadIndicator = (ImageView) this.findViewById(R.id.iv_tab_message_unread);
			this.ivReadIndicator = (ImageView) this.findViewById(R.id.iv_tab_message_read);

			// Starts with the unread tab highlighted, matching the pager's first item.
			this.initMessageTypeIndicators();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void initPagerView() {

		this.viewPager = (ViewPager) findViewById(R.id.vp_message_content);

		this.unreadFragment = new MessageUnreadFragment();
		this.fragmentList.add(this.unreadFragment);

		this.readFragment = new MessageReadFragment();
		this.fragmentList.add(this.readFragment);

		adaper = new MessageFragmentPagerAdapter(getSupportFragmentManager(), this.fragmentList);
		viewPager.setAdapter(adaper);
		// Item 0 is selected before the listener is attached, so no onPageSelected call comes from
		// it; the initial highlight relies on initMessageTypeIndicators instead.
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new MessageOnPageChangeListener());
		// With only two pages, a limit of one keeps the other page alive, so switching tabs does
		// not recreate either fragment.
		this.viewPager.setOffscreenPageLimit(1);

	}

	private void initMessageTypeIndicators() {

		this.ivUnreadIndicator.setImageResource(R.color.pitch_on_color);
		this.ivReadIndicator.setImageResource(R.color.white);

		this.tvUnreadType.setTextColor(getResources().getColor(R.color.pitch_on_color));
		this.tvReadType.setTextColor(getResources().getColor(R.color.not_pitch_on_color));

		this.tvUnreadType.setOnClickListener(this.messageTypeClickListner);
		this.tvReadType.setOnClickListener(this.messageTypeClickListner);
	}

	class MessageFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		public MessageFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}

	}

	class MessageOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// This is the only path that recolors the tabs after startup; tab clicks reach it by
			// moving the pager.
			MessageActivity.this.updateTabIndicatorByPosition(position);

		}

	}

	class MessageTypeClickListner implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Compares by identity with the stored tab views; any other view is ignored.
			if (v == tvUnreadType) {
				MessageActivity.this.viewPager.setCurrentItem(0);
			}
			else if (v == tvReadType) {
				MessageActivity.this.viewPager.setCurrentItem(1);
			}
		}
	}

}
