/*
 * Maps a settings index to a serial channel, either a UART device or Bluetooth, and sends bytes
 * through it. `init` must succeed before anything else, because every later call goes through
 * `mChannel`. Streams are opened lazily on first use and cached. A failed write drops the cached
 * output stream, so the next send reopens it through the channel.
 */
package com.dorlavia.lilliput;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CBaseSerialInterface {

	/*Индекс интерфейса (какой по счету в массиве настроек)*/
	protected int mIndex = 0;
	/*Канал связи*/
	protected CSerialChannel mChannel;
	protected InputStream mInputStream;
	protected OutputStream mOutputStream;

	public boolean init(int index) {
		boolean ok = false;
		/*Проверки ошибочных параметров*/
		mIndex = index;
		// An out-of-range index returns false and leaves any earlier channel in place, but
		// `mIndex` is still overwritten.
		if (index < 0 || index >= CGeneral.SerialChannel.length)
			ok = false;
		else {
			Log.d("NITKA", "CBaseSerialInterface. init index = " + Integer.toString(index));
			/*Выбираем канал связи, с которым работаем*/
			int ch = CGeneral.SerialChannel[index];
			if (ch >= 1 && ch <= 4) {
				// Channels 1, 2 and 4 map to `ttymxc(ch-1)`; for example, ch=2 gives
				// "/dev/ttymxc1".
				String devPath = "/dev/ttymxc" + Integer.toString(ch - 1);
				if (ch == 3)
					devPath = "/dev/ttymxc4"; //'кривое' имя устройства для канала 3
				Log.d("NITKA", "CBaseSerialInterface. devPath: " + devPath);
				mChannel = new CSerialChannelCom(devPath);
				ok = true;
			} else if (ch == 5) { //bluetooth
				Log.d("NITKA", "CBaseSerialInterface. create CSerialChannelBluetooth");
				mChannel = new CSerialChannelBluetooth();
				ok = true;
			} else ok = false;
		}
		return ok;
	}

	protected boolean openOutputStream() {
		boolean ok = false;
		// A cached stream is reused; a new one is fetched only when none exists yet or after
		// `sendData` cleared it.
		if (mOutputStream != null)
			ok = true;
		else if (mChannel != null) {
			if (mChannel.openOutputStream()) {
				mOutputStream = mChannel.getOutputStream();
				ok = true;
			}
		}
		return ok;
	}

	protected boolean openInputStream() {
		boolean ok = false;
		if (mInputStream != null)
			ok = true;
		else if (mChannel != null) {
			if (mChannel.openInputStream()) {
				mInputStream = mChannel.getInputStream();
				ok = true;
			}
		}
		return ok;
	}

	protected boolean sendData(byte[] buf, int cnt) {
		boolean ok = false;
		if (openOutputStream()) {
			try {
				mOutputStream.write(buf, 0, cnt);
				ok = true;
			} catch (IOException e) {
				mChannel.incErrorCounterWrite();
				// Clearing the stream makes the next `sendData` reopen it through the channel.
				mOutputStream = null;
				ok = false;
			}
		}
		return ok;
	}

	public int getReadWriteErrorCount() {
		if (mChannel != null) {
			// Read and write failures are summed; the result is 0 until `init` has chosen a
			// channel.
			return mChannel.getErrorCountRead() + mChannel.getErrorCountWrite();
		} else return 0;
	}
	
	public int getIndex(){
		return mIndex;
	}

}
