/*
 * Covers the withdrawal screen: binding a payment account, a request through its password dialog,
 * the amount checks, the refusal of a second request and the record the request leaves on the
 * records screen. Each test gets its user from homeWithCash, which activates a new phone with the
 * next entry of KEYS and credits it in tenths, so 300 shows as 30.0. bindAlipay must come before
 * request, because until the bind is done the withdraw button opens the bind popup, as its label
 * in the first test shows.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

	@Test
	public void bindAlipayThenWithdrawAndTheRecordShowsInRecords() throws Exception {
		String phone = Ui.newPhone();
		Activity home = homeWithCash(phone, 300);
		Activity withdraw = openWithdraw(home);
		// 300 tenths are shown as the balance 30.0, and the button offers the bind before an
		// account exists.
		assertEquals("30.0", Ui.text(withdraw, R.id.tv_withdraw_current_account_money_left));
		assertEquals("绑定支付宝", Ui.text(withdraw, R.id.tv_todo_withdraw));

		bindAlipay(withdraw);
		assertEquals("pay@example.com", Ui.text(withdraw, R.id.tv_withdraw_ali_pay_account_content));
		assertEquals("张三", Ui.text(withdraw, R.id.tv_withdraw_ali_pay_username_content));
		// The list is taken before the request, so the later check can find the Tx call among the
		// entries made after it.
		List<String> requests = DetailPagesActivityTest.requests();
		request(withdraw, "12.5", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "审核中".equals(Ui.text(withdraw, R.id.tv_todo_withdraw)), 5000));
		assertTrue("the password goes in the body only: " + requests,
				requests.stream().anyMatch(r -> r.contains("a=Tx") && !r.split(" : ")[0].contains("pwd=")));
		// 30.0 minus 12.5 leaves 17.5, shown while the request is still under review.
		assertEquals("17.5", Ui.text(withdraw, R.id.tv_withdraw_current_account_money_left));
		assertEquals("提现申请已经提交，正在审核中...", Ui.message());

		// Finishing the withdraw screen returns to home, whose drawer then opens the records
		// screen.
		withdraw.finish();
		Activity records = Ui.drawer(home, R.id.rl_menu_xmb_records, RecordsActivity.class);
		records.findViewById(R.id.tv_my_records_outpay_type).performClick();
		// After the out-pay tab is tapped, page 2 of the records pager holds the withdrawal row,
		// which shows the amount negated as -12.5.
		View outpayPage = Ui.page(records.findViewById(R.id.vp_my_records_content), 2);
		assertTrue(Ui.waitFor(() -> Ui.withText(outpayPage, "提现审核中") != null, 5000));
		View row = (View) Ui.withText(outpayPage, "提现审核中").getParent();
		assertEquals("-12.5", Ui.text(row, R.id.tv_records_money_detail));
	}

	@Test
	public void secondRequestOnTheSameDayIsRefused() throws Exception {
		String phone = Ui.newPhone();
		Activity withdraw = openWithdraw(homeWithCash(phone, 300));
		bindAlipay(withdraw);
		request(withdraw, "12.5", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "审核中".equals(Ui.text(withdraw, R.id.tv_todo_withdraw)), 5000));
		// With the first request settled through payOutWithdrawals, the refusal below comes from
		// the rule the test is named for and not from a request still pending.
		Ui.server().payOutWithdrawals(phone);

		Activity again = openWithdraw(Ui.relaunch());
		assertEquals("17.5", Ui.text(again, R.id.tv_withdraw_current_account_money_left));
		request(again, "10", Ui.PASSWORD);
		assertTrue(Ui.waitFor(() -> "提现申请失败，请稍后再试...".equals(Ui.message()), 5000));
		// The refused request leaves the balance at 17.5, and the button shows its plain withdraw
		// label again.
		assertEquals("17.5", Ui.text(again, R.id.tv_withdraw_current_account_money_left));
		assertEquals("提现", Ui.text(again, R.id.tv_todo_withdraw));
	}

	@Test
	public void amountAndPasswordChecksThenTheForgottenPasswordLink() throws Exception {
		Activity withdraw = openWithdraw(homeWithCash(Ui.newPhone(), 150));
		bindAlipay(withdraw);

		// Four refusals on a balance of 15.0, each made before any password dialog: an empty
		// amount, 10.55 with a hundredths digit, 20 above the balance, and 5 below the lower
		// limit.
		String[][] refused = { { "", "请输入提现金额" }, { "10.55", "提现金额最小单位：角" },
				{ "20", "提现失败，提现金额应小于账户余额" }, { "5", "提现失败，提现金额不能小于10元,不能大于200元" } };
		for (String[] amount : refused) {
			Ui.type(withdraw, R.id.et_withdraw_money_number, amount[0]);
			withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
			Ui.run(100);
			// The typed amount is the assertion message, so a failure names the input that got the
			// wrong reply.
			assertEquals(amount[0], amount[1], Ui.message());
		}

		// The wrong password 000000 must leave the balance at 15.0 and the button on its withdraw
		// label once 2500 ms have run.
		request(withdraw, "12", "000000");
		assertNotNull(Ui.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码错误，请重新输入"));
		Ui.run(2500);
		assertEquals("提现", Ui.text(withdraw, R.id.tv_todo_withdraw));
		assertEquals("15.0", Ui.text(withdraw, R.id.tv_withdraw_current_account_money_left));

		// The forget link starts ForgetPwdActivity with BackFlag set to withDraw and finishes the
		// withdraw screen.
		Ui.popup().findViewById(R.id.tv_dialog_forget).performClick();
		Intent forget = shadowOf(withdraw).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), forget.getComponent().getClassName());
		assertEquals("withDraw", forget.getStringExtra("BackFlag"));
		assertTrue(withdraw.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBindAndPasswordPopupsShowTheirTextsWhole() throws Exception {
		Activity withdraw = openWithdraw(homeWithCash(Ui.newPhone(), 150));
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		Ui.run(100);
		assertEquals(List.of(), Ui.clipped(Ui.popup()));
		// The unbound popup is closed through tv_task_back before bindAlipay opens it again.
		Ui.popup().findViewById(R.id.tv_task_back).performClick();

		bindAlipay(withdraw);
		Ui.type(withdraw, R.id.et_withdraw_money_number, "12");
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		Ui.run(100);
		assertEquals(List.of(), Ui.clipped(Ui.popup()));
	}

	/**
	 * Four keys for the four homeWithCash calls the tests make. keysUsed is static and only grows,
	 * so each call takes the next key whatever order the tests run in.
	 */
	private static final String[] KEYS = { "KEY-7Q2M-4821", "KEY-9X3D-1175", "KEY-5B8R-6630", "KEY-2H6T-3094" };
	private static int keysUsed;

	/** An activated user (a key of the stand-in's) who was paid tenths of a yuan: the home screen the app shows when started again. */
	private static Activity homeWithCash(String phone, int tenths) throws Exception {
		Ui.home(phone);
		// Activation comes before the credit, and the relaunch afterwards makes the home screen
		// show the credited balance.
		Ui.call("c=Public&a=ActivateUser&phone=" + phone + "&code=" + KEYS[keysUsed++]);
		Ui.server().creditUser(phone, tenths, "答题奖励");
		return Ui.relaunch();
	}

	private static Activity openWithdraw(Activity home) throws Exception {
		return Ui.drawer(home, R.id.rl_menu_xmb_widthdraw, WithdrawActivity.class);
	}

	private static void bindAlipay(Activity withdraw) {
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		View bind = Ui.popup();
		Ui.type(bind, R.id.et_task_bind_ali_pay_account, "pay@example.com");
		Ui.type(bind, R.id.et_task_bind_ali_pay_name, "张三");
		bind.findViewById(R.id.btn_task_bind_ali_pay_now).performClick();
		// The bind counts as accepted once the button label changes to withdraw. Callers rely on
		// that before calling request.
		assertTrue(Ui.waitFor(() -> "提现".equals(Ui.text(withdraw, R.id.tv_todo_withdraw)), 5000));
	}

	/** Types the amount, taps withdraw, types the password in the dialog that opens and confirms. */
	private static void request(Activity withdraw, String amount, String password) {
		Ui.type(withdraw, R.id.et_withdraw_money_number, amount);
		withdraw.findViewById(R.id.tv_todo_withdraw).performClick();
		View dialog = Ui.popup();
		Ui.type(dialog, R.id.et_dialog_password, password);
		// request does not wait for any reply, so each caller waits itself for the label, message
		// or dialog it expects.
		dialog.findViewById(R.id.amount_confirm_btn).performClick();
	}
}
