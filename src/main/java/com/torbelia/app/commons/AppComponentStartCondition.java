/*
 * Contract for objects that must be satisfied before an Activity or Fragment starts: they take one
 * refresh listener, carry an optional extra object and run background work toward the start.
 */
package com.torbelia.app.commons;

public interface AppComponentStartCondition{

	public void registerRefreshDoneListener(AppConditionRefreshDoneListener refreshListener);
	
	public void unRegisterRefreshDoneListener(AppConditionRefreshDoneListener refreshListener);
	
	public void setConditionExtra(Object extra);
	
	public Object getConditionExtra();
	
	public void doBgWorkToStartAct();
}
