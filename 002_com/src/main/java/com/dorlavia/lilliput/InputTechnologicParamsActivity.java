/*
 * A full-screen form for editing the CTechnologicParams singleton. onCreate binds the views, puts
 * a CHexKeyboard in decimal mode on the nine text fields and fills both spinners, and then
 * LoadParam copies the stored values in. btSave runs SaveParam, persists the parameters and
 * returns Mode INPUT_TP_OK, while back returns Mode INPUT_TP_BACK. While the activity is resumed,
 * a receiver listens for media broadcasts and calls CSystemUtil.unmountUsb when storage is
 * unmounted.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

public class InputTechnologicParamsActivity extends Activity {
	CHexKeyboard mHexKeyboard;
	/**
	 * These values go in the "Mode" result extra. The result code is RESULT_OK in both cases, so
	 * callers can tell save from back only by this extra.
	 */
	public static final int INPUT_TP_OK = 7;
	public static final int INPUT_TP_BACK = 8;	
	private CTechnologicParams 				mTechParams;

	private EditText 		mEdSkorostemerNumber;
	private EditText 		mEdLokoNumber;
	private Spinner			mSpCabinNumber;
	private EditText 		mEdLokoType;
	private Spinner			mSpALSNType;
	private EditText 		mEdSpeedLimitVg;
	private EditText 		mEdSpeedLimitVcg;
	private EditText 		mEdCoefDatSpeedDDS;
	private EditText 		mEdCoefDatSpeedDPS;
	private EditText 		mEdConfig;
	private EditText 		mEdMaxSpeed;
	
	/**
	 * Only ACTION_MEDIA_UNMOUNTED is acted on, although the filter in onResume also admits
	 * ACTION_MEDIA_MOUNTED.
	 */
	BroadcastReceiver onMediaMount = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
	    	if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
	    		CSystemUtil.unmountUsb();
	    	}
	    }
	};

	/**
	 * Must run before LoadParam, which selects spinner positions that exist only once these
	 * adapters are set.
	 */
	private void init() {
		String[] strList = getResources().getStringArray(R.array.str_alsn_type);
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.set_param_spinner_item, strList);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpALSNType.setAdapter(modeAdapter);
		
		String[] strCabinNumberList = getResources().getStringArray(R.array.str_cabin_nuber_digits);
		ArrayAdapter<String> cabinNumberAdapter = new ArrayAdapter<String>(this, R.layout.set_param_spinner_item, strCabinNumberList);
		cabinNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpCabinNumber.setAdapter(cabinNumberAdapter);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_input_technologic_params);
		
		// The static CGeneral fields are pointed at this activity before the parameters singleton
		// is fetched.
		CGeneral.resources = getResources();
		CGeneral.context = this;
		
		mTechParams = CTechnologicParams.get();
		
		mEdSkorostemerNumber = (EditText)findViewById(R.id.edSkorostemerNumber);
		mEdLokoNumber = (EditText)findViewById(R.id.edLokoNumber);
		mSpCabinNumber = (Spinner)findViewById(R.id.spCabinNumber);
		mEdLokoType = (EditText)findViewById(R.id.edLokoType);
		mSpALSNType = (Spinner)findViewById(R.id.spALSNType);
		mEdSpeedLimitVg = (EditText)findViewById(R.id.edSpeedLimitVg);
		mEdSpeedLimitVcg = (EditText)findViewById(R.id.edSpeedLimitVcg);
		mEdCoefDatSpeedDDS = (EditText)findViewById(R.id.edCoefDatSpeedDDS);
		mEdCoefDatSpeedDPS = (EditText)findViewById(R.id.edCoefDatSpeedDPS);
		mEdConfig = (EditText)findViewById(R.id.edConfig);
		mEdMaxSpeed = (EditText)findViewById(R.id.edMaxSpeed);
		
        mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview, R.xml.hexkbddec);
        mHexKeyboard.setModeDec();
        mHexKeyboard.registerEditText(R.id.edSkorostemerNumber);
        mHexKeyboard.registerEditText(R.id.edLokoNumber);
        mHexKeyboard.registerEditText(R.id.edLokoType);
        mHexKeyboard.registerEditText(R.id.edSpeedLimitVg);
        mHexKeyboard.registerEditText(R.id.edSpeedLimitVcg);
        mHexKeyboard.registerEditText(R.id.edCoefDatSpeedDDS);
        mHexKeyboard.registerEditText(R.id.edCoefDatSpeedDPS);
        mHexKeyboard.registerEditText(R.id.edConfig);
        mHexKeyboard.registerEditText(R.id.edMaxSpeed);        
        
        init();
        
		LoadParam();
	}
	
	/**
	 * Coefficients are stored as hundredths: 125 becomes 1.25f, which %f shows as "1.250000".
	 */
	private String coefToString(int coef) {
		float fValue = (float)coef / 100.0f ;
		return String.format("%1$f", fValue);
	}
	
	/**
	 * -1.0 is the parse fallback, so text that yields -1.0 keeps defValue, the current stored
	 * coefficient. Otherwise "1.25" becomes 125 by multiplying by 100 and truncating toward zero.
	 */
	private int stringToCoef(String s, int defValue) {
		float fValue = CTools.strToFloat(s, -1.0f);
		return fValue != -1.0f ? (int)(fValue * 100.0f) : defValue; 
	}
	
	private void LoadParam() {
		mEdSkorostemerNumber.setText(testTP(mTechParams.getSkorostemerNumber()));
		mEdLokoNumber.setText(testTP(mTechParams.getTrainNumber()));
		// Spinner positions start at zero, so cabin number 1 maps to position 0; SaveParam adds
		// the 1 back.
		mSpCabinNumber.setSelection(mTechParams.getCabinNumber() - 1);
		mEdLokoType.setText(testTP(mTechParams.getTrainType()));
		mSpALSNType.setSelection(mTechParams.getALSNType());
		// Speed limits are printed as they are, so a negative value shows as text instead of being
		// blanked like the testTP fields.
		mEdSpeedLimitVg.setText(Integer.toString(mTechParams.getSpeedLimitYel()));
		mEdSpeedLimitVcg.setText(Integer.toString(mTechParams.getSpeedLimitRedYel()));
		mEdCoefDatSpeedDDS.setText( coefToString(mTechParams.getCoefDatSpeedDDS()));
		mEdCoefDatSpeedDPS.setText(coefToString(mTechParams.getCoefDatSpeedDPS()));	
		mEdConfig.setText(testTP(mTechParams.getConfig()));	
		mEdMaxSpeed.setText(testTP(mTechParams.getMaxSpeed()));		
		setEditCursors();
	}

	/**
	 * Negative values show as an empty field; the String overload reverses this by saving an empty
	 * field as -1.
	 */
	private String testTP(int t) {
		return t < 0 ? "" : Integer.toString(t);
	}
	
	/**
	 * Puts the cursor after the loaded text so that keyboard input appends to it.
	 */
	private void setEditCursorAtEnd(EditText ed) {
		ed.setSelection(ed.getText().length());
	}
	
	private void setEditCursors() {
		setEditCursorAtEnd(mEdSkorostemerNumber);
		setEditCursorAtEnd(mEdLokoNumber);
		setEditCursorAtEnd(mEdLokoType);
		setEditCursorAtEnd(mEdSpeedLimitVg);
		setEditCursorAtEnd(mEdSpeedLimitVcg);
		setEditCursorAtEnd(mEdCoefDatSpeedDDS);
		setEditCursorAtEnd(mEdCoefDatSpeedDPS);
		setEditCursorAtEnd(mEdConfig);
		setEditCursorAtEnd(mEdMaxSpeed);
	}
	
	/**
	 * Non-empty text goes through Integer.parseInt, which throws NumberFormatException for
	 * anything that is not a plain int, such as "1.5" or a number beyond int range.
	 */
	private int testTP(String s) {
		return s.length() == 0 ? -1 : Integer.parseInt(s);
	}
	
	/**
	 * Writes every field into the singleton in memory only; btSave persists it afterwards. The
	 * CVectorCP23 send-constants flag is set once all fields are written.
	 */
	private void SaveParam() {
		mTechParams.setSkorostemerNumber(testTP(mEdSkorostemerNumber.getText().toString()));
		mTechParams.setTrainNumber(testTP(mEdLokoNumber.getText().toString()));		
		mTechParams.setCabinNumber(mSpCabinNumber.getSelectedItemPosition() + 1);	
		mTechParams.setTrainType(testTP(mEdLokoType.getText().toString()));		
		mTechParams.setALSNType(mSpALSNType.getSelectedItemPosition());
		mTechParams.setSpeedLimitVg(testTP(mEdSpeedLimitVg.getText().toString()));
		mTechParams.setSpeedLimitVcg(testTP(mEdSpeedLimitVcg.getText().toString()));
		mTechParams.setCoefDatSpeedDDS(stringToCoef(mEdCoefDatSpeedDDS.getText().toString(), mTechParams.getCoefDatSpeedDDS()));
		mTechParams.setCoefDatSpeedDPS(stringToCoef(mEdCoefDatSpeedDPS.getText().toString(), mTechParams.getCoefDatSpeedDPS()));		
		mTechParams.setConfig(testTP(mEdConfig.getText().toString()));		
		mTechParams.setMaxSpeed(testTP(mEdMaxSpeed.getText().toString()));		

		CVectorCP23.getInstance().setIsNeedSendConstants();
	}
	
	@Override
	public void onBackPressed() {
		// A back press while the custom keyboard is open only closes the keyboard; the next press
		// leaves the activity.
		if (mHexKeyboard.isCustomKeyboardVisible())
			mHexKeyboard.hideCustomKeyboard();
		else {
			Intent intent = new Intent();
			intent.putExtra("Mode",INPUT_TP_BACK);
			setResult(RESULT_OK, intent);
			finish();			
		}
	}
    
	public void btBack(View v) {
		onBackPressed();
	}	
	
	public void btSave(View v) {
		// SaveParam must come before save() so that the persisted copy holds the edited values.
		SaveParam();
		mTechParams.save();
		Intent intent = new Intent();
		intent.putExtra("Mode",INPUT_TP_OK);
		setResult(RESULT_OK, intent);		
		finish();
	}
	
	@Override
	protected void onStart(){ 
		super.onStart();	
		// Focus ends on mEdSkorostemerNumber because its request comes last.
		mEdLokoNumber.requestFocus();
		mEdSkorostemerNumber.requestFocus();
		mHexKeyboard.hideCustomKeyboard();
	}
	
	@Override
	protected void onResume() {
		IntentFilter filterExternalStorage = new IntentFilter();
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media mount broadcasts carry a file: URI, so without this data scheme the filter would
		// match none of them.
		filterExternalStorage.addDataScheme("file");
		filterExternalStorage.setPriority(Integer.MAX_VALUE);
		filterExternalStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		
		// Registered here and unregistered in onPause, so the pair stays balanced across every
		// resume and pause.
		registerReceiver(onMediaMount, filterExternalStorage);
		
		super.onResume();
	}
	
    @Override
	protected void onPause() {
    	unregisterReceiver(onMediaMount);
		super.onPause();    	
	}    
}
