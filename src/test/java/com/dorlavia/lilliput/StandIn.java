package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A stand-in device program of stubs/ run beside the program under test: it is ready when it
// prints READY; its output lines are kept; commands go to its standard input.
public class StandIn {

	private final Process mProcess;
	private final List<String> mLines = new ArrayList<String>();

	public StandIn(String... command) throws IOException, InterruptedException {
		mProcess = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
		final BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String s; (s = in.readLine()) != null; ) {
						synchronized (mLines) {
							mLines.add(s);
							mLines.notifyAll();
						}
					}
				} catch (IOException e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		if (!waitFor("READY", 10000)) {
			stop();
			throw new IOException("stand-in did not start: " + lines());
		}
	}

	// Waits until an output line contains text
	public boolean waitFor(String text, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (mLines) {
			while (true) {
				for (String s : mLines) if (s.contains(text)) return true;
				long left = end - System.currentTimeMillis();
				if (left <= 0) return false;
				mLines.wait(left);
			}
		}
	}

	public String lines() {
		synchronized (mLines) {
			return mLines.toString();
		}
	}

	public void send(String command) throws IOException {
		OutputStream out = mProcess.getOutputStream();
		out.write((command + "\n").getBytes());
		out.flush();
	}

	public void stop() throws InterruptedException {
		mProcess.destroy();
		mProcess.waitFor();
	}
}
