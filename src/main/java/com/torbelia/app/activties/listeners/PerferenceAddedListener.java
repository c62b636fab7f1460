/*
 * Callback that is notified before a preference item is added, and again with the item once it has
 * been added.
 */
package com.torbelia.app.activties.listeners;

import com.torbelia.app.bean.PerferenceItemBean;

public interface PerferenceAddedListener{
	public void onBeforePerferenceAdded();

	public void onPerferenceAdded(PerferenceItemBean perferenceItemBean);
}
