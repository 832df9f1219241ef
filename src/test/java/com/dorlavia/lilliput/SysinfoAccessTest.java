package com.dorlavia.lilliput;

import static com.dorlavia.lilliput.SysinfoScreen.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The system-info access levels: each asks its own password (user "011", administrator day+hour),
// a wrong one changes nothing, the administrator's level opens the user's items too
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class SysinfoAccessTest {

	@Test
	public void eachLevelTakesOnlyItsPassword() {
		MainActivity main = Host.start();
		ListView list = open(main);
		String refused = main.getString(R.string.str_error_incorrect_pwd);

		int dialogs = ShadowDialog.getShownDialogs().size();
		click(list, 0);                 // пункты без уровня доступа только показывают значение
		click(list, 18);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		click(list, 2);                 // кабина (пользователь): пароль администратора не подходит
		enter(adminPassword());
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		click(list, 2);
		assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
		enter("011");
		click(list, 2);
		assertEquals("1", value(list, 2));

		ShadowToast.reset();
		click(list, 28);                // канал ЦП23 (администратор): уровня пользователя мало
		enter("011");
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		click(list, 28);
		enter(String.format("%1$02d%2$02d", hourAgo.get(Calendar.DATE), hourAgo.get(Calendar.HOUR_OF_DAY)));
		click(list, 28);
		assertEquals(dialogs + 5, ShadowDialog.getShownDialogs().size());
		assertEquals("RS-232", value(list, 28));
		enter(adminPassword());
		click(list, 28);
		click(list, 2);
		assertEquals("Bluetooth", value(list, 28));
		assertEquals("0", value(list, 2));
	}
}
