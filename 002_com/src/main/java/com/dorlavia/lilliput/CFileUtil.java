/*
 * File helpers: copying a file or MemoryFile over a target, appending with block padding,
 * recursive deletion, and a resource path built from a static program path that setProgPath must
 * supply first.
 */
package com.dorlavia.lilliput;

import android.os.MemoryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;

public class CFileUtil {

	public static String progPath;
	public static final String DIR_RES = "res";

	public static void copyFile(File sourceLocation, File targetLocation)
			throws IOException {
		copyAndClose(new FileInputStream(sourceLocation), targetLocation);
	}

	public static void copyFile(MemoryFile sourceLocation, File targetLocation)
			throws IOException {
		copyAndClose(sourceLocation.getInputStream(), targetLocation);
	}

	// Копирует поток в файл; оба закрываются, также при ошибке
	private static void copyAndClose(InputStream inS, File targetLocation)
			throws IOException {
		try {
			// The target is opened without append, so existing content is replaced.
			FileOutputStream outS = new FileOutputStream(targetLocation);
			try {
				IOUtils.copy(inS, outS);
			} finally {
				outS.close();
			}
		} finally {
			inS.close();
		}
	}

	// Дописывает файл в конец dst, дополняя дописанное до целого числа блоков байтом fill
	public static void appendFile(File sourceLocation, File targetLocation, int blockSize, byte fill)
			throws IOException {
		FileInputStream inS = new FileInputStream(sourceLocation);
		try {
			FileOutputStream outS = new FileOutputStream(targetLocation, true);
			try {
				long len = IOUtils.copy(inS, outS);
				// Pads until the appended length is a multiple of blockSize: 1000 bytes with
				// blockSize 512 gets 24 fill bytes; an exact multiple, including an empty source,
				// gets none.
				for (long i = len; i % blockSize != 0; i++)
					outS.write(fill);
			} finally {
				outS.close();
			}
		} finally {
			inS.close();
		}
	}

	/**
	 * Children are removed before their directory, since File.delete fails on a non-empty
	 * directory.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public static String getResDir() {
		return progPath + "/" + DIR_RES;
	}

	public static void setProgPath(String S) {
		progPath = S;
	}

	public static String getProgPath() {
		return progPath;
	}

}
