package com.dorlavia.lilliput;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

// Главное окно: заголовок, кадр, кнопки кадра, строка сообщений и статус-бар
public class MainActivity extends Activity {

	public static final int REQUEST_TRAIN_PARAMS = 2;

	public static MainActivity sMainActivity = null;
	public static String mAvailableVersionPath;		// папка новой версии (apk, res, временные файлы)

	private static final int[] KEY_BOX_IDS = {R.id.bt_kadr0, R.id.bt_kadr1, R.id.bt_kadr2,
			R.id.bt_kadr3, R.id.bt_kadr4, R.id.bt_kadr5};

	private CUpdateThread mUpdateThread;
	private FrameLayout mFrameContainer;
	private Fragment mFragment;
	private int mActiveKadrNo = -1;

	private View.OnTouchListener mKadrTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				CKadres.get().getActiveKadr().processTouch((int) event.getX(), (int) event.getY());
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sMainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(CAppConfig.screenOrientation);
		setContentView(R.layout.activity_main);

		CGeneral.context = this;
		CGeneral.resources = getResources();
		CKadres.mActivity = this;
		CKadres.mHeader = (HeaderView) findViewById(R.id.kadrHeader);
		mFrameContainer = (FrameLayout) findViewById(R.id.frame_container);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		CGeneral.SCREEN_WIDHT = dm.widthPixels;
		CGeneral.SCREEN_HEIGHT = dm.heightPixels;

		// процесс живёт дальше (повторный запуск, смена конфигурации): ISD, палитра, архив и потоки уже есть
		boolean first = !CGeneral.isInitialized;
		if (first) {
			CIniIsd.initCabinParameters(this);
			if (!new CIniIsd(this, CAppConfig.getIsdId()).Init()) {
				new AlertDialog.Builder(this).setMessage(R.string.str_err_isd_fail).show();
				return;
			}
			CFileUtil.setProgPath("sdcard/sdshell/" + CGeneral.ProjectName);
			mAvailableVersionPath = CFileUtil.getProgPath() + "/update";

			// палитра (набор 0) и картинки (набор 6) из ISD
			for (int i = 0; i < CPropSet.get().getSetSize(CPropSet.SET_COLOR); i++)
				CGraphObj.get().addColor(CPropSet.get().getSetValue(CPropSet.SET_COLOR, i));
			for (int i = 0; i < CPropSet.get().getSetSize(CPropSet.SET_PICT); i++)
				CPictList.get().addPicture(CPropSet.get().getSetName(CPropSet.SET_PICT, i));

			CIsdInfo.get().initHeader();
			CArchiveWriter.get().start();
			CStatusBar.get().init();
		}

