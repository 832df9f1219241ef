/*
 * Holds train trip parameters in one lazily created instance, edited in two stages: setters fill
 * pending fields, and saveParams copies them into the fields the getters return. Only the driver
 * and route numbers go to the default shared preferences; load reads those back and sets the train
 * number, weight and axle count to -1. isSetted tells whether saveParams has run since
 * construction or the last reset.
 */
package com.dorlavia.lilliput;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CTrainParams
{
	private boolean	mIsSetted;
	private int		mDriverNumber;
	private int		mRouteNumber;
	private int		mTrainNumber;
	private int		mTrainWeight;
	private int		mAxleNumber;

	/**
	 * Pending values from the setters; one never set stays 0, so saveParams then stores 0 where
	 * load had put -1.
	 */
	private int		mTempDriverNumber;
	private int		mTempRouteNumber;
	private int		mTempTrainNumber;
	private int		mTempTrainWeight;
	private int		mTempAxleNumber;

	public final static String PREF_DRIVER_NUMBER = "TrainParam.DriverNumber";
	public final static String PREF_ROUTE_NUMBER = "TrainParam.RouteNumber";
	
	private static CTrainParams sTrainParams = null;
	
	public boolean isSetted() {
		return mIsSetted;
	}
	
	public int getDriverNumber(){
		return mDriverNumber;
	}
	
	public void setDriverNumber(int number){
		mTempDriverNumber = number;
	}
	
	public int getRouteNumber(){
		return mRouteNumber;
	}
	
	public void setRouteNumber(int number){
		mTempRouteNumber = number;
	}
	
	public int getTrainNumber(){
		return mTrainNumber;
	}
	
	public void setTrainNumber(int number){
		mTempTrainNumber = number;
	}
	
	public int getTrainWeight(){
		return mTrainWeight;
	}
	
	public void setTrainWeight(int number){
		mTempTrainWeight = number;
	}
	
	public int getAxleNumber(){
		return mAxleNumber;
	}
	
	public void setAxleNumber(int number){
		mTempAxleNumber = number;
	}
	
	
	public static CTrainParams get()
	{
		if(sTrainParams == null)
			sTrainParams = new CTrainParams();
		
		return sTrainParams;
	}
	
	private CTrainParams()
	{
		mIsSetted = false;
	
		load();
	}
	
	public void saveParams()
	{	
		mDriverNumber = mTempDriverNumber;
		mRouteNumber = mTempRouteNumber;
		mTrainNumber = mTempTrainNumber;
		mTrainWeight = mTempTrainWeight;
		mAxleNumber = mTempAxleNumber;

		// Only the driver and route numbers are persisted
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(CGeneral.context).edit();
		prefEditor.putInt(PREF_DRIVER_NUMBER, mDriverNumber);
		prefEditor.putInt(PREF_ROUTE_NUMBER, mRouteNumber);
		prefEditor.commit();
		
		mIsSetted = true;
	}
	
	public void load()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CGeneral.context);
	
		// -1 marks a value never saved.
		mDriverNumber = pref.getInt(PREF_DRIVER_NUMBER, -1);
		mRouteNumber = pref.getInt(PREF_ROUTE_NUMBER, -1);

		mTrainNumber = -1;
		mTrainWeight = -1;
		mAxleNumber = -1;
	}
	
	/**
	 * Clears only the flag; the saved values and the preferences are left as they are.
	 */
	public void reset(){
		mIsSetted = false;
	}
}
