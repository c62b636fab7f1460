package com.torbelia.app;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stand-in server, then the manifest's launcher activity in Robolectric; prints what
 * the screen shows and draws it into target/screen.png. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in server at " + Ui.server().jsonRoot());
		Activity activity = Ui.launch();
		Ui.run(Long.getLong("ms", 3000L));
		View screen = activity.getWindow().getDecorView();
		System.out.println(Ui.dump(screen));
		File png = new File("target/screen.png");
		Ui.png(screen, png);
		System.out.println("screen drawn into " + png.getAbsolutePath());
	}
}
