package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/******************************************************************************************** 
 *     Переключение по отдельным режимам работы. Вход в меню (НАЧАЛО):                      *
 *                                                                                          *
 *  MODE_PEREPUS            (Режим окна перепуска локомотива)                               *
 *  MODE_INPUT_TECH_PARAMS  (Ввод технологических параметров)                               *
 *  MODE_RUH                (Режим РУХ)                                                     *
 *  MODE_CONTROLRELE        (Контроль реле)                                                 *
 ********************************************************************************************
*/
public class ModeSelectionActivity extends Activity {
	/**
	 * Same key that InputTechnologicParamsActivity uses for its result.
	 */
	public static final String EXTRA_MODE = "Mode";
	public static final int MODE_PEREPUS = 1;
	public static final int MODE_INPUT_TECH_PARAMS = 2;
	public static final int MODE_RUH = 3;
	public static final int MODE_CONTROLRELE = 4;
	
	Button btnPerepus;

	// Слушатель отключения внешней USB-флеш карты   
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				// One retry after 50 ms if the first unmount attempt reports failure. The retry's
				// result is ignored.
				if(!CUsbDiskManager.unmountUsbDisk()){
					SystemClock.sleep(50);
					CUsbDiskManager.unmountUsbDisk();
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// no notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_mode_selection);
				
		// Установили контекст и ресурсы для работы со страницами 
		CGeneral.resources = getResources();
		CGeneral.context = this;

		if(CAppConfigEx.isVerticalOrientation())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

	// Кнопка Пульт перепуска
	public void onClickPerepus(View v) {
		// Opening the window for this mode is left to CAppCustom.
		CAppCustom.processModeRequest(MODE_PEREPUS);
	}
	
	// Кнопка ввода технологических параметров
	public void onClickVvedenyaTP(View v) {
		CAppCustom.processModeRequest(MODE_INPUT_TECH_PARAMS);
	}
	
	// Кнопка режима РУХ
	public void onClickRuh(View v) {
		// Unlike the other buttons, RUH ends this menu and hands the choice to the caller.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_MODE, MODE_RUH);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	
	// Кнопка контроля реле (действие не задано)
	public void onClickControlRele(View v) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if the request code is same as what is passed
		if ((null != data) && (MODE_PEREPUS == requestCode)) {
			int mode = data.getIntExtra(EXTRA_MODE, MODE_PEREPUS);

			switch (mode) {
				case MODE_PEREPUS:
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * Переопределяется для того, чтобы нельзя было использовать системную кнопку Back
	 */
	@Override
	public void onBackPressed(){
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		IntentFilter filterExternalStorage=new IntentFilter();
		// Only unmount is listened for here, under the same file: scheme rule as in the input
		// window.
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		registerReceiver(onMediaMount, filterExternalStorage);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Mirrors registration in onResume. Both must stay in these paired callbacks.
		unregisterReceiver(onMediaMount);
	}
}
