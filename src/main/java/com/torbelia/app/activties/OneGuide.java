/*
 * Shows a full-screen guide page with no title bar; a tap anywhere on the background layout opens
 * OneGuideAnswer and closes this page. The back key is intercepted to show a PopupPanel filled
 * with the dialog_main layout. Its buttons are wired in AddedPopupContentCallback once the panel
 * reports the content as added: confirm sends the user to the home screen and finishes, and cancel
 * only dismisses the panel.
 */
package com.torbelia.app.activties;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torbelia.app.R;
import com.torbelia.app.view.panel.PopupPanel;

/**
 * 首次启动时引导页面
 * 
 */
public class OneGuide extends Activity {

	/** 此页面的背景布局RelativeLayout */
	private RelativeLayout rlOneGuide;

	/** 退出应用时，弹出view的集合 */
	private PopupPanel panel;

	protected void showPanel() {
		panel.addContent(R.layout.dialog_main, oneAddedPopupContentCallback);
		panel.show(rlOneGuide);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("onCreate oneguide", "onCreate oneguide---------");
		// Window features must be requested before setContentView, so this call and the
		// full-screen flag come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_one_guide);
		rlOneGuide = (RelativeLayout) findViewById(R.id.rl_one_guide);
		panel = new PopupPanel(this);
		Log.e("end onCreate oneguide", "end onCreate oneguide---------");

		rlOneGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OneGuide.this, OneGuideAnswer.class);
				startActivity(intent);
				// Finishing here removes the guide from the back stack, so pressing back on the
				// answer page does not return to it.
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPanel();
			// Returning true consumes the back key, so the activity stays open while the exit
			// panel is shown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 应用程序回退键点击回调函数<br>
	 * 
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			Button mainConfirmBtn = (Button) view
					.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view
					.findViewById(R.id.main_cancel_btncancel);
			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//如果用户在此页面点击了确定按钮则退出整个应用程序
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
				}
			});

			mainCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					panel.dismiss();
				}
			});
		}
	}

	/** 退出弹出框回调 */
	private final AddedPopupContentCallback oneAddedPopupContentCallback = new AddedPopupContentCallback();

}
