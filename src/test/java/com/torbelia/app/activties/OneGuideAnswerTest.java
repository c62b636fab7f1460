/*
 * Robolectric tests of OneGuideAnswer, the guide quiz reached by tapping OneGuide's rl_one_guide.
 * tapToStart logs in, taps through to the quiz and waits for the first question. It then fetches
 * the questions from Guid/GetGuid, whose entries give the question text q and two choices, c and
 * w. The tests answer from those entries and check the hint card, the reward, the wrong-answer
 * popup, and leaving after a pause.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.database.AppDatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

/** Nothing in the tree starts OneGuide: it is started through the manifest, without extras, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OneGuideAnswerTest {

	private Activity guide;
	private JsonArray questions;

	@Before
	public void tapToStart() throws Exception {
		Ui.home(Ui.newPhone());
		Activity start = Ui.start(new Intent(RuntimeEnvironment.getApplication(), OneGuide.class));
		start.findViewById(R.id.rl_one_guide).performClick();
		guide = Ui.next(start);
		assertEquals(OneGuideAnswer.class, guide.getClass());
		assertTrue(Ui.waitFor(() -> Ui.text(guide, R.id.tv_popup_content_question).length() > 0, 5000));
		// Fetched after the screen shows its first question. The tests expect this list to match
		// the screen's questions in the same order.
		questions = Ui.call("c=Guid&a=GetGuid&session_id=" + Ui.session()).getAsJsonObject("data").getAsJsonArray("qst");
	}

	@Test
	public void threeRightAnswersCompleteTheGuide() throws Exception {
		// The find-answer button toggles both the hint card and its own label. While the card is
		// open it shows the game name and loads a screenshot.
		guide.findViewById(R.id.btn_find_answer).performClick();
		assertTrue(guide.findViewById(R.id.lt_guide_find_answer).isShown());
		assertEquals("收起提示卡", Ui.text(guide, R.id.btn_find_answer));
		assertEquals("星际远航", Ui.text(guide, R.id.tv_guide_name));
		assertTrue("the screenshot comes", Ui.waitFor(() -> ((ImageView) guide.findViewById(R.id.iv_question_screen)).getDrawable() != null, 5000));
		guide.findViewById(R.id.btn_find_answer).performClick();
		assertFalse(guide.findViewById(R.id.lt_guide_find_answer).isShown());
		assertEquals("寻找答案", Ui.text(guide, R.id.btn_find_answer));

		// Each of the first three questions must be shown in turn and is answered with its c
		// choice.
		for (int i = 0; i < 3; i++) {
			assertEquals(questions.get(i).getAsJsonObject().get("q").getAsString(), Ui.text(guide, R.id.tv_popup_content_question));
			answer(questions.get(i).getAsJsonObject().get("c").getAsString());
		}
		assertEquals("0.1元已进入游戏钱吧账户", Ui.text(guide, R.id.tv_popup_content_correct_answer_info));
		// The locally stored cash reads 1.0, while the server, once paid, reads 1.
		assertEquals("1.0", AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().cash);
		assertTrue("Guid/CompleteGuid pays", Ui.waitFor(() -> cashOnServer().equals("1"), 3000));

		guide.findViewById(R.id.iv_action_bar_back).performClick();
		assertEquals(XMBActivity.class, Ui.next(guide).getClass());
	}

	@Test
	public void wrongAnswerShowsItsPopup() throws Exception {
		answer(questions.get(0).getAsJsonObject().get("w").getAsString());
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View again = popup.getContentView().findViewById(R.id.btn_main_again_answer);
		assertNotNull(again);
		again.performClick();
		assertFalse(popup.isShowing());
		assertEquals(questions.get(0).getAsJsonObject().get("q").getAsString(), Ui.text(guide, R.id.tv_popup_content_question));
		// A wrong answer must leave the server's cash at 0.
		assertEquals("0", cashOnServer());
	}

	@Test
	public void backAfterTheScreenWasPausedAsksBeforeLeaving() throws Exception {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// The pause and resume run on the main thread. After them, back must open a popup, and
		// tapping main_return_emigrated in it must keep the activity open.
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnPause(guide));
		instrumentation.runOnMainSync(() -> instrumentation.callActivityOnResume(guide));
		guide.findViewById(R.id.iv_action_bar_back).performClick();
		View popup = Ui.popup();
		assertNotNull(popup);
		popup.findViewById(R.id.main_return_emigrated).performClick();
		assertFalse(guide.isFinishing());
	}

	/** Taps the choice that reads so, and lets the screen take it. */
	private void answer(String choice) {
		// Any text other than choice one's sends the tap to choice two, so a choice that matches
		// neither still taps choice two.
		int row = Ui.text(guide, R.id.tv_popup_content_choice_one).equals(choice) ? R.id.rl_popup_content_choice_one : R.id.rl_popup_content_choice_two;
		guide.findViewById(row).performClick();
		Ui.run(1500);
	}

	private static String cashOnServer() {
		// Reads data.cash from U/GetUserData as a string.
		return Ui.call("c=U&a=GetUserData&session_id=" + Ui.session()).getAsJsonObject("data").get("cash").getAsString();
	}
}
