/*
 * Adapter for a Gallery that shows three images with their captions in an endless loop, plus a
 * shared logo and title on every item. getCount reports Integer.MAX_VALUE and getView picks the
 * triple entry by position modulo 3, so the gallery can scroll almost without end. setSelectItem
 * marks one position, which getView draws at full size while all other positions get 90 % of that
 * size. Both sizes come from one of three tiers chosen by screen area, sWidth times sHeight.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.torbelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class GameDetailGallery extends BaseAdapter {

	int nIndex = 0;
	private boolean first=false;
	/**
	 * Starts at 5000, so until setSelectItem is called position 5000 is enlarged; 5000 % 3 = 2,
	 * which is image C.
	 */
	private int selectItem=5000;
	private LayoutInflater inflater;
	private String screenName;

	Drawable logoDetail = null;
	BitmapDrawable imageA = null;
	BitmapDrawable imageB = null;
	BitmapDrawable imageC = null;
	ImageView ivShowA = null;
	ImageView ivShowB = null;
	ImageView ivShowC = null;
	String contentA = "";
	String contentB = "";
	String contentC = "";
	String titleDetail = "";
	int sWidth = 0;
	int sHeight = 0;
	Context mContext = null;

	private List<String> lstGetImages = new ArrayList<String>();
	private int[] drawable2 = new int[] { R.drawable.a,
			R.drawable.b, R.drawable.c };
	private int[] drawable1 = new int[] { R.drawable.a,
			R.drawable.b, R.drawable.c };
	List<String> listImages = new ArrayList<String>();

	public GameDetailGallery(Context mContext, BitmapDrawable imageA,
			BitmapDrawable imageB, BitmapDrawable imageC, String contentA,
			String contentB, String contentC, String titleDetail,
			Drawable logoDetail, int sWidth, int sHeight) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.imageA = imageA;
		this.imageB = imageB;
		this.imageC = imageC;
		this.contentA = contentA;
		this.contentB = contentB;
		this.contentC = contentC;
		this.titleDetail = titleDetail;
		this.logoDetail = logoDetail;
		this.sWidth = sWidth;
		this.sHeight = sHeight;
	}

	/**
	 * Effectively endless, so the gallery can scroll in either direction from a large starting
	 * position.
	 */
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Redraws only when the selection actually changes, so repeated calls with the same position
	 * cost nothing.
	 */
	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new view is inflated on every call and convertView is ignored, which is why the
		// ViewHolder lint warning is suppressed.
		View view = inflater.inflate(R.layout.list_item_detail, null);

		RelativeLayout rlDetail = (RelativeLayout) view
				.findViewById(R.id.rl_list_detail);
		ImageView ivDetail = (ImageView) view
				.findViewById(R.id.iv_list_detail_logo);
		TextView tvDetail = (TextView) view
				.findViewById(R.id.tv_list_detail_content);
		CircleImageView circleDetail = (CircleImageView) view
				.findViewById(R.id.circle_detail_list_logo);
		TextView tvTitle = (TextView) view
				.findViewById(R.id.tv_detail_list_title);

		circleDetail.setImageDrawable(logoDetail);
		tvTitle.setText(titleDetail);

		// Without image C, only the logo and title are set, and the image and caption keep their
		// layout defaults.
		if (null != imageC) {
			// the three images repeat endlessly along the gallery
			int nValue = position % 3;
			if (nValue == 0) {
				ivDetail.setImageDrawable(imageA);
				// An empty caption or the literal text "null", in any letter case, is shown as
				// blank.
				if (contentA.equalsIgnoreCase("")
						|| contentA.equalsIgnoreCase("null"))
					tvDetail.setText("");
				else {
					tvDetail.setText(contentA);
				}
			}
			if (nValue == 1) {
				ivDetail.setImageDrawable(imageB);
				if (contentB.equalsIgnoreCase("")
						|| contentB.equalsIgnoreCase("null"))
					tvDetail.setText("");
				else {
					tvDetail.setText(contentB);
				}
			}
			if (nValue == 2) {
				ivDetail.setImageDrawable(imageC);
				if (contentC.equalsIgnoreCase("")
						|| contentC.equalsIgnoreCase("null"))
					tvDetail.setText("");
				else {
					tvDetail.setText(contentC);
				}
			}

			if (selectItem == position) {
				// Tiers by pixel area: 720×1280 = 921600 falls in the middle band and gets a
				// 480×512 image with a 160-high caption; 1080×1920 = 2073600 gets 720×760; 480×800
				// = 384000 gets 360×384.
				if ((sWidth * sHeight >= 840000)
						&& (sWidth * sHeight <= 1440000)) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(480, 512));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(480, 160));
					tvDetail.setLayoutParams(layoutParam1);
				} else if ((sWidth * sHeight) > 1440000) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(720, 760));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(720, 240));
					tvDetail.setLayoutParams(layoutParam1);
				} else if ((sWidth * sHeight) < 840000) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(360, 384));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(360, 120));
					tvDetail.setLayoutParams(layoutParam1);
				}

			} else {
				// Unselected items use 90 % of the selected size in each tier, for example 480×512
				// becomes 432×461, with 460.8 rounded up.
				if ((sWidth * sHeight >= 840000)
						&& (sWidth * sHeight <= 1440000)) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(432, 461));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(432, 144));
					tvDetail.setLayoutParams(layoutParam1);
				} else if ((sWidth * sHeight) > 1440000) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(648, 684));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(648, 216));
					tvDetail.setLayoutParams(layoutParam1);

				} else if ((sWidth * sHeight) < 840000) {
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
							new Gallery.LayoutParams(324, 346));
					ivDetail.setLayoutParams(layoutParam);
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
							new Gallery.LayoutParams(324, 108));
					tvDetail.setLayoutParams(layoutParam1);
				}

			}
		}
		return view;
	}
}
