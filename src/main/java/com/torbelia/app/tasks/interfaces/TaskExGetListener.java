/*
 * Callback passed to TaskToDo.toGetExperience, invoked with no arguments.
 */
package com.torbelia.app.tasks.interfaces;

public interface TaskExGetListener {

	void onTaskExperienceGet();
}
