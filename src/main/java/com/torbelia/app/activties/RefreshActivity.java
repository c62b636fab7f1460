package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppComponentStartCondition;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;

public class RefreshActivity extends CommonActivity {
	private static final String TAG = RefreshActivity.class.getName();
	public static final String REFRESH_PARCEL_KEY = "refresh_request";
	public static final String REFRESH_CONDITION_BUNDLE = "refresh_condition_bundle";
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private String targetClassName;
	private final MyRefreshDoneListener refreshDoneListener = new MyRefreshDoneListener();
	private View mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		Intent intent = getIntent();
		// the name of the activity to start once the refresh work is done.
		targetClassName = intent.getStringExtra(REFRESH_PARCEL_KEY);
		initViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stop listening for the refresh result when leaving.
			AppComponentStartCondition condition = AppCommonActivityUtils
					.get().getActivityStartConditionByName(targetClassName);
			if (condition != null) {
				condition.unRegisterRefreshDoneListener(refreshDoneListener);
			}
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}

		return onKeyDown;
	}

	/**
	 * Called when a menu item is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * 
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			AppComponentStartCondition condition = AppCommonActivityUtils
					.get().getActivityStartConditionByName(targetClassName);
			if (condition != null) {
				condition.unRegisterRefreshDoneListener(refreshDoneListener);
			}
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		doRefreshWorks();
		super.onStart();
	}

	@Override
	protected void onStop() {

		AppComponentStartCondition condition = AppCommonActivityUtils.get()
				.getActivityStartConditionByName(targetClassName);
		if (condition != null) {
			condition.unRegisterRefreshDoneListener(refreshDoneListener);
		}

		super.onStop();
	}

	/**
	 * do refresh work with the start condition of the target activity whose
	 * name is passed via the intent. This method is called when the activity
	 * starts.
	 */
	private void doRefreshWorks() {

		AppComponentStartCondition condition = AppCommonActivityUtils.get()
				.getActivityStartConditionByName(targetClassName);
		if (condition != null) {
			condition.registerRefreshDoneListener(refreshDoneListener);
			condition.doBgWorkToStartAct();
		}
	}

	private void initViews() {
		try {
			initActionBar();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * When a refresh work is done, the listener's method will be called.
	 * 
	 */
	private class MyRefreshDoneListener implements
			AppConditionRefreshDoneListener {

		@Override
		public void onRefreshDone(Bundle conditionBundle) {
			if (conditionBundle != null) {
				AppCommonActivityUtils
						.get()
						.startActivityWithConditionBundleAndFinish(
								RefreshActivity.this,
								AppCommonActivityUtils.get()
										.getActivityClassByName(targetClassName),
								conditionBundle);
			} else {
				// no condition data, start the target activity without a
				// parcel.
				AppCommonActivityUtils
						.get()
						.startActivityNoParcelAndFinish(
								RefreshActivity.this,
								AppCommonActivityUtils.get()
										.getActivityClassByName(targetClassName));
			}
		}

		@Override
		public void onRefreshFailed() {
			backToLoginActivity();
		}
	}
}
