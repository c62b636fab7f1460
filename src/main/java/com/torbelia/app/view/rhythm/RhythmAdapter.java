package com.torbelia.app.view.rhythm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbelia.app.R;
import com.torbelia.app.bean.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the cards shown in the rhythm layout<br/>
 * Each item uses a custom icon container whose size depends on the item width
 * 
 */
public class RhythmAdapter extends BaseAdapter {
	private static final String TAG = RhythmAdapter.class.getName();

	/**
	 * The inflated container's second child must be a RelativeLayout, or the cast in getView
	 * fails.
	 */
	private static final int CHILD_RELATIVE_LAYOUT_INDEX = 1;

	private final List<Card> mCardList;
	private final Context mContext;
	private LayoutInflater layoutInflater;
	private float itemWidth;

	/**
	 * Set the card set and the context for generating the objects
	 * 
	 * @param context
	 *            android application context 应用程序上下文 同时是这个类的一个参数，且在此给对应变量进行了赋值
	 * @param cardSet
	 *            list of cards and their properties 卡片及其属性列表，会被复制到适配器内部的列表中
	 */
	public RhythmAdapter(Context context, List<Card> cardSet) {
		this.mContext = context;
		this.mCardList = new ArrayList<Card>();
		// The list is copied, so later changes to the caller's list do not show here. A null list
		// throws.
		this.mCardList.addAll(cardSet);

		// 获取并根据context生成的布局
		if (this.mContext != null) {
			// Stays null for a null context, making every getView fail and return an empty view.
			this.layoutInflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return this.mCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the card uid, so uids should be unique.
		return this.mCardList.get(position).getUid();
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view = null;

		try {
			// A new view is inflated on every call, and convertView is not reused.
			view = (RelativeLayout) layoutInflater.inflate(
					R.layout.view_rhythm_icon_container, null);

			// adapt view item layout
			int itemHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.rhythm_layout_height);
			view.setLayoutParams(new RelativeLayout.LayoutParams((int) this.itemWidth,
					itemHeight));
			// Starts the item shifted down by its own width in pixels.
			view.setTranslationY(this.itemWidth);

			int itemShadowHeight = mContext.getResources()
					.getDimensionPixelSize(R.dimen.rhythm_item_shadow_height);

			// adapt background frame of item
			RelativeLayout frame = (RelativeLayout) view
					.getChildAt(CHILD_RELATIVE_LAYOUT_INDEX);

			// Example: itemWidth 100.7 and margin 8 give (int)100.7 - 16 = 84.
			int frameWidth = (int) this.itemWidth
					- (mContext.getResources().getDimensionPixelSize(
							R.dimen.rhythm_icon_margin) * 2);

			int frameHeight = mContext.getResources().getDimensionPixelSize(
					R.dimen.rhythm_item_height)
					- (mContext.getResources().getDimensionPixelSize(
							R.dimen.rhythm_icon_margin) * 2);
			// Fresh RelativeLayout params make the cast below succeed. The margin is then added
			// and reapplied.
			frame.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));

			RelativeLayout.LayoutParams linearLayoutToolBar = (RelativeLayout.LayoutParams) frame
					.getLayoutParams();

			// leave room for the shadow above the frame
			linearLayoutToolBar.setMargins(0, itemShadowHeight, 0, 0);
			frame.setLayoutParams(linearLayoutToolBar);

			// adapt icon map
			ImageView imageIcon = (ImageView) view
					.findViewById(R.id.image_icon);
			// With the numbers above: 84 - 8 = 76. The square icon side is 76 minus
			// rhythm_icon_shrink.
			int iconWidth = frameWidth
					- mContext.getResources().getDimensionPixelSize(
							R.dimen.rhythm_icon_margin)
					* (2 - 1);

			ViewGroup.LayoutParams iconLayoutParams = imageIcon
					.getLayoutParams();

			iconLayoutParams.width = iconWidth
					- mContext.getResources().getDimensionPixelSize(
							R.dimen.rhythm_icon_shrink);
			iconLayoutParams.height = iconWidth
					- mContext.getResources().getDimensionPixelSize(
							R.dimen.rhythm_icon_shrink);

			imageIcon.setLayoutParams(iconLayoutParams);

			imageIcon.setScaleType(ImageView.ScaleType.FIT_XY);

		} catch (Exception excp) {
			Log.e(TAG, "Unable to build item view", excp);
			if (view == null) {
				return new View(parent.getContext());
			}
		}

		return view;
	}

	/**
	 * Must be called before the list builds views. The default of 0 yields negative frame sizes.
	 */
	public void setItemWidth(float width) {
		this.itemWidth = width;
	}
}
