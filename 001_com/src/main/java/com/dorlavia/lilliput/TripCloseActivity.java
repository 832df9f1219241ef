/*
 * Shows a full-screen screen that checks for a USB disk and attached module, then copies the file
 * named by CTripWriter onto that disk. While the activity is resumed, a receiver listens for media
 * mount and unmount broadcasts, updates the disk path or unmounts, and re-runs checkModuleEnabled.
 * That check sets the status image, the label and whether the Write button is enabled. Pressing
 * Write runs write(), which builds a numbered folder on the disk, copies and appends the source
 * file there, then closes the screen if either step succeeded.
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

    /**
     * The Write button is enabled only when checkModuleEnabled finds checkMP true; every other
     * branch disables it.
     */
    private Button mBtSkip;
    private Button mBtWrite;

    private ImageView mIvMP;
    private TextView mTvMPInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_trip_close);

        mBtSkip = (Button) findViewById(R.id.btSkip);
        // Skip closes the screen without copying anything.
        mBtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripCloseActivity.this.finish();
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
        // The receiver is registered in onResume and unregistered here, so it only receives
        // broadcasts while the screen is in the foreground.
        unregisterReceiver(onMediaMount);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The disk state may have changed while the screen was paused, so the status is refreshed
        // before listening again.
        checkModuleEnabled();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: URI as data, so without this scheme the filter would
        // match neither action.
        intentFilter.addDataScheme("file");
        intentFilter.setPriority( Integer.MAX_VALUE );
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        registerReceiver(onMediaMount, intentFilter);
    }

    BroadcastReceiver onMediaMount = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
                // The data string of the mount broadcast becomes the disk path that write() later
                // uses as its root.
                String fileURI = intent.getDataString();

                Log.d("DorlaviaLilliput", "TripCloseActivity Media mounted, " + fileURI);

                CUsbDiskManager.setDiskPath(fileURI);
                checkModuleEnabled();

            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                Log.d("DorlaviaLilliput", "TripCloseActivity Media unmounted");
                // If unmounting fails, it is tried once more after 50 ms; the second result is not
                // checked.
                if (!CUsbDiskManager.unmountUsbDisk()){
                    Log.d("DorlaviaLilliput", "TripCloseActivity unmount is fault");
                    SystemClock.sleep(50);
                    CUsbDiskManager.unmountUsbDisk();
                }

                checkModuleEnabled();
            }
        }
    };




    /**
     * The branches give four states: no disk, disk with checkMP true, disk with only checkMT true,
     * and disk with neither.
     */
    void checkModuleEnabled(){
        if (CUsbDiskManager.checkUsbDiskEnabled()) {
            CVectorUsbChecker vectorUsbChecker = CVectorUsbChecker.getInstance(this);

            if (vectorUsbChecker.checkMP()) {
                mIvMP.setImageResource(R.drawable.adapteron);
                mTvMPInfo.setText("Вставлено");
                mTvMPInfo.setTextColor(Color.WHITE);
                mBtWrite.setEnabled(true);

            } else {
                if (vectorUsbChecker.checkMT()) {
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






    private void write()
    {
        File srcFile = new File(CTripWriter.getInstance().getFileName());

        // The number is zero-padded to four digits, so disk path "/mnt/usb" and number 7 give
        // "/mnt/usb/ORIG/0007".
        String dstPath = String.format("%1$s/ORIG/%2$04d",
                                           CUsbDiskManager.getDiskPath(),
                                            CTechnologicParams.getInstance().getSkorostemerNumber());
        File dstDir = new File(dstPath);

        // mkdirs runs only when the folder is missing; if it fails, the toast shows the message
        // and the path, and nothing is copied.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            String msg = String.format("%1$s %2$s", getResources().getString(R.string.str_err_usb_create_dir_failed), dstPath);
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        } else {
            boolean isSubOperationSuccessful = false;

            // This path is built before dstPath is changed on the next line, so orig.blk sits in
            // the folder beside the copy.
            String dstOrigFullPath = dstPath + "/orig.blk";
            dstPath += "/" + srcFile.getName();

            try {
                CFileUtil.copyFile(srcFile, new File(dstPath));
                isSubOperationSuccessful = true;
            } catch (IOException e) {
            }

            try {
                // The source is appended to orig.blk, with 256 and 0xFF passed on to
                // CFileUtil.appendFile.
                CFileUtil.appendFile(srcFile, new File(dstOrigFullPath), 256, (byte) 0xFF);
                isSubOperationSuccessful = true;
            } catch (IOException e) {
            }

            // The flag is true if either the copy or the append finished without an IOException;
            // on failure the screen stays open so the user can try again.
            if (isSubOperationSuccessful) {
                Toast.makeText(TripCloseActivity.this, "Копіювання завершено успішно", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(TripCloseActivity.this, "Не вдалося скопіювати файл на флеш", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
