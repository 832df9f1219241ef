package com.dorlavia.lilliput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/* Канал через COM-порт: файл устройства tty, настроенный через CComPortSetter (busybox stty) */
public class CSerialChannelCom extends CSerialChannel {

	private String mDevPath;
	private boolean mIsSettingsDone = false;

	public CSerialChannelCom(String devPath) {
		mDevPath = devPath;
	}

	private void doPortSettings() {
		if (mSettings == null || mIsSettingsDone)
			return;
		CComPortSetter portSetter = new CComPortSetter(mDevPath);
		CComPortSetter.CSettings settings = portSetter.getSettings();
		settings.rate = mSettings.rate;
		settings.isParityEnable = (mSettings.parity != CSerialSettings.TParity.PARITY_NONE);
		settings.isParityOdd = (mSettings.parity == CSerialSettings.TParity.PARITY_ODD);
		mIsSettingsDone = portSetter.setSettings(settings);
	}

	@Override
	public synchronized boolean openInputStream() {
		if (mInputStream != null)
			return true;
		if (!new File(mDevPath).exists())
			return false;
		doPortSettings();
		try {
			mInputStream = new FileInputStream(mDevPath);
		} catch (IOException e) {
			mInputStream = null;
		}
		return mInputStream != null;
	}

	@Override
	public synchronized boolean openOutputStream() {
		if (mOutputStream != null)
			return true;
		if (!new File(mDevPath).exists())
			return false;
		doPortSettings();
		try {
			mOutputStream = new FileOutputStream(mDevPath);
		} catch (IOException e) {
			mOutputStream = null;
		}
		return mOutputStream != null;
	}
}
