package com.dorlavia.lilliput;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The TRAIN button → InputTrainParamsActivity → CTrainParams, CTripWriter writes the trip while the
// CP23 data come (stand-in stubs/serialdev.py); FINISH → TripCloseActivity writes the trip to the USB disk
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class TripTest {

	private StandIn mCp23;

	@After
	public void tearDown() throws Exception {
		if (mCp23 != null) mCp23.stop();
		UsbDisk.remove();
	}

	@Test
	public void trainButtonStartsTheTripAndFinishWritesItToTheUsbDisk() throws Exception {
		// set earlier on this panel (technological parameters): speedometer number 4321
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(CTechnologicParams.TP_SKOROSTEMER_NUMBER, 4321).commit();
		// the ISD's threads are not started: its thread 23 would upload the finished trip to its fixed FTP host;
		// the CP23 thread is started by hand below, on the ISD's base address
		CDiagThreads.sWork = true;
		mCp23 = new StandIn("python3", "stubs/serialdev.py", "cp23");
		MainActivity main = Host.start();
		CDiagThreads.CThreadVectorCP23Com cp23 = CDiagThreads.get().new CThreadVectorCP23Com();
		cp23.mDataLen = 40;
		cp23.start();

		// no trip yet: "Завершити поїздку" has nothing to finish
		shadowOf(main).clearNextStartedActivities();
		Panel.touchKadr(main, 497, 824);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		Panel.touchKadr(main, 100, 824);		// "Параметри поїзда"
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		InputTrainParamsActivity in = Robolectric.buildActivity(InputTrainParamsActivity.class, next).setup().get();
		Panel.type(in, R.id.edDriverNumber, "1234");
		Panel.type(in, R.id.edRouteNumber, "56");
		Panel.type(in, R.id.edTrainNumber, "2345");
		Panel.type(in, R.id.edTrainWight, "3500");
		Panel.type(in, R.id.edAxleNumber, "120");
		File dateSet = new File("target/date-set");	// stubs/bin/date keeps the clock it was asked to set
		dateSet.delete();
		in.findViewById(R.id.btDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2031, Calendar.MAY, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(Long.parseLong(new String(Files.readAllBytes(dateSet.toPath())).trim()) * 1000);
		assertEquals(2031 * 10000 + 5 * 100 + 6, set.get(Calendar.YEAR) * 10000 + (set.get(Calendar.MONTH) + 1) * 100 + set.get(Calendar.DAY_OF_MONTH));

		in.findViewById(R.id.btSave).performClick();
		shadowOf(main).receiveResult(next, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		assertEquals(1234, CTrainParams.get().getDriverNumber());
		Host.runFor(main, 200);
		File trip = new File(CTripWriter.getInstance().getFileName());
		assertTrue(trip.getPath(), trip.getPath().matches("sdcard/sdshell/VECTOR/trips/\\d{4}-\\d{2}/\\d{8}-\\d{6}\\.blk"));
		byte[] head = Files.readAllBytes(trip.toPath());
		// train line: train 2345, weight 3500, axles 120, route 56, driver 1234 (decimal digits as nibbles)
		assertArrayEquals(new byte[] {0x00, 0x23, 0x45, 0x35, 0x00, 0x01, 0x20, 0x00, 0x56, 0x00, 0x12, 0x34},
				Arrays.copyOfRange(head, 16, 28));
		assertArrayEquals(new byte[] {0x43, 0x21}, Arrays.copyOfRange(head, 1, 3));	// speedometer number (technological line)
		// the trip grows while the program runs with the CP23 data
		assertTrue(mCp23.lines(), Host.waitUntil(() -> { Host.runFor(main, 200); return trip.length() > 256 + 10; }, 8000));

		shadowOf(main).clearNextStartedActivities();
		Panel.touchKadr(main, 497, 824);		// "Завершити поїздку"
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(trip.getPath(), CTripDownloadStack.getInstance().getTrip());
		TripCloseActivity close = Robolectric.buildActivity(TripCloseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.runFor(close, 500);
		Panel.plugUsbDisk(close);
		Host.screenshot(close, "target/trip-close.png");
		// no memory module with its activation file: the write stays off (the picture: no disk mounted / unknown disk)
		assertFalse(close.findViewById(R.id.btWrite).isEnabled());
		assertEquals(CUsbDiskManager.checkUsbDiskEnabled() ? R.drawable.adapterred : R.drawable.wifi_off,
				shadowOf(((ImageView) close.findViewById(R.id.ivMP)).getDrawable()).getCreatedFromResId());

		// behind the memory module check (which stays in force): what the enabled "Записати" does
		Method write = TripCloseActivity.class.getDeclaredMethod("write");
		write.setAccessible(true);
		write.invoke(close);
		byte[] data = Files.readAllBytes(trip.toPath());
		assertArrayEquals(data, Files.readAllBytes(new File(UsbDisk.DIR, "ORIG/4321/" + trip.getName()).toPath()));
		// orig.blk: the trip appended, padded with 0xFF to whole blocks of 256
		byte[] orig = Files.readAllBytes(new File(UsbDisk.DIR, "ORIG/4321/orig.blk").toPath());
		assertEquals((data.length + 255) / 256 * 256, orig.length);
		assertArrayEquals(data, Arrays.copyOf(orig, data.length));
		assertEquals(-1, orig[orig.length - 1]);
		assertTrue(close.isFinishing());
	}
}
