/*
 * Callback a start condition uses to report a finished refresh with its Bundle, or a failed one.
 */
package com.torbelia.app.commons;

import android.os.Bundle;

public interface AppConditionRefreshDoneListener{
	public void onRefreshDone(Bundle bundle);
	public void onRefreshFailed();
}
