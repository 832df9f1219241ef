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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

/******************************************************************************************** 
 *     Класс для реализации функций окна ввода технологических параметров это:               *
 * номер локомотива(поезда), тип локомотива, тип АЛС, номер кабины, задание скоро-           *
 * стных ограничений и коэффициентов                                                        *
 ********************************************************************************************
*/

public class InputTechnologicParamsActivity extends Activity {
	/**
	 * Shared singleton. saveParams writes into it directly, so Back leaves it untouched because
	 * loadParams only reads from it.
	 */
	private CTechnologicParams mTechParams;							// Указатель на технологические параметры
	private EditText mEdSkorostemerNumber;							// Номер скоростемера
	private EditText mEdLokoNumber;									// Номер локомотива (состава);
	private Spinner mSpCabinNumber;									// Номер кабины
	private EditText mEdLokoType;									// Тип локомотива
	private Spinner mSpALSNType;									// Cписок типа АЛСН
	private EditText mEdSpeedLimitVg;								// Скорость ограничения входа
	private EditText mEdSpeedLimitVcg;								// Скорость ограничения входа с краcно-желтого
	private EditText mEdCoefDatSpeedDDS;							// Коэффициент датчика скорости ДДС
	private EditText mEdCoefDatSpeedDPS;							// Коэффициент датчика скорости ДПС
	private Spinner mSpConfig;										// Конфигурация устройства
	private EditText mEdMaxSpeed;									// Макс. скорость
	CHexKeyboard mHexKeyboard;										// Клавиатура
	
	/**
	 * Both result codes go under the "Mode" extra, the same key as
	 * ModeSelectionActivity.EXTRA_MODE. 7 and 8 do not overlap that class's mode values 1..4.
	 */
	public static final int INPUT_TP_OK = 7;
	public static final int INPUT_TP_BACK = 8;
	
	// Показать текущее окно (activity)
	public static void show(){
		// CGeneral.context must hold an Activity, or the cast throws ClassCastException. Without a
		// request code, the caller never receives the result set by btSave and onBackPressed.
		Intent myIntent = new Intent(CGeneral.context, InputTechnologicParamsActivity.class);
		((Activity)CGeneral.context).startActivity(myIntent);
	}

	/**************************************************************
	 ****************************    INIT    **********************
	 *                      */
	// Инициализация spinner-ов
	private void init(){
		// Типы АЛСН
		String[] strList = getResources().getStringArray(R.array.str_alsn_type);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.set_param_spinner_item, strList);
		
		// Добавляем разметку для строк списка
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Передаем адаптер в spinner типа АЛСН
		mSpALSNType.setAdapter(modeAdapter);
		
		// Конфигурация приборов
		ArrayAdapter<String> configAdapter = new ArrayAdapter<String>(this, R.layout.set_param_spinner_item, mTechParams.getConfigTitleList());
		configAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpConfig.setAdapter(configAdapter);
		
