/*
 * Exercises a game page for one reward act: the APK download, the quiz with its three questions,
 * the payout and the act state stored on the device. The @Before step logs a new user in, takes
 * the first reward act from AppContextUtil and starts StartAnswerActivity with that act nested in
 * a Bundle. It also fetches the act's quiz from U/AppAct, so every test compares the screens with
 * the server's own data. startQuiz and choose move through the screens, while storedAct reads the
 * local database and user reads the server's user data.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.torbelia.app.R;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Nothing in the tree starts StartAnswerActivity: it is started through the manifest with the extra it reads,
 * "condition-bundle" (a Bundle holding the act under "condition-bundle"), for an act the home screen got.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAnswerActivityTest {

	/**
	 * The phone stored here is the key storedAct uses to look up this user's acts in the local
	 * database.
	 */
	private String phone;
	private RewardActBean act;
	private Activity start;
	/**
	 * The act's entry in the U/AppAct data, keyed by the act id. Its appname, fname, durl and
	 * amount fields and its qst questions, each with q, c and w, drive the assertions.
	 */
	private JsonObject quiz;

	@Before
	public void showTheGame() throws Exception {
		phone = Ui.newPhone();
		Ui.home(phone);
		act = AppContextUtil.getRewardActBeans().get(0);
		Bundle extra = new Bundle();
		// The act goes into a Bundle under condition-bundle, and that Bundle is then put on the
		// intent under the same key. This nested shape matches the detail-page intent checked in
		// wrongAnswerOpensTheDetailPage.
		extra.putSerializable("condition-bundle", act);
		start = Ui.start(new Intent(RuntimeEnvironment.getApplication(), StartAnswerActivity.class).putExtra("condition-bundle", extra));
		quiz = Ui.call("c=U&a=AppAct&session_id=" + Ui.session()).getAsJsonObject("data").getAsJsonObject(act.get_id());
		assertEquals(quiz.get("appname").getAsString(), Ui.text(start, R.id.tv_start_answer_name));
		assertEquals(quiz.get("fname").getAsString(), Ui.text(start, R.id.tv_start_answer_company));
	}

	@Test
	public void threeRightAnswersPay() throws Exception {
		start.findViewById(R.id.btn_start_download_answer).performClick();
		assertEquals("开始下载文件", Ui.message());
		DownloadManager downloads = (DownloadManager) start.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is read from the default shared preferences under downloadId, with -1 if
		// it is absent. That id finds the request in the shadow DownloadManager and is sent back
		// in the completion broadcast.
		long id = PreferenceManager.getDefaultSharedPreferences(start).getLong("downloadId", -1);
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals(quiz.get("durl").getAsString(), shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/game.apk"));
		// the system's download service finishes and says so
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast carries the same id the app stored, so the message asserted
		// below answers the download this page started.
		start.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		Ui.run(100);
		assertEquals("文件下载完成", Ui.message());

		Activity answer = startQuiz();
		// Opening the quiz already stores a chance value of 2 in the local user table, before any
		// answer is given.
		assertEquals("the chance used is stored", "2", AppDatabaseManager.get().getUserTable().getDefaultUserInfo().getData().chance);
		for (int i = 0; i < 3; i++) {
			// Picking the c value of questions 0, 1 and 2 answers all three correctly.
			choose(answer, quiz.getAsJsonArray("qst").get(i).getAsJsonObject().get("c").getAsString());
		}
		assertEquals(act.getAmount() + "元已进入钱吧账户", Ui.text(answer, R.id.tv_popup_content_correct_answer_info));
		assertEquals("2", storedAct().getIsGetRewards());
		// The expected cash is half the quiz amount in integer division. For example, an amount of
		// 5 gives 2, which is compared as the string the server returns.
		int paid = quiz.get("amount").getAsInt() / 2;
		assertTrue("U/AppAnswer act 2 pays", Ui.waitFor(() -> user().get("cash").getAsString().equals(String.valueOf(paid)), 3000));
		assertEquals("2", user().get("chance").getAsString());
	}

	@Test
	public void eachDownloadIsCountedOnce() throws Exception {
		List<String> requests = DetailPagesActivityTest.requests();
		DetailPagesActivityTest.download(start.findViewById(R.id.btn_start_download_answer), 2);
		// The counts are cumulative over one requests list: 2 after the two downloads from the
		// game page, then 4 after two more from the quiz page's button.
		DetailPagesActivityTest.assertDownloadsCounted(2, requests);
		start.findViewById(R.id.ll_include_main_start).performClick();
		DetailPagesActivityTest.download(Ui.next(start).findViewById(R.id.btn_download_answer), 2);
		DetailPagesActivityTest.assertDownloadsCounted(4, requests);
	}

	@Test
	public void wrongAnswerOpensTheDetailPage() throws Exception {
		Activity answer = startQuiz();
		// The w value of the first question is the wrong choice, so the quiz ends after one
		// answer.
		choose(answer, quiz.getAsJsonArray("qst").get(0).getAsJsonObject().get("w").getAsString());
		// A one-element array lets the lambda keep the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] detail = new Intent[1];
		assertTrue(Ui.waitFor(() -> (detail[0] = shadowOf(answer).getNextStartedActivity()) != null, 3000));
		assertEquals(DetailPagesActivity.class.getName(), detail[0].getComponent().getClassName());
		assertTrue(answer.isFinishing());
		// The detail page gets the act in the same nested condition-bundle shape, and it must be
		// the same act by id.
		RewardActBean shown = (RewardActBean) detail[0].getBundleExtra("condition-bundle").getSerializable("condition-bundle");
		assertEquals(act.get_id(), shown.get_id());
		assertEquals("2", storedAct().getIsGetRewards());
		assertTrue("answered, unpaid", Ui.waitFor(() -> user().get("chance").getAsString().equals("2"), 3000));
		// A wrong answer still marks the act with 2 and uses the chance, but the server's cash
		// stays 0.
		assertEquals("0", user().get("cash").getAsString());
	}

	@Test
	public void leavingTheQuizHalfwayEndsItAnswered() throws Exception {
		Activity answer = startQuiz();
		Ui.run(1000);
		// Only ACTION_DOWN is sent here, unlike the next test, so the exit popup must already open
		// on the key press.
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Ui.popup().findViewById(R.id.main_exit_emigrated).performClick();
		assertTrue("the quiz closes", Ui.waitFor(answer::isFinishing, 3000));
		assertEquals("2", storedAct().getIsGetRewards());
	}

	@Test
	public void backDuringTheQuizAsksAndStaysWhenToldToGoOn() throws Exception {
		Activity answer = startQuiz();
		Ui.run(1000);
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.popup().findViewById(R.id.main_return_emigrated).performClick();
		assertFalse(answer.isFinishing());
	}

	/** From the game's page to the quiz, and its start (U/AppAnswer act 1). */
	private Activity startQuiz() throws Exception {
		start.findViewById(R.id.ll_include_main_start).performClick();
		Activity answer = Ui.next(start);
		assertEquals(MainAnswer.class, answer.getClass());
		answer.findViewById(R.id.ll_include_main_start).performClick();
		// The screen showing the q text of question 0 confirms that the tap started the quiz at
		// the first question.
		assertEquals(quiz.getAsJsonArray("qst").get(0).getAsJsonObject().get("q").getAsString(), Ui.text(answer, R.id.tv_popup_content_question));
		return answer;
	}

	private static void choose(Activity answer, String choice) {
		// Only two choice rows are used. If the first row's text differs from the wanted answer,
		// the second row is tapped, even when it does not match either.
		int row = Ui.text(answer, R.id.tv_popup_content_choice_one).equals(choice) ? R.id.rl_popup_content_choice_one : R.id.rl_popup_content_choice_two;
		answer.findViewById(row).performClick();
		Ui.run(1000);
	}

	private RewardActBean storedAct() {
		// Only the first 9 acts stored for this phone are searched. null comes back when the act
		// is not among them.
		for (RewardActBean stored : AppDatabaseManager.get().getRewardActBeansTable().getRewardActBeansByLimit(9, phone)) {
			if (stored.get_id().equals(act.get_id())) {
				return stored;
			}
		}
		return null;
	}

	private static JsonObject user() {
		// Each call queries U/GetUserData again, so the waits above see the server's latest cash
		// and chance.
		return Ui.call("c=U&a=GetUserData&session_id=" + Ui.session()).getAsJsonObject("data");
	}
}
