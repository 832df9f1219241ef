/*
 * Splits a parameter string once and hands the fields out in order through a cursor. Each getParam
 * variant consumes one field, and reads past the end return an empty string or the given default
 * without moving the cursor.
 */
package com.dorlavia.buranm;

public class CIniParams
{
	private String[] mParams;
	private int mPos;

	public CIniParams(String parStr, String delimiter)
	{
		// The delimiter is a regular expression, so characters such as "|" or "." must be escaped.
		mParams = parStr.split(delimiter);
		mPos = 0;
	}

	public String getParam()
	{
		String res = "";
		if (mPos < mParams.length)
		{
			res = mParams[mPos];
			mPos++;
		}
		return res;
	}

	public String getParam(String defValue)
	{
		String res = defValue;
		if (mPos < mParams.length)
		{
			res = mParams[mPos];
			mPos++;
		}
		return res;
	}

	public int getParamInt(int defValue, int base)
	{
		return CTools.strToInt(getParam(), defValue, base);
	}
	
	public int getParamInt(int defValue)
	{
		return getParamInt(defValue, 10);
	}
	
	public float getParamFloat(float defValue)
	{
		return CTools.strToFloat(getParam(), defValue);
	}
	
	public int getCount()
	{
		return mParams == null ? 0 : mParams.length;
	}
	
	public boolean isEOF()
	{
		return mPos >= mParams.length;
	}
}
