package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoleCreateNickImgActivityTest {

	@Test
	public void emptyLongAndTakenNicknamesAreRefused() throws Exception {
		// another player already goes by the name
		String other = Ui.newPhone();
		Ui.server().addUser(other, Ui.PASSWORD, true);
		String otherSession = RoleCreationStartActivityTest.server("c=Public&a=Login&phone=" + other + "&pwd=" + Ui.PASSWORD)
				.getAsJsonObject("data").get("session_id").getAsString();
		RoleCreationStartActivityTest.server("c=U&a=SetNick&nick=%E5%B0%8F%E7%8C%AB&session_id=" + otherSession);

		Activity screen = RoleCreationStartActivityTest.walkTo(RoleCreateNickImgActivity.class, Ui.newPhone());
		assertEquals("昵称不能为空", nick(screen, ""));
		assertEquals("昵称的长度不能超过10个字，请重新输入", nick(screen, "一二三四五六七八九十百"));
		assertEquals("昵称已存在，请重新设置", nick(screen, "小猫"));
		assertNull("the screen stays", shadowOf(screen).getNextStartedActivity());
	}

	/** Types the nickname, taps OK and lets the reply come: the message shown. */
	private static String nick(Activity screen, String nick) {
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) screen.findViewById(R.id.tv_role_create_nick)).setText(nick);
		screen.findViewById(R.id.tv_nick_creation_role_ok).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before, 3000);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_user)).getText().toString();
	}
}
