package com.torbelia.app.commons;

import com.go.core.protocol.listener.MessageListenerManager;
import com.torbelia.app.Ui;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.http.AppHttpJsonParserManager;
import com.torbelia.app.tasks.AppTaskManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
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
		try {
			// the singletons startUp builds and the listeners they registered, so the next start builds them anew
			fresh(MessageListenerManager.class, "manager", null);
			Constructor<AppHttpJsonParserManager> parser = AppHttpJsonParserManager.class.getDeclaredConstructor();
			parser.setAccessible(true);
			fresh(AppHttpJsonParserManager.class, "JSON_PARSER_MANAGER_INSTANCE", parser.newInstance());
			fresh(AppFileManager.class, "instance", null);
			fresh(AppTaskManager.class, "instance", null);
			fresh(AppCommonUtils.class, "instance", null);
			fresh(AppCommonActivityUtils.class, "instance", null);
			fresh(AppCommonFragmentUtils.class, "instance", null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void fresh(Class<?> type, String field, Object value) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
