/*
 * Entry screen of role creation, whose start text opens the gender screen and finishes this one.
 * The hardware Back key is intercepted to show a popup panel anchored on the root layout instead
 * of closing the screen. The panel's callback fills a two-button dialog: confirm sends the user to
 * the home screen, finishes this activity and clears every activity tracked by
 * AppCommonActivityUtils, while cancel just dismisses the panel. The action bar hides both its
 * menu and back icons, so the panel is the screen's only exit.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.view.panel.PopupPanel;

public class RoleCreationStartActivity extends CommonActivity {
	private TextView tvStratCreationRole;
	private PopupPanel panel;
	private RelativeLayout rlCreate;

	/**
	 * Created once and reused every time the panel is shown, so every showing wires its buttons
	 * the same way.
	 */
	private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_creation_strat);
		panel = new PopupPanel(this);
		rlCreate = (RelativeLayout) findViewById(R.id.rl_role_strat_create);
		// actionbar title and middle icon
		isShowMenu = false;
		title = getResources().getString(R.string.role_creation_one_title);
		// actionbar setting and customisation
		initActionBar();

		tvStratCreationRole = (TextView) findViewById(R.id.tv_strat_creation_role);
		tvStratCreationRole.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoleCreationStartActivity.this,
						RoleCreationSexActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish never runs and the exit dialog is
		// shown instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPanel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showPanel() {
		// The dialog layout is added through the callback, which finds and configures its views,
		// and then shown over rlCreate.
		panel.addContent(R.layout.dialog_main, myAddedPopupContentCallback);
		panel.show(rlCreate);
	}

	/**
	 * 
	 * 初始化ActionBar
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(
				R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		// With the back icon hidden, the Back-key dialog is the only way off this screen.
		ivActionbarBack.setVisibility(View.INVISIBLE);

	}

	// 调用PopupPanel时的回调类。
	class AddedPopupContentCallback implements
			PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			TextView view1 = (TextView) view
					.findViewById(R.id.tv_dialog_main_title);
			TextView view2 = (TextView) view
					.findViewById(R.id.tv_dialog_main_content);

			view2.setText("完成角色创建后，就能答题抽红包啦~");

			Button mainConfirmBtn = (Button) view
					.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view
					.findViewById(R.id.main_cancel_btncancel);

			mainConfirmBtn
					.setBackgroundResource(R.drawable.area_dialog_cancel_background);
			mainCancelBtn
					.setBackgroundResource(R.drawable.area_dialog_confirm_background);

			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts the launcher's home screen in a new task, finishes this activity and
					// then removes all activities tracked by AppCommonActivityUtils, so the app
					// leaves no screens behind.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
					// 清除所有之前的Activity
					AppCommonActivityUtils.get().removeAllActivity();
				}
			});

			mainCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the panel and leaves the user on the role creation start screen.
					if (panel != null) {
						panel.dismiss();
					}
				}
			});
		}
	}
}
