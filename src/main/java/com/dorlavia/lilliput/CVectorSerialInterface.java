package com.dorlavia.lilliput;

import android.util.Log;

import java.io.IOException;

/*
 * Обмен с ЦП23 (Вектор) по последовательному каналу. Канал выбирает наследник:
 * CVectorSerialInterfaceCom (COM-порт) или CVectorSerialInterfaceBluetooth.
 *
 * Кадр (байты):
 *   0          FRAME_START (0xA5)
 *   1          Command
 *   2          Length, 0..255
 *   3..        Data[Length]
 *   3+Length   контрольная сумма, 2 байта: formateCS от байтов 0..2+Length, младший байт первым
 * Скорость 9600, 8N1.
 * Кадр с неверной суммой передается с error = CFrameConst.ERROR_CHECK_SUM,
 * кадр, оборванный паузой больше FRAME_TIMEOUT, - с error = CFrameConst.ERROR_PACKAGE_CUT
 * (если успела прийти команда).
 */
public abstract class CVectorSerialInterface extends CBaseSerialInterface {

	private static final int FRAME_START = 0xA5;
	private static final int FRAME_HEADER_LEN = 3;
	private static final int FRAME_CS_LEN = 2;
	private static final int FRAME_DATA_MAX = 255;

	private static final int BAUD_RATE = 9600;
	/* Пауза внутри кадра, после которой кадр считается рваным, мс */
	private static final long FRAME_TIMEOUT = 50;
	/* Период опроса приемника, мс */
	private static final long READ_PERIOD = 10;
	/* Пауза перед повторным открытием канала, мс */
	private static final long OPEN_PERIOD = 1000;

	public static class CFrame {
		public int Command;
		public int Length;
		public int error; // CFrameConst.ERROR_*
		public byte[] Data = new byte[256];
	}

	public interface IGetFrame {
		int getFrame(CFrame frame);
	}

	public static class CSettings extends CSerialSettings {
		public volatile IGetFrame getFrameIntf;
	}

	protected CSettings mSettings = new CSettings();
	private CReadThread mReadThread;

	private byte[] mSendBuf = new byte[FRAME_HEADER_LEN + FRAME_DATA_MAX + FRAME_CS_LEN];
	private byte[] mSendCS = new byte[FRAME_CS_LEN];

	// Приемник
	private CFrame mGetFrame = new CFrame();
	private byte[] mGetBuf = new byte[FRAME_HEADER_LEN + FRAME_DATA_MAX + FRAME_CS_LEN];
	private byte[] mGetCS = new byte[FRAME_CS_LEN];
	private int mGetPos = 0;
	private long mGetTime = 0;

	/* Канал связи для устройства devPath */
	protected abstract CSerialChannel createChannel(String devPath);

	public boolean init(String devPath) {
		mSettings.rate = BAUD_RATE;
		mSettings.parity = CSerialSettings.TParity.PARITY_NONE;
		mChannel = createChannel(devPath);
		mChannel.setSettings(mSettings);

		mReadThread = new CReadThread();
		mReadThread.start();
		return true;
	}

	public CSettings getSettings() {
		return mSettings;
	}

