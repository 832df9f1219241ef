package com.dorlavia.lilliput;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// CUsbDiskManager sees the disk in mount's list and unmounts it (su, umount) when the system
// announces MEDIA_UNMOUNTED to the receiver ModeSelectionActivity registers
@RunWith(RobolectricTestRunner.class)
public class UsbDiskTest {

	@Before
	public void plug() throws Exception {
		UsbDisk.plug();
	}

	@After
	public void unplug() {
		UsbDisk.remove();
	}

	private static void announceUnmounted() {
		Robolectric.buildActivity(ModeSelectionActivity.class).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/udisk")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mediaUnmountedUnmountsTheDisk() {
		assertTrue(CUsbDiskManager.checkUsbDiskEnabled());
		announceUnmounted();
		assertTrue(UsbDisk.isUnmounted());
		assertFalse(CUsbDiskManager.checkUsbDiskEnabled());
		assertTrue(CUsbDiskManager.unmountUsbDisk());
	}

	@Test
	public void aDiskWithAFileOpenStaysMountedUntilItIsClosed() throws Exception {
		FileOutputStream open = new FileOutputStream(new File(UsbDisk.DIR, "trip.dat"));
		announceUnmounted();
		assertTrue(CUsbDiskManager.checkUsbDiskEnabled());
		assertFalse(CUsbDiskManager.unmountUsbDisk());
		open.close();
		assertTrue(CUsbDiskManager.unmountUsbDisk());
		assertFalse(CUsbDiskManager.checkUsbDiskEnabled());
	}
}
