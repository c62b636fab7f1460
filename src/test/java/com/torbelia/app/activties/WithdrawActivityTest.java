package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

	@Test
	public void bindAlipayThenWithdrawAndTheRecordShowsInRecords() throws Exception {
		String phone = Ui.newPhone();
		Activity home = homeWithCash(phone, 300);
		Activity withdraw = open(home, R.id.rl_menu_xmb_widthdraw);
		assertEquals("30.0", text(withdraw, R.id.tv_withdraw_current_account_money_left));
		assertEquals("绑定支付宝", text(withdraw, R.id.tv_todo_withdraw));

		bindAlipay(withdraw);
		assertEquals("pay@example.com", text(withdraw, R.id.tv_withdraw_ali_pay_account_content));
		assertEquals("张三", text(withdraw, R.id.tv_withdraw_ali_pay_username_content));
		request(withdraw, "12.5", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "审核中".equals(text(withdraw, R.id.tv_todo_withdraw)), 5000));
		assertEquals("17.5", text(withdraw, R.id.tv_withdraw_current_account_money_left));
		assertEquals("提现申请已经提交，正在审核中...", lastMessage());

		withdraw.finish();
		Activity records = open(home, R.id.rl_menu_xmb_records);
		records.findViewById(R.id.tv_my_records_outpay_type).performClick();
		ViewPager pager = (ViewPager) records.findViewById(R.id.vp_my_records_content);
		View outpay = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			outpay = pager.getChildAt(i).getLeft() == 2 * pager.getWidth() ? pager.getChildAt(i) : outpay;
		}
		View outpayPage = outpay;
		assertTrue(Ui.waitFor(() -> Ui.withText(outpayPage, "提现审核中") != null, 5000));
		View row = (View) Ui.withText(outpayPage, "提现审核中").getParent();
		assertEquals("-12.5", ((TextView) row.findViewById(R.id.tv_records_money_detail)).getText().toString());
	}

	@Test
	public void secondRequestOnTheSameDayIsRefused() throws Exception {
		String phone = Ui.newPhone();
		Activity withdraw = open(homeWithCash(phone, 300), R.id.rl_menu_xmb_widthdraw);
		bindAlipay(withdraw);
		request(withdraw, "12.5", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "审核中".equals(text(withdraw, R.id.tv_todo_withdraw)), 5000));
		Ui.server().payOutWithdrawals(phone);

		Activity again = open(Ui.nextWithin(Ui.launch(), 10000), R.id.rl_menu_xmb_widthdraw);
		assertEquals("17.5", text(again, R.id.tv_withdraw_current_account_money_left));
		request(again, "10", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "提现申请失败，请稍后再试...".equals(lastMessage()), 5000));
		assertEquals("17.5", text(again, R.id.tv_withdraw_current_account_money_left));
		assertEquals("提现", text(again, R.id.tv_todo_withdraw));
	}

	@Test
	public void amountAndPasswordChecksThenTheForgottenPasswordLink() throws Exception {
		Activity withdraw = open(homeWithCash(Ui.newPhone(), 150), R.id.rl_menu_xmb_widthdraw);
		bindAlipay(withdraw);

		String[][] refused = { { "", "请输入提现金额" }, { "10.55", "提现金额最小单位：角" },
				{ "20", "提现失败，提现金额应小于账户余额" }, { "5", "提现失败，提现金额不能小于10元,不能大于200元" } };
		for (String[] amount : refused) {
			((EditText) withdraw.findViewById(R.id.et_withdraw_money_number)).setText(amount[0]);
			withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
			Ui.run(100);
			assertEquals(amount[0], amount[1], lastMessage());
		}

		request(withdraw, "12", "000000");
		assertNotNull(Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码错误，请重新输入"));
		Ui.run(2500);
		assertEquals("提现", text(withdraw, R.id.tv_todo_withdraw));
		assertEquals("15.0", text(withdraw, R.id.tv_withdraw_current_account_money_left));

		popup().findViewById(R.id.tv_dialog_forget).performClick();
		Intent forget = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals("withDraw", forget.getStringExtra("BackFlag"));
		assertTrue(withdraw.isFinishing());
	}

	/** A logged-in user who was paid tenths of a yuan: the home screen the app shows when started again. */
	private static Activity homeWithCash(String phone, int tenths) throws Exception {
		Ui.home(phone);
		Ui.server().creditUser(phone, tenths, "答题奖励");
		return Ui.nextWithin(Ui.launch(), 10000);
	}

	private static Activity open(Activity home, int drawerLink) throws Exception {
		home.findViewById(R.id.iv_xmb).performClick();
		home.findViewById(drawerLink).performClick();
		Activity next = Ui.next(home);
		assertNotNull(next);
		return next;
	}

	private static void bindAlipay(Activity withdraw) {
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		View bind = popup();
		((EditText) bind.findViewById(R.id.et_task_bind_ali_pay_account)).setText("pay@example.com");
		((EditText) bind.findViewById(R.id.et_task_bind_ali_pay_name)).setText("张三");
		bind.findViewById(R.id.btn_task_bind_ali_pay_now).performClick();
		assertTrue(Ui.waitFor(() -> "提现".equals(text(withdraw, R.id.tv_todo_withdraw)), 5000));
	}

	/** Types the amount, taps withdraw, types the password in the dialog that opens and confirms. */
	private static void request(Activity withdraw, String amount, String password) {
		((EditText) withdraw.findViewById(R.id.et_withdraw_money_number)).setText(amount);
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		View dialog = popup();
		((EditText) dialog.findViewById(R.id.et_dialog_password)).setText(password);
		dialog.findViewById(R.id.amount_confirm_btn).performClick();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the last short message dialog the screen showed. */
	private static String lastMessage() {
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_user);
		return message == null ? null : message.getText().toString();
	}
}
