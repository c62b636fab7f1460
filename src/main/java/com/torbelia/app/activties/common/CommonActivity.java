/*
 * Base activity that the app's screens extend. It registers itself with AppCommonActivityUtils for
 * its lifetime, builds a custom action bar with a title, a back button and an optional popup menu,
 * and sends menu picks to overridable handlers that open other activities. It also keeps at most
 * one full-screen loading panel at a time, shows short self-closing message dialogs, and checks
 * connectivity. Subclasses set title and isShowMenu before calling initActionBar, because that
 * call reads them once to decide what to show, and setinfoItemIcon needs the menu that call
 * builds.
 */
package com.torbelia.app.activties.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torbelia.app.R;
import com.torbelia.app.activties.AboutUsActivity;
import com.torbelia.app.activties.AccountActivity;
import com.torbelia.app.activties.FeedBackActivity;
import com.torbelia.app.activties.HelpActivity;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.activties.MessageActivity;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.activties.http.VersionHttpHelper;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.fragments.RefreshFragment;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.menu.MenuItem;
import com.torbelia.app.view.menu.PopupMenu;
import com.torbelia.app.view.panel.PopupFullPanel;

public class CommonActivity extends SherlockFragmentActivity {
	/**
	 * Item ids for the popup menu. initActionBar adds each item under its id, and
	 * commonPopmeueItemListener switches on the same values to pick a handler.
	 */
	public static final int ACCOUNT = 0;

	public static final int QUIT = 6;

	public static final int HELP = 2;

	public static final int ABOUNT_US = 5;

	public static final int FEEDBACK = 3;

	public static final int PREFERSENCE = 1;

	public final static int NOTIFICATION = 4;

	protected static final String LOGIN_TIME_OUT = "登录超时";

	protected static final String BACK_TO_RE_LOGIN = "返回登录界面，请重新登录";

	/**
	 * Read by initActionBar: the login title hides the action bar, and null or the main home title
	 * hides the back button.
	 */
	protected String title;

	/**
	 * Holds the most recent dialog from messageCommon; each call replaces it.
	 */
	private PopupDefinedDialog panelMsg;

	protected PopupMenu commonPopupMenu;

	/**
	 * When false, initActionBar leaves the menu button invisible and never creates
	 * commonPopupMenu.
	 */
	protected boolean isShowMenu;

	/**
	 * The current loading panel, or null when none is shown. startLoadingDialog and
	 * stopLoadingDialog maintain it so that only one panel exists at a time.
	 */
	protected PopupFullPanel loadingPopupPanel;

	/**
	 * Finishing after starting LoginActivity removes this activity from the back stack, so going
	 * back from the login screen does not return here.
	 */
	public void backToLoginActivity() {
		AppCommonActivityUtils.get().startActivityNoParcel(this, LoginActivity.class);
		finish();
	}

	protected RefreshFragment refreshFragment = new RefreshFragment();

	/**
	 * Empty here; subclasses override it to act on a finished refresh and its condition bundle.
	 */
	public void fragmentRefreshCompleted(Bundle conditionBundle) {
	}

	public void fragmentRefreshFailed() {
	}

	/**
	 * The back key dismisses any loading panel before the default handling runs. The result of
	 * super is returned unchanged, so the key is not consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopLoadingDialog();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startLoadingDialog(String title, String message) {
		// Dismiss any earlier panel first, so the field never loses track of a panel that is still
		// showing.
		stopLoadingDialog();
		loadingPopupPanel = new PopupFullPanel(this);
		loadingPopupPanel.addContentToMatchParent(R.layout.popup_loading,
				new PopupFullPanel.OnAddedPopupContentCallback() {

					@Override
					public void onAddedContent(View view) {
						View v = view.findViewById(R.id.rl_loading_outter_container);
						// A long press on the panel's outer container closes it, which gives the
						// user a way out of a stuck load. Returning false leaves the long click
						// unconsumed.
						v.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								stopLoadingDialog();
								return false;
							}
						});
					}
				});
		loadingPopupPanel.show(getWindow().getDecorView().getRootView());
	}

	/**
	 * Does nothing when no panel is showing. Nulling the field makes a second call a no-op.
	 */
	public void stopLoadingDialog() {
		if (loadingPopupPanel != null) {
			loadingPopupPanel.dismiss();
			loadingPopupPanel = null;
		}
	}

