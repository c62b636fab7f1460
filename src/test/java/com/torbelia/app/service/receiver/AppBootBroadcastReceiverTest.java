/*
 * Checks that the main service is started both when the application comes up and when the restart
 * broadcast arrives, using the service starts that Robolectric records for the application.
 */
package com.torbelia.app.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torbelia.app.service.AppMainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppBootBroadcastReceiverTest {

	@Test
	public void applicationStartStartsMainService() {
		// Nothing in this test starts it: the application's startup already did, so it is the
		// first recorded start.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppMainService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void restartActionStartsMainService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		// delivered through the manifest's receiver entry, as the system would
		app.sendBroadcast(new Intent(AppBootBroadcastReceiver.ACTION_RESTART_SERVICE).setPackage(app.getPackageName()));
		// Runs the queued main-looper work so the broadcast reaches its receiver before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(AppMainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