	/* Контрольная сумма кадра: CRC-16 (полином 0xA001 отраженный, начальное значение 0xFFFF)
	 * байтов buf[0..len); в cs[0] младший байт, в cs[1] старший */
	public static void formateCS(byte[] buf, int len, byte[] cs) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; ++i) {
			crc ^= buf[i] & 0xFF;
			for (int j = 0; j < 8; ++j) {
				if ((crc & 1) != 0)
					crc = (crc >>> 1) ^ 0xA001;
				else
					crc >>>= 1;
			}
		}
		cs[0] = (byte) (crc & 0xFF);
		cs[1] = (byte) ((crc >> 8) & 0xFF);
	}

	public synchronized boolean sendFrame(CFrame frame) {
		int cnt = encodeFrame(frame, mSendBuf);
		return sendData(mSendBuf, cnt);
	}

	/* Кадр в байты; возвращает длину */
	private int encodeFrame(CFrame frame, byte[] buf) {
		int len = frame.Length;
		if (len < 0)
			len = 0;
		else if (len > FRAME_DATA_MAX)
			len = FRAME_DATA_MAX;
		buf[0] = (byte) FRAME_START;
		buf[1] = (byte) frame.Command;
		buf[2] = (byte) len;
		System.arraycopy(frame.Data, 0, buf, FRAME_HEADER_LEN, len);
		formateCS(buf, FRAME_HEADER_LEN + len, mSendCS);
		buf[FRAME_HEADER_LEN + len] = mSendCS[0];
		buf[FRAME_HEADER_LEN + len + 1] = mSendCS[1];
		return FRAME_HEADER_LEN + len + FRAME_CS_LEN;
	}

	/* Разбор принятых байтов на кадры. cnt = 0 - байтов нет, проверка паузы внутри кадра */
	private void decode(byte[] buf, int cnt, long now) {
		if (cnt == 0) {
			if (mGetPos > 0 && now - mGetTime > FRAME_TIMEOUT) {
				// Рваный кадр
				mChannel.incErrorCounterRead();
				if (mGetPos > 1) {
					mGetFrame.Command = mGetBuf[1] & 0xFF;
					mGetFrame.Length = mGetPos > FRAME_HEADER_LEN ? mGetPos - FRAME_HEADER_LEN : 0;
					if (mGetFrame.Length > (mGetBuf[2] & 0xFF))
						mGetFrame.Length = mGetBuf[2] & 0xFF;
					System.arraycopy(mGetBuf, FRAME_HEADER_LEN, mGetFrame.Data, 0, mGetFrame.Length);
					mGetFrame.error = CFrameConst.ERROR_PACKAGE_CUT;
					putFrame(mGetFrame);
				}
				mGetPos = 0;
			}
			return;
		}

		mGetTime = now;
		for (int i = 0; i < cnt; ++i) {
			if (mGetPos == 0 && (buf[i] & 0xFF) != FRAME_START)
				continue; // поиск начала кадра
			mGetBuf[mGetPos++] = buf[i];
			if (mGetPos < FRAME_HEADER_LEN)
				continue;
			int len = mGetBuf[2] & 0xFF;
			if (mGetPos < FRAME_HEADER_LEN + len + FRAME_CS_LEN)
				continue;

			// Кадр принят целиком
			formateCS(mGetBuf, FRAME_HEADER_LEN + len, mGetCS);
			mGetFrame.Command = mGetBuf[1] & 0xFF;
			mGetFrame.Length = len;
			System.arraycopy(mGetBuf, FRAME_HEADER_LEN, mGetFrame.Data, 0, len);
			if (mGetCS[0] == mGetBuf[FRAME_HEADER_LEN + len] && mGetCS[1] == mGetBuf[FRAME_HEADER_LEN + len + 1])
				mGetFrame.error = CFrameConst.ERROR_NONE;
			else {
				mGetFrame.error = CFrameConst.ERROR_CHECK_SUM;
				mChannel.incErrorCounterRead();
			}
			putFrame(mGetFrame);
			mGetPos = 0;
		}
	}

	private void putFrame(CFrame frame) {
		IGetFrame getFrameIntf = mSettings.getFrameIntf;
		if (getFrameIntf == null)
			return;
		try {
			getFrameIntf.getFrame(frame);
		} catch (RuntimeException e) {
			Log.e(CAppConfig.APP_TAG, "CVectorSerialInterface. getFrame: " + e);
		}
	}

	private static void sleepMs(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/* Поток приема */
	private class CReadThread extends Thread {

		public CReadThread() {
			super("CVectorSerialInterface");
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] buf = new byte[256];
			while (true) {
				if (!openInputStream()) {
					sleepMs(OPEN_PERIOD);
					continue;
				}
				int cnt;
				try {
					cnt = mInputStream.available();
					if (cnt > 0)
						cnt = mInputStream.read(buf, 0, Math.min(cnt, buf.length));
				} catch (IOException e) {
					mChannel.incErrorCounterRead();
					mInputStream = null; // канал откроется заново (Bluetooth переподключится)
					sleepMs(OPEN_PERIOD);
					continue;
				}
				if (cnt > 0)
					decode(buf, cnt, System.nanoTime() / 1000000);
				else {
					decode(buf, 0, System.nanoTime() / 1000000);
					sleepMs(READ_PERIOD);
				}
			}
		}
	}
}
