/*
 * Application subclass that starts the app's shared setup and background services when the process
 * starts and stops them on termination. onCreate runs AppInitializer.startUp, starts the main and
 * keep-alive services, then caches the package versionCode in the static APP_VERSION. onTerminate
 * stops the main, probe-alive and keep-alive services and then calls AppInitializer.shutdown.
 */
package com.torbelia.app.commons;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.torbelia.app.service.AppServiceManager;

/**
 * 代表应用上下文对象,包含整个应用共享的状态数据,是单例对象
 * 其生命周期与应用程序生命周期相同
 * 在功能上，提供了应用所需的通用变量,
 * 提供了应用启动、暂停、结束等操作。
 */
public class AppCommonApplication extends
		AppContextUtil {
	/**
	 * Created when the class is loaded, so it uses the Looper of the thread that loads it.
	 */
	public static final Handler appDelayHandler = new Handler();	
	public static int APP_VERSION = 0;
	public static int SERVER_VERSON = 0;
	public static String msgCount = "0";
	public static String  TAG = AppCommonApplication.class.getSimpleName();
	
	public long lastTimeStamp;

	// Application开始生命周期，环境初始化等在此进行
	@Override
	public void onCreate() {
		// Any exception from these steps is logged and the remaining steps are skipped, so a
		// failed service start leaves APP_VERSION at 0.
		try {
			super.onCreate();
			
			AppInitializer.startUp();
			AppServiceManager.actionStartMainService(this); 
			AppServiceManager.actionStartKeepAliveService(this);
			this.getAppVersion();

			requestServerVersion();

			Log.i(TAG, "Application startup");
		} catch (Exception e) {
			Log.e("Application init", e.toString());
		}
	}


    public void requestServerVersion(){
    }





/**
 *  当用户进入后端时调用 
 * */
	@Override
	protected void ApplicationDidEnterBackground(Activity act) {
		super.ApplicationDidEnterBackground(act);
		
	};


/**
 *  当用户进入前端时调用 
 * */
	@Override
	protected void ApplicationDidEnterForeground(Activity act) {
		super.ApplicationDidEnterForeground(act);
		 
	}
	


	@Override
	public void onLowMemory() {
		// Writes the same warning 100 times before handing over to the superclass.
		for (int i = 0; i<100; i++) {
			Log.w(TAG, "On low memory, clean up please.");
		}

		super.onLowMemory();
	}

	// Application结束生命周期，停止服务并关闭初始化的资源
	@Override
	public void onTerminate() {
		Log.i(TAG, "Application terminated");
		
		AppServiceManager.actionStopMainService(this);
		AppServiceManager.actionStopProbeAliveService(this);
		AppServiceManager.actionStopKeepAliveService(this);
		AppInitializer.shutdown();
		
		super.onTerminate();		
	}
	public  int getAppVersion() {
		try {
			PackageManager manage = getApplicationContext()
					.getPackageManager();
			PackageInfo info = manage.getPackageInfo(getPackageName(), 0);

			// On NameNotFoundException this assignment is skipped and the earlier value is
			// returned, which is 0 before the first successful call.
			APP_VERSION = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			Log.e(TAG, e.toString());
		}
		return APP_VERSION;

	}

	
}
