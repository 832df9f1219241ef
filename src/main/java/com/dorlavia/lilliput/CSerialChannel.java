package com.dorlavia.lilliput;

import java.io.InputStream;
import java.io.OutputStream;

/* Канал связи последовательного интерфейса (COM-порт или Bluetooth): потоки ввода-вывода и счетчики ошибок */
public abstract class CSerialChannel {

	protected InputStream mInputStream;
	protected OutputStream mOutputStream;
	protected CSerialSettings mSettings;

	private int mErrorCountRead = 0;
	private int mErrorCountWrite = 0;

	/* Открыть поток чтения. true - поток открыт */
	public abstract boolean openInputStream();

	/* Открыть поток записи. true - поток открыт */
	public abstract boolean openOutputStream();

	public InputStream getInputStream() {
		return mInputStream;
	}

	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public void setSettings(CSerialSettings settings) {
		mSettings = settings;
	}

	public synchronized void incErrorCounterRead() {
		++mErrorCountRead;
	}

	public synchronized void incErrorCounterWrite() {
		++mErrorCountWrite;
	}

	public synchronized int getErrorCountRead() {
		return mErrorCountRead;
	}

	public synchronized int getErrorCountWrite() {
		return mErrorCountWrite;
	}
}
