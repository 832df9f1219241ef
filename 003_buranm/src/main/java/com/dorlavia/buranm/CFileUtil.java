/*
 * Static file helpers: copying a File or an Android MemoryFile into a destination file through
 * commons-compress IOUtils, deleting a file tree, and holding a global program path. getResDir
 * builds on that path, so setProgPath must be called first, or the result begins with "null".
 */
package com.dorlavia.buranm;

import android.os.MemoryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;

public class CFileUtil
{
	public static final String DIR_RES = "res";
	
	/**
	 * The nested finally blocks close the output before the input, even when the copy throws.
	 */
	public static void copyFile(File fromFile, File toFile) throws IOException
	{
		InputStream in = new FileInputStream(fromFile);
		try
		{
			OutputStream out = new FileOutputStream(toFile);
			try
			{
				IOUtils.copy(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
	
	public static void copyFile(MemoryFile fromFile, File toFile) throws IOException
	{
		InputStream in = fromFile.getInputStream();
		try
		{
			OutputStream out = new FileOutputStream(toFile);
			try
			{
				IOUtils.copy(in, out);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
	
	public static void deleteRecursive(File fileOrDirectory)
	{
	    // Children are removed first because deleting a non-empty directory fails.
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	public static String progPath;
	
	public static String getResDir()
	{
		return progPath + "/" + DIR_RES;
	}
	
	public static void setProgPath(String S)
	{
		progPath = S;
	}
	public static String getProgPath()
	{
		return progPath;
	}
}
