/*
 * Special task tab that inherits the base flow, including its empty request step.
 */
package com.torbelia.app.fragments.levelup;

/**
 * LevelUp Special Fragment
 *
 */
public class LevelUpSpecialTaskFragment extends LevelUpTaskBaseFragment {

	@Override
	protected void sendGetTasksHttpPacket() {
		super.sendGetTasksHttpPacket();
	}
}
