/*
 * Edits the shared train parameters (driver, route and train numbers, weight, axle count) and lets
 * the user set the device clock. onCreate wires the views, registers every numeric field with the
 * on-screen hex keyboard, and fills the fields from the shared CTrainParams instance. save()
 * validates the fields, writes them back into that same instance, persists it and finishes with
 * RESULT_OK. The date and time buttons open picker dialogs whose listeners pass a merged Date to
 * updateDate(), which runs a superuser date command and then refreshes the button captions.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.landeza.hexkeyboardlibrary.CHexKeyboard;

import java.util.Calendar;
import java.util.Date;

public class InputTrainParamsActivity extends Activity {
	/**
	 * Shared parameter object from CTrainParams.get(); edits are written straight into it, so
	 * other code holding it sees changes even before saveParams() runs.
	 */
	private CTrainParams mTrainParams;
	
	private EditText mEdDriverNumber;
	private EditText mEdRouteNumber;
	private EditText mEdTrainNumber;
	private EditText mEdTrainWeight;
	private EditText mEdAxleNumber;
	private Button mBtDate;
	private Button mBtTime;
	private Button mBtSave;
	private Button mBtExit;
	/**
	 * Custom keyboard that replaces the system one for the five registered number fields;
	 * onBackPressed and onStart hide it explicitly.
	 */
	CHexKeyboard mHexKeyboard;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.activity_input_train_params);
		
		// A negative stored value marks an unset field: the checks below leave such fields blank,
		// and save() stores -1 when an optional field is left empty, so a blank field stays blank
		// on the next visit.
		mTrainParams = CTrainParams.get();
		
		mEdDriverNumber = (EditText) findViewById(R.id.edDriverNumber);
		mEdRouteNumber = (EditText) findViewById(R.id.edRouteNumber);
		mEdTrainNumber = (EditText) findViewById(R.id.edTrainNumber);
		mEdTrainWeight = (EditText) findViewById(R.id.edTrainWight);
		mEdAxleNumber = (EditText) findViewById(R.id.edAxleNumber);
		mBtDate = (Button) findViewById(R.id.btDate);
		mBtTime = (Button) findViewById(R.id.btTime);
		mBtSave = (Button) findViewById(R.id.btSave);
		mBtSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputTrainParamsActivity.this.save();
			}
		});
		
		mBtExit = (Button) findViewById(R.id.btExit);
		mBtExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputTrainParamsActivity.this.exit();
			}
		});
		
		mBtDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputTrainParamsActivity.this.setDate();
			}
		});
		
		mBtTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputTrainParamsActivity.this.setTime();
			}
		});
		
		mHexKeyboard = new CHexKeyboard(this, R.id.keyboardview, R.xml.hexkbddec);
		mHexKeyboard.registerEditText(R.id.edDriverNumber);
		mHexKeyboard.registerEditText(R.id.edRouteNumber);
		mHexKeyboard.registerEditText(R.id.edTrainNumber);
		mHexKeyboard.registerEditText(R.id.edTrainWight);
		mHexKeyboard.registerEditText(R.id.edAxleNumber);
		
		int value = mTrainParams.getDriverNumber();
		if (value >= 0)
			mEdDriverNumber.setText(Integer.toString(value));

		value = mTrainParams.getRouteNumber();
		if (value >= 0)
			mEdRouteNumber.setText(Integer.toString(value));
		
		value = mTrainParams.getTrainNumber();
		if (value >= 0)
			mEdTrainNumber.setText(Integer.toString(value));
		
		value = mTrainParams.getTrainWeight();
		if (value >= 0)
			mEdTrainWeight.setText(Integer.toString(value));
		
		value = mTrainParams.getAxleNumber();
		if (value >= 0)
			mEdAxleNumber.setText(Integer.toString(value));

		// The save button reads "change" once parameters have been set before, and "set" on first
		// entry.
		if (mTrainParams.isSetted())
			mBtSave.setText(R.string.str_cap_change);
		else
			mBtSave.setText(R.string.str_cap_set);

		// Once parameters are set, the driver number is locked and can only be viewed here.
		mEdDriverNumber.setEnabled(!mTrainParams.isSetted());
		
		fillDateTime();
	}
	
    @Override
    protected void onStart()
    {
       super.onStart();
       // Focus moves to the axle field and then to the driver field, so the driver field ends up
       // focused; the keyboard is hidden afterwards so it does not open on entry.
       mEdAxleNumber.requestFocus();
       mEdDriverNumber.requestFocus();
       mHexKeyboard.hideCustomKeyboard();
       // Puts each cursor after the prefilled digits so typing appends to the text rather than
       // inserting before it.
       setEditCursors();
    }
    
    private void setEditCursorAtEnd(EditText ed) {
    	ed.setSelection(ed.getText().length());
    }
    private void setEditCursors() {
    	setEditCursorAtEnd(mEdDriverNumber);
    	setEditCursorAtEnd(mEdRouteNumber);
    	setEditCursorAtEnd(mEdTrainNumber);
    	setEditCursorAtEnd(mEdTrainWeight);
    	setEditCursorAtEnd(mEdAxleNumber);
    }

    @Override
    public void onBackPressed() {
    	// The first back press only closes the custom keyboard; a second one leaves the screen
    	// without saving.
    	if (mHexKeyboard.isCustomKeyboardVisible())
    		mHexKeyboard.hideCustomKeyboard();
    	else
    		finish();
    }
    
    /**
     * Driver and route numbers are required and are checked in that order. Each field is written
     * into mTrainParams as soon as it passes, so an empty route leaves the new driver number in
     * memory but unsaved. The current stored value is passed as the second argument to
     * CTools.strToInt.
     */
    private void save() {
    	String text = mEdDriverNumber.getText().toString();
    	if (text.length() == 0) {
    		Toast.makeText(this, "Помилка! Не встановлено код машиніста", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	mTrainParams.setDriverNumber(CTools.strToInt(text, mTrainParams.getDriverNumber()));
    	
    	text = mEdRouteNumber.getText().toString();
    	if (text.length() == 0) {
    		Toast.makeText(this, "Помилка! Не встановлено номер маршрута", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	mTrainParams.setRouteNumber(CTools.strToInt(text, mTrainParams.getRouteNumber()));

    	// Train number, weight and axle count are optional; an empty field is stored as -1.
    	text = mEdTrainNumber.getText().toString();
    	if (text.length() > 0)
    		mTrainParams.setTrainNumber(CTools.strToInt(text, mTrainParams.getTrainNumber()));
    	else
    		mTrainParams.setTrainNumber(-1);

    	text = mEdTrainWeight.getText().toString();
    	if (text.length() > 0)
    		mTrainParams.setTrainWeight(CTools.strToInt(text, mTrainParams.getTrainWeight()));
    	else
    		mTrainParams.setTrainWeight(-1);

    	text = mEdAxleNumber.getText().toString();
    	if (text.length() > 0)
    		mTrainParams.setAxleNumber(CTools.strToInt(text, mTrainParams.getAxleNumber()));
    	else
    		mTrainParams.setAxleNumber(-1);
    	
    	mTrainParams.saveParams();
    	// RESULT_OK is reported only on this successful path; exit() and the back key finish
    	// without setting a result.
    	this.setResult(RESULT_OK);
    	finish();
    }
    
    private void exit() {
    	finish();
    }
    
    private void fillDateTime() {	
    	// set default current time and date to Time and Date buttons
    	Calendar calendar = Calendar.getInstance();
    	// Fields are zero-padded, e.g. hour 9 and minute 5 give "09:05".
    	String text = String.format("%1$02d:%2$02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    	mBtTime.setText(text);
    	text = String.format("%1$02d.%2$02d.%3$04d", 
    			calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    	mBtDate.setText(text);
    }
    
    private void setDate() {
    	Toast.makeText(this, "setDate", Toast.LENGTH_SHORT).show();
		// The dialog opens on today's date.
		final Calendar calendar = Calendar.getInstance();
	    int currentYear = calendar.get(Calendar.YEAR);
	    int currentMonth = calendar.get(Calendar.MONTH);
	    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

	    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				final Calendar calendar = Calendar.getInstance();
				// This three-argument set changes only the date, so the chosen day keeps the
				// current time of day.
				calendar.set(year, monthOfYear, dayOfMonth);
				updateDate(calendar.getTime());
			}
	    };

	    DatePickerDialog dlg = new DatePickerDialog(this, dateListener, currentYear, currentMonth, currentDay);
	    dlg.show();
    }
    
    private void setTime() {
    	
    	final Calendar calendar = Calendar.getInstance();
	    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
	    int currentMin = calendar.get(Calendar.MINUTE);

    	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,
					int minute) {
				final Calendar calendar = Calendar.getInstance();
				// Keeps today's date and replaces hour and minute; seconds and milliseconds stay
				// as read from the current clock.
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
				updateDate(calendar.getTime());
			}
		};
		
		// The final true selects the 24-hour picker, matching the HH:mm caption.
		TimePickerDialog dlg = new TimePickerDialog(this, timeListener, currentHour, currentMin, true);
		dlg.show();
    }
    
    // sets the system clock (seconds since epoch) through a root shell
    private void updateDate(Date date) {
    	// Date.getTime() is in milliseconds and is truncated to whole seconds, e.g. 12,345 ms
    	// becomes 12.
    	String command= "date " + Long.toString(date.getTime()/1000);
    	CSystemUtil.execSuCommand(command);
    	// The pause gives the clock change time to take effect before fillDateTime() reads
    	// Calendar again.
    	SystemClock.sleep(300);
    	fillDateTime();
    }
}
