/*
 * Checks that the nickname step refuses an empty name, one over ten characters and one already
 * taken by another user, and that the screen stays put. A second user is created on the test
 * server with a nickname first, then a new user is walked to the nickname screen and each name is
 * typed and tapped in turn.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleCreateNickImgActivityTest {

	@Test
	public void emptyLongAndTakenNicknamesAreRefused() throws Exception {
		// another player already goes by the name
		String other = Ui.newPhone();
		Ui.server().addUser(other, Ui.PASSWORD, true);
		// Gives the other user a nickname through the server's API, so a later name can be found
		// taken.
		Ui.call("c=U&a=SetNick&nick=%E5%B0%8F%E7%8C%AB&session_id=" + Ui.loginSession(other));

		Activity screen = RoleCreationStartActivityTest.walkTo(RoleCreateNickImgActivity.class, Ui.newPhone());
		nickShows(screen, "", "昵称不能为空");
		// Eleven characters here, one over the ten allowed.
		nickShows(screen, "一二三四五六七八九十百", "昵称的长度不能超过10个字，请重新输入");
		nickShows(screen, "小猫", "昵称已存在，请重新设置");
		assertNull("the screen stays", shadowOf(screen).getNextStartedActivity());
	}

	/** Types the nickname, taps OK and waits until the message box shows the message. */
	private static void nickShows(Activity screen, String nick, String message) {
		Ui.type(screen, R.id.tv_role_create_nick, nick);
		// The shared helper taps OK and waits for the message, as the server check for a taken
		// name needs a reply.
		Ui.tapShows(screen, R.id.tv_nick_creation_role_ok, message);
	}
}
