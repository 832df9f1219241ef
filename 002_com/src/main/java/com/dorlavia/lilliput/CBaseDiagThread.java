/*
 * A thread whose run step picks up both shared data sources, marks itself as working and resets
 * the first absence counter.
 */
package com.dorlavia.lilliput;

public class CBaseDiagThread extends Thread
{
	protected CDataSource mDataSource;
	protected CDataSource mDataSource2;
	protected int mDataLen;
	protected int mBaseAddress;

	protected int mGolKabAbsentCnt;
	protected int mGolKabAbsentCnt2;
	protected boolean mIsWork;
	
	@Override
	public void run() 
	{
		super.run();
		
		mDataSource = CDataSource.get();
		mDataSource2 = CDataSource.get2();
		mIsWork = true;
		mGolKabAbsentCnt = 0;
	}
}
