/*
 * Lets the user export archived day files either to a mounted USB disk or over Bluetooth, for the
 * whole archive or for the month or day passed in EXTRA_SELECTED_ID. A media mount receiver and a
 * scan of the mount table keep the USB state current. Export buttons start an AsyncTask subclass
 * that asks the archive writer for a list of day ids, builds one archive file per id, hands each
 * file to the subclass transfer step and publishes progress. The Bluetooth task blocks its
 * background thread on mLocker until onActivityResult wakes it after a system activity returns.
 * mIsExportProcess and updateControls keep the screen in step with a running task.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ArchiveExportActivity extends Activity {
	public static final String EXTRA_SELECTED_ID = "SelectedId";
	/**
	 * Either -1 for no selection, a month id whose last two digits are zero, or a day id;
	 * updateControls and the Bluetooth task tell month from day with id % 100.
	 */
	private int mSelectedId;
	private Button mBtExit, mBtExportAll, mBtExportSelected;
	private View mGbProgress;
	private ProgressBar mProgressBar;
	private TextView mTvProgressState, mTvArchiveSize;
	private RadioGroup mRgMethod;
	/**
	 * True from the start of doExport until onPostExecute; while it is set the progress group is
	 * shown and the exit button is ignored.
	 */
	private boolean mIsExportProcess = false;

	private static final int EXPORT_METHOD_USB = 0;
	private static final int EXPORT_METHOD_BLUETOOTH = 1;
	private static final int EXPORT_METHOD_WIFI = 2;
	private int mExportMethod = EXPORT_METHOD_USB;

	private ExportTask mExportTask;
	private boolean mIsExportAll;

	/**
	 * Re-read on every onResume so the sizes and file counts match the archive when the screen
	 * returns.
	 */
	private CArchiveWriter.CArchiveSize mArchiveSize;

	private static final String USB_ARCHIVE_FOLDER_NAME = "DATA_ARC";

	/**
	 * Monitor shared by the Bluetooth task's background thread, which waits on it, and
	 * onActivityResult on the UI thread, which wakes it.
	 */
	private Object mLocker = new Object();

	private static final int REQUEST_ENABLE = 1;
	private static final int REQUEST_DISCOVERABLE = 2;
	private static final int REQUEST_SEND_FILE = 3;

	private boolean mUsbEnabled = false;
	private ImageView mIvUsbDisk;
	/**
	 * Default mount point, replaced by the path from each media-mounted broadcast.
	 */
	private String mUsbPath = "/storage/udisk";

	private CArchiveWriter mArchiveWriter;

	private void showMsg(String caption, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(caption);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK", null);

		alertDialogBuilder.show();
	}

	private void setUsbEnabled(boolean usbEnabled) {
		mUsbEnabled = usbEnabled;
		if (mUsbEnabled) {
			mIvUsbDisk.setImageResource(R.drawable.wifi_on);
		} else {
			mIvUsbDisk.setImageResource(R.drawable.wifi_off);
		}
	}

	/**
	 * Tracks USB media events while the activity is resumed; it is registered in onResume and
	 * unregistered in onPause.
	 */
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				String path = intent.getDataString();
				Log.d("BuranM", "Media mounted, " + path);
				if (path.startsWith("file:///")) {
					mUsbPath = path.replace("file:///", "/");
				}
				setUsbEnabled(true);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.d("BuranM", "Media unmounted");
				setUsbEnabled(false);
				unmountUsb();
			}

		}
	};

	/**
	 * Rebuilds the whole screen from fields, so it must run after any change to mExportMethod,
	 * mIsExportProcess or mArchiveSize; it reads mArchiveSize, which onResume sets first.
	 */
	private void updateControls() {
		switch (mExportMethod) {
		case EXPORT_METHOD_USB:
			mRgMethod.check(R.id.rbUsb);
			break;
		case EXPORT_METHOD_BLUETOOTH:
			mRgMethod.check(R.id.rbBluetooth);
			break;
		case EXPORT_METHOD_WIFI:
			mRgMethod.check(R.id.rbWiFi);
			break;
		}

		mBtExportSelected.setEnabled(mSelectedId != -1);
		if (mIsExportProcess) {
			mGbProgress.setVisibility(View.VISIBLE);
			mBtExit.setText(getString(R.string.str_cap_cancel));
		} else {
			mGbProgress.setVisibility(View.INVISIBLE);
			mBtExit.setText(getString(R.string.str_cap_exit));
		}
		if (mSelectedId != -1) {
			String caption = getString(R.string.str_cap_archive_selected) + " ";
			// A month id ends in 00, so it is shown as a month; any other id is shown as a day.
			if (mSelectedId % 100 == 0) {
				caption += getString(R.string.str_month) + " "
						+ CArchiveWriter.monthIdToShowStr(mSelectedId);
			} else {
				caption += getString(R.string.str_day) + " "
						+ CArchiveWriter.dayIdToShowStr(mSelectedId);
			}

			mBtExportSelected.setText(caption);
		}
		String s = String.format("Розмір архіву: все %1$.1fMб",
				mArchiveSize.getAllSizeMb());
		if (mSelectedId != -1) {
			s += String.format(", вибране %1$.1fMб",
					mArchiveSize.getSelectedSizeMb());
		}
		mTvArchiveSize.setText(s);
	}

	private void onExitClick() {
		// While an export runs the click does nothing and the activity stays open.
		if (!mIsExportProcess) {
			finish();
		}
	}

	private void doExport(boolean exportAll) {
		mIsExportAll = exportAll;
		// Wi-Fi only shows a toast; no task starts and mIsExportProcess stays false.
		if (mExportMethod == EXPORT_METHOD_WIFI) {
			String s = getString(R.string.msg_export_via_wifi_not_supported);
			Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
		} else {
			// The flag is set and the screen updated before the task starts, so the progress group
			// is already visible when onPreExecute resets it.
			mIsExportProcess = true;
			updateControls();

			switch (mExportMethod) {
			case EXPORT_METHOD_USB:
				mExportTask = new ExportTaskUsb();
				break;
			case EXPORT_METHOD_BLUETOOTH:
				mExportTask = new ExportTaskBluetooth();
				break;
			}
			// mExportTask is null only if no task was ever created; after one export it keeps the
			// previous task.
			if (mExportTask != null) {
				mExportTask.execute();
			}
		}
		
	}

	private void onExportAllClick() {
		doExport(true);
	}

	private void onExportSelectedClick() {
		doExport(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_archive_export);

		mArchiveWriter = CArchiveWriter.get();
		
		// -1 when the extra is absent, which disables the export-selected button.
		mSelectedId = getIntent().getIntExtra(EXTRA_SELECTED_ID, -1);
		mBtExit = (Button) findViewById(R.id.btExit);
		mBtExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onExitClick();
			}
		});
		mBtExportAll = (Button) findViewById(R.id.btArchiveAll);
		mBtExportAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onExportAllClick();
			}
		});
		mBtExportSelected = (Button) findViewById(R.id.btArchiveSecleted);
		mBtExportSelected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onExportSelectedClick();
			}
		});

		mRgMethod = (RadioGroup) findViewById(R.id.rgMethod);
		mRgMethod
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only records the choice; the radio state is pushed back into the group
						// by updateControls.
						switch (checkedId) {
						case R.id.rbUsb:
							mExportMethod = EXPORT_METHOD_USB;
							break;
						case R.id.rbBluetooth:
							mExportMethod = EXPORT_METHOD_BLUETOOTH;
							break;
						case R.id.rbWiFi:
							mExportMethod = EXPORT_METHOD_WIFI;
							break;
						}
					}
				});
		mIvUsbDisk = (ImageView) findViewById(R.id.ivUsbDisk);
		
		mGbProgress = findViewById(R.id.gbStage);
		mProgressBar = (ProgressBar) findViewById(R.id.pbStage);
		mTvProgressState = (TextView) findViewById(R.id.tvState);
		
		mTvArchiveSize = (TextView) findViewById(R.id.tvArchiveSize);		
	}

	@Override
	protected void onResume() {
		// Checks the mount table first because a disk mounted while the activity was paused sent
		// its broadcast to no receiver.
		checkUsbDiskEnabled();

		IntentFilter filterExternalStorage = new IntentFilter();
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// The file scheme is needed for media broadcasts, whose data is a file URI, to match this
		// filter.
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(onMediaMount, filterExternalStorage);

		mArchiveSize = mArchiveWriter
				.getArchiveSize(mSelectedId);

		updateControls();

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(onMediaMount);

		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_archive_export, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The delete key closes the activity whether or not an export is running.
		case KeyEvent.KEYCODE_DEL:
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("BuranM",
				"requestCode = " + Integer.toString(requestCode)
						+ ", resultCode = " + Integer.toString(resultCode));
		// Both handled requests only wake the thread blocked on mLocker; the result code is logged
		// but not passed on, so callers re-check state themselves.
		switch (requestCode) {
		case REQUEST_ENABLE:
			synchronized (mLocker) {
				mLocker.notifyAll();
			}
			break;
		case REQUEST_SEND_FILE:
			synchronized (mLocker) {
				mLocker.notifyAll();
			}
			break;
		}
	}

	/**
	 * Runs the "mount" command and treats any output line containing "udisk" as a mounted USB
	 * disk; on an IOException the disk is reported as absent.
	 */
	void checkUsbDiskEnabled() {
		boolean enabled = false;
		try {
			Process p = Runtime.getRuntime().exec("mount");
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line;
			while ((line = bf.readLine()) != null) {
				if (line.contains("udisk")) {
					enabled = true;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setUsbEnabled(enabled);
	}

	void unmountUsb() {
		String command = "umount /mnt/media_rw/udisk";
		CSystemUtil.execSuCommand(command);
	}

	/**
	 * Base export task whose init and transferFile succeed by default; subclasses replace them
	 * with the USB or Bluetooth steps.
	 */
	class ExportTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Running total of source files covered so far, compared with mGeneralCount for progress.
		 */
		protected int mTransferCount;
		protected int mGeneralCount;
		protected ArrayList<Integer> mDayList;
		public boolean SuccessResult;
		public String ErrorString;

		protected boolean init() {
			return true;
		}

		protected boolean transferFile(int id, String path) {
			return true;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// Percent uses integer math, e.g. 3 of 12 files gives 3 * 100 / 12 = 25.
			int percent = mTransferCount * 100 / mGeneralCount;
			mProgressBar.setProgress(mTransferCount);
			mTvProgressState.setText(Integer.toString(percent) + "%");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressBar.setProgress(0);

			// The progress maximum is a file count taken from mArchiveSize, not the number of day
			// ids.
			if (mIsExportAll) {
				mGeneralCount = mArchiveSize.AllFileNumber;
			} else {
				mGeneralCount = mArchiveSize.SelectedFileNumber;
			}
			mProgressBar.setMax(mGeneralCount);
			SuccessResult = false;
			ErrorString = "";
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When init fails the task returns with SuccessResult false and the ErrorString that
			// init set.
			if (init()) {
				mDayList = new ArrayList<Integer>();
				if (mIsExportAll) {
					mArchiveWriter.fillDayList(mDayList);
				} else {
					mArchiveWriter.fillDayList(mDayList, mSelectedId);
				}

				mTransferCount = 0;

				boolean isFailed = false;

				// Each day id becomes one archive file; the loop stops after the first failed
				// transfer, but only after progress for that file is published.
				for (int i = 0; i < mDayList.size(); i++) {
					int id = mDayList.get(i);
					CArchiveWriter.CDayArchiveFileInfo archiveFileInfo = mArchiveWriter
							.createArchiveFile(id);
					Log.d("BuranM",
							"ExportTask " + archiveFileInfo.FilePath);

					mTransferCount += archiveFileInfo.FileCount;
					if (!transferFile(id, archiveFileInfo.FilePath)) {
						isFailed = true;
					}
					// Archive files sent by Bluetooth stay on disk; every other task deletes its
					// file once the transfer step returns.
					if (!(this instanceof ExportTaskBluetooth)) {
						(new File(archiveFileInfo.FilePath)).delete();
					}
					publishProgress();

					if (isFailed) {
						SuccessResult = false;
						return null;
					}

				}
				SuccessResult = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			String caption = "Процесс експорту завершено";
			String msg;
			if (SuccessResult) {
				msg = "Успішно";
			} else {
				msg = "Невдача\n" + ErrorString;
			}
			// Runs on the UI thread and always shows a result dialog, then clears the export flag
			// so the controls return to idle.
			showMsg(caption, msg);
			mIsExportProcess = false;
			updateControls();
		}
	}

	class ExportTaskUsb extends ExportTask {
		private String mDestDir;

		@Override
		protected boolean init() {
			if (!mUsbEnabled) {
				ErrorString = "Usb-носій не підключено";
				return false;
			}

			mDestDir = mUsbPath + "/" + USB_ARCHIVE_FOLDER_NAME;
			CIsdInfo isdInfo = CIsdInfo.get();
			String s;
			// System version 9 maps to a named folder; any other version uses its number as the
			// folder name.
			switch (isdInfo.SysVersion) {
			case 9:
				s = CGeneral.resources.getString(R.string.str_sysname_buranM);
				break;
			default:
				s = Integer.toString(isdInfo.SysVersion);
			}
			// e.g. LocoSN 7 and CabinMarker 0 give "<usb>/DATA_ARC/<name>.007/1".
			mDestDir += String.format("/%1$s.%2$03d/%3$d", s,
					isdInfo.LocoSN, CGeneral.CabinMarker + 1);

			File dir = new File(mDestDir);
			dir.mkdirs();

			return true;
		}

		/**
		 * Copies into a year/year-month subfolder of mDestDir, e.g. id 120315 gives year 12 and
		 * month 3, so the folder is ".../0012/001203".
		 */
		@Override
		protected boolean transferFile(int id, String path) {
			int month = id / 100 % 100;
			int year = id / 10000;

			File srcFile = new File(path);
			path = String.format("%1$s/%2$04d/%2$04d%3$02d", mDestDir, year, month);
			File destDir = new File(path);
			// An existing folder is used as is; otherwise mkdirs must succeed or the transfer
			// fails with a message naming the folder.
			if (destDir.exists() || destDir.mkdirs()) {
				path += "/" + srcFile.getName();
				boolean isOk = false;
				try {
					CFileUtil.copyFile(srcFile, new File(path));
					isOk = true;
				} catch (java.io.IOException E) {
					ErrorString = "Не вдалося скопіювати файл на флеш";
				}
				return isOk;
			} else {
				ErrorString = "Не вдалося створити на флеш-носії директорію "
						+ path;
			}

			return false;
		}

	}

	/**
	 * Sends archive files through the system Bluetooth sharing activity; init restricts the export
	 * to a single selected day.
	 */
	class ExportTaskBluetooth extends ExportTask {
		private BluetoothAdapter mBtAdapter;

		/**
		 * Starts the Bluetooth share activity for the file and blocks the background thread until
		 * onActivityResult with REQUEST_SEND_FILE calls notifyAll.
		 */
		private boolean sendFile(String fileName) {
			Log.d("BuranM", "ExportTaskBluetooth sendFile");

			File sendFile = new File(fileName);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent
					.setComponent(new ComponentName("com.android.bluetooth",
							"com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
			sharingIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(sendFile));
			startActivityForResult(sharingIntent, REQUEST_SEND_FILE);
			// Block until onActivityResult signals that the send activity has returned
			synchronized (mLocker) {
				try {
					mLocker.wait();
				} catch (InterruptedException E) {
					E.printStackTrace();
				}
				return true;
			}
		}

		@Override
		protected boolean init() {
			// Rejects export-all and month selections, so only one day id reaches the loop.
			if (mIsExportAll || (mSelectedId % 100) == 0) {
				ErrorString = getString(R.string.msg_export_via_bluetooth_only_single_day);
				return false;
			}

			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtAdapter == null) {
				ErrorString = "Bluetooth is not supported.";
				return false;
			}

			CIsdInfo isdInfo = CIsdInfo.get();
			// Renames the adapter after the project, locomotive number and cabin, e.g. LocoSN 7
			// and CabinMarker 0 give "/<project>-007-1".
			String newName = String.format("/%1$s-%2$03d-%3$d",
					CGeneral.ProjectName, isdInfo.LocoSN, CGeneral.CabinMarker + 1);
			mBtAdapter.setName(newName);

			// When Bluetooth is off it asks the user to enable it, waits for onActivityResult with
			// REQUEST_ENABLE, then checks the adapter state again, because the result code is not
			// passed on.
			if (!mBtAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE);
				synchronized (mLocker) {
					try {
						mLocker.wait();
					} catch (InterruptedException E) {
						E.printStackTrace();
					}
					if (!mBtAdapter.isEnabled()) {
						ErrorString = getString(R.string.msg_export_via_bluetooth_not_turn_on);
						return false;
					}
				}
			}

			return true;
		}

		@Override
		protected boolean transferFile(int id, String path) {
			return sendFile(path);
		}

	}

}
