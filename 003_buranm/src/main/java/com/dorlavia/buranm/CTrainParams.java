/*
 * Keeps one set of train parameters, updated in two phases. Setters write only pending values;
 * saveParams copies all five pending values into the committed ones that the getters return, and
 * marks the set as entered. Until the first saveParams, every getter returns -1 and isSetted is
 * false.
 */
package com.dorlavia.buranm;

public class CTrainParams {
    private boolean mIsSetted;

    private int mDriverNumber;
    private int mRouteNumber;
    private int mTrainNumber;
    private int mTrainWeight;
    private int mAxleNumber;

    /**
     * Pending values start at 0 as int fields, so a saveParams without the matching setter commits
     * 0 for that field.
     */
    private int mTempDriverNumber;
    private int mTempRouteNumber;
    private int mTempTrainNumber;
    private int mTempTrainWeight;
    private int mTempAxleNumber;

    private static CTrainParams sTrainParams = null;

    private CTrainParams() {
        mIsSetted = false;

        mDriverNumber = -1;
        mRouteNumber = -1;
        mTrainNumber = -1;
        mTrainWeight = -1;
        mAxleNumber = -1;
    }

    public static CTrainParams get(){
        if (sTrainParams == null)
            sTrainParams = new CTrainParams();
        return sTrainParams;
    }

    public boolean isSetted(){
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

    /**
     * All five fields are committed together. Pending values are not cleared, so a later save
     * commits older pending values again for any setter not called since.
     */
    public void saveParams(){
        mDriverNumber = mTempDriverNumber;
        mRouteNumber = mTempRouteNumber;
        mTrainNumber = mTempTrainNumber;
        mTrainWeight = mTempTrainWeight;
        mAxleNumber = mTempAxleNumber;

        mIsSetted = true;
    }
}
