/*
 * Shows one screenshot of the host activity's reward bean. On attach it takes the screen name at
 * the constructor's position from the bean's screen list. When the view is built it loads that
 * image from a local file if one exists, and otherwise sends an HTTP request. The inner listener
 * then sets the image once the download has been written to file. On destroy it recycles the shown
 * bitmap and clears the image view.
 */
package com.torbelia.app.fragments.gamedetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelia.app.R;
import com.torbelia.app.activties.DetailPagesActivity;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;

/**
 * The position comes in through a non-default constructor, which the ValidFragment lint check
 * flags; this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class GameDetailImageFragment extends CommonFragement {

	private View view;

	private RewardActBean rewardActBean;

	private String screenName;

	private ImageView ivMainContent;

	/**
	 * Index into the bean's screen list, fixed at construction and read only in onAttach.
	 */
	private final int myPosition;

	private DetailPagesActivity fatherActivity;

	public DetailPagesActivity getFatherActivity() {
		return fatherActivity;
	}

	private static final String TAG = GameDetailImageFragment.class.getName();

	public GameDetailImageFragment(int position) {
		this.myPosition = position;
	}

	private ImageFilePreparedListener imageFileListener = new ImageFilePreparedListener();

	@Override
	public void onAttach(Activity activity) {
		// The host must be a DetailPagesActivity or the cast throws, and the screen list must have
		// an entry at myPosition. These fields are filled here so that initGameScene can use them
		// later in onCreateView.
		setFatherActivity((DetailPagesActivity) activity);
		this.rewardActBean = this.fatherActivity.getActBean();
		this.screenName = this.rewardActBean.getScreen().get(this.myPosition);
		super.onAttach(activity);
	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_detail_image, container, false);
		this.view = view;
		// initViews looks up the image view through this.view, so the field must be set first.
		this.initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerDataListener();
	}

	@SuppressWarnings("static-access")
	public void onDestroy() {

		// Only a drawable that is present is released: its bitmap is recycled so the pixel memory
		// is freed at once, and its callback is cleared so it no longer refers to the view.
		if (ivMainContent != null) {
			Drawable d = ivMainContent.getDrawable();
			if (d != null) {
				if (d instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) d).getBitmap();
					bmp.recycle();
				}
				d.setCallback(null);
				ivMainContent.setImageDrawable(null);
				ivMainContent.setImageBitmap(null);

				// The activity reference is dropped only in this branch, when a drawable was
				// shown.
				fatherActivity = null;
			}
		}

		System.gc();
		super.onDestroy();
	}

	public void setFatherActivity(DetailPagesActivity fatherActivity) {
		this.fatherActivity = fatherActivity;
	}

	/**
	 * The file check or request runs only when the image view, the bean and a non-empty screen
	 * name are all present. With no local file, the request carries imageFileListener, which sets
	 * the image after the data is written.
	 */
	private void initGameScene() {

		try {
			if (this.ivMainContent != null) {
				if (this.rewardActBean != null) {
					if ((this.screenName != null) && !this.screenName.equals("")) {
						if (AppFileManager.get().checkImageFileExit(this.screenName)) {
							String pathName = AppCommonImageUtils.get().findImageDataPath(this.screenName);
							// createFromPath returns null when the file cannot be decoded, so the
							// view is then cleared rather than left unchanged.
							BitmapDrawable d = (BitmapDrawable) BitmapDrawable.createFromPath(pathName);
							this.ivMainContent.setImageDrawable(d);
						} else {
							new GetHttpImageBinaryPacket(this.screenName, this.screenName, this.imageFileListener)
									.sendHttpRequestForBinary(null);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		// The same checks run again, this time setting the file as a plain Drawable with no
		// BitmapDrawable cast.
		try {
			if (this.ivMainContent != null) {
				if (this.rewardActBean != null) {
					if ((this.screenName != null) && !this.screenName.equals("")) {
						if (AppFileManager.get().checkImageFileExit(this.screenName)) {
							String pathName = AppCommonImageUtils.get().findImageDataPath(this.screenName);
							Drawable d = Drawable.createFromPath(pathName);
							this.ivMainContent.setImageDrawable(d);
						} else {
							new GetHttpImageBinaryPacket(this.screenName, this.screenName, this.imageFileListener)
									.sendHttpRequestForBinary(null);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	private void initViews() {

		try {
			this.ivMainContent = (ImageView) this.view.findViewById(R.id.iv_game_image_content);
			if (this.ivMainContent != null) {
				this.initGameScene();
			}
		} catch (Exception e) {
			Log.e("Init View Error", e.getMessage());
		}

	}

	/**
	 * Reads screenName and ivMainContent from the enclosing fragment when the downloaded image
	 * file is ready, and shows the file.
	 */
	private class ImageFilePreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
			String pathName = AppCommonImageUtils.get().findImageDataPath(screenName);
			BitmapDrawable d = (BitmapDrawable) BitmapDrawable.createFromPath(pathName);
			ivMainContent.setImageDrawable(d);
		}
	}

}
