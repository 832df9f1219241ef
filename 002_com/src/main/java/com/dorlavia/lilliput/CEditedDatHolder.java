/*
 * Keeps a process-wide registry of user-editable integer or boolean settings, each built from a
 * semicolon-separated definition string and reachable by position or by id. A value starts from
 * the definition's default and is replaced, on first read, by the one stored in the default
 * SharedPreferences under "Edited_" plus the id; changes are written back there at once. Reading
 * requires MainActivity.sMainActivity to be set.
 */
package com.dorlavia.lilliput;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CEditedDatHolder {
	public static final int EDITED_TYPE_BOOL = 0;
	public static final int EDITED_TYPE_INT = 1;

	private ArrayList<CEditedDat> mDatList = new ArrayList<CEditedDatHolder.CEditedDat>();
	private CEditedDat mDatEmpty = new CEditedDat();
	private HashMap<String, CEditedDat> mMap = new HashMap<String, CEditedDatHolder.CEditedDat>();

	private static CEditedDatHolder sEditedDatHolder;

	private CEditedDatHolder() {
	}

	public static CEditedDatHolder get() {
		if (sEditedDatHolder == null)
			sEditedDatHolder = new CEditedDatHolder();

		return sEditedDatHolder;
	}

	/**
	 * An out-of-range index yields one shared blank entry instead of null, whereas getDatById
	 * returns null for an unknown id.
	 */
	public CEditedDat getDat(int index) {
		if (index >= 0 && index < mDatList.size())
			return mDatList.get(index);
		else
			return mDatEmpty;
	}

	public CEditedDat getDatById(String id) {
		return mMap.get(id);
	}

	/**
	 * With a repeated id the list keeps both entries but the map points only to the latest one.
	 */
	public void addDat(String parStr) {
		CEditedDat Dat = new CEditedDat();
		Dat.init(parStr);
		mDatList.add(Dat);
		mMap.put(Dat.GetId(), Dat);
	}

	// ============================================================================

	// ============================================================================
	public class CEditedDat {
		private String mId;
		private int mMin;
		private int mMax;
		private String mName;
		private int mStep; // шаг изменения значения
		public int mDigAfterPoint; // Количество знаков после запятой
		private int mType;
		private int mValue;
		private boolean mIsValueInited;

		private void ReadFromFile() {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.sMainActivity);
			mValue = pref.getInt(getSaveKeyName(), mValue);
		}

		private void WriteToFile() {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					MainActivity.sMainActivity).edit();
			editor.putInt(getSaveKeyName(), mValue);
			editor.commit();
		}

		private String getSaveKeyName() {
			return "Edited_" + mId;
		}

		/**
		 * Fields are read in the order name; id; type; min; max; default value; step; digits after
		 * the point. A step of 0 or less becomes 1 and the digit count is clamped to 0..3.
		 */
		public void init(String parStr) {
			CIniParams params = new CIniParams(parStr, ";");

			mName = params.getParam();
			mId = params.getParam();
			mType = params.getParamInt(EDITED_TYPE_BOOL);
			mMin = params.getParamInt(0);
			mMax = params.getParamInt(Integer.MAX_VALUE);
			mValue = params.getParamInt(0);
			mStep = params.getParamInt(0);
			if (mStep <= 0)
				mStep = 1;

			mDigAfterPoint = params.getParamInt(0);
			if (mDigAfterPoint < 0)
				mDigAfterPoint = 0;
			else if (mDigAfterPoint > 3)
				mDigAfterPoint = 3;

			mIsValueInited = false;
		}

		public int getValue() {
			if (!mIsValueInited) {
				// Чтение из пользовательских настроек
				ReadFromFile();
				mIsValueInited = true;
			}
			return mValue;
		}

		public boolean SetValue(boolean value) {
			return SetValue(value ? 1 : 0);
		}

		public boolean SetValue(int Value) {
			boolean Result = false;

			if (mType == EDITED_TYPE_INT) {
				// Only integer settings are range-checked; an out-of-range value is rejected with
				// false and nothing is stored.
				if (Value < mMin || Value > mMax)
					return Result;
			} else if (mType == EDITED_TYPE_BOOL) {
				Value = (Value != 0 ? 1 : 0);
			}

			// Loading the stored value first matters: otherwise a later first getValue would
			// overwrite the value set here with the saved one.
			getValue();

			if (mValue != Value) {
				mValue = Value;
				WriteToFile();
			}

			Result = true;
			return Result;
		}

		public int GetType() {
			return mType;
		}

		public int getStep() {
			return mStep;
		}

		public String getValueText() {
			return getValueText(getValue());
		}

		public String getValueText(int value) {
			String S;
			switch (mDigAfterPoint) {
			case 1:
				// Example: value 1234 with two digits shows as 12.34; String.format uses the
				// default locale, so the separator may be a comma.
				S = String.format("%.1f", value / 10f);
				break;
			case 2:
				S = String.format("%.2f", value / 100f);
				break;
			case 3:
				S = String.format("%.3f", value / 1000f);
				break;
			default:
				S = Integer.toString(value);
			}

			return S;
		}

		/**
		 * Boolean settings report the range 0..1 whatever min and max were parsed.
		 */
		public int GetMin() {
			return mType == EDITED_TYPE_BOOL ? 0 : mMin;
		}

		public int GetMax() {
			return mType == EDITED_TYPE_BOOL ? 1 : mMax;
		}

		public String GetName() {
			return mName;
		}

		public String GetId() {
			return mId;
		}

	}

}
