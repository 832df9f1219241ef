/*
 * Holds one shared instance with a program version and a flag that callers set and clear
 * explicitly.
 */
package com.dorlavia.lilliput;

// данные CP23: версия программы и признак отправки констант
public class CVectorCP23
{
	private int mProgVersion;
	private boolean mIsNeedSendConstants = false;

	// нужно ли отправить константы
	public boolean isNeedSendConstants()
	{
		return mIsNeedSendConstants;
	}

	public void setIsNeedSendConstants()
	{
		mIsNeedSendConstants = true;
	}

	public void clearIsNeedSendConstants()
	{
		mIsNeedSendConstants = false;
	}

	public void setProgVersion(int progVer)
	{
		mProgVersion = progVer;
	}

	public int getProgVersion()
	{
		return mProgVersion;
	}

	private static CVectorCP23 sVectorCP23 = null;

	private CVectorCP23()
	{
	}

	/**
	 * The first call creates the instance; later calls return that same instance.
	 */
	public static CVectorCP23 getInstance()
	{
		if(sVectorCP23 == null)
			sVectorCP23 = new CVectorCP23();

		return sVectorCP23;
	}
}
