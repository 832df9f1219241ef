package com.dorlavia.lilliput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

// From the start: a kadr of function 36 opens SetWheelsActivity. The wheel diameters come in the AURT
// controller's CAN frames 0x291 (section B: 0x691), handled as CThreadBuranAurt handles each frame it receives
// (the Buran CAN threads and their bus stand-in are CanBusTest's); the vector ISD runs no Buran thread.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowSurfaceHost.class, ShadowRealSleep.class}, qualifiers = "w600dp-h1024dp-mdpi")
public class SetWheelsStartTest {

	// Frame 0x291 of the AURT controller: Data[1] bit 0x20 programming done, 0x40 its success;
	// four 12-bit diameters in Data[2..7]
	static CCanFreeInterface.CCanFrame wheelFrame(boolean sectionB, int flags, int... d) {
		CCanFreeInterface.CCanFrame f = new CCanFreeInterface.CCanFrame();
		f.ID = 0x291 | (sectionB ? CDiagThreads.CBuranMGeneral.SEC_B_FRAMEID_MASK : 0);
		f.Data[1] = (byte) flags;
		for (int i = 0; i < 2; i++) {	// two diameters in three bytes
			f.Data[2 + i * 3] = (byte) (d[2 * i] >> 4);
			f.Data[3 + i * 3] = (byte) ((d[2 * i] & 0xF) << 4 | d[2 * i + 1] >> 8);
			f.Data[4 + i * 3] = (byte) d[2 * i + 1];
		}
		return f;
	}

	static void receive(CCanFreeInterface.CCanFrame frame) {
		CDiagThreads.get().new CThreadBuranAurt().processFrame(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText newValue(SetWheelsActivity wheels, int row) {
		View v = wheels.getListAdapter().getView(row, null, wheels.getListView());
		return (EditText) v.findViewById(R.id.edNewValue);
	}

	@Test
	public void diametersAreReadProgrammedBehindThePasswordAndTheResultShown() throws Exception {
		MainActivity main = Host.start();
		main.selectKadr(CKadres.KADR_FUNC_SET_WHEELS * 1000 + 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		SetWheelsActivity wheels = Robolectric.buildActivity(SetWheelsActivity.class, intent).setup().get();
		assertTrue(CGeneral.isSetWheelMode);

		receive(wheelFrame(false, 0, 1050, 1051, 1052, 1053));
		receive(wheelFrame(true, 0, 1060, 1061, 1062, 1063));
		View row = wheels.getListAdapter().getView(5, null, wheels.getListView());
		assertEquals("1061", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());

		// a new diameter of wheel 1 of section A, programmed behind the password
		EditText ed = newValue(wheels, 0);
		ed.setText("1040");
		ed.getOnFocusChangeListener().onFocusChange(ed, false);
		wheels.findViewById(R.id.btProgram).performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(pwd).getView()).setText("011");
		pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CGeneral.setWheelProgrammSection);
		assertEquals(1040, CWheelsParams.get().getNewValue(0, 0));

		// the controller reports the programming done and successful with the new diameter
		receive(wheelFrame(false, 0x60, 1040, 1051, 1052, 1053));
		String log = ((TextView) wheels.findViewById(R.id.tvLog)).getText().toString();
		assertTrue(log, log.contains("УСПІШНО") && log.contains("СекціяБ без змін") && log.contains("Програмування завершено"));
		assertEquals("1040", ((TextView) wheels.getListAdapter().getView(0, null, wheels.getListView())
				.findViewById(R.id.tvValue)).getText().toString());
		assertEquals(-1, CGeneral.setWheelProgrammSection);
		Host.screenshot(wheels, "target/wheels.png");
	}
}
