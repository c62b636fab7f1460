/*
 * Exercises the JSON request path against the server object that Ui.server() returns: login and
 * session lookup, registration with an SMS code, the reward activity list, and a connection that
 * fails. The send helper turns name/value pairs into both a query and an identical form body,
 * fires a GetHttpJsonDataPacket and waits up to 20 seconds for the raw JSON. The login and code
 * helpers parse that answer. Tests that need an account make a unique phone with Ui.newPhone and
 * add it to the server first.
 */
package com.torbelia.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.go.core.utils.json.JSONUtil;
import com.google.gson.Gson;
import com.torbelia.app.Ui;
import com.torbelia.app.activties.condition.MainActivityStartCondition;
import com.torbelia.app.activties.http.LoginHttpHelper;
import com.torbelia.app.activties.http.VersionHttpHelper;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.packet.BaseHttpPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetHttpJsonDataPacketTest {

	@Before
	public void pointAtServer() {
		Ui.server();
	}

	@Test
	public void loginReturnsTheUserAndItsSession() {
		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		UserBean user = login(phone, Ui.PASSWORD);
		assertEquals("1", user.getCode());
		assertEquals(phone, user.getData().phone);
		// The session id from login fetches the same user back, which ties the session to that
		// account.
		UserBean again = new Gson().fromJson(send("c", "U", "a", "GetUserData", "session_id", user.getData().session_id), UserBean.class);
		assertEquals(user.getData()._id, again.getData()._id);

		// What the login screen fetches next: the preference mapping and the tasks, into their tables.
		LoginHttpHelper.get().sendHttpMappingRequest();
		LoginHttpHelper.get().sendHttpTaskCacheRequest();
		// Both requests finish asynchronously into their tables, so this polls until both are
		// stored; six task entries is the count this test expects.
		assertTrue(Ui.waitFor(() -> AppDatabaseManager.get().getMappingTable().getMappingBean() != null
				&& AppDatabaseManager.get().getTaskCachedTable().getTaskCachedBean().getData().getTaskCacheList().size() == 6, 20000));
		assertEquals(10, AppDatabaseManager.get().getMappingTable().getMappingBean().getData().maps.size());
	}

	@Test
	public void registrationWithTheIssuedSmsCode() {
		String phone = Ui.newPhone();
		assertEquals("1", code(send("c", "Public", "a", "VerifyCode", "phone", phone)));
		// A wrong code is refused before the issued one is tried, so the success below cannot come
		// from any code being accepted.
		assertNotEquals("1", code(send("c", "Public", "a", "Register", "phone", phone, "pwd", "pw1", "vcode", "000000x")));
		assertEquals("1", code(send("c", "Public", "a", "Register", "phone", phone, "pwd", "pw1", "vcode", Ui.server().smsCode(phone))));
		UserBean user = login(phone, "pw1");
		assertEquals(phone, user.getData().phone);
		assertEquals("0", user.getData().is_final);
		// The phone is now registered, so asking for another code gets code "2" rather than "1".
		assertEquals("2", code(send("c", "Public", "a", "VerifyCode", "phone", phone)));
	}

	@Test
	public void rewardActivityList() {
		String phone = Ui.newPhone();
		Ui.server().addUser(phone, Ui.PASSWORD, true);
		// The logged-in user is stored before the request; the activities fetched below carry this
		// phone as their user id.
		AppContextUtil.setUserInfo(login(phone, Ui.PASSWORD));
		// Only onRefreshDone fills done; a failure leaves it null, so the wait times out and the
		// assertion fails.
		Bundle[] done = new Bundle[1];
		MainActivityStartCondition condition = new MainActivityStartCondition();
		condition.registerRefreshDoneListener(new AppConditionRefreshDoneListener() {
			@Override
			public void onRefreshDone(Bundle bundle) {
				done[0] = bundle;
			}

			@Override
			public void onRefreshFailed() {
			}
		});
		condition.sendHttpGetRewardWallPacket();
		assertTrue(Ui.waitFor(() -> done[0] != null, 20000));

		// The condition hands the list back serialized in the bundle under
		// "refresh_condition_bundle".
		List<RewardActBean> acts = ((RewardActListBean) done[0].getSerializable("refresh_condition_bundle")).getRewardActBeanList();
		assertEquals(3, acts.size());
		RewardActBean act = acts.stream().filter(a -> a.get_id().equals("a01")).findFirst().get();
		assertEquals("0.1", act.getAmount()); // 2 / 20
		assertEquals(phone, act.getUserId());
		assertEquals(3, act.getQst().size());
		assertEquals("策略", act.getQst().get(0).getC());
		assertEquals(3, act.getScreen().size());
		// The same three activities are also saved in the reward table for this user; a limit of 9
		// is above that count, so all of them return.
		assertEquals(3, AppDatabaseManager.get().getRewardActBeansTable().getRewardActBeansByLimit(9, phone).size());
	}

	@Test
	public void closedPortReachesTheFailurePath() throws Exception {
		// With nothing answering, the packet still calls doParsingJsonData, with an error JSON
		// whose code is -2, and flags the network error.
		Ui.unreachable();
		String[] heard = new String[1];
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket("p.php?c=Public&a=Login", new AppJsonResultObserverAdapter() {
			@Override
			public boolean doParsingJsonData(String jsonData) {
				heard[0] = jsonData;
				return false;
			}
		});
		packet.sendHttpRequestForJson("c=Public&a=Login");
		assertTrue(Ui.waitFor(() -> heard[0] != null, 20000));
		assertTrue(heard[0].contains("\"code\":-2")); // what the login and start screens look for
		assertTrue(packet.getHttpAccessError());
		assertEquals(BaseHttpPacket.RESPONSE_ERROR_NETWORK, packet.getErrorCode());

		// The start's version check still hears back, so the start goes on to its login buttons.
		boolean[] version = new boolean[1];
		VersionHttpHelper.get().sendGetVersionHttpPacket((name, content) -> version[0] = true);
		assertTrue(Ui.waitFor(() -> version[0], 20000));
	}

	private static UserBean login(String phone, String pwd) {
		return new Gson().fromJson(send("c", "Public", "a", "Login", "phone", phone, "pwd", pwd), UserBean.class);
	}

	private static String code(String json) {
		// Reads the response's top-level code as a string; these tests take "1" as success.
		return JSONUtil.getStringFromJson("code", JSONUtil.createJSONObject(json));
	}

	/** Sends the pairs as the screens do (query and the same form body) and returns the JSON its observer got back. */
	private static String send(String... pairs) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pairs are read two at a time as name then value; an odd count throws when the last name
		// has no value.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		String[] result = new String[1];
		// A HashMap keeps no fixed order, so the pairs may appear in any order, in the query and
		// in the body alike.
		new GetHttpJsonDataPacket(AppHttpUrlRequestCreator.createGetRequestParams("p.php", params), new AppJsonResultObserverAdapter() {
			@Override
			public boolean doParsingJsonData(String jsonData) {
				return true;
			}

			@Override
			public void doGetJsonResult(String jsonData) {
				result[0] = jsonData;
			}
		}).sendHttpRequestForJson(AppHttpUrlRequestCreator.createRequestParamsString(params));
		// On timeout result[0] stays null and the caller receives null.
		Ui.waitFor(() -> result[0] != null, 20000);
		return result[0];
	}
}
