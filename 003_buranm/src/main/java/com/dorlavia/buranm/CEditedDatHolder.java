/*
 * Keeps one shared list of editable settings, each parsed from a semicolon-separated parameter
 * string and stored as an int in the default SharedPreferences. addDat parses a string into a
 * CEditedDat, appends it to the list and indexes it by id, after which it can be fetched by
 * position or by id. Each entry loads its saved value lazily on its first read and writes it back
 * only when SetValue changes it. Both storage calls use MainActivity.sMainActivity as context, so
 * that must be set before any value is read or written.
 */
package com.dorlavia.buranm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CEditedDatHolder
{
	public static final int EDITED_TYPE_BOOL = 0;
	public static final int EDITED_TYPE_INT = 1;

	public class CEditedDat
	{
		private String mName;
		private String mId;
		private int mType;
		private int mMin;
		private int mMax;
		private int mValue;
		private int mStep;
		private boolean mIsValueInited;
		public int mDigAfterPoint;
		
		public void init(String parStr)
		{
			// Fields are taken in fixed order: name, id, type, min, max, initial value, step,
			// digits after the point.
			CIniParams params = new CIniParams(parStr, ";");
			
			mName = params.getParam();
			mId = params.getParam();
			mType = params.getParamInt(0);
			mMin = params.getParamInt(0);
			mMax = params.getParamInt(Integer.MAX_VALUE);
			mValue = params.getParamInt(0);
			mStep = params.getParamInt(0);
			// A step of zero or below becomes 1.
			if (mStep <= 0) mStep = 1;
			mDigAfterPoint = params.getParamInt(0);
			// Digits are clamped to 0..3, so 5 becomes 3 and -1 becomes 0.
			if (mDigAfterPoint < 0) mDigAfterPoint = 0;
			else if (mDigAfterPoint > 3) mDigAfterPoint = 3;
			// The parsed value serves only as the default until the saved one is loaded on the
			// next getValue.
			mIsValueInited = false;
		}
		
		private void ReadFromFile()
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
					MainActivity.sMainActivity);
			// The value from the parameter string is returned when nothing is saved under this key
			// yet.
			mValue = pref.getInt(getSaveKeyName(), mValue);
		}
		
		private void WriteToFile()
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
					MainActivity.sMainActivity);
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(getSaveKeyName(), mValue);
			// commit writes synchronously, so the value is on disk when SetValue returns.
			ed.commit();
		}
		
		private String getSaveKeyName()
		{
			return "Edited_" + mId;
		}
		
		public int getValue()
		{
			if (!mIsValueInited)
			{
				ReadFromFile();
				mIsValueInited = true;
			}
			return mValue;
		}
		
		public boolean SetValue(boolean value)
		{
			return SetValue(value ? 1 : 0);
		}
		
		/**
		 * INT values outside min..max are rejected with false, BOOL values are folded to 0 or 1,
		 * and other types accept any value.
		 */
		public boolean SetValue(int Value)
		{
			if (mType == EDITED_TYPE_INT)
			{
				if ((Value < mMin) || (Value > mMax)) return false;
			}
			else if (mType == EDITED_TYPE_BOOL)
			{
				if (Value == 0) Value = 0;
				else Value = 1;
			}
			// Loads the saved value first so the comparison is against it, and so a later getValue
			// cannot overwrite the new value with the stored one.
			getValue();
			if (mValue != Value)
			{
				mValue = Value;
				WriteToFile();
			}
			return true;
		}
		
		public int GetType()
		{
			return mType;
		}
		
		public int getStep()
		{
			return mStep;
		}
		
		/**
		 * BOOL entries always report the range 0..1 whatever the string gave.
		 */
		public int GetMin()
		{
			return mType == EDITED_TYPE_BOOL ? 0 : mMin;
		}
		
		public int GetMax()
		{
			return mType == EDITED_TYPE_BOOL ? 1 : mMax;
		}
		
		public String getValueText()
		{
			return getValueText(getValue());
		}

		/**
		 * The int is fixed-point: with 2 digits, 1234 becomes 12.34 via 1234 / 100, and the
		 * separator follows the default locale.
		 */
		public String getValueText(int value)
		{
			String S = "";
			switch (mDigAfterPoint)
			{
			case 1:
				S = String.format("%.1f", (float)value / 10);
				break;
			case 2:
				S = String.format("%.2f", (float)value / 100);
				break;
			case 3:
				S = String.format("%.3f", (float)value / 1000);
				break;
			default:
				S = Integer.toString(value);
			}
			return S;
		}

		public String GetName()
		{
			return mName;
		}
		
		public String GetId()
		{
			return mId;
		}
		
	}
	
	/**
	 * Created on the first get() call and kept for the life of the process.
	 */
	private static CEditedDatHolder sEditedDatHolder;
	
	private CEditedDatHolder(){}
	
	public static CEditedDatHolder get()
	{
		if (sEditedDatHolder == null)
		{
			sEditedDatHolder = new CEditedDatHolder();
		}
		return sEditedDatHolder;
	}
	
	private ArrayList<CEditedDat> mDatList = new ArrayList<CEditedDat>();
	/**
	 * Returned for out-of-range indexes; init is never called on it, so its name and id are null
	 * and its type is 0 (BOOL).
	 */
	private CEditedDat mDatEmpty = new CEditedDat();
	private HashMap<String, CEditedDat> mMap = new HashMap<String, CEditedDat>();
	
	public CEditedDat getDat(int index)
	{
		// For example, index -1 or index equal to the list size yields mDatEmpty rather than an
		// exception.
		return ((index >= 0) && (index < mDatList.size())) ? mDatList.get(index) : mDatEmpty;
	}
	
	public CEditedDat getDatById(String id)
	{
		// Unknown ids give null, unlike getDat.
		return mMap.get(id);
	}
	
	public void addDat(String parStr)
	{
		CEditedDat dat = new CEditedDat();
		dat.init(parStr);
		mDatList.add(dat);
		// A duplicate id replaces the earlier map entry, while the list keeps both.
		mMap.put(dat.GetId(), dat);
	}
	
}
