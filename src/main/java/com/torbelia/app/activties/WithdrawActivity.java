/*
 * Runs a withdrawal screen for a balance stored in tenths: the cash string is divided by 10 for
 * display and for checks, and amounts are multiplied by 10 before they are sent. On create, the
 * saved pay account and is_dw flag decide what the action button does: bind an account first,
 * withdraw, or stay locked while a request is under review. A withdraw tap checks activation and
 * the amount, then opens a password dialog on panel, and its confirm sends the request.
 * onWithDrawResult then writes the reduced cash back to the user table. Binding runs in popupPanel
 * and, on success, switches the button to the withdraw listener.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.AccountHttpHelper;
import com.torbelia.app.activties.http.WithdrawHttpHelper;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupPanel;

public class WithdrawActivity extends CommonActivity implements WithdrawHttpHelper.WithdrawResultListener {
	private static final String TAG = WithdrawActivity.class.getName();
	/**
	 * Created in onCreate with this activity as context. It hosts the activation and password
	 * dialogs over slWithdraw, so it is null until onCreate runs.
	 */
	private PopupPanel panel;
	private AppMsg appMsg;
	private EditText etWithdrawMoneyNumber;
	private TextView tvTodoWithdraw, tvAccountMoneyLeft;
	private View viewShadowTodoWithdraw;
	private UserBean userBean;
	private TextView tvAliPayAccount, tvAliPayName;
	private View outterContainer;
	/**
	 * Balance left after a successful withdrawal, in display units, rounded to one decimal.
	 */
	private float convmoney;
	// 短暂显示的提示信息框
	private PopupDefinedDialog panelMsg;

	/**
	 * Wires the activation prompt: confirm opens CheckKeyActivity and closes panel, while cancel
	 * only closes panel.
	 */
	private final IsActionAddedPopupContentCallback isActionAddedPopupContentCallback = new IsActionAddedPopupContentCallback();

	// 设置完成按钮
	class IsActionAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			Button mainConfirmBtn = (Button) view.findViewById(R.id.btn_dialog_withdraw_confirm);
			Button mainCancelBtn = (Button) view.findViewById(R.id.btn_dialog_withdraw_cancel);

			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WithdrawActivity.this, CheckKeyActivity.class);
					startActivity(intent);
					if (panel != null) {
						panel.dismiss();
					}
				}
			});

			mainCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (panel != null) {
						panel.dismiss();
					}
				}
			});

		}
	}

	protected void showisActionPanel() {
		panel.addContent(R.layout.dialog_is_withdraw, isActionAddedPopupContentCallback);
		panel.show(slWithdraw);
	}

	/**
	 * A second panel, built on the shared app context and shown over outterContainer; here it
	 * holds the pay-account binding form.
	 */
	private PopupPanel popupPanel = new PopupPanel(AppContextUtil.getSharedContext());
	private final AddedPopupContentCallback addedPopupContentCallback = new AddedPopupContentCallback();
	private final WithdrawAddedPopupContentCallback ForgetaddedPopupContentCallback = new WithdrawAddedPopupContentCallback();
	private ScrollView slWithdraw;
	/**
	 * fmoney is the last amount that passed the checks, and fmoneyOriginal is the balance it was
	 * checked against, both in display units; onWithDrawResult subtracts one from the other.
	 */
	private float fmoney = 0;
	private float fmoneyOriginal = 0;
	private boolean isTest = true;

	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			final EditText etBindAliPayAccount = (EditText) view.findViewById(R.id.et_task_bind_ali_pay_account);
			final EditText etBindAliPayUsername = (EditText) view.findViewById(R.id.et_task_bind_ali_pay_name);
			final Button btnTodoBindAliPay = (Button) view.findViewById(R.id.btn_task_bind_ali_pay_now);
			btnTodoBindAliPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String payAccount = etBindAliPayAccount.getText().toString();
					final String payName = etBindAliPayUsername.getText().toString();
					// An empty account is reported before an empty name, and the bind request goes
					// out only when both fields are filled.
					if (payAccount.equals("")) {
						messageWithdraw(230, 40, "支付宝账号不能为空");
					} else if (payName.equals("")) {
						messageWithdraw(230, 40, "支付宝姓名不能为空");
					} else if (!payAccount.equals("") && !payName.equals("")) {
						AccountHttpHelper.get().sendBindAliPayHttpPacket(payAccount, payName, new AccountHttpHelper.BindAliPayResultListener() {
							@Override
							public void onBindAliPay(String code) {
								// The form closes on any reply code; only "1" saves the account to
								// the user table and switches the button from binding to
								// withdrawing.
								popupPanel.dismiss();
								if (code.equals("1")) {
									userBean.getData().payaccount = payAccount;
									userBean.getData().payname = payName;
									AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
									tvAliPayAccount.setText(payAccount);
									tvAliPayName.setText(payName);
									tvTodoWithdraw.setText("提现");
									tvTodoWithdraw.setOnClickListener(withDrawClickListener);
								}
							}
						});
					}
				}
			});
			TextView tvColse = (TextView) view.findViewById(R.id.tv_task_back);
			tvColse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupPanel.dismiss();
				}
			});
		}
	}

	public PopupPanel getTaskToDoPopupPanel() {
		return popupPanel;
	}

	protected void showPanelWith() {

		panel.addContent(R.layout.dialog_amount, ForgetaddedPopupContentCallback);
		panel.show(slWithdraw);
	}

	class WithdrawAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			final TextView tvForget = (TextView) view.findViewById(R.id.tv_dialog_forget);
			final EditText etPassword = (EditText) view.findViewById(R.id.et_dialog_password);
			final ImageView ivDialogDelete = (ImageView) view.findViewById(R.id.iv_dialog_delete);
			final Button tConfirmBtn = (Button) view.findViewById(R.id.amount_confirm_btn);
			final Button CancelBtn = (Button) view.findViewById(R.id.amount_cancel_btn);

			tvForget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves for password reset with a BackFlag that marks this screen, and
					// finishes this activity instead of keeping it on the stack.
					Intent intent = new Intent(WithdrawActivity.this, ForgetPwdActivity.class);
					intent.putExtra("BackFlag", "withDraw");
					startActivity(intent);
					finish();
				}
			});

			ivDialogDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					etPassword.setText("");
				}
			});

			tConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String password = userBean.getData().password;

					// Compared against the password held in the user record. A match disables
					// confirm, so further taps cannot queue a second request while the 2000 ms
					// delay runs.
					if (password.equals(etPassword.getText().toString())) {
						tConfirmBtn.setEnabled(false);
						AppCommonUtils.get().delayExecute(new Runnable() {

							@Override
							public void run() {
								// The amount is read again from the field when the delay ends,
								// then scaled by 10 into the stored unit, so "20.5" is sent as
								// "205.0".
								String amount = etWithdrawMoneyNumber.getText().toString();
								WithdrawHttpHelper.get().sendWithDrawHttpPacket(String.valueOf(Float.valueOf(amount) * 10), WithdrawActivity.this);
								panel.dismiss();
							}
						}, 2000);
					} else {

						// On a wrong password a local dialog, which shadows the panel field, shows
						// a fixed layout and closes itself after 2000 ms; panel stays open for
						// another try.
						final PopupDefinedDialog panel = new PopupDefinedDialog(WithdrawActivity.this, 320, 40);
						panel.addContent(R.layout.dialog_withdraw_message, new PopupDefinedDialog.AddedPopupContentCallback() {

							@Override
							public void onAddedContent(View view) {
								AppCommonUtils.get().delayExecute(new Runnable() {

									@Override
									public void run() {
										panel.dismiss();

									}
								}, 2000);
							}
						});
						panel.show(null);

					}
				}
			});

			CancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					panel.dismiss();
				}
			});

		}
	}

	class TodoWithDrawClickListener implements View.OnClickListener {

		/**
		 * Captured once, when this listener is built during activity construction, so it does not
		 * follow the activity's userBean, which is reloaded in onCreate and onResume.
		 */
		private UserBean userBean = AppContextUtil.getUserInfo();

		@Override
		public void onClick(View v) {
			// 未激活的用户先激活
			if (!userBean.getData().activate.equalsIgnoreCase("1")) {
				// Any activate value other than "1" (case ignored) shows the activation prompt and
				// skips the amount checks.
				showisActionPanel();
				return;
			}

			String amount = etWithdrawMoneyNumber.getText().toString();
			if (amount == null || amount.length() < 1) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						messageWithdraw(260, 40, "请输入提现金额");
					}
				});
				return;
			}

			String amountText = amount;
			try {

				// At most one digit may follow the point: "12.3" passes, while "12.34" gives
				// subfloat "34" and is refused. "12." also passes, because its fraction is empty.
				if (amountText.contains(".")) {

					String subfloat = amountText.substring(amountText.indexOf(".") + 1);
					if (subfloat.length() > 1) {
						messageWithdraw(260, 40, "提现金额最小单位：角");
						return;
					}
				}
				Float amountValue = Float.valueOf(amountText);
				// Stored cash is in tenths, so "1505" gives a balance of 150.5. An amount equal to
				// the balance passes.
				Float balance = Float.parseFloat(userBean.getData().cash) / 10;
				fmoneyOriginal = balance;
				if (amountValue > balance) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							messageWithdraw(320, 40, "提现失败，提现金额应小于账户余额");
						}
					});
					return;
				}
				fmoney = amountValue;
				// The bounds are inclusive: 10 and 200 pass, but 9.9 and 200.1 do not. Text that
				// is not a number, in the field or in cash, ends in the catch below.
				if (fmoney < 10 || fmoney > 200) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							messageWithdraw(320, 80, "提现失败，提现金额不能小于10元,不能大于200元");
						}
					});
					return;
				}
			} catch (Exception e) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						messageWithdraw(320, 40, "提现失败，提现金额不是有效的金额");
					}
				});
				return;
			}

			// Every check has passed, so fmoney and fmoneyOriginal now hold the values
			// onWithDrawResult will use.
			showPanelWith();
		}
	}

	private final TodoGotoBindClickListener gotoBindClickListener = new TodoGotoBindClickListener();

	class TodoGotoBindClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The binding form is loaded into popupPanel again on each tap, and
			// addedPopupContentCallback wires its buttons.
			getTaskToDoPopupPanel().addContent(R.layout.popup_task_bind_ali_pay, addedPopupContentCallback);
			getTaskToDoPopupPanel().show(outterContainer);
		}
	}

	private UserBean getUserBeanFormDb() {
		return AppContextUtil.getUserInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		// userBean must be set before initViews, because initOtherViews reads its pay account and
		// is_dw flag.
		userBean = AppContextUtil.getUserInfo();
		initViews();

		// panel and slWithdraw are assigned after the views are wired, but no click can reach them
		// before onCreate returns.
		slWithdraw = (ScrollView) findViewById(R.id.sl_withdraw);
		panel = new PopupPanel(this);

	}

	public void onWithDrawResult(String code) {
		// Only codes "1" and "2" (case ignored) get a response; any other code changes nothing.
		if (code.equalsIgnoreCase("1")) {
			// is_dw "1" is one of the values initOtherViews treats as under review, so the button
			// stays locked on the next visit too.
			userBean.getData().is_dw = "1";

			// Example: a balance of 150.5 and an amount of 20.5 leave 130.0 after rounding to one
			// decimal, which is stored back as cash "1300.0".
			convmoney = Math.round((fmoneyOriginal - this.fmoney) * 10) / 10f;
			userBean.getData().cash = String.valueOf(convmoney * 10);
			AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);

			tvAccountMoneyLeft.setText(String.valueOf(convmoney));
			tvTodoWithdraw.setText("审核中");
			tvTodoWithdraw.setBackgroundResource(R.drawable.area_view_top_gray);
			viewShadowTodoWithdraw.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
			tvTodoWithdraw.setOnClickListener(null);
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					messageWithdraw(280, 40, "提现申请已经提交，正在审核中...");
				}
			});
		}

		if (code.equalsIgnoreCase("2")) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					messageWithdraw(320, 40, "提现申请失败，请稍后再试...");
				}
			});
		}
	}

	/**
	 * Shows msg as an AppMsg at the bottom of the screen, with alpha 120, for 2000 ms.
	 */
	private void alertTxResult(String msg) {
		appMsg = AppMsg.makeText(this, msg, AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setAlpha(120);
		appMsg.setDuration(2000);
		appMsg.show();
	}

	@Override
	protected void onResume() {
		// Reloads the user on every resume and redraws the balance from cash in tenths, so
		// "1300.0" shows as 130.0.
		userBean = AppContextUtil.getUserInfo();
		tvAccountMoneyLeft = (TextView) findViewById(R.id.tv_withdraw_current_account_money_left);
		float cashFloat = Float.parseFloat(userBean.getData().cash) / 10;
		tvAccountMoneyLeft.setText(String.valueOf(cashFloat));
		super.onResume();
	}

	private void initSysNotify() {
		AppContextUtil.getUserInfo();
		String amount = etWithdrawMoneyNumber.getText().toString();
		if (amount == null || amount.length() < 1) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					messageWithdraw(260, 40, "请输入提现金额");
				}
			});
			return;
		}

		String amountText = amount;
		try {
			Float amountValue = Float.valueOf(amountText);
			Float balance = Float.parseFloat(userBean.getData().cash) / 10;
			fmoneyOriginal = balance;
			if (amountValue > balance) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						messageWithdraw(280, 40, "提现失败，提现金额应小于账户余额");
					}
				});
				return;
			}
			fmoney = amountValue;
			if (fmoney < 10 || fmoney > 200) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						messageWithdraw(320, 80, "提现失败，提现金额不能小于10元,不能大于200元");
					}
				});
				return;
			}
		} catch (Exception e) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					messageWithdraw(320, 40, "提现失败，提现金额不是有效的金额");
				}
			});
			return;
		}
		showPanelWith();
	}

	private void initViews() {
		try {
			// title is set before initActionBar runs. An exception in either step is only logged
			// with its message, and the screen keeps whatever was wired before it.
			title = "提现";
			initOtherViews();
			initActionBar();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private void initOtherViews() {
		outterContainer = findViewById(R.id.rl_withdraw_outter_container);
		etWithdrawMoneyNumber = (EditText) findViewById(R.id.et_withdraw_money_number);

		tvTodoWithdraw = (TextView) findViewById(R.id.tv_todo_withdraw);
		viewShadowTodoWithdraw = findViewById(R.id.view_shadow_todo_withdraw);
		tvAliPayAccount = (TextView) findViewById(R.id.tv_withdraw_ali_pay_account_content);
		tvAliPayName = (TextView) findViewById(R.id.tv_withdraw_ali_pay_username_content);
		// The literal text "null" counts as no account, just like the empty string.
		if (!userBean.getData().payaccount.equals("") && !userBean.getData().payaccount.equalsIgnoreCase("null")) {
			final String alipay = userBean.getData().payaccount;
			final String aliName = userBean.getData().payname;
			tvAliPayAccount.setText(alipay);
			tvAliPayName.setText(aliName);

			// Both "1" and "2" lock the button; any other value leaves it on withdraw.
			if (userBean.getData().is_dw.equals("1") || userBean.getData().is_dw.equals("2")) {// 审核中
				tvTodoWithdraw.setText("审核中");
				tvTodoWithdraw.setBackgroundResource(R.drawable.area_view_top_gray);
				viewShadowTodoWithdraw.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
				tvTodoWithdraw.setOnClickListener(null);
			}

			else {// 正常未提现
				tvTodoWithdraw.setText("提现");
				tvTodoWithdraw.setOnClickListener(withDrawClickListener);
			}
		} else {
			tvAliPayAccount.setText("");
			tvAliPayName.setText("");
			tvTodoWithdraw.setText("绑定支付宝");
			tvTodoWithdraw.setOnClickListener(gotoBindClickListener);
		}
	}

	/**
	 * Built at activity construction; initOtherViews and the bind callback both attach this same
	 * instance.
	 */
	private final TodoWithDrawClickListener withDrawClickListener = new TodoWithDrawClickListener();

	/**
	 * Builds a new dialog of the given width and height for each message. panelMsg keeps only the
	 * latest one, while each timer closes the dialog it was made for after 2000 ms.
	 */
	public void messageWithdraw(final int width, final int height, final String msg) {
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {

			@Override
			public void onAddedContent(View view) {
				final TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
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

}
