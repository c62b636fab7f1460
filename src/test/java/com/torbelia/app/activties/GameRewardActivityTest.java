/*
 * Robolectric tests of the game reward page, started directly with the first entry of
 * AppContextUtil.getRewardActBeans() in the bundle layout the detail pages use. askFor taps the
 * answer button and checks that the popup shows the question and both choices in either order.
 * answer taps the row holding a choice and waits. The tests then check the popup's text, the
 * button's label, the cash the server reports and the chances kept in shared preferences. Download
 * tests reuse completeDownload from DetailPagesActivityTest and the failure and message-count
 * helpers of PublicWallDetailActActivityTest.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.commons.AppContextUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing in the app starts GameRewardActivity: it is started as the manifest allows, with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class GameRewardActivityTest {

	@Test
	public void theRightAnswerPaysAndIsStored() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		Activity reward = startForFirstActivity();
		assertEquals("极速赛道", Ui.text(reward, R.id.tv_game_name));
		RewardActQuestionBean question = askFor(reward);

		answer(question.getC());
		assertEquals("恭喜你答对了，获得赏金0.3元", popupText(R.id.tv_popup_content_correct_answer_info));
		assertEquals("已参与", ((Button) reward.findViewById(R.id.btn_answer_to_get_reward)).getText().toString());
		// The server's cash is compared as the string 3, while the popup states the reward as 0.3.
		assertTrue(Ui.waitFor(() -> cash(phone).equals("3"), 5000));
		// Chances live in a preferences file and a key both named leftchance plus the phone; after
		// one answer 2 are expected.
		assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("leftchance" + phone, Context.MODE_PRIVATE)
				.getString("leftchance" + phone, null));
	}

	@Test
	public void aSecondTapWithinTheDelayAnswersOnce() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		List<String> requests = DetailPagesActivityTest.requests();
		RewardActQuestionBean question = askFor(startForFirstActivity());

		((View) Ui.withText(Ui.popup(), question.getC()).getParent()).performClick();
		answer(question.getC());
		assertTrue(Ui.waitFor(() -> cash(phone).equals("3"), 5000));
		Ui.run(1000);
		assertEquals(1, requests.stream().filter(r -> r.contains("a=AppAnswer") && r.contains("act=2")).count());
		assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("leftchance" + phone, Context.MODE_PRIVATE)
				.getString("leftchance" + phone, null));
	}

	@Test
	public void theWrongAnswerSaysSoAndPaysNothing() throws Exception {
		String phone = Ui.newPhone();
		Ui.home(phone);
		Activity reward = startForFirstActivity();
		RewardActQuestionBean question = askFor(reward);

		answer(question.getW());
		assertEquals("真遗憾，你答错了", popupText(R.id.tv_popup_content_wrong_answer_info));
		assertEquals("答题领赏金", ((Button) reward.findViewById(R.id.btn_answer_to_get_reward)).getText().toString());
		Ui.run(1000);
		// Cash stays 0 after a wrong answer, even after the extra wait.
		assertEquals("0", cash(phone));
	}

	@Test
	public void eachDownloadEndsWithOneMessage() throws Exception {
		Ui.home(Ui.newPhone());
		Activity reward = startForFirstActivity();
		Button download = reward.findViewById(R.id.btn_download_game);
		// Two rounds each end in a successful download: the label must be back to its idle text
		// and the completion message shown exactly once.
		for (int i = 0; i < 2; i++) {
			download.performClick();
			DetailPagesActivityTest.completeDownload();
			assertEquals("下载", download.getText().toString());
			assertEquals(1, PublicWallDetailActActivityTest.shown(reward, "文件下载完成"));
			// The 2500 wait separates rounds, so one round's message is not counted in the next.
			Ui.run(2500);
		}
		download.performClick();
		// The third download fails instead, which must also reset the label and show one failure
		// message.
		PublicWallDetailActActivityTest.failDownload();
		assertEquals("下载", download.getText().toString());
		assertEquals(1, PublicWallDetailActActivityTest.shown(reward, "文件下载失败"));
		Ui.run(2500);
		download.performClick();
		assertEquals("a failed download can be started again", 1, PublicWallDetailActActivityTest.shown(reward, "开始下载文件"));
	}

	@Test
	public void withoutChancesItSaysSo() throws Exception {
		// The current user already has three answers spent on the server before the page opens.
		DetailPagesActivityTest.homeWithoutChances();
		Activity reward = startForFirstActivity();
		reward.findViewById(R.id.btn_answer_to_get_reward).performClick();
		Ui.run(100);
		// The message is searched for anywhere in the window's view tree, not only in a popup.
		assertNotNull(Ui.withText(reward.getWindow().getDecorView(), "今日答题机会已经用完"));
	}

	/** The game page of the home screen's first activity, with the extras the app's detail pages take. */
	private static Activity startForFirstActivity() throws Exception {
		Bundle bundle = new Bundle();
		// The bean sits in the bundle under the same key as the extra, as the detail pages'
		// intents carry it.
		bundle.putSerializable("condition-bundle", AppContextUtil.getRewardActBeans().get(0));
		return Ui.start(new Intent(RuntimeEnvironment.getApplication(), GameRewardActivity.class).putExtra("condition-bundle", bundle));
	}

	/** Taps the answer button: the question comes with its right and wrong choice. */
	private static RewardActQuestionBean askFor(Activity reward) {
		reward.findViewById(R.id.btn_answer_to_get_reward).performClick();
		// The question expected in the popup is the first one of the page's own activity bean.
		RewardActQuestionBean question = ((GameRewardActivity) reward).getActBean().getQst().get(0);
		assertEquals(question.getQ(), popupText(R.id.tv_popup_content_question));
		String one = popupText(R.id.tv_popup_content_choice_one), two = popupText(R.id.tv_popup_content_choice_two);
		// Choices may be laid out in either order, so both arrangements pass.
		assertTrue(one + " / " + two, one.equals(question.getC()) && two.equals(question.getW())
				|| one.equals(question.getW()) && two.equals(question.getC()));
		return question;
	}

	private static void answer(String choice) {
		((View) Ui.withText(Ui.popup(), choice).getParent()).performClick();
		Ui.run(1200);
	}

	private static String popupText(int id) {
		return Ui.text(Ui.popup(), id);
	}

	private static String cash(String phone) {
		// Cash is read from the server's user data for this phone's session, not from the app's
		// screens.
		return Ui.call("c=U&a=GetUserData&session_id=" + Ui.loginSession(phone)).getAsJsonObject("data").get("cash").getAsString();
	}
}
