/*
 * Keeps wheel diameters for up to four sections of four wheel pairs, as one shared instance from
 * get(). Each diameter holds the value last read and a new value that the user edits. setValue
 * stores readings, getNewValue returns edits, and the section checks compare the two or test the
 * edit against the 800–1600 range. reset() rebuilds mList from sections 0 and 1, adds sections 2
 * and 3 only when CGeneral.isTwoUnitsWork is set, and clears every listed entry. Out-of-range
 * section or wheel indices give 0 or false.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CWheelsParams {
	public static final int 		MAX_SECTION_NUMBER 		= 4;
	public static final int 		WHEELS_PAIR_NUMBER 		= 4;
	public static final int 		MIN_WHEEL_DIAMETER 		= 800;
	public static final int 		MAX_WHEEL_DIAMETER		= 1600;	
	static public String 			ACTION_GET_DATA 		= "cwheelsparams.getdata";
	static public String 			EXTRA_SECTION			= "section";
	static public String 			EXTRA_PROG_MADE			= "prog_made";
	static public String 			EXTRA_PROG_RESULT		= "prog_res";
	
	/**
	 * Shared placeholder that CSectionWheels.get returns for an out-of-range wheel number, so
	 * callers never get null.
	 */
	private CWheelDiameter 			mEmptyDiameter 			= new CWheelDiameter();
	private CSectionWheels[]		mSectionList			= null;
	
	/**
	 * Flat list filled by reset(): 8 entries for one unit or 16 for two, section by section.
	 */
	public ArrayList<CWheelDiameter> mList;
			
	public class CWheelDiameter {
		private int 	mCurrentValue;
		private int 	mNewValue;
		private boolean mIsSet;
		
		public void reset() {
			mCurrentValue	= 0;
			mNewValue 		= 0;
			mIsSet			= false;
		}
		
		/**
		 * The first call copies the reading into the new value as well. Fresh entry:
		 * setCurrentValue(1000) gives current=new=1000 and returns true; 1000 again returns false;
		 * 1050 sets current=1050, keeps new=1000 and returns true.
		 */
		public boolean setCurrentValue(int value) {
			boolean result 	= false;
			if(!mIsSet || mCurrentValue != value) {
				result	 	= true;
				mCurrentValue = value;
				if(!mIsSet) {
					mNewValue 	= mCurrentValue; 
					mIsSet		= true;
				}
			}
			return result;
		}
		
		public String getValueSting() {
			return mIsSet? Integer.toString(mCurrentValue) : "----";
		}
		
		public String getNewValueSting() {
			return Integer.toString(mNewValue);
		}
		
		/**
		 * Marks the entry as set, so a later setCurrentValue no longer overwrites the edited
		 * value.
		 */
		public void setNewValue(int value) {
			mIsSet	  		= true;
			mNewValue 		= value;
		}
		
		public int getNewValue() {
			return mIsSet? mNewValue: 0;
		}
		
		public boolean isValuesEquals() {
			return mCurrentValue == mNewValue;
		}
		
		public boolean isIncorrectNewValue() {
			// An unset entry never counts as incorrect; a set new value of 700 or 1700 does.
			return mIsSet && (mNewValue < MIN_WHEEL_DIAMETER || mNewValue > MAX_WHEEL_DIAMETER);
		}
		
		public boolean isSet() {
			return mIsSet;
		}
	}

	private class CSectionWheels {
		private CWheelDiameter[] mList = new CWheelDiameter[WHEELS_PAIR_NUMBER];
		public CSectionWheels(){
			for (int i = 0; i < mList.length; i++)
				mList[i] = new CWheelDiameter(); 
		}		
		public CWheelDiameter get(int number) {
			return ((number >= 0) && (number < mList.length)) ? mList[number] : mEmptyDiameter; 
		}
	}
	
	private CWheelsParams() {
		mList = new ArrayList<CWheelsParams.CWheelDiameter>();
		mSectionList 	= new CSectionWheels[MAX_SECTION_NUMBER];
		for(int i = 0; i < MAX_SECTION_NUMBER; i++) mSectionList[i] = new CSectionWheels();
	}
		
	public boolean setValue(int section, int number, int value) {
		boolean result = false;
		if(section >= 0 && section < MAX_SECTION_NUMBER && number >= 0 && number < WHEELS_PAIR_NUMBER) {
			// Indexes the array directly because the bounds were checked just above.
			result = mSectionList[section].mList[number].setCurrentValue(value);
		}
		return result;
	}
	
	public int getNewValue(int section, int number) {
		int result = 0;
		if(section >= 0 && section < MAX_SECTION_NUMBER && number >= 0 && number < WHEELS_PAIR_NUMBER) {
			result = mSectionList[section].mList[number].getNewValue();
		}
		return result;
	}
	
	public void reset() {
		mList.clear();
		for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) mList.add(mSectionList[0].get(i));
		for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) mList.add(mSectionList[1].get(i));
		if(CGeneral.isTwoUnitsWork) {
			for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) mList.add(mSectionList[2].get(i));
			for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) mList.add(mSectionList[3].get(i));			
		}
		// Only entries placed in mList are cleared, so sections 2 and 3 keep their values when one
		// unit works.
		for (CWheelDiameter d : mList) d.reset();
	}
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static CWheelsParams get() {
		if (sWheelsParams == null) 
			sWheelsParams = new CWheelsParams();
		return sWheelsParams;
	}
	
	private static CWheelsParams sWheelsParams;
	
	public boolean isSectionChange(int section) {
		boolean result = false;
		if(section >= 0 && section < MAX_SECTION_NUMBER) {
			for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) {
				// True as soon as any wheel's reading differs from its new value.
				if(!mSectionList[section].get(i).isValuesEquals()) {
					result = true;
					break;
				}
			}			
		}
		return result;
	}

	public boolean isSectionSetIncorrect(int section) {
		boolean result = false;
		if(section >= 0 && section < MAX_SECTION_NUMBER) {
			for(int i = 0; i < WHEELS_PAIR_NUMBER; i++) {
				if(mSectionList[section].get(i).isIncorrectNewValue()) {
					result = true;
					break;
				}
			}			
		}
		return result;
	}
}
