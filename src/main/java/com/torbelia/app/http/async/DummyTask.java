/*
 * A Task whose cancel() does nothing; it gives callers a non-null Task with no request behind it.
 */
package com.torbelia.app.http.async;

import com.go.core.common.Task;

public class DummyTask implements Task {

	@Override
	public void cancel() {

	}

}