		// Cписок из цифр определяющих номер кабины
		String[] strCabinNumberList = getResources().getStringArray(R.array.str_cabin_nuber_digits);
		ArrayAdapter<String> cabinNumberAdapter = new ArrayAdapter<String>(this, R.layout.set_param_spinner_item, strCabinNumberList);
		cabinNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpCabinNumber.setAdapter(cabinNumberAdapter);
	}

	/**************************************************************
	 ***************    ONCREATE(ON RESUME, PAUSE)   **************
	 *                      */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// no notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_input_technologic_params);
		// Установили контексты и ресурсы глобальные для приложения
		CGeneral.resources = getResources();
		// Every activity overwrites this global in onCreate, so show() starts from whichever
		// window was created last.
		CGeneral.context = this;

		if(CAppConfigEx.isVerticalOrientation())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		mTechParams = CTechnologicParams.getInstance();

		mEdSkorostemerNumber = (EditText) findViewById(R.id.edSkorostemerNumber);
		mEdLokoNumber = (EditText) findViewById(R.id.edLokoNumber);
		mSpCabinNumber = (Spinner) findViewById(R.id.spCabinNumber);
		mEdLokoType = (EditText) findViewById(R.id.edLokoType);
		mSpALSNType = (Spinner) findViewById(R.id.spALSNType);
		mEdSpeedLimitVg = (EditText) findViewById(R.id.edSpeedLimitVg);
		mEdSpeedLimitVcg = (EditText) findViewById(R.id.edSpeedLimitVcg);
		mEdCoefDatSpeedDDS = (EditText) findViewById(R.id.edCoefDatSpeedDDS);
		mEdCoefDatSpeedDPS = (EditText) findViewById(R.id.edCoefDatSpeedDPS);
		mSpConfig = (Spinner) findViewById(R.id.spConfig);
		mEdMaxSpeed = (EditText) findViewById(R.id.edMaxSpeed);

		// Decimal mode. Only the edits registered below get input from this keyboard.
		mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview, R.xml.hexkbddec);
		mHexKeyboard.setModeDec();
		
		// Регистрация редактирующих окон на работу с ними
        mHexKeyboard.registerEditText(R.id.edSkorostemerNumber);
        mHexKeyboard.registerEditText(R.id.edLokoNumber);
        mHexKeyboard.registerEditText(R.id.edLokoType);
        mHexKeyboard.registerEditText(R.id.edSpeedLimitVg);
        mHexKeyboard.registerEditText(R.id.edSpeedLimitVcg);
        mHexKeyboard.registerEditText(R.id.edCoefDatSpeedDDS);
        mHexKeyboard.registerEditText(R.id.edCoefDatSpeedDPS);
        mHexKeyboard.registerEditText(R.id.edMaxSpeed);
        
		// init must come first: loadParams calls setSelection on the spinners, which needs their
		// adapters already set.
		init();
		loadParams();
	}
	
	// Функция перевода коэффициента датчика скорости из int (в сотых долях) в строку.
	private String coefToString(int coef){
		// The stored value is in hundredths, e.g. 125 becomes 1.25 and is shown as "1.250000". The
		// separator follows the default locale.
		float fValue = ((float)coef/100);
		return String.format("%1$f", fValue);
	}
	
	/**
	 * Преобразование строки в Коэффициент (тип int, в сотых долях).
	 * Если не получилось преобразовать строку в коэффициент вернется defValue
	 * @param coef - строка, которая должна быть в формате с плавающей точкой
	 * @param defValue - значение по умолчанию
	 * @return Коэффициент, умноженный на 100, или defValue если получено не число
	 */
	private int stringToCoef(String coef, int defValue){
		// -1 doubles as the parse-failure marker, so an entered -1 also keeps defValue.
		float fValue = CTools.strToFloat(coef, -1);
		if(fValue == -1)
			return defValue;
		else
			return Math.round(fValue*100);
	}

	// Загрузить данные в окно
	private void loadParams(){
		// Номер скоростемера
		mEdSkorostemerNumber.setText(testTP(mTechParams.getSkorostemerNumber()));
		// Номер локомотива (состава);
		mEdLokoNumber.setText(testTP(mTechParams.getTrainNumber()));
		// Номер кабины
		mSpCabinNumber.setSelection(mTechParams.getCabinNumber() - 1);						// Вычитаем 1 т.к. нумерация кабин с 1
		// Тип локомотива
		mEdLokoType.setText(testTP(mTechParams.getTrainType()));
		// Тип АЛСН
		mSpALSNType.setSelection(mTechParams.getALSNType());
		// Скорость ограничения входа
		mEdSpeedLimitVg.setText(Integer.toString(mTechParams.getSpeedLimitYel()));
		// Скорость ограничения входа с краcно-желтого
		mEdSpeedLimitVcg.setText(Integer.toString(mTechParams.getSpeedLimitRedYel()));
		// Коэффициент датчика скорости ДДС (преобразуем в строку)
		mEdCoefDatSpeedDDS.setText(coefToString(mTechParams.getCoefDatSpeedDDS()));
		// Коэффициент датчика скорости ДПС
		mEdCoefDatSpeedDPS.setText(coefToString(mTechParams.getCoefDatSpeedDPS()));
		// Конфигурация устройства
		mSpConfig.setSelection(mTechParams.getConfig());
		// Макс. скорость
		mEdMaxSpeed.setText(testTP(mTechParams.getMaxSpeed()));
		// setText leaves the cursor at the start, so it is moved to the end for appending digits.
		setEditCursors();
	}
	
	// Проверка параметра Технологических параметров. Если меньше нуля то устанавливаем строку в ""
	private String testTP(int t){
		// A negative stored value means "not set" and shows as an empty field. testTP(String) maps
		// the empty field back to -1.
		return (t < 0) ? "" : Integer.toString(t);
	}
	
	// Установить курсор в конец строки(строка из EditText)
	private void setEditCursorAtEnd(EditText ed){
		ed.setSelection(ed.getText().length());
	}
	
	// Расставить на всех строках курсор в конец строки
	private void setEditCursors(){
		setEditCursorAtEnd(mEdSkorostemerNumber);
		setEditCursorAtEnd(mEdLokoNumber);
		setEditCursorAtEnd(mEdLokoType);
		setEditCursorAtEnd(mEdSpeedLimitVg);
		setEditCursorAtEnd(mEdSpeedLimitVcg);
		setEditCursorAtEnd(mEdCoefDatSpeedDDS);
		setEditCursorAtEnd(mEdCoefDatSpeedDPS);
		setEditCursorAtEnd(mEdMaxSpeed);
	}
	
	// Проверка параметра введенного вручную. Пустая строка дает -1
	private int testTP(String param){
		// Text that is not an integer, or is outside int range, makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		return (param.length() == 0) ? -1 : Integer.parseInt(param);
	}

	// Сохранить данные из окна
	private void saveParams(){
		// Номер скоростемера
		mTechParams.setSkorostemerNumber(testTP(mEdSkorostemerNumber.getText().toString()));
		// Номер локомотива (состава);
		mTechParams.setTrainNumber(testTP(mEdLokoNumber.getText().toString()));
		// Номер кабины
		mTechParams.setCabinNumber(mSpCabinNumber.getSelectedItemPosition() + 1);			// Прибавим 1 т.к. нумерация кабин с 1
		// Тип локомотива
		mTechParams.setTrainType(testTP(mEdLokoType.getText().toString()));
		// Тип АЛСН
		mTechParams.setALSNType(mSpALSNType.getSelectedItemPosition());
		// Скорость ограничения входа
		mTechParams.setSpeedLimitVg(testTP(mEdSpeedLimitVg.getText().toString()));
		// Скорость ограничения входа с краcно-желтого
		mTechParams.setSpeedLimitVcg(testTP(mEdSpeedLimitVcg.getText().toString()));
		// Коэффициент датчика скорости ДДС(строку конвертируем в целочисленное значение)
		mTechParams.setCoefDatSpeedDDS(stringToCoef(mEdCoefDatSpeedDDS.getText().toString(), mTechParams.getCoefDatSpeedDDS()));
		// Коэффициент датчика скорости ДПС
		mTechParams.setCoefDatSpeedDPS(stringToCoef(mEdCoefDatSpeedDPS.getText().toString(), mTechParams.getCoefDatSpeedDPS()));
		// Конфигурация устройства
		mTechParams.setConfig(mSpConfig.getSelectedItemPosition());
		// Макс. скорость
		mTechParams.setMaxSpeed(testTP(mEdMaxSpeed.getText().toString()));
		// Окно работы с параметрами изменило эти параметры - передаем их по векторному
		CVectorCP23.getInstance().setIsNeedSendConstants();
	}

	// Нажатие на кнопку назад - скрыть клавиатуру или вернуться в вызвавшее окно
	@Override
	public void onBackPressed() {
		// First Back only closes the keyboard. The next one leaves the window.
		if(mHexKeyboard.isCustomKeyboardVisible())
			mHexKeyboard.hideCustomKeyboard();
		else{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Mode", INPUT_TP_BACK);
			// RESULT_OK is sent for Back too. The caller tells save from Back only by the "Mode"
			// extra.
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	}

	// Нажатие на кнопку назад
	public void btBack(View v) {
		onBackPressed();
	}

	// Нажатие на кнопку сохранения данных
	public void btSave(View v) {
		// Fields are copied into mTechParams before save() so the edited values are what gets
		// persisted.
		saveParams();
		mTechParams.save();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("Mode", INPUT_TP_OK);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Focus ends on the speedometer number field because it is requested last.
		mEdLokoNumber.requestFocus();
		mEdSkorostemerNumber.requestFocus();
		// Runs after the focus requests, so the window opens with the custom keyboard hidden.
		mHexKeyboard.hideCustomKeyboard();
	}
	
	/**************************************************************************************
	 ****************************    Прослушиваем флэшку   **********************************
	 *  
	 * Слушатель отключения внешней USB-флеш карты      */
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) { 
			// MEDIA_MOUNTED is also registered but ignored. Only unmounting is acted on.
			if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
				CSystemUtil.unmountUsb();
		}
	};
	
	/**
	 * Регистрация слушателя подключения/отключения флешки
	 */
	@Override
	protected void onResume() {
		IntentFilter filterExternalStorage=new IntentFilter();		// сообщения о том что носитель подключен
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI. Without this scheme the filter matches none of them.
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Must stay paired with unregisterReceiver in onPause. Unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		registerReceiver(onMediaMount, filterExternalStorage);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(onMediaMount);
		super.onPause();
	}
}
