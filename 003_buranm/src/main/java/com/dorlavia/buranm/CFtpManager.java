/*
 * Uploads a local file to an FTP server on a background thread with Apache Commons Net. uploadFile
 * marks the manager busy and starts a thread that runs connect, login, remote directory creation
 * and storeFile in that order. The thread then stores the outcome, broadcasts ACTION_FTP_FINISH
 * when a context was given, and clears the busy flag. The FTPClient and login flag persist between
 * uploads, so a live session is reused after a NOOP check. Failures are not thrown; they return
 * false and leave a message in the last error string.
 */
package com.dorlavia.buranm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class CFtpManager
{
	private static String LOG_TAG = "CFtpManager";
	public static String ACTION_FTP_FINISH = "cftpmanager.ftp.finish";
	public static String EXTRA_SUCCESS = "success";
	public static String EXTRA_ERROR_STR = "error_string";

	/**
	 * Tells login to skip authenticating; cleared whenever a new connection is opened.
	 */
	private boolean mIsLogin = false;
	private Context mContext = null;
	
	/**
	 * Set by uploadFile on the caller's thread and cleared by the upload thread when it finishes.
	 */
	private boolean mIsBusy = false;
	private boolean mIsUploadFileSuccess = false;
	
	private FTPClient mFtpClient = new FTPClient();

	public class CFtpSettings
	{
		public String host;
		public String login;
		public String password;
	}
	
	public CFtpSettings settings = new CFtpSettings();
	
	public interface IFtpLog
	{
		void ftpLogStr(String S);
	}
	
	public IFtpLog ftpLogIntf;

	private String mLastErrorStr = "No error"; 
	
	public CFtpManager(){}
	
	public CFtpManager(Context context)
	{
		this();
		mContext = context;
	}
	
	private void setBusy()
	{
		mIsBusy = true;
	}
	
	private void clearBusy()
	{
		mIsBusy = false;
	}
	
	public boolean isBusy()
	{
		return mIsBusy;
	}
	
	public boolean isUploadFileSuccess()
	{
		return mIsUploadFileSuccess;
	}
	
	private void setLastErrorString(String s)
	{
		mLastErrorStr = s;
	}
	
	public String getLastErrorString()
	{
		return mLastErrorStr;
	}

	public boolean isConnected()
	{
		return mFtpClient.isConnected(); 
	}

	private void logStr(String s)
	{
		if (ftpLogIntf != null) ftpLogIntf.ftpLogStr(s);
	}

	private void sendMessage(boolean success)
	{
		if (mContext != null)
		{
			Intent i = new Intent(ACTION_FTP_FINISH);
			i.putExtra(EXTRA_SUCCESS, success);
			// The error text goes into the intent only on failure.
			if (!success) i.putExtra(EXTRA_ERROR_STR, mLastErrorStr);
			mContext.sendBroadcast(i);
		}
	}
	
	public boolean connect()
	{
		// An existing connection is reused if a NOOP succeeds; an exception means it dropped, so a
		// reconnect follows.
		if (mFtpClient.isAvailable())
		{
			boolean isCon = true;

			try
			{
				mFtpClient.sendNoOp();
				int code = mFtpClient.getReplyCode();
				Log.d(LOG_TAG, "ReplyCode: " + Integer.toString(code));
			}
			catch (Exception e)
			{
				isCon = false;
				Log.d(LOG_TAG, e.getMessage());
			}
			if (isCon) return true;
		}
		
		// A fresh connection needs a fresh login, so the cached login flag is dropped.
		mIsLogin = false;
		
		try
		{
			// Connect, data and default socket timeouts are all 5000 ms.
			mFtpClient.setConnectTimeout(5000);
			mFtpClient.setDataTimeout(5000);
			mFtpClient.setDefaultTimeout(5000);
			mFtpClient.connect(settings.host);
			mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
			int timeOut = mFtpClient.getSoTimeout();
			Log.d(LOG_TAG, "SoTimeout = " + Integer.toString(timeOut));
		}
		catch (IOException e)
		{
			setLastErrorString(e.getMessage());
		}
		
		// Reports the client's actual state; on an IOException this is false and the message is
		// saved.
		return isConnected();
	}
	
	public boolean login()
	{
		boolean result = false;
		if (mIsLogin)
		{
			result = true;
		}
		else
		{
			try
			{
				mIsLogin = mFtpClient.login(settings.login, settings.password);
				if (!mIsLogin)
				{
					setLastErrorString("Login failed");
				}
				else
				{
					// Binary transfer, passive mode and a 300-second control keep-alive apply only
					// once logged in.
					mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
					mFtpClient.enterLocalPassiveMode();
					mFtpClient.setControlKeepAliveTimeout(300);
				}
			}
			catch (IOException e)
			{
				setLastErrorString(e.getMessage());
			}
			result = mIsLogin;
		}
		return result;
	}
	
	private boolean buildDirRoute(String remoteFileName)
	{
		boolean res = true;
		// For "a/b/file.txt" the loop creates "/a" then "/a/b"; the last element is the file name
		// and is skipped.
		String[] folders = remoteFileName.split("/");
		String remDir = "";
		for (int i = 0; i < folders.length - 1; i++)
		{
			remDir += "/" + folders[i];
			try
			{
				// A false return, such as for an existing directory, is ignored; only an exception
				// stops the loop.
				mFtpClient.makeDirectory(remDir);
			}
			catch (Exception e)
			{
				setLastErrorString("makeDir. " + e.getMessage());
				res = false;
			}
			if (!res) break;
		}
		return res;
	}
	
	/**
	 * Returns true at once; the real outcome comes later through isUploadFileSuccess or the
	 * broadcast.
	 */
	public boolean uploadFile(String localFilePath, String remoteFileName)
	{
		setBusy();
		new CFileUploadThread(localFilePath, remoteFileName).start();
		return true;
	}

	private class CFileUploadThread extends Thread
	{
		private String mLocalFilePath;
		private String mRemoteFileName;
		
		public CFileUploadThread(String localFilePath, String remoteFileName)
		{
			super();
			mLocalFilePath = localFilePath;
			mRemoteFileName = remoteFileName;
		}
		
		private boolean upload()
		{
			boolean result = false;
			
			// Each early return leaves whatever error the failing step recorded.
			if (!connect()) return false;
			if (!login()) return false;
			
			if (!buildDirRoute(mRemoteFileName)) return false;
			
			FileInputStream fi = null;
			try
			{
				 fi = new FileInputStream(mLocalFilePath);
			}
			catch (Exception e)
			{
				setLastErrorString(e.getMessage());
			}
			try
			{
				// A stream that failed to open yields false without calling storeFile.
				result = (fi == null) ?
						false :
						mFtpClient.storeFile(mRemoteFileName, fi);
			}
			catch (IOException e)
			{
				setLastErrorString("storeFile. " + e.getMessage());
			}
			finally
			{
				if (fi != null)
				{
					try { fi.close(); } catch (IOException e) {}
				}
			}
			
			return result;
		}
		
		@Override
		public void run()
		{
			super.run();
			// The result is stored and broadcast before busy is cleared, so once isBusy is false,
			// isUploadFileSuccess is current.
			mIsUploadFileSuccess = upload();
			sendMessage(mIsUploadFileSuccess);
			clearBusy();
		}
	}
}
