package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoleCreationPerferenceActivityTest {

	private Activity screen;

	@Test
	public void threeDifferentPicksAreNeeded() throws Exception {
		screen = RoleCreationStartActivityTest.walkTo(RoleCreationPerferenceActivity.class, Ui.newPhone());
		tap(R.id.tv_perference_role_ok);
		assertEquals("请选择3个偏好", message());

		pick(0);
		pick(0);
		assertEquals("不能重复选择", message());
		pick(1);
		pick(2);
		pick(3);
		assertEquals("最多选择3个偏好", message());
		assertEquals("冒险", text(R.id.tv_perference_info_b));

		// tapping a slot takes its pick back, and the next pick fills it
		tap(R.id.role_perference_b);
		assertEquals("", text(R.id.tv_perference_info_b));
		pick(3);
		assertEquals("策略", text(R.id.tv_perference_info_b));
		tap(R.id.tv_perference_role_ok);
		assertEquals(RoleCreateNickImgActivity.class, Ui.nextWithin(screen, 5000).getClass());
		assertEquals("[\"A\",\"C\",\"D\"]", RoleCreationStartActivityTest.server("c=U&a=GetNMas&session_id="
				+ RoleCreationStartActivityTest.session()).get("data").toString());
	}

	private void pick(int position) {
		GridView grid = (GridView) screen.findViewById(R.id.gv_perference_all);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String message() {
		View box = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_user);
		return ((TextView) box).getText().toString();
	}
}
