/*
 * Holds the latest shared values in one lazily created instance: speed, pressure, distance,
 * discrete signal, speed limit, error code and acceleration. Speed and pressure carry set flags,
 * so readers can tell a fresh value from none. Distance counts single steps of a state number
 * supplied from outside.
 */
package com.dorlavia.lilliput;

public class CVectorValues
{
    private static CVectorValues sVectorValues = null;

    public static byte ERROR_CODE_OK = 0x00;
    public static byte ERROR_CODE_NO_DATA =     0x10;

    private int mSpeed;				//—читываетс€ с датчика и храниетс€. при обнулении заносим значение 0xFFFF
    private int mPressure;			//—читываетс€ с держателей и храниетс€. при обнулении заносим значение 0xFFFF
    private int mDistance;
    private int mDiscrSignal;
    private int mSpeedLimit;
    /**
     * mMode is never changed in this class, so getMode always returns 0.
     */
    private static int MODE_WORK = 0;
    private int mMode = MODE_WORK;
    private byte mErrorCode = ERROR_CODE_OK;
    private byte mAcceleration;

    /**
     * Set by the setters and cleared only by clearSpeedSet and clearPressureSet; while clear, the
     * getters return 0xFFFF instead of the stored value.
     */
    private boolean mIsSpeedSet = false;
    private boolean mIsPressureSet = false;
    private int mSetDistance = 0;					//последнее установленное дистанционное состо€ние

    private CVectorValues(){}

    public static CVectorValues getInstance()
    {
        if(sVectorValues == null)
        {
            sVectorValues = new CVectorValues();
        }
        return sVectorValues;
    }

    public void setSpeed(int value)
    {
        mIsSpeedSet = true;
        mSpeed = value;

    }

    public int getSpeed()
    {
        if(mIsSpeedSet) return mSpeed;
        else return 0xFFFF;
    }

    public void setPressure(int value)
    {
        mIsPressureSet = true;
        mPressure = value;
    }

    public int getPressure()
    {
        if(mIsPressureSet) return mPressure;
        else return 0xFFFF;
    }

    public int getMode()
    {
        return mMode;
    }

    public void setDiscrSignal(int value)
    {
        mDiscrSignal = value;
    }

    public int  getDiscrSignal()
    {
        return mDiscrSignal;
    }

    public int getDistance()
    {
        return mDistance;
    }

    public void setSpeedLimit(int value)
    {
        mSpeedLimit = value;
    }

    public int getSpeedLimit()
    {
        return mSpeedLimit;
    }

    public byte getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(byte value)
    {
        mErrorCode = value;
    }

    public byte getAcceleration() {return mAcceleration;	}
    public void setAcceleration(byte value) {mAcceleration = value;}

    /**
     * Zeroing mSetDistance as well means the next updateDistance(1) counts as a step.
     */
    public void resetDistance()
    {
        mDistance = 0;
        mSetDistance = 0;
    }

    /**
     * Increments mDistance only when the new state is exactly one above the last one: 2 then 3
     * adds one, while 3 then 5 or 5 then 0 adds nothing but still records the new state. Repeating
     * the same value changes nothing.
     */
    public void updateDistance(int setDistance)
    {
        if(setDistance != mSetDistance)
        {
            if((setDistance - mSetDistance) == 1) mDistance++;
            mSetDistance = setDistance;
        }
    }

    public boolean isSpeedSet() {return mIsSpeedSet;}
    public void clearSpeedSet() {mIsSpeedSet = false;}
    public boolean isPressureSet() {return mIsPressureSet;}
    public void clearPressureSet() {mIsPressureSet = false;}
}
