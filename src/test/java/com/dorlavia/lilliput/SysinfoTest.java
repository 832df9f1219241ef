package com.dorlavia.lilliput;

import static com.dorlavia.lilliput.SysinfoScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The system-info screen lists the ISD's items; behind their passwords the crew enters numbers,
// sets the date (root `date`, the stand-in stubs/bin/date records it), changes channels and modes,
// switches the Wi-Fi hotspot and leaves to the desktop
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class SysinfoTest {

	@Test
	public void systemInfoItemsChangeTheirValues() throws Exception {
		File dateSet = new File("target/date-set");
		dateSet.delete();
		MainActivity main = Host.start();
		ListView list = open(main);
		assertEquals(16, list.getCount());
		assertEquals("Вектор-А", value(list, 0));

		click(list, 1);                 // номер локомотива: пароль пользователя
		enter("111");
		assertEquals(main.getString(R.string.str_error_incorrect_pwd), ShadowToast.getTextOfLatestToast());
		click(list, 1);
		enter("011");
		click(list, 1);
		enter("1234");
		click(list, 16);
		enter("56");
		assertEquals("1234", value(list, 1));
		assertEquals("056", value(list, 16));
		CIsdInfo.get().LocoSN = 0;
		CIniIsd.initCabinParameters(main);
		assertEquals(1234, CIsdInfo.get().LocoSN);
		assertEquals(56, CIsdInfo.get().ZavNoDl53);

		click(list, 23);                // дата
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(2030, 0, 15);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		long seconds = Long.parseLong(new String(Files.readAllBytes(dateSet.toPath())).trim());
		assertEquals(LocalDate.of(2030, 1, 15), Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate());

		click(list, 15);
		click(list, 30);
		click(list, 31);
		click(list, 32);
		assertEquals("2", value(list, 15));
		assertEquals("Bluetooth", value(list, 30));
		assertEquals("3", value(list, 31));
		assertEquals("Увімк.", value(list, 32));

		click(list, 28);                // пункты администратора
		enter(adminPassword());
		click(list, 28);
		click(list, 29);
		assertEquals("Bluetooth", value(list, 28));
		assertEquals("COM1", value(list, 29));

		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiApConfiguration(new WifiConfiguration());	// the panel's hotspot has a configuration
		click(list, 21);                // точка доступа: Wi-Fi клиента выключает, ставит свою сеть
		assertFalse(wifi.isWifiEnabled());
		assertEquals("BuranM", wifi.getWifiApConfiguration().SSID);

		Host.runFor(main, 300);
		Host.screenshot(main, "target/sysinfo.png");
		click(list, 22);                // выход: сначала разблокировка, затем рабочий стол
		assertEquals("Розблоковано", value(list, 22));
		click(list, 22);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
