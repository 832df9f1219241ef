package com.dorlavia.lilliput;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The rules the trip upload rests on: CThreadVectorTripDownload takes trips from CTripDownloadStack and
// CFtpManager stores them in vector/<speedometer number>/ on the FTP server (LocalFtpServer)
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealSleep.class)
public class TripUploadRulesTest {

	private static LocalFtpServer sServer;
	private static File sTrips;

	@Before
	public void startOnce() throws Exception {
		if (sServer != null) return;
		sServer = new LocalFtpServer(Files.createTempDirectory("ftp").toFile(), 0);
		sServer.start();
		System.setProperty("lilliput.ftp.host", sServer.address());
		sTrips = Files.createTempDirectory("trips").toFile();
		MainActivity.sMainActivity = Robolectric.buildActivity(MainActivity.class).get();
		PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit()
				.putInt(CTechnologicParams.TP_SKOROSTEMER_NUMBER, 5).commit();
		CDiagThreads.get().new CThreadVectorTripDownload().start();
	}

	@AfterClass
	public static void stopServer() {
		if (sServer != null) sServer.stop();
	}

	// a finished trip handed to the upload
	private static File trip(String name) throws Exception {
		File f = new File(sTrips, name);
		Files.write(f.toPath(), (name + " trip data").getBytes());
		CTripDownloadStack.getInstance().pushTrip(f.getPath());
		return f;
	}

	private static File remote(File trip) {
		return new File(sServer.home, "vector/0005/" + trip.getName());
	}

	private static boolean arrives(File trip) {
		return Host.waitUntil(() -> TripUploadTest.sameBytes(trip, remote(trip)), 10000);
	}

	@Test
	public void aLostConnectionIsMadeAgainAndTheWaitingTripSent() throws Exception {
		assertTrue(arrives(trip("before-loss.blk")));	// connected and logged in
		sServer.stop();
		File waiting = trip("while-down.blk");
		SystemClock.sleep(6000);	// the thread takes it (its idle wait is 5.2 s) and fails
		assertFalse(remote(waiting).exists());
		sServer = new LocalFtpServer(sServer.home, sServer.port);
		sServer.start();
		assertTrue(arrives(waiting));
	}

	@Test
	public void aDoneTripIsNotSentAgainAndAMissingFolderIsMadeAgain() throws Exception {
		File done = trip("done.blk");
		assertTrue(arrives(done));
		Path vector = new File(sServer.home, "vector").toPath();
		Files.walk(vector).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		File next = trip("next.blk");
		assertTrue(arrives(next));
		assertFalse(remote(done).exists());
	}
}
