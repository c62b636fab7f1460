/*
 * Handle for work that can be cancelled through its single cancel method.
 */
package com.go.core.common;

public interface Task {
	
	void cancel();
	
}
