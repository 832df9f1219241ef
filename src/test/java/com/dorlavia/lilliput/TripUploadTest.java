package com.dorlavia.lilliput;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// From the start: a trip the crew starts and finishes on the panel is uploaded by the trip download
// thread (type 23) to the FTP server, into vector/<speedometer number>/
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class TripUploadTest {

	@Test
	public void aFinishedTripLandsOnTheFtpServer() throws Exception {
		LocalFtpServer server = new LocalFtpServer(Files.createTempDirectory("ftp").toFile(), 0);
		server.start();
		System.setProperty("lilliput.ftp.host", server.address());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(CTechnologicParams.TP_SKOROSTEMER_NUMBER, 17).commit();
		MainActivity main = Host.start();

		// train parameters entered: the trip starts
		main.processKadrButtonPress(CKadres.BUTTON_TAG_TRAIN_PARAM, CVisualDat.BUTTON_TYPE_GO_TO_SPEC_KADR);
		Intent trainParams = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(trainParams, Activity.RESULT_OK, null);
		Host.runFor(main, 1500);

		// "finish the trip?" - yes
		main.processKadrButtonPress(CKadres.BUTTON_TAG_FINISH_TRIP, CVisualDat.BUTTON_TYPE_GO_TO_SPEC_KADR);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File local = new File(CTripWriter.getInstance().getFileName());
		File remote = new File(server.home, "vector/0017/" + local.getName());
		assertTrue(remote.getPath(), Host.waitUntil(() -> sameBytes(local, remote), 10000));
		server.stop();
	}

	static boolean sameBytes(File a, File b) {
		try {
			return b.exists() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
		} catch (Exception e) {
			return false;
		}
	}
}