		findViewById(R.id.rlStatusBox).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBrightnessDialog();
			}
		});

		selectKadr(CKadres.KADR_NO_HOME);

		if (first) CDiagThreads.get().startAllThreads();
		CUpdateThread.isInit = false;	// новый поток рисования ещё без своей канвы
		mUpdateThread = new CUpdateThread();
		mUpdateThread.start();
		if (!first) return;
		CGeneral.isInitialized = true;

		startActivityForResult(new Intent(this, ModeSelectionActivity.class), CGeneral.REQUEST_MODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// другие окна переустанавливают контекст
		CGeneral.context = this;
	}

	@Override
	protected void onDestroy() {
		if (mUpdateThread != null) mUpdateThread.finish();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TRAIN_PARAMS && resultCode == RESULT_OK) {
			CTripWriter writer = CTripWriter.getInstance();
			if (!writer.mIsActive) writer.start();
			else if (!writer.changeTrainParams())
				Toast.makeText(this, R.string.str_error_trip_change, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (!CGeneral.isExitBlocked) super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (CKadres.get().getActiveKadr().processKey(keyCode)) return true;
		return super.onKeyDown(keyCode, event);
	}

	public static void updateKadr(Runnable r) {
		if (sMainActivity != null) sMainActivity.runOnUiThread(r);
	}

	// Кнопки кадра: номер кадра = функция * 1000 + индекс кадра в ISD
	public void selectKadr(int kadrNo) {
		if (kadrNo < 0) return;
		int func = kadrNo / 1000;
		if (func == CKadres.KADR_FUNC_SET_WHEELS) {	// установка диаметров колёс - отдельное окно
			startActivity(new Intent(this, SetWheelsActivity.class));
			return;
		}
		int index = kadrNo % 1000;
		CKadres.CKadr kadr = CKadres.get().getKadrByIndex(index);
		kadr.setFunc(func);
		CKadres.get().setActiveIndex(index);
		CKadres.mIsHomeKadrActive = (kadrNo == CKadres.KADR_NO_HOME);
		boolean isNewScreen = (mActiveKadrNo / 1000 != func) || mActiveKadrNo < 0;
		mActiveKadrNo = kadrNo;

		for (int i = 0; i < KEY_BOX_IDS.length; i++) {
			CKeyBoxSet.CKey key = CKeyBoxSet.get().getKey(kadr.KeyNum, i);
			Button bt = (Button) findViewById(KEY_BOX_IDS[i]);
			bt.setText(key.getCaption());
			bt.setVisibility(key.getKadrNo() >= 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (isNewScreen) showScreen(func);
		CDraw.NeedRedrawKadr = true;
	}

	private void showScreen(int func) {
		if (mFragment != null) {
			getFragmentManager().beginTransaction().remove(mFragment).commit();
			mFragment = null;
		}
		mFrameContainer.removeAllViews();
		switch (func) {
			case CKadres.KADR_FUNC_STAT:
				mFragment = new ArchiveFragment();
				break;
			case CKadres.KADR_FUNC_HISTORY:
				mFragment = new HistoryFragment();
				break;
			case CKadres.KADR_FUNC_SYSINFO:
				mFragment = new SysinfoFragment();
				break;
			case CKadres.KADR_FUNC_BUFF:
				getLayoutInflater().inflate(R.layout.fragment_data, mFrameContainer);
				findViewById(R.id.data_view).setOnTouchListener(mKadrTouch);
				break;
			default:
				getLayoutInflater().inflate(R.layout.fragment_standard, mFrameContainer);
				findViewById(R.id.standard_view).setOnTouchListener(mKadrTouch);
				break;
		}
		if (mFragment != null)
			getFragmentManager().beginTransaction().add(R.id.frame_container, mFragment).commit();
	}

	// Кнопка «Архів», нажатая на экране архива, открывает экспорт (processSpecButton)
	public void onKeyBoxClick(View v) {
		for (int i = 0; i < KEY_BOX_IDS.length; i++)
			if (v.getId() == KEY_BOX_IDS[i]) {
				int kadrNo = CKeyBoxSet.get().getKey(CKadres.get().getActiveKadr().KeyNum, i).getKadrNo();
				if (kadrNo == CKadres.KADR_NO_ARCHIVE) processSpecButton(CKadres.BUTTON_TAG_ARCHIVE);
				else selectKadr(kadrNo);
			}
	}

	public void onDataButtonClick(View v) {
		int code;
		if (v.getId() == R.id.btUp) code = KeyEvent.KEYCODE_DPAD_UP;
		else if (v.getId() == R.id.btDn) code = KeyEvent.KEYCODE_DPAD_DOWN;
		else if (v.getId() == R.id.btPgUp) code = KeyEvent.KEYCODE_PAGE_UP;
		else if (v.getId() == R.id.btPgDn) code = KeyEvent.KEYCODE_PAGE_DOWN;
		else code = KeyEvent.KEYCODE_ENTER;
		CKadres.get().getActiveKadr().processKey(code);
	}

	// Нажатие кнопки кадра (CDatButton): тип определяет значение тега
	public void processKadrButtonPress(final int tag, final int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (type == CVisualDat.BUTTON_TYPE_GO_TO_KADR) selectKadr(tag);
				else if (type == CVisualDat.BUTTON_TYPE_GO_TO_SPEC_KADR) processSpecButton(tag);
				else CButtonsProcessorFactory.getProcessor().process(tag);
			}
		});
	}

	private void processSpecButton(int tag) {
		switch (tag) {
			case CKadres.BUTTON_TAG_SYSINFO:
				selectKadr(CKadres.KADR_NO_SYSINFO);
				break;
			case CKadres.BUTTON_TAG_ARCHIVE:
				if (mFragment instanceof ArchiveFragment) {
					Intent intent = new Intent(this, ArchiveExportActivity.class);
					intent.putExtra(ArchiveExportActivity.EXTRA_SELECTED_ID, ((ArchiveFragment) mFragment).getSelectedDateId());
					startActivity(intent);
				} else selectKadr(CKadres.KADR_NO_ARCHIVE);
				break;
			case CKadres.BUTTON_TAG_DATA:
				selectKadr(CKadres.KADR_NO_DATA);
				break;
			case CKadres.BUTTON_TAG_TRAIN_PARAM:
				startActivityForResult(new Intent(this, InputTrainParamsActivity.class), REQUEST_TRAIN_PARAMS);
				break;
			case CKadres.BUTTON_TAG_TECH_PARAM:
				startActivityForResult(new Intent(this, ModeSelectionActivity.class), CGeneral.REQUEST_MODE);
				break;
			case CKadres.BUTTON_TAG_FINISH_TRIP:
				new AlertDialog.Builder(this).setMessage(R.string.str_question_finish_trip)
					.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CTripWriter writer = CTripWriter.getInstance();
							if (!writer.mIsActive) return;		// поездка не начата - завершать нечего
							writer.stop();
							CTripDownloadStack.getInstance().pushTrip(writer.getFileName());
							startActivity(new Intent(MainActivity.this, TripCloseActivity.class));
						}
					})
					.setNegativeButton(R.string.str_no, null).show();
				break;
		}
	}

	// Выбор отображаемой секции при работе двух локомотивов
	public void selectUnit(boolean second) {
		if (CKadres.mSecondUnitActive != second) {
			CKadres.mSecondUnitActive = second;
			CDraw.NeedRedrawKadr = true;
			CVisualDat.NeedRedraw = true;
		}
	}

	public void updateAvMesBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				CAvMsgManager man = CAvMsgManager.get();
				((TextView) findViewById(R.id.tvAvMesCountRed)).setText(Integer.toString(man.getCount(CAvMsgManager.MSG_COLOR_RED)));
				((TextView) findViewById(R.id.tvAvMesCountYellow)).setText(Integer.toString(man.getCount(CAvMsgManager.MSG_COLOR_YELLOW)));
				((TextView) findViewById(R.id.tvAvMesCountBlue)).setText(Integer.toString(man.getCount(CAvMsgManager.MSG_COLOR_BLUE)));
				TextView tv = (TextView) findViewById(R.id.tvAvMessage);
				CAvMsg msg = man.getLastMsg();
				if (msg == null) {
					tv.setText("");
					tv.setBackgroundColor(0);
				} else {
					tv.setText(msg.getMsgStringErr());
					tv.setBackgroundColor(CStateColors.get().getColor(0, msg.MsgState));
					tv.setTextColor(CStateColors.get().getColor(1, msg.MsgState));
				}
			}
		});
	}

	public void updateStatusBar() {
		CStatusBar.get().updateString();
		if (CStatusBar.get().isChanged()) {
			final String s = CStatusBar.get().getStatusString();
			runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.tvStatusString)).setText(s);
				}
			});
		}
	}

	public void showSetEditedDatDialog(final CEditedDatHolder.CEditedDat dat) {
		runOnUiThread(new Runnable() {
			public void run() {
				View v = getLayoutInflater().inflate(R.layout.setediteddat_layout, null);
				((TextView) v.findViewById(R.id.tvCurrentValue)).setText(dat.getValueText());
				final TextView tvNew = (TextView) v.findViewById(R.id.tvNewValue);
				final SeekBar sb = (SeekBar) v.findViewById(R.id.sbValue);
				sb.setMax((dat.GetMax() - dat.GetMin()) / dat.getStep());
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						tvNew.setText(dat.getValueText(dat.GetMin() + progress * dat.getStep()));
					}
					public void onStartTrackingTouch(SeekBar seekBar) { }
					public void onStopTrackingTouch(SeekBar seekBar) { }
				});
				sb.setProgress((dat.getValue() - dat.GetMin()) / dat.getStep());
				tvNew.setText(dat.getValueText());
				new AlertDialog.Builder(MainActivity.this).setTitle(dat.GetName()).setView(v)
					.setPositiveButton(R.string.str_cap_set, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dat.SetValue(dat.GetMin() + sb.getProgress() * dat.getStep());
							CVisualDat.NeedRedraw = true;
						}
					})
					.setNegativeButton(R.string.str_cap_cancel, null).show();
			}
		});
	}

	public void showPwdEditedDatDialog(final CEditedDatHolder.CEditedDat dat) {
		runOnUiThread(new Runnable() {
			public void run() {
				final EditText ed = new EditText(MainActivity.this);
				ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				new AlertDialog.Builder(MainActivity.this).setTitle(R.string.str_caption_password_dlg).setView(ed)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (ed.getText().toString().equals(CAppConfig.USER_PIN))
								showSetEditedDatDialog(dat);
							else
								Toast.makeText(MainActivity.this, R.string.str_error_incorrect_pwd, Toast.LENGTH_SHORT).show();
						}
					})
					.setNegativeButton(R.string.str_cap_cancel, null).show();
			}
		});
	}

	// Яркость экрана и индикатора, ручная запись архива
	private void showBrightnessDialog() {
		View v = getLayoutInflater().inflate(R.layout.setbrightness_layout, null);
		final TextView tvBr = (TextView) v.findViewById(R.id.tvBrightness);
		SeekBar sbBr = (SeekBar) v.findViewById(R.id.sbBrightness);
		float br = getWindow().getAttributes().screenBrightness;
		sbBr.setProgress(br < 0 ? 100 : (int) (br * 100));
		tvBr.setText(Integer.toString(sbBr.getProgress()));
		sbBr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = Math.max(progress, 1) / 100f;
				getWindow().setAttributes(lp);
				tvBr.setText(Integer.toString(progress));
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		final TextView tvInd = (TextView) v.findViewById(R.id.tvBrightnessIndicator);
		SeekBar sbInd = (SeekBar) v.findViewById(R.id.sbBrightnessIndicator);
		sbInd.setProgress(CGeneral.IndicatorBrightness);
		tvInd.setText(Integer.toString(CGeneral.IndicatorBrightness));
		sbInd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				CGeneral.IndicatorBrightness = progress;
				tvInd.setText(Integer.toString(progress));
			}
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
		final Switch sw = (Switch) v.findViewById(R.id.swArchiveWriting);
		sw.setChecked(CArchiveWriter.get().IsManualWriting);
		sw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CArchiveWriter.get().IsManualWriting = sw.isChecked();
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.str_cap_set_brightness).setView(v).setPositiveButton(android.R.string.ok, null).show();
	}

	public void goToDesktop() {
		CGeneral.isExitBlocked = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	// Установка новой версии из папки mAvailableVersionPath
	public void goToInstaller() {
		Intent intent = new Intent(this, InstallActivity.class);
		File[] files = new File(mAvailableVersionPath).listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().endsWith(".apk")) intent.putExtra(InstallActivity.EXTRA_APK_PATH, f.getAbsolutePath());
		startActivity(intent);
	}

	// Копирование файлов ресурсов новой версии в папку программы
	public static void copyResToApp() {
		File[] files = new File(mAvailableVersionPath, CFileUtil.DIR_RES).listFiles();
		if (files == null) return;
		new File(CFileUtil.getResDir()).mkdirs();
		for (File f : files) {
			try {
				CFileUtil.copyFile(f, new File(CFileUtil.getResDir(), f.getName()));
			} catch (IOException e) {
			}
		}
	}
}
