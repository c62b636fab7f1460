/*
 * Checks the last role-creation step, where an invitation code pays a bonus. @Before walks a new
 * user to this screen and waits until its buttons are live. enter types a code, taps the button
 * and returns the text of one view in the dialog that the tap brings up, so each test reads the
 * dialog's message by view id. The good code is then checked against the user data on the server.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoleCreateFinishActivityTest {

	private Activity screen;

	@Before
	public void lastStep() throws Exception {
		screen = RoleCreationStartActivityTest.walkTo(RoleCreateFinishActivity.class, Ui.newPhone());
		// The buttons get their listeners only after the screen's U/AppAct call comes back, so
		// tapping earlier would do nothing.
		assertTrue("the buttons work once U/AppAct is in", Ui.waitFor(() -> screen.findViewById(R.id.tv_role_finish_active).hasOnClickListeners(), 5000));
	}

	@Test
	public void invitationCodePaysTheBonusAndOpensHome() throws Exception {
		// A good code shows its message in the main popup's view and leads on to the home screen.
		assertEquals("1元红包已进入您的账户", enter("KEY-7Q2M-4821", R.id.tv_main_sys_a));
		assertEquals(XMBActivity.class, Ui.nextWithin(screen, 5000).getClass());

		JsonObject user = Ui.call("c=U&a=GetUserData&session_id=" + Ui.session()).getAsJsonObject("data");
		// The server records the user as activated, with cash of 10 and role creation final.
		assertEquals("1", user.get("activate").getAsString());
		assertEquals("10", user.get("cash").getAsString());
		assertEquals("1", user.get("is_final").getAsString());
	}

	@Test
	public void emptyAndWrongCodesAreRefused() throws Exception {
		// Empty and unknown codes show their messages in another view of the popup.
		assertEquals("请输入邀请码", enter("", R.id.tv_message_user));
		assertEquals("邀请码不正确或者已使用。", enter("KEY-0000-0000", R.id.tv_message_user));
		assertNull("the screen stays", shadowOf(screen).getNextStartedActivity());
	}

	/** Types the code, taps to take the bonus and lets the reply come: the text the popup shows in that view. */
	private String enter(String code, int id) {
		// The dialog shown before the tap is kept so the wait below can tell when a new one
		// appears.
		Dialog before = ShadowDialog.getLatestDialog();
		Ui.type(screen, R.id.et_role_finish_register_key, code);
		screen.findViewById(R.id.tv_role_finish_active).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before, 3000);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
