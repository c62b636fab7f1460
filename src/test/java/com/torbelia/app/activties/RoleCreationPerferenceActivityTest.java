/*
 * Checks the preference step of role creation, where exactly three different grid items must be
 * picked into three slots. A new user is walked to the screen, the test taps the grid and the
 * slots, and reads the messages. It ends by checking the picks the server stored.
 */
package com.torbelia.app.activties;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.torbelia.app.R;
import com.torbelia.app.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoleCreationPerferenceActivityTest {

	private Activity screen;

	@Test
	public void threeDifferentPicksAreNeeded() throws Exception {
		screen = RoleCreationStartActivityTest.walkTo(RoleCreationPerferenceActivity.class, Ui.newPhone());
		tap(R.id.tv_perference_role_ok);
		assertEquals("请选择3个偏好", Ui.message());

		// The second pick of position 0 is refused as a repeat, so only positions 0, 1 and 2 fill
		// the slots.
		pick(0);
		pick(0);
		assertEquals("不能重复选择", Ui.message());
		pick(1);
		pick(2);
		// A fourth pick is refused, and slot b still holds the second pick.
		pick(3);
		assertEquals("最多选择3个偏好", Ui.message());
		assertEquals("冒险", Ui.text(screen, R.id.tv_perference_info_b));

		// tapping a slot takes its pick back, and the next pick fills it
		tap(R.id.role_perference_b);
		assertEquals("", Ui.text(screen, R.id.tv_perference_info_b));
		// The freed slot b takes the new pick, so the stored picks are positions 0, 2 and 3.
		pick(3);
		assertEquals("策略", Ui.text(screen, R.id.tv_perference_info_b));
		tap(R.id.tv_perference_role_ok);
		assertEquals(RoleCreateNickImgActivity.class, Ui.nextWithin(screen, 5000).getClass());
		// Grid positions are stored as letters from A: positions 0, 2 and 3 give A, C and D.
		assertEquals("[\"A\",\"C\",\"D\"]", Ui.call("c=U&a=GetNMas&session_id=" + Ui.session()).get("data").toString());
	}

	private void pick(int position) {
		GridView grid = (GridView) screen.findViewById(R.id.gv_perference_all);
		// performItemClick needs the child view, the position and an id, and the position is
		// passed for both.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}
}
