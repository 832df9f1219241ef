/*
 * Waits until a USB medium is attached and reports the outcome to the calling activity through a
 * "Mode" extra. Both outcomes use RESULT_OK, so the caller must read Mode to tell USB_OK from
 * USB_BACK. A media receiver is active only between onResume and onPause, and it repeats the USB
 * check when a disk mounts.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class USBControlTechnologicParamsActivity extends Activity {

	public static final int USB_BACK =5;
	public static final int USB_OK =6;
	private TextView mEdUsbControlTPstate;
	private String mUsbPath="/storage/udisk";
	private CVectorUsbChecker mCVectorUsbChecker;

	/**
	 * The checker is fetched with this activity as its context before onCreate has run.
	 */
	public USBControlTechnologicParamsActivity()
	{
		super();
		mCVectorUsbChecker = CVectorUsbChecker.getInstance(this);
	}
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_usbcontrol_technologic_params);
        
        CGeneral.resources = this.getResources();
        CGeneral.context = this;
        
        
        mEdUsbControlTPstate = (TextView)findViewById(R.id.usbControlTPstate);
	}
	
	private void onClickOK() {
		Intent intent;
		intent = new Intent();
		intent.putExtra("Mode",USB_OK);
		setResult(RESULT_OK, intent);
        finish();
	}

	public void onClickBack(View v) {
    	this.onBackPressed();
    }
	
	@Override
	public void onBackPressed() {
		Intent intent;
		intent = new Intent();
		intent.putExtra("Mode",USB_BACK);
		setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	protected void onResume() {

		IntentFilter filterExternalStorage = new IntentFilter();
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(onMediaMount, filterExternalStorage);
		
		// This covers a disk that was already mounted before the screen resumed, since no mount
		// broadcast will arrive for it.
		if (CUsbDiskManager.checkUsbDiskEnabled()) {
			USBon();
		} else {
			mEdUsbControlTPstate.setText("");
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(onMediaMount);
		super.onPause();
	}
	
	/**
	 * MT is tested before MP, so a medium that passes both checks finishes the screen with USB_OK.
	 * An MP or unknown medium only updates the status text and keeps waiting.
	 */
	private void USBon() {
		if (mCVectorUsbChecker.checkMT())
		{
			onClickOK();
		}
		else
		{
			if (mCVectorUsbChecker.checkMP()) {
				mEdUsbControlTPstate.setText("Ви вставили модуль пам`яті");
			}
			else
			{
				mEdUsbControlTPstate.setText("Вставлено невідомий USB носій");
			}
		}
	}
	
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				String path = intent.getDataString();
				if (path.startsWith("file:///")) {
					mUsbPath = path.replace("file:///", "/");
					USBon();
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// On unmount the status text is cleared so no stale medium message remains.
				CSystemUtil.unmountUsb();
				mEdUsbControlTPstate.setText("");
			}
		}
	};
}
