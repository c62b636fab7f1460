package com.torbelia.app.commons;

import com.torbelia.app.Ui;
import com.torbelia.app.bean.UserBean;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's own application (robolectric.properties names it), whose process ends with each test: what its screens still
 * had under way finishes, then it terminates as the system would end it, and the next test starts a fresh one.
 */
public class TestAppCommonApplication extends AppCommonApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			Ui.run(2000);
		} catch (Throwable ended) {
			// work of a test that is over
		}
		onTerminate();
		// the statics a new process starts without
		setUserInfo(new UserBean());
		setRewardActBeans(new ArrayList<>());
		setPublicNewsBeans(new ArrayList<>());
		setUserMasBeanlist(new ArrayList<>());
		getCollectionActBeans().clear();
	}
}
