/*
 * Configures a serial port by building a busybox stty command line from a CSettings object and
 * running it as a child process, passing the command and each output line to an optional Logger.
 * getSettings returns the setter's own default object, which callers can edit and hand back to
 * setSettings.
 */
package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CComPortSetter {

	public interface Logger {
		void logStr(String text);
	}

	public Logger logger;

	private void logStr(String text) {
		if (logger != null) {
			logger.logStr(text);
		}
	}

	public class CSettings {
		public int rate;
		public boolean isCanonicalMode;
		public boolean isEcho;
		public boolean isExtendedInputProcessing;
		public boolean isSignalProcessing;
		public boolean isProgramFlowControl;
		public boolean isParityEnable;
		public boolean isParityOdd;
		public boolean isONLCR;
		public boolean isICRNL;
		public int Min;
		public int Time;

		public CSettings() {
			isCanonicalMode = false;
			isEcho = false;
			isExtendedInputProcessing = false;
			isSignalProcessing = false;
			isProgramFlowControl = false;
			isParityEnable = false;
			isParityOdd = false;
			isONLCR = false;
			isICRNL = false;
			// These become stty min and time: in non-canonical mode a read waits for Min bytes,
			// with Time as the timeout in tenths of a second.
			Min = 255;
			Time = 1;
		}
	}

	private String mPortName;
	private CSettings mSettings;

	/**
	 * Cleared at the start of each doCommand, so it only ever holds the latest command's output.
	 */
	private ArrayList<String> mCommandAnswer;

	private void doCommand(String cmd) {
		logStr(cmd);
		mCommandAnswer.clear();

		Process process;
		try {
			// Only standard output is read, until the stream ends; the exit status is not checked,
			// and an IOException is printed and swallowed, so setSettings still returns true.
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader bf = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while (true) {
				String line = bf.readLine();
				if (line == null) {
					break;
				}// выходим по окончании вывода
				logStr(line);
				mCommandAnswer.add(line);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CComPortSetter(String portName) {
		mPortName = portName;
		mSettings = new CSettings();
		mCommandAnswer = new ArrayList<String>();
	}

	public CSettings getSettings() {
		return mSettings;
	}

	public boolean setSettings(CSettings settings) {
		boolean ok = false;
		logStr("Try set settings for " + mPortName);

		// For example, rate 115200 with default settings gives arguments ending "115200 -echo
		// -icanon ... -icrnl min 255 time 1 raw".
		String command = "busybox stty -F " + mPortName + " ";
		command += Integer.toString(settings.rate);

		if (settings.isEcho)
			command += " echo";
		else command += " -echo";

		if (settings.isCanonicalMode)
			command += " icanon";
		else command += " -icanon";

		if (settings.isExtendedInputProcessing)
			command += " iexten";
		else command += " -iexten";

		if (settings.isSignalProcessing)
			command += " isig";
		else command += " -isig";

		if (settings.isProgramFlowControl)
			command += " ixon ixoff";
		else command += " -ixon -ixoff";

		if (settings.isParityEnable)
			command += " parenb";
		else command += " -parenb";

		if (settings.isParityOdd)
			command += " parodd";
		else command += " -parodd";

		if (settings.isONLCR)
			command += " onlcr";
		else command += " -onlcr";

		if (settings.isICRNL)
			command += " icrnl";
		else command += " -icrnl";

		// The clamp writes into the caller's object, so the passed settings are changed; Time is
		// passed on unchecked.
		if (settings.Min < 0)
			settings.Min = 0;
		else if (settings.Min > 255)
			settings.Min = 255;

		command += " min " + Integer.toString(settings.Min);

		command += " time " + Integer.toString(settings.Time);

		command += " raw";

		doCommand(command);
		ok = true;
		return ok;
	}

}
