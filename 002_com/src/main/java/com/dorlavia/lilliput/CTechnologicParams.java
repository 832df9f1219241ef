/*
 * Keeps one shared set of integer train settings that are loaded from the app's default
 * SharedPreferences and written back to them. Setters only stage new values in the mTemp fields,
 * and readers keep seeing the live values. save() copies every staged value to its live field,
 * writes all eleven keys at once, and marks the settings as set. Any code that runs get() first
 * builds the object, and the constructor reads the stored values, so MainActivity.sMainActivity
 * must already be set by then.
 */
package com.dorlavia.lilliput;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CTechnologicParams
{
	public static final String TP_SKOROSTEMER_NUMBER = "TPSkorostemerNumber";
	public static final String TP_TRAIN_NUMBER 		= "TPTrainNumber";
	public static final String TP_CABIN_NUMBER		= "TP\u0421abinNumber";
	public static final String TP_TRAIN_TYPE		= "TPTrainType";
	public static final String TP_ALSN_TYPE  		= "TPALSNType";
	public static final String	TP_SPEED_LIMIT_VG 	= "TPSpeedLimitVg";
	public static final String	TP_SPEED_LIMIT_VCG 	= "TPSpeedLimitVcg";
	public static final String	TP_COEF_DAT_SPEED_DDS 	= "TPCoefDatSpeedDDS";
	public static final String	TP_COEF_DAT_SPEED_DPS 	= "TPCoefDatSpeedDPS";
	public static final String TP_CONFIG            = "TPConfig";
	public static final String TP_MAX_SPEED         = "TPMaxSpeed";
	
	/**
	 * Type 0 means no ALSN. It is also the default used by load(), so on a fresh install
	 * isALSNEnabled() returns false.
	 */
	public static final int ALSN_TYPE_WITHOUT_ALSN 	= 0;
	private static final int DEF_VALUE_CABIN_NUMBER= 1;
	private static final int DEF_VALUE_ALSN_TYPE	= ALSN_TYPE_WITHOUT_ALSN;
	private static final int DEF_VALUE_SPEED_LIMIT_Y	= 50;
	private static final int DEF_VALUE_SPEED_LIMIT_RY	= 40;
	private static final int DEF_VALUE_COEF_DAT_DDS		= 7780;
	private static final int DEF_VALUE_COEF_DAT_DPS		= 1400;
	private static final int DEF_VALUE_MAX_SPEED        = 100;
	
	/**
	 * This starts false in each new instance and only save() sets it. load() never sets it, so
	 * stored preferences alone do not make isSetted() return true.
	 */
	private boolean mIsSeted;
	
	private int mSkorostemerNumber;
	private int mTrainNumber;
	private int mCabinNumber;
	private int mTrainType;
	private int mALSNType;
	private int mSpeedLimitVg;
	private int mSpeedLimitVcg;
	private int mCoefDatSpeedDDS;
	private int mCoefDatSpeedDPS;
	private int mConfig;
	private int mMaxSpeed;
	
	/**
	 * The staged fields start at 0, and load() does not fill them. If a setter is not called
	 * before save(), that parameter is stored as 0. For example, calling only setTrainNumber(5)
	 * and then save() also stores 0 as the cabin number.
	 */
	private int mTempSkorostemerNumber;
	private int mTempTrainNumber;
	private int mTempCabinNumber;
	private int mTempTrainType;
	private int mTempALSNType;
	private int mTempSpeedLimitVg;
	private int mTempSpeedLimitVcg;
	private int mTempCoefDatSpeedDDS;
	private int mTempCoefDatSpeedDPS;
	private int mTempConfig;
	private int mTempMaxSpeed;
	
	private static CTechnologicParams sTechnologicParams = null;
	
	private CTechnologicParams()
	{
		mIsSeted = false;

		load();
	}
	
	// Applies the values staged by the setters and persists them
	public void save()
	{
		// The live fields are changed before the write. Getters therefore return the new values
		// even if the preference commit fails.
		mSkorostemerNumber = mTempSkorostemerNumber;
		mTrainNumber = mTempTrainNumber;
		mCabinNumber = mTempCabinNumber;
		mTrainType = mTempTrainType;
		mALSNType = mTempALSNType;
		mSpeedLimitVg = mTempSpeedLimitVg;
		mSpeedLimitVcg = mTempSpeedLimitVcg;
		mCoefDatSpeedDDS = mTempCoefDatSpeedDDS;
		mCoefDatSpeedDPS = mTempCoefDatSpeedDPS;
		mConfig = mTempConfig;
		mMaxSpeed = mTempMaxSpeed;
		
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit();
		prefEditor.putInt(TP_SKOROSTEMER_NUMBER, mSkorostemerNumber);
		prefEditor.putInt(TP_TRAIN_NUMBER, mTrainNumber);
		prefEditor.putInt(TP_CABIN_NUMBER, mCabinNumber);
		prefEditor.putInt(TP_TRAIN_TYPE, mTrainType);
		prefEditor.putInt(TP_ALSN_TYPE, mALSNType);
		prefEditor.putInt(TP_SPEED_LIMIT_VG, mSpeedLimitVg);
		prefEditor.putInt(TP_SPEED_LIMIT_VCG, mSpeedLimitVcg);
		prefEditor.putInt(TP_COEF_DAT_SPEED_DDS, mCoefDatSpeedDDS);
		prefEditor.putInt(TP_COEF_DAT_SPEED_DPS, mCoefDatSpeedDPS);
		prefEditor.putInt(TP_CONFIG, mConfig);
		prefEditor.putInt(TP_MAX_SPEED, mMaxSpeed);
		// commit() writes the preferences to storage before it returns. mIsSeted becomes true only
		// after that write has been attempted.
		prefEditor.commit();

		mIsSeted = true;
	}
	
	public void load()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);

        // Four keys have no default value and get -1 when absent: the skorostemer number, train
        // number, train type and config. This lets callers tell "never saved" apart from a stored
        // 0.
        if (pref.contains(TP_SKOROSTEMER_NUMBER)) mSkorostemerNumber = pref.getInt(TP_SKOROSTEMER_NUMBER, 0);
        else mSkorostemerNumber = -1;
        
        if (pref.contains(TP_TRAIN_NUMBER)) mTrainNumber = pref.getInt(TP_TRAIN_NUMBER, 0);
		else mTrainNumber = -1;
		
        // The remaining keys fall back to the DEF_VALUE constants. A fresh install therefore has
        // cabin 1, limits 50 and 40, coefficients 7780 and 1400, and max speed 100.
        mCabinNumber = pref.getInt(TP_CABIN_NUMBER, DEF_VALUE_CABIN_NUMBER);
        
        if (pref.contains(TP_TRAIN_TYPE)) mTrainType = pref.getInt(TP_TRAIN_TYPE, 0);
		else mTrainType = -1;
		
		mALSNType = pref.getInt(TP_ALSN_TYPE, DEF_VALUE_ALSN_TYPE);
			
		mSpeedLimitVg = pref.getInt(TP_SPEED_LIMIT_VG, DEF_VALUE_SPEED_LIMIT_Y);
			
		mSpeedLimitVcg = pref.getInt(TP_SPEED_LIMIT_VCG, DEF_VALUE_SPEED_LIMIT_RY);
			
		mCoefDatSpeedDDS = pref.getInt(TP_COEF_DAT_SPEED_DDS, DEF_VALUE_COEF_DAT_DDS);
			
		mCoefDatSpeedDPS = pref.getInt(TP_COEF_DAT_SPEED_DPS, DEF_VALUE_COEF_DAT_DPS);
		
		if (pref.contains(TP_CONFIG)) mConfig = pref.getInt(TP_CONFIG, 0);
		else mConfig = -1;
		
		mMaxSpeed = pref.getInt(TP_MAX_SPEED, DEF_VALUE_MAX_SPEED);
	}
	
	/**
	 * The instance is created on the first call. After that, every caller shares the same staged
	 * and live values.
	 */
	public static CTechnologicParams get()
	{
		if(sTechnologicParams == null)
			sTechnologicParams = new CTechnologicParams();
		
		return sTechnologicParams;
	}

	/**
	 * This is an alias for get() and returns the same single instance.
	 */
	public static CTechnologicParams getInstance()
	{
		return get();
	}
	
	public boolean isIsSeted() {
		return mIsSeted;
	}
	
	public boolean isSetted(){
		return mIsSeted;
	}

	public int getSkorostemerNumber() {
		return mSkorostemerNumber;
	}

	public void setSkorostemerNumber(int number){
		mTempSkorostemerNumber = number;
	}
	
	
	public int getTrainNumber() {
		return mTrainNumber;
	}

	public void setTrainNumber(int number){
		mTempTrainNumber = number;
	}
	
	public int getCabinNumber() {
		return mCabinNumber;
	}

	public void setCabinNumber(int cabinNumber){
		mTempCabinNumber = cabinNumber;
	}
	
	
	public int getTrainType() {
		return mTrainType;
	}

	public void setTrainType(int number) {
		this.mTempTrainType = number;
	}
	
	public int getALSNType(){
		return mALSNType;
	}
	
	public void setALSNType(int number){
		mTempALSNType = number;
	}

	
