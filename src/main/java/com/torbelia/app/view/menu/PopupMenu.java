package com.torbelia.app.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, in the order they were added, that drops down from an anchor view. Choosing
 * an item closes the list and reports the item to the listener.
 */
public class PopupMenu {

	public interface OnItemSelectedListener {

		void onItemSelected(MenuItem item);

	}

	private final Context mContext;
	private final List<MenuItem> mItems = new ArrayList<MenuItem>();
	private final PopupWindow mPopupWindow;
	private OnItemSelectedListener mListener;

	public PopupMenu(Context context) {
		mContext = context;

		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the list close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.rgb(51, 51, 51)));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public MenuItem add(int itemId, int titleRes) {
		MenuItem item = new MenuItem(itemId, titleRes);
		mItems.add(item);
		return item;
	}

	/**
	 * The item added with this id and title, or null if there is none.
	 */
	public MenuItem get(int itemId, int titleRes) {
		for (MenuItem item : mItems) {
			if (item.getItemId() == itemId && item.getTitleRes() == titleRes) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Drops the list down under the anchor, lined up with the anchor's right edge when the anchor
	 * sits in the right half of the screen and with its left edge otherwise.
	 */
	public void showAccordingToScreen(View anchor) {
		mPopupWindow.setContentView(createListView());

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int gravity = location[0] + anchor.getWidth() / 2 > screenWidth / 2 ? Gravity.END : Gravity.START;

		mPopupWindow.showAsDropDown(anchor, 0, 0, gravity);
	}

	private View createListView() {
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);

		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);

		for (final MenuItem item : mItems) {
			TextView row = new TextView(mContext);
			row.setText(item.getTitleRes());
			row.setTextColor(Color.WHITE);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding * 2, padding);
			row.setCompoundDrawablePadding(padding);
			row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					if (mListener != null) {
						mListener.onItemSelected(item);
					}
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return list;
	}
}
