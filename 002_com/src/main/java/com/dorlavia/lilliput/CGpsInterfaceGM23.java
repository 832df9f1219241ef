package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.FileReader;

public class CGpsInterfaceGM23 extends CGpsInterface {

	protected String mDevPath;

	@Override
	public boolean init(String DevPath) {
		mDevPath = DevPath;
		doPortSettings();
		mReadThread = new CReadThread();
		mReadThread.start();
		return true;
	}

	protected boolean openInput() {
		boolean Success = false;
		try {
			mReader = new BufferedReader(new FileReader(mDevPath));
			Success = true;
		}
		catch (Exception E) {
		}
		return Success;
	}

	private void doPortSettings() {
		CComPortSetter PS = new CComPortSetter(mDevPath);
		CComPortSetter.CSettings Settings = PS.getSettings();
		Settings.rate = 4800;
		PS.setSettings(Settings);
	}

	private BufferedReader mReader;

	public class CReadThread extends Thread {

		@Override
		public void run() {

			if (openInput()) {
			} else {
				return;
			}

			while (true) {
				try {
					String S = mReader.readLine();
					if (S == null) {
						break;
					}
					processStringNMEA(S);
				}
				catch (Exception E) {
					continue;
				}
			}
		}
	}

	protected CReadThread mReadThread;
}