/**
 * This getter returns the value staged by setSpeedLimitVg and saved under TP_SPEED_LIMIT_VG.
 * getSpeedLimitRedYel works the same way for setSpeedLimitVcg.
 */
public int getSpeedLimitYel() {
		return mSpeedLimitVg;
	}

	public void setSpeedLimitVg(int number) {
		this.mTempSpeedLimitVg = number;
	}
	
	 public int getSpeedLimitRedYel(){
		return mSpeedLimitVcg;
	 }
	
	public void setSpeedLimitVcg(int number){
		mTempSpeedLimitVcg = number;
	}

	public int getCoefDatSpeedDDS(){
		return mCoefDatSpeedDDS;
	}
	
	public void setCoefDatSpeedDDS(int number){
		mTempCoefDatSpeedDDS = number;
	}
	
	public int getCoefDatSpeedDPS(){
		return mCoefDatSpeedDPS;
	}
	
	public void setCoefDatSpeedDPS(int number){
		mTempCoefDatSpeedDPS = number;
	}
	
	public int getConfig(){
		return mConfig;
	}
	
	public void setConfig(int number){
		this.mTempConfig = number;
	}

	/**
	 * The list comes from the CWagonsConfigurator instance, not from this class's stored values.
	 */
	public String[] getConfigTitleList(){
		return CWagonsConfigurator.getInstance().getConfigTitleList();
	}

    public int getMaxSpeed(){
        return mMaxSpeed;
    }

    public void setMaxSpeed(int number){
        mTempMaxSpeed = number;
    }

    /**
     * Any stored ALSN type other than 0 counts as enabled, including negative values.
     */
    public boolean isALSNEnabled(){
        return mALSNType!=ALSN_TYPE_WITHOUT_ALSN;
    }

}