	/**
	 * Returns true only for an active WiFi or mobile network. Any false result also shows a 320 by
	 * 40 message dialog through messageCommon.
	 */
	protected Boolean checkNetIsArrived() {
		Boolean ret = false;
		String netMessage = "";
		ConnectivityManager cm = (ConnectivityManager) AppContextUtil.getSharedContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = true;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				ret = true;
			}
		} else {
			netMessage = "尚未联网，联网后可使用";
			ret = false;
		}
		if (!ret) {
			messageCommon(320, 40, netMessage);
		}

		return ret;
	}

	/**
	 * Returns null here; subclasses override it to supply an ApkFilePathGetListener.
	 */
	protected VersionHttpHelper.ApkFilePathGetListener getApkFileReadyListener() {
		return null;
	}

	/**
	 * Shows msg in a width-by-height dialog that closes itself 2000 ms after its content is added.
	 * The timer captures the local dialog rather than panelMsg, so a later call that replaces
	 * panelMsg does not stop the earlier dialog from closing.
	 */
	public void messageCommon(int width, int height, final String msg) {
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {

					@Override
					public void onAddedContent(View view) {
						TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						AppCommonUtils.get().delayExecute(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 2000);
					}
				});

		panelMsg.show(null);
	}

	/**
	 * Handle the menu item click "about us" event.
	 */
	protected void handleMenuAboutUsClick() {
		Log.i("Menu Item", "About us");
		AppCommonActivityUtils.get().startActivityNoParcel(this, AboutUsActivity.class);
	}

	/**
	 * Handle the menu item click "account" event.
	 */
	protected void handleMenuAccountClick() {
		Log.i("Menu Item", "Account");
		AppCommonActivityUtils.get().startActivityNoParcel(this, AccountActivity.class);
	}

	/**
	 * Handle the menu item click "help" event.
	 */
	protected void handleMenuHelpClick() {
		Log.i("Menu Item", "Help");
		AppCommonActivityUtils.get().startActivityNoParcel(this, HelpActivity.class);
	}

	/**
	 * Handle the menu item click "feedback" event.
	 */
	protected void handleMenuFeedBackClick() {
		Log.i("Menu Item", "FeedBack");
		AppCommonActivityUtils.get().startActivityNoParcel(this, FeedBackActivity.class);
	}

	/**
	 * Handle the menu item click "notification" event.
	 */
	protected void handleMenuNotificationClick() {
		Log.i("Menu Item", "Notification");
		// Resets the menu button and the notification item to their plain icons before the message
		// list opens.
		setinfoItemIcon(0);

		AppCommonActivityUtils.get().startActivityNoParcel(this, MessageActivity.class);
	}

	/**
	 * Handle the menu item click "quit" event.
	 */
	protected void handleMenuQuitClick() {
		// Clear the user info from the DB
		AppDatabaseManager.get().getUserTable().clearUserInfoTable();

		// Remove all of the activities
		AppCommonActivityUtils.get().removeAllActivity();
	}

	/**
	 * Handle the menu item click "preference" event.
	 */
	protected void handleMenuSettingClick() {
		Log.i("Menu Item", "Setting");

		PropertyHttpHelper.get().startPropertyActivity();
	}

	/**
	 * Builds the action bar from title and isShowMenu. The login title is compared ignoring case
	 * and hides the bar entirely, so no menu is built. The main home title is compared exactly and
	 * only hides the back button. The custom layout must supply the title, back and menu views.
	 */
	@SuppressLint("NewApi")
	protected void initActionBar() {

		String tmpTitle = getResources().getString(R.string.login_title);
		if (title != null && title.equalsIgnoreCase(tmpTitle)) {

			getSherlock().getActionBar().hide();
		} else {
			getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
			getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

			TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
			tvActionBarTitle.setText(title);

			final ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
			// The back button runs the subclass hook before finish, so the hook still runs while
			// the activity is alive.
			ivActionbarBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Filter the operation in subclass.
					postHandleMenuBack();

					finish();
				}
			});
			String mainTitle = getResources().getString(R.string.main_home_title);

			if (title == null) {
				ivActionbarBack.setVisibility(View.GONE);
			}
			if (title != null) {
				if (title.equals(mainTitle)) {
					ivActionbarBack.setVisibility(View.GONE);
				} else {
					ivActionbarBack.setVisibility(View.VISIBLE);
				}
			}
			final ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			if (!isShowMenu) {
				ivActionbarMenu.setVisibility(View.INVISIBLE);
			} else {
				try {
					// The listener reads commonPopupMenu at click time, so assigning the menu on
					// the following lines is enough.
					ivActionbarMenu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							commonPopupMenu.showAccordingToScreen(ivActionbarMenu);
						}
					});

					commonPopupMenu = new PopupMenu(this);
					commonPopupMenu.setOnItemSelectedListener(commonPopmeueItemListener);

					// Items appear in this order; the ids, not the positions, decide which handler
					// runs.
					commonPopupMenu.add(ACCOUNT, R.string.menu_account).setIcon(
							getResources()
									.getDrawable(R.drawable.menu_item_account));

					commonPopupMenu.add(PREFERSENCE, R.string.menu_preference).setIcon(
							getResources()
									.getDrawable(R.drawable.menu_item_setting));

					commonPopupMenu.add(HELP, R.string.menu_help).setIcon(
							getResources()
									.getDrawable(R.drawable.menu_item_help));

					commonPopupMenu.add(FEEDBACK, R.string.menu_feed_back).setIcon(
							getResources()
									.getDrawable(R.drawable.menu_feedback_mg));

					commonPopupMenu.add(NOTIFICATION, R.string.menu_notification)
							.setIcon(
									getResources()
											.getDrawable(R.drawable.menu_item_notification));

					commonPopupMenu.add(ABOUNT_US, R.string.menu_about_us).setIcon(
							getResources()
									.getDrawable(R.drawable.menu_item_about_us));
				} catch (Exception e) {
					// Any failure while building the menu is only logged. The action bar stays
					// shown, and commonPopupMenu may be null or only partly filled.
					Log.e("Init Action Bar", e.getMessage());
				}
			}
		}
	}

	/**
	 * Empty hook that the action bar back button calls just before finish.
	 */
	protected void postHandleMenuBack() {
		// do nothing
	}

	/**
	 * Routes a picked item to its handler by id. The home id finishes the activity, but the switch
	 * still runs afterward; an id outside the listed cases does nothing.
	 */
	public final PopupMenu.OnItemSelectedListener commonPopmeueItemListener = new PopupMenu.OnItemSelectedListener() {

		@Override
		public void onItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == android.R.id.home) {
				CommonActivity.this.finish();
			}
			switch (itemId) {
			case ACCOUNT:
				handleMenuAccountClick();
				break;
			case PREFERSENCE:
				handleMenuSettingClick();
				break;
			case HELP:
				handleMenuHelpClick();
				break;
			case FEEDBACK:
				handleMenuFeedBackClick();
				break;
			case NOTIFICATION:
				handleMenuNotificationClick();
				break;
			case ABOUNT_US:
				handleMenuAboutUsClick();
				break;
			}
		}
	};

	/**
	 * A flag above zero switches the menu button and the notification item to their new-message
	 * icons; zero or less restores the plain ones. It needs commonPopupMenu from initActionBar, so
	 * it only works after the menu was built with isShowMenu true.
	 */
	public void setinfoItemIcon(int flag) {

		ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		if (flag > 0) {
			ivActionbarMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon_info));
			commonPopupMenu.get(NOTIFICATION, R.string.menu_notification).setIcon(
					getResources().getDrawable(R.drawable.menu_item_notification_new));
		} else {
			ivActionbarMenu.setImageDrawable(getResources().getDrawable(R.drawable.menu_icon));
			commonPopupMenu.get(NOTIFICATION, R.string.menu_notification).setIcon(
					getResources().getDrawable(R.drawable.menu_item_notification));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and removed in onDestroy, so the list that
		// removeAllActivity works on tracks the activities that are alive.
		AppCommonActivityUtils.get().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		AppCommonActivityUtils.get().removeActivity(this);

		super.onDestroy();
	}
}
