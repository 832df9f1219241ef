package com.dorlavia.lilliput;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class CFtpManager {

	private String mLastErrorStr = "No error";

	public static String ACTION_FTP_FINISH = "cftpmanager.ftp.finish";
	public static String EXTRA_SUCCESS = "success";
	public static String EXTRA_ERROR_STR = "error_string";

	private static String LOG_TAG = "CFtpManager";

	private boolean mIsLogin = false;

	private Context mContext = null;

	public CFtpManager() {
	}

	public CFtpManager(Context context) {
		this();
		mContext = context;
	}

	private FTPClient mFtpClient;
	public CFtpSettings settings;

	private boolean mIsBusy = false;
	private boolean mIsUploadFileSuccess = false;

	private void setBusy() {
		mIsBusy = true;
	}

	private void clearBusy() {
		mIsBusy = false;
	}

	public boolean isBusy() {
		return mIsBusy;
	}

	public boolean isUploadFileSuccess() {
		return mIsUploadFileSuccess;
	}

	private void setLastErrorString(String S) {
		mLastErrorStr = S;
	}

	public String getLastErrorString() {
		return mLastErrorStr;
	}

	public boolean isConnected() {
		return mFtpClient.isConnected();
	}

	public IFtpLog ftpLogIntf;

	private void logStr(String S) {
		if (ftpLogIntf != null) {
			ftpLogIntf.ftpLogStr(S);
		}
	}

	private void sendMessage(boolean success) {
		if (mContext != null) {
			Intent I = new Intent(ACTION_FTP_FINISH);
			I.putExtra(EXTRA_SUCCESS, success);
			if (!success) {
				I.putExtra(EXTRA_ERROR_STR, mLastErrorStr);
			}

			mContext.sendBroadcast(I);
		}
	}

	public class CFtpSettings {
		public String host;
		public String login;
		public String password;
	}

	{
		mFtpClient = new FTPClient();
		settings = new CFtpSettings();
	}

	public boolean connect() {
		if (mFtpClient.isAvailable()) {
			// Reuse the existing connection if it still answers; otherwise reconnect below
			try {
				mFtpClient.sendNoOp();
                int myReplyCode = mFtpClient.getReplyCode();
                Log.d(LOG_TAG, "ReplyCode: " + Integer.toString(myReplyCode));
				return true;
			} catch (Exception E) {
				Log.d(LOG_TAG, E.getMessage());
			}
		}

		mIsLogin = false;
		try {
            mFtpClient.setConnectTimeout(5*1000);
            mFtpClient.setDataTimeout(5*1000);
            mFtpClient.setDefaultTimeout(5*1000);
			String[] hostPort = settings.host.split(":");
			if (hostPort.length > 1) mFtpClient.setDefaultPort(Integer.parseInt(hostPort[1]));
			mFtpClient.connect(hostPort[0]);
			mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            int mySoTimeOut = mFtpClient.getSoTimeout();
            Log.d(LOG_TAG, "SoTimeout = " + Integer.toString(mySoTimeOut));
		} catch (java.io.IOException E) {
			setLastErrorString(E.getMessage());
		}

		return isConnected();
	}

	public boolean login() {
		if (mIsLogin)
			return true;

		try {
			mIsLogin = mFtpClient.login(settings.login, settings.password);
			if (!mIsLogin) {
				setLastErrorString("Login failed");
			} else {
				mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFtpClient.enterLocalPassiveMode();
                mFtpClient.setControlKeepAliveTimeout(300);
			}
		} catch (java.io.IOException E) {
			setLastErrorString(E.getMessage());
		}
		return mIsLogin;
	}

	private boolean buildDirRoute(String remoteFileName) {
		String[] folders = remoteFileName.split("/");
		String remDir = "";
		boolean res = true;
		for (int i = 0; i < (folders.length - 1); i++) {
			remDir += "/" + folders[i];
			try {
				mFtpClient.makeDirectory(remDir);
			}
			catch (Exception e) {
				setLastErrorString("makeDir. "+e.getMessage());
				res = false;
			}
			if (!res) {
				break;
			}
		}
		return res;
	}

	private class CFileUploadThread extends Thread {

		private String mLocalFilePath;
		private String mRemoteFileName;

		public CFileUploadThread(String localFilePath, String remoteFileName) {
			mLocalFilePath = localFilePath;
			mRemoteFileName = remoteFileName;
		}

		private boolean upload() {
			boolean res;
			FileInputStream fi = null;

			res = connect();
			if (!res) {
				return false;
			}

			res = login();
			if (!res) {
				return false;
			}

			res = buildDirRoute(mRemoteFileName);
			if (!res) {
				return false;
			}

			res = false;
			try {
				fi = new FileInputStream(mLocalFilePath);
			} catch (Exception E) {
				setLastErrorString(E.getMessage());
			}
			try {
				res = (fi == null) ? false : mFtpClient.storeFile(mRemoteFileName, fi);
			}
			catch (java.io.IOException E) {
				setLastErrorString("storeFile. "+E.getMessage());
			}
			finally {
				if (fi != null) {
					try { fi.close(); } catch (java.io.IOException E) {}
				}
			}

			return res;
		}

		@Override
		public void run() {
			super.run();
			mIsUploadFileSuccess = upload();
			sendMessage(mIsUploadFileSuccess);
			clearBusy();
		}
	}

	public boolean uploadFile(String localFilePath, String remoteFileName) {

		setBusy();

		CFileUploadThread t = new CFileUploadThread(
				localFilePath,
				remoteFileName);
		t.start();
		return true;
	}

	public interface IFtpLog {
		void ftpLogStr(String S);
	}
}
