/*
 * Downloads images through GetHttpImageBinaryPacket and checks what lands in the app's image
 * files. The download helper sends the packet and blocks until its file observer reports "written"
 * or "failed". The tests then check whether the file exists, that its bytes equal the local copy,
 * and that it decodes.
 */
package com.torbelia.app.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import com.torbelia.app.Ui;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetHttpImageBinaryPacketTest {

	@Before
	public void pointAtServer() {
		Ui.server();
	}

	@Test
	public void imageIsSavedAndReadBack() throws Exception {
		String name = "icon_green.png";
		// Checking absence first means the file found afterwards can only have come from this
		// download.
		assertFalse(AppFileManager.get().checkImageFileExit(name));
		assertEquals("written", download(name));
		assertTrue(AppFileManager.get().checkImageFileExit(name));
		String path = AppCommonImageUtils.get().findImageDataPath(name);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files", name)), Files.readAllBytes(Paths.get(path)));
		Drawable drawable = Drawable.createFromPath(path);
		// Decoding it as a Drawable shows the saved bytes form a readable image of the expected
		// width.
		assertEquals(64, drawable.getIntrinsicWidth());
	}

	@Test
	public void missingImageIsReportedAndNotSaved() {
		assertEquals("failed", download("no_such.png"));
		assertFalse(AppFileManager.get().checkImageFileExit("no_such.png"));
	}

	/** Fetches the image as the screens do; what its file observer heard. */
	private static String download(String name) {
		// A one-element array lets the anonymous observer hand its outcome back, since it may only
		// capture effectively final locals.
		String[] heard = new String[1];
		new GetHttpImageBinaryPacket(name, name, new AppFileObserverAdapter() {
			@Override
			public void onWriteGwImageDataIntoFile() {
				heard[0] = "written";
			}

			@Override
			public void onWriteBinaryDataIntoFileFailed(String reason) {
				heard[0] = "failed";
			}
		}).sendHttpRequestForBinary(null);
		// The wait's result is ignored: on timeout heard[0] stays null, and the caller's
		// assertEquals fails on that null.
		Ui.waitFor(() -> heard[0] != null, 20000);
		return heard[0];
	}
}
