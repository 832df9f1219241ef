/*
 * Waits for a USB medium, checks with the vector USB checker which kind it is, and acts on it
 * according to the check type passed in the launching intent. A medium of the matching kind either
 * opens the technologic parameters screen or starts exporting trips to the disk. Mount broadcasts
 * are registered in onResume and unregistered in onPause, and each resume in normal mode also
 * checks a disk that is already present. mMode drives the header texts and what Back does. Export
 * progress and completion arrive through the IExportEvent callbacks.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

//------------------------------------------------------------------------------

/// Activity for usb checking
public class CheckUsbActivity extends Activity implements CTripsExporter.IExportEvent {

    /// mode of usb processing (export, normal)
    public static final int MODE_EXPORT = 1;
    /**
     * Set by onFinish; from this mode Back finishes with USB_BACK, because only MODE_EXPORT makes
     * Back cancel.
     */
    public static final int MODE_EXPORT_FINISHED = 2;
    public static final int MODE_NORMAL = 0;

    /// values of "Mode" in resulting intent extras
    public static final int USB_BACK = 205;
    /**
     * Both results are returned with RESULT_OK, so the caller tells them apart only by the "Mode"
     * extra.
     */
    public static final int USB_OK = 206;

    public static final String EXTRA_CHECK_TYPE = "checkType";

    public static final int CHECK_TYPE_MT = 1;
    public static final int CHECK_TYPE_MP = 2;

    public static final int MI = 2;

    private String mUsbPath = "/storage/udisk";
    /**
     * Obtained during construction, so this activity is passed before onCreate has run.
     */
    private CVectorUsbChecker mVectorUsbChecker = CVectorUsbChecker.getInstance(this);
    private Button mBtBack;

    private TextView mEdUsbControlTPstate;
    private CTripsExporter mTripsExporter;
    private int mMode;
    private int mCheckType;

    private TextView mTvHeader;
    private TextView mTvSubHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_check_usb);
        // Publishes this activity's resources and the activity itself through CGeneral's static
        // fields before any other setup.
        CGeneral.resources = getResources();

        CGeneral.context = this;
        if (CAppConfigEx.isVerticalOrientation())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        mEdUsbControlTPstate = (TextView) findViewById(R.id.usbControlTPstate);

        mTvHeader = (TextView) findViewById(R.id.tvHeader);
        mTvSubHeader = (TextView) findViewById(R.id.tvSubHeader);
        mBtBack = (Button) findViewById(R.id.btTPBack);

        mTripsExporter = CTripsExporter.getInstance();

        // Falls back to CHECK_TYPE_MT when the launching intent carries no check type.
        mCheckType = getIntent().getIntExtra(EXTRA_CHECK_TYPE, CHECK_TYPE_MT);
        mMode = MODE_NORMAL;
        fillHeaders();
    }

    private void fillHeaders() {
        // For the MT check type the mode is ignored; only the MP check type switches to the
        // copying header once the mode leaves MODE_NORMAL.
        if (mCheckType == CHECK_TYPE_MT) {
            mTvHeader.setText("Вставте USB ключ");
            mTvSubHeader.setText("(модуль технологічний)");
        } else {
            if (mMode == MODE_NORMAL) {
                mTvHeader.setText("Вставте USB носій");
                mTvSubHeader.setText("(модуль пам'яті)");
            } else {
                mTvHeader.setText("Копіювання даних");
                mTvSubHeader.setText("");
            }
        }
    }


    private void onClickOK() {
        Intent intent = new Intent();
        intent.putExtra("Mode", USB_OK);
        intent.putExtra(EXTRA_CHECK_TYPE, mCheckType);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While exporting, Back only cancels and the activity stays open; it can be closed after
        // onFinish has moved the mode on.
        if (mMode == MODE_EXPORT)
            mTripsExporter.cancelExport();
        else {
            Intent intent = new Intent();
            intent.putExtra("Mode", USB_BACK);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //USB чек
    BroadcastReceiver onMediaMount = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                String path = intent.getDataString();
                if (path.startsWith("file:///")) {
                    mUsbPath = path.replace("file:///", "/");
                    USBon();
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // On unmount the status line is cleared so a stale message does not remain.
                CSystemUtil.unmountUsb();
                mEdUsbControlTPstate.setText("");
            }
        }
    };

    @Override
    protected void onResume() {
        IntentFilter filterExternalStorage = new IntentFilter();
        filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filterExternalStorage.addDataScheme("file");
        // The highest int priority is requested for this filter.
        filterExternalStorage.setPriority(2147483647);
        filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        registerReceiver(onMediaMount, filterExternalStorage);


        // The present disk is checked only in normal mode, so resuming during or after an export
        // does not start it again.
        if (mMode == MODE_NORMAL) {
            if (CUsbDiskManager.checkUsbDiskEnabled())
                USBon();
            else
                mEdUsbControlTPstate.setText("");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume; every resume registers the receiver anew.
        unregisterReceiver(onMediaMount);
        super.onPause();
    }

    private void startExport() {
        setMode(MODE_EXPORT);
        // %04d pads the number to four digits: disk path "/storage/udisk" and number 7 give
        // "/storage/udisk/ORIG/0007".
        String dstPath = String.format("%1$s/ORIG/%2$04d",
                CUsbDiskManager.getDiskPath(),
                CTechnologicParams.getInstance().getSkorostemerNumber());

        // This activity is the listener, so progress and completion come back through onProgress
        // and onFinish.
        mTripsExporter.startExport(CTripWriter.getInstance().getTripsFolderPath(),
                dstPath,
                this);
    }

    private void USBon() {
        // Stays as the message when the inserted medium matches neither check.
        String s = "Вставлено невідомий USB носій";
        if (mCheckType == CHECK_TYPE_MT) {
            // A matching medium opens the parameters screen and closes this activity; the other
            // kind gets a wrong-medium message.
            if (mVectorUsbChecker.checkMT()) {
                s = "OK";
                InputTechnologicParamsActivity.show();
                finish();
            } else if (mVectorUsbChecker.checkMP())
                s = "Ви вставили модуль пам`яті";
        } else {
            // A matching medium clears the message and switches to export mode through
            // startExport.
            if (mVectorUsbChecker.checkMP()) {
                s = "";
                startExport();
            } else if (mVectorUsbChecker.checkMT())
                s = "Ви вставили модуль технологічний";
        }
        mEdUsbControlTPstate.setText(s);
    }

    private void setMode(int mode) {
        mMode = mode;
        fillHeaders();
    }

    //CTripsExporter.IExportEvent methods

    @Override
    public void onFinish(final boolean success) {
        // The views are changed inside runOnUiThread, so this callback can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMode(MODE_EXPORT_FINISHED);
                mTvSubHeader.setText("(Завершено)");
                mBtBack.setText("Закрити");
                // The exporter's failure reason is shown only when the export did not succeed.
                if (!success)
                    mEdUsbControlTPstate.setText(mTripsExporter.getFailReason());
            }
        });
    }

    @Override
    public void onProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A percent of 42 shows as "(Виконано 42%)".
                mTvSubHeader.setText("(Виконано " + Integer.toString(percent) + "%)");
            }
        });
    }
}
