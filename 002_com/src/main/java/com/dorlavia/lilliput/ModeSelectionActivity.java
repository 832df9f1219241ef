/*
 * Shows the mode menu and reports the chosen mode to the calling activity in a result intent under
 * EXTRA_MODE. Two buttons finish at once with their mode. Another button opens
 * USBControlTechnologicParamsActivity and forwards only its mode 6 back up. While the screen is in
 * the foreground, a receiver answers media-unmount broadcasts by unmounting the USB disk through
 * CUsbDiskManager.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class ModeSelectionActivity extends Activity {
	public static final int MODE_PEREPUS = 1;
    public static final int MODE_VVEDENYATP = 2;
    public static final int MODE_RUH = 3;
    public static final int MODE_CONTROLRELE = 4;

    /**
     * Result key; onActivityResult reads the same "Mode" key from the child activity's result.
     */
    public static final String EXTRA_MODE = "Mode";

    private static final int REQUEST_MODE = 1;
	Button btnPerepus;

    /**
     * On an unmount broadcast, a failed first unmount call is retried once after 50 ms; the second
     * result is not checked.
     */
    BroadcastReceiver onMediaMount = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
            {
            	if (!CUsbDiskManager.unmountUsbDisk()) {
            		SystemClock.sleep(50);
            		CUsbDiskManager.unmountUsbDisk();
            	}
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_mode_selection);

        // Stores the resources and this activity in static fields of CGeneral for use by other
        // classes.
        CGeneral.resources = this.getResources();
        CGeneral.context = this;
	}

	
	// back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}


    public void onClickPerepus(View v) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MODE, MODE_PEREPUS);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onClickVvedenyaTP(View v) {
        Intent intent = new Intent();
        intent.setClass(this, USBControlTechnologicParamsActivity.class);
        startActivityForResult(intent, REQUEST_MODE);
    }
    
    public void onClickRuh(View v) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MODE, MODE_RUH);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    public void onClickControlRele(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == REQUEST_MODE) {
			// A missing extra defaults to MODE_PEREPUS, which the switch ignores. Only mode 6 is
			// passed up and closes this screen; any other value leaves the menu open.
			int val = data.getIntExtra("Mode", MODE_PEREPUS);
			Intent intent = new Intent();
        	switch (val) {
        	case 6:
        		intent.putExtra(EXTRA_MODE, 6);
        		setResult(Activity.RESULT_OK, intent);
        		finish();
            	break;
        	}
        }
    }
    @Override
    protected void onResume() {
    	super.onResume();

        IntentFilter storageFilter = new IntentFilter();
        // Media broadcasts carry file-scheme data, so without this scheme the filter would not
        // match them; maximum priority puts this receiver ahead of lower-priority ones for ordered
        // delivery.
        storageFilter.addDataScheme("file");
        storageFilter.setPriority(Integer.MAX_VALUE);
        storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        this.registerReceiver(onMediaMount, storageFilter);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Unregistering here balances the registration in onResume, so the receiver is never
    	// registered twice and only runs while the screen is visible.
    	this.unregisterReceiver(onMediaMount);
    }
}
