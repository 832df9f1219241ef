/*
 * Lets the user end a trip by copying the current trip file onto a USB memory module, or skip and
 * close the screen. Each time the screen resumes, it checks the attached USB disk and sets the
 * module icon, the status text and whether the write button is enabled. A media receiver,
 * registered in onResume and unregistered in onPause, repeats that check whenever a disk is
 * mounted or unmounted. Writing builds a per-speedometer folder on the disk, copies the file
 * there, and closes the screen only if the copy succeeded.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class TripCloseActivity extends Activity {

	private ImageView mIvMP;
	private TextView mTvMPInfo;
	private Button mBtSkip;
	private Button mBtWrite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_trip_close);
		mBtSkip = (Button) findViewById(R.id.btSkip);
		mBtSkip.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtWrite = (Button) findViewById(R.id.btWrite);
		mBtWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				write();
			}
		});
		mIvMP = (ImageView) findViewById(R.id.ivMP);
		mTvMPInfo = (TextView) findViewById(R.id.tvMPInfo);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(onMediaMount);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The disk may have been plugged in or pulled out while the screen was paused, so the
		// state is rebuilt on every resume rather than once in onCreate.
		checkModuleEnabled();
		IntentFilter filterExternalStorage = new IntentFilter();
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(onMediaMount, filterExternalStorage);
	}

	/**
	 * Picks one of four states. If the disk is enabled and the module is an MP, writing is
	 * allowed. If it is an MT, the icon is yellow. Any other medium gives a red icon. No disk
	 * gives the disk-off icon. Only the first state enables the write button.
	 */
	void checkModuleEnabled() {
		if (CUsbDiskManager.checkUsbDiskEnabled()) {
			CVectorUsbChecker checker = CVectorUsbChecker.getInstance(TripCloseActivity.this);
			if (checker.checkMP()) {
				mIvMP.setImageResource(R.drawable.adapteron);
				mTvMPInfo.setText("Вставлено");
				mTvMPInfo.setTextColor(Color.WHITE);
				mBtWrite.setEnabled(true);
			} else {
				if (checker.checkMT()) {
					mIvMP.setImageResource(R.drawable.adapteryel);
					mTvMPInfo.setText(R.string.str_err_mt_insert);
					mTvMPInfo.setTextColor(Color.YELLOW);
					mBtWrite.setEnabled(false);
				} else {
					mIvMP.setImageResource(R.drawable.adapterred);
					mTvMPInfo.setText(R.string.str_err_mp_unknown);
					mTvMPInfo.setTextColor(Color.RED);
					mBtWrite.setEnabled(false);
				}
			}
		} else {
			mIvMP.setImageResource(R.drawable.wifi_off);
			mTvMPInfo.setText(R.string.str_err_mp_not_found);
			mTvMPInfo.setTextColor(Color.WHITE);
			mBtWrite.setEnabled(false);
		}
	}
	
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				String path = intent.getDataString();
				Log.d("DorlaviaLilliput", "TripCloseActivity Media mounted, " + path);
				// The mount URI is stored as the disk path before the check, so a later write()
				// targets the newly mounted disk.
				CUsbDiskManager.setDiskPath(path);
				checkModuleEnabled();
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.d("DorlaviaLilliput", "TripCloseActivity Media unmounted");

				// retry the unmount once after a short delay
				if(!CUsbDiskManager.unmountUsbDisk()){
					Log.d("DorlaviaLilliput", "TripCloseActivity unmount is fault");
					SystemClock.sleep(50);
					// The result of the second attempt is not checked, and the status check runs
					// either way.
					CUsbDiskManager.unmountUsbDisk();
				}
				checkModuleEnabled();
			}
		}
	};
	
	// Copies the trip file to <disk>/ORIG/<speedometer number>/ on the USB disk
	private void write() {
		File srcFile = new File(CTripWriter.getInstance().getFileName());
		// Zero-pads the speedometer number to four digits. For example, disk path /storage/udisk
		// and number 7 give /storage/udisk/ORIG/0007, while numbers of five or more digits print
		// in full.
		String dstPath = String.format("%1$s/ORIG/%2$04d"
				, CUsbDiskManager.getDiskPath()
				, CTechnologicParams.get().getSkorostemerNumber());
		File dstDir = new File(dstPath);
		// mkdirs runs only when the folder is missing. If it fails, a toast shows the path and
		// nothing is copied.
		if (!dstDir.exists() && !dstDir.mkdirs()) {
	    	String s = getResources().getString(R.string.str_err_usb_create_dir_failed) 
	    			+ " " + dstPath;
	    	Toast.makeText(TripCloseActivity.this, s, Toast.LENGTH_SHORT).show();
		} else {
			dstPath = dstPath + "/" + srcFile.getName();
			boolean isSuccess = false;
			// Any IOException from the copy leaves isSuccess false and shows the failure toast.
			// The screen stays open so the user can retry or skip.
			try {
				CFileUtil.copyFile(srcFile, new File(dstPath));
				isSuccess = true;
			} catch (IOException e) {
			}			
			if (isSuccess) {
				String s;
				s = "Копіювання завершено успішно";
	    		Toast.makeText(TripCloseActivity.this, s, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				String s = "Не вдалося скопіювати файл на флеш";
				Toast.makeText(TripCloseActivity.this, s, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
