package com.dorlavia.lilliput;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/*
 * Обмен с УУТЭП (Нитка) по последовательному каналу; номер канала - индекс в CGeneral.SerialChannel
 * (CBaseSerialInterface.init). Настройки порта задает наследник (doPortSettings).
 *
 * Кадр (байты):
 *   0          FRAME_START (0x5A)
 *   1          Address
 *   2          Command (CUutep)
 *   3          Length, 0..255
 *   4..        Data[Length]
 *   4+Length   контрольная сумма, 2 байта: CVectorSerialInterface.formateCS от байтов 0..3+Length,
 *              младший байт первым
 * Кадр с неверной суммой и кадр, оборванный паузой больше FRAME_TIMEOUT, получателю не передаются,
 * а считаются ошибками чтения канала (getReadWriteErrorCount).
 */
public abstract class CNitkaSerialInterface extends CBaseSerialInterface {

	private static final int FRAME_START = 0x5A;
	private static final int FRAME_HEADER_LEN = 4;
	private static final int FRAME_CS_LEN = 2;
	private static final int FRAME_DATA_MAX = 255;

	/* Пауза внутри кадра, после которой кадр считается рваным, мс */
	private static final long FRAME_TIMEOUT = 50;
	/* Период опроса приемника, мс */
	private static final long READ_PERIOD = 10;
	/* Пауза перед повторным открытием канала, мс */
	private static final long OPEN_PERIOD = 1000;
	/* Очередь кадров на отправку */
	private static final int SEND_QUEUE_SIZE = 16;

	public static class CFrame {
		public int Address;
		public int Command;
		public int Length;
		public byte[] Data = new byte[256];
	}

	public interface IGetFrame {
		int getFrame(CFrame frame, CNitkaSerialInterface serIntf);
	}

	public static class CSettings extends CSerialSettings {
		public volatile IGetFrame getFrameIntf;
	}

	protected CSettings mSettings = new CSettings();

	private BlockingQueue<byte[]> mSendQueue = new ArrayBlockingQueue<byte[]>(SEND_QUEUE_SIZE);

	// Приемник
	private CFrame mGetFrame = new CFrame();
	private byte[] mGetBuf = new byte[FRAME_HEADER_LEN + FRAME_DATA_MAX + FRAME_CS_LEN];
	private byte[] mGetCS = new byte[FRAME_CS_LEN];
	private int mGetPos = 0;
	private long mGetTime = 0;

	/* Скорость и четность порта в mSettings */
	protected abstract void doPortSettings();

	@Override
	public boolean init(int index) {
		if (!super.init(index))
			return false;
		doPortSettings();
		mChannel.setSettings(mSettings);

		new CReadThread().start();
		new CWriteThread().start();
		return true;
	}

	public CSettings getSettings() {
		return mSettings;
	}

	/* Постановка кадра в очередь на отправку; не ждет записи (вызывается и из приема) */
	public boolean sendFrame(CFrame frame) {
		if (mChannel == null)
			return false;
		if (!mSendQueue.offer(encodeFrame(frame))) {
			mChannel.incErrorCounterWrite();
			return false;
		}
		return true;
	}

	/* Кадр в байты */
	private static byte[] encodeFrame(CFrame frame) {
		int len = frame.Length;
		if (len < 0)
			len = 0;
		else if (len > FRAME_DATA_MAX)
			len = FRAME_DATA_MAX;
		byte[] buf = new byte[FRAME_HEADER_LEN + len + FRAME_CS_LEN];
		byte[] cs = new byte[FRAME_CS_LEN];
		buf[0] = (byte) FRAME_START;
		buf[1] = (byte) frame.Address;
		buf[2] = (byte) frame.Command;
		buf[3] = (byte) len;
		System.arraycopy(frame.Data, 0, buf, FRAME_HEADER_LEN, len);
		CVectorSerialInterface.formateCS(buf, FRAME_HEADER_LEN + len, cs);
		buf[FRAME_HEADER_LEN + len] = cs[0];
		buf[FRAME_HEADER_LEN + len + 1] = cs[1];
		return buf;
	}

	/* Разбор принятых байтов на кадры. cnt = 0 - байтов нет, проверка паузы внутри кадра */
	private void decode(byte[] buf, int cnt, long now) {
		if (cnt == 0) {
			if (mGetPos > 0 && now - mGetTime > FRAME_TIMEOUT) {
				// Рваный кадр
				mChannel.incErrorCounterRead();
				Log.d("NITKA", "CNitkaSerialInterface. package cut, channel " + mIndex);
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
			int len = mGetBuf[3] & 0xFF;
			if (mGetPos < FRAME_HEADER_LEN + len + FRAME_CS_LEN)
				continue;

			// Кадр принят целиком
			mGetPos = 0;
			CVectorSerialInterface.formateCS(mGetBuf, FRAME_HEADER_LEN + len, mGetCS);
			if (mGetCS[0] != mGetBuf[FRAME_HEADER_LEN + len] || mGetCS[1] != mGetBuf[FRAME_HEADER_LEN + len + 1]) {
				mChannel.incErrorCounterRead();
				Log.d("NITKA", "CNitkaSerialInterface. check sum error, channel " + mIndex);
				continue;
			}
			mGetFrame.Address = mGetBuf[1] & 0xFF;
			mGetFrame.Command = mGetBuf[2] & 0xFF;
			mGetFrame.Length = len;
			System.arraycopy(mGetBuf, FRAME_HEADER_LEN, mGetFrame.Data, 0, len);
			putFrame(mGetFrame);
		}
	}

	private void putFrame(CFrame frame) {
		IGetFrame getFrameIntf = mSettings.getFrameIntf;
		if (getFrameIntf == null)
			return;
		try {
			getFrameIntf.getFrame(frame, this);
		} catch (RuntimeException e) {
			Log.e("NITKA", "CNitkaSerialInterface. getFrame: " + e);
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
			super("CNitkaSerialInterface.read" + mIndex);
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

	/* Поток передачи */
	private class CWriteThread extends Thread {

		public CWriteThread() {
			super("CNitkaSerialInterface.write" + mIndex);
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				byte[] buf;
				try {
					buf = mSendQueue.take();
				} catch (InterruptedException e) {
					continue;
				}
				if (!sendData(buf, buf.length))
					Log.d("NITKA", "CNitkaSerialInterface. send error, channel " + mIndex);
			}
		}
	}
}
