package com.torbelia.app.view.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.torbelia.app.R;

import java.util.ArrayList;

/**
 * Vertical pull-to-refresh ListView for the gift wall. It can carry a header of three images side
 * by side (gift management, gift search and refresh), which is row 0 of the list.
 */
public class GiftAppPullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Receives each header ImageView with its index when triggerCreateHeaderEvent runs.
	 */
	public interface OnCreateHeaderImageListener
	{
		void onCreateHeaderImage(ImageView headerImage, int position);
	}

	public static final String TAG = GiftAppPullToRefreshListView.class.getName();

	/**
	 * Background of each header image, in header order.
	 */
	private static final int[] HEADER_IMAGES = {
		R.drawable.gift_manage_b, R.drawable.gift_search_b, R.drawable.gift_refresh_b
	};

	/**
	 * The word shown on each header image, in header order.
	 */
	private static final int[] HEADER_WORDS = {
		R.string.gift_header_manage, R.string.gift_header_search, R.string.gift_header_refresh
	};

	private ArrayList<ImageView> viewList;

	private OnCreateHeaderImageListener createHeaderListener;

	public GiftAppPullToRefreshListView(Context context) {
		super(context);
	}

	public GiftAppPullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);

		// Gives the list the standard list id, which ListActivity and ListFragment look up.
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setCreateHeaderListener( OnCreateHeaderImageListener myCreateHeaderImageListener )
	{
		this.createHeaderListener = myCreateHeaderImageListener;
	}

	/**
	 * Calls the listener once per header image, with positions 0 to 2 in header order. It does
	 * nothing without a listener or before createHeaderView.
	 */
	public void triggerCreateHeaderEvent()
	{
		if (createHeaderListener == null || viewList == null)
			return;

		int curItem = 0;
		for (ImageView imgView : this.viewList)
		{
			this.createHeaderListener.onCreateHeaderImage(imgView, curItem);
			curItem += 1;
		}
	}

	/**
	 * Adds the header as an unselectable first row. Each call adds another header and replaces
	 * viewList.
	 */
	public void createHeaderView()
	{
		LinearLayout headerView = new LinearLayout(getContext());
		headerView.setOrientation(LinearLayout.HORIZONTAL);

		viewList = new ArrayList<ImageView>();
		for (int i = 0; i < HEADER_IMAGES.length; i++)
		{
			FrameLayout cell = new FrameLayout(getContext());
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundResource(HEADER_IMAGES[i]);
			cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// The word lies over the image and takes no clicks, so a tap reaches the image.
			TextView word = new TextView(getContext());
			word.setText(HEADER_WORDS[i]);
			word.setTextColor(Color.WHITE);
			word.setGravity(Gravity.CENTER);
			cell.addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			headerView.addView(cell, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			viewList.add(imageView);
		}

		getRefreshableView().addHeaderView(headerView, null, false);
	}

}
