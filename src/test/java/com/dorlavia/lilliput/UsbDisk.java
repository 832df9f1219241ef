package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// The USB disk as the stand-ins give it: the folder /storage/udisk, listed by stubs/bin/mount while it
// holds no .unmounted mark (stubs/bin/umount sets it). The tests run with stubs/bin on PATH (README).
public class UsbDisk {

	public static final File DIR = new File("/storage/udisk");
	private static boolean sMadeStorage;

	// Plugs the disk in (empty)
	public static void plug() throws Exception {
		sMadeStorage |= !DIR.getParentFile().exists();
		CFileUtil.deleteRecursive(DIR);
		DIR.mkdirs();
		if (!run("mount").toString().contains("udisk"))
			throw new IllegalStateException("the stand-ins of stubs/bin must be on PATH (see README)");
	}

	// Takes away what plug() put there
	public static void remove() {
		CFileUtil.deleteRecursive(DIR);
		if (sMadeStorage) DIR.getParentFile().delete();
	}

	public static boolean isUnmounted() {
		return new File(DIR, ".unmounted").exists();
	}

	// Lines printed by a program of this machine (e.g. tar tzf)
	public static List<String> run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		List<String> lines = new ArrayList<String>();
		for (String s; (s = r.readLine()) != null; ) lines.add(s);
		p.waitFor();
		return lines;
	}
}
