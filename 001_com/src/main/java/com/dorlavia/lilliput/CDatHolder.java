/*
 * Holds every configured sensor point (analog and discrete), error class, counter and standard
 * event in one lazily created singleton, builds them from delimited parameter strings, and
 * recomputes them once per diagnostic cycle. The add methods create empty slots and the init
 * methods fill them; references to other points are resolved by index through getters that return
 * shared empty objects instead of failing, and createSecondUnitDats then mirrors both point lists
 * for a second unit. calc runs discretes, then analogs, counters and standard events. Alarm
 * messages raised or cleared during that pass decide, through mFixOption, whether the archive
 * writer records the cycle. Each point keeps per-wagon value objects in a value set.
 */
package com.dorlavia.lilliput;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The nested point, value and counter classes are inner (non-static) classes, so they read this
 * singleton's sources, history manager, date array and tick counter directly; every instance must
 * be created through the holder.
 */
public class CDatHolder
{
	/**
	 * Created on the first get() call and reused afterwards.
	 */
	private static CDatHolder sDatHolder;
	/**
	 * Type codes for a standard event's data field: ANALOG and DISKR choose which list mDatNo
	 * indexes, and any other code binds the event to the empty discrete.
	 */
	public static final int DAT_TYPE_ANALOG=0;
	public static final int DAT_TYPE_DISKR=1;
	public static final int DAT_TYPE_CHECK_TABLE=11;
	
	/**
	 * Wagon filters for per-wagon values. checkWagon maps GOL to wagon type 1, MOTO to 2 and PRIC
	 * to 3; NONE, ALL and GOL_PRIC2 have no case there, so they accept any non-null wagon.
	 */
	protected static final int WAGON_USE_NONE=0;
	protected static final int WAGON_USE_ALL=1;
	protected static final int WAGON_USE_GOL=2;
	protected static final int WAGON_USE_PRIC=3;
	protected static final int WAGON_USE_MOTO=4;
	protected static final int WAGON_USE_GOL_PRIC=5;
	protected static final int WAGON_USE_MOTO_PRIC=6;
	protected static final int WAGON_USE_GOL_PRIC2=7;
	
	/**
	 * Cleared at the start of calc and set whenever a message is added or moved to history; calc
	 * then uses it to raise CKadres.NeedHistoryUpdate once per cycle.
	 */
	private boolean mAvMessageChanged;

	/**
	 * Shared fallbacks that the getters return for out-of-range indices, so a bad reference in the
	 * configuration yields an inert object rather than null. All callers share them, so a write
	 * into one is seen by every holder. The empty discrete is a CDatDiskrEmpty, whose calc does
	 * nothing, and initAnalog2 tests identity against it.
	 */
	private CDatAnalog mDatEmptyAnalog=new CDatAnalog();
	private CDatDiskr mDatEmptyDiskr=new CDatDiskrEmpty();
	private CDatErr mDatEmptyErr=new CDatErr();
	private CDatCounter mDatEmptyCounter=new CDatCounter();
	private CStandardEvent mStandardEventEmpty=new CStandardEvent();
	private CDatValueDiskr mDatValueDiskrEmpty=new CDatValueDiskr(mDatEmptyDiskr);
	private CDatValueAnalog mDatValueAnalogEmpty=new CDatValueAnalog(mDatEmptyAnalog);
	
    /**
     * Diagnostic tick counter, incremented at the end of each calc. Messages store it as their
     * timestamp, and the 300-tick repeat window in the point calc methods is measured with it.
     */
    private static int mDiagTimeCounter=0;
    private int mOldTimeCounter;
    /**
     * Counts consecutive cycles that record nothing; when it reaches 300, calc forces a single
     * record and restarts it.
     */
    private int mPeriodWritingCnt;//счетчик периода для записи предыдущего значения
    
    private ArrayList<CDatAnalog> mListAnalog=new ArrayList<CDatAnalog>();
    private ArrayList<CDatDiskr> mListDiskr=new ArrayList<CDatDiskr>();
    private ArrayList<CDatErr> mListErr=new ArrayList<CDatErr>();
    private ArrayList<CDatCounter> mListCounter=new ArrayList<CDatCounter>();
    private ArrayList<CStandardEvent> mListStandardEvent=new ArrayList<CStandardEvent>();
    
    /**
     * Second-unit mirrors, index-aligned with mListAnalog and mListDiskr and filled only by
     * createSecondUnitDats.
     */
    private ArrayList<CDatAnalog> mListAnalog2=new ArrayList<CDatAnalog>();
    private ArrayList<CDatDiskr> mListDiskr2=new ArrayList<CDatDiskr>();
    
    /**
     * Points with a non-zero DatGrpMask are added here by initAnalog and initDiskr. Groups must
     * already exist through SetGroupCount, because Add walks only FGroupCount groups and drops the
     * point when there are none.
     */
    public CDatGroupList<CDatAnalog> mGroupListAnalog;
    
    public CDatGroupList<CDatDiskr> mGroupListDiskr;
    
    private CHistoryManager mHistMan;
    private CAvMsgManager mAvMsgMan;
    /**
     * Points with mIsSecondUnit false read raw bytes from mSource, and second-unit points read
     * from mSource2.
     */
    private CDataSource mSource;
    private CDataSource mSource2;
    /**
     * Six bytes holding year modulo 100, month, day, hour, minute and second. The array is
     * refreshed at the start of each calc and copied into bytes 1 to 6 of every message created in
     * that cycle.
     */
    private byte[] mDateTimeArr;
    private CArchiveWriter mArchiveWriter;
    private CTripWriter mTripWriter;
    /**
     * Set to 25 in a cycle whose fix option is 2; each later cycle decrements it and is recorded
     * with option 1 until it reaches zero.
     */
    private int mNeedWriteCnt=0;
    /**
     * Reset to 0 at the start of calc. addAvMessage sets 2 for a new message, removeAvMessage sets
     * 2 when the message had appeared at most once, and a fired standard event sets 1 when it is
     * still 0.
     */
    private int mFixOption; //0 - без записи, 1 - записать такт, 2 - записать и продолжить запись следующих тактов
	
	/**
	 * Static but assigned in the constructor; the value-set classes read it to walk the configured
	 * wagons.
	 */
	protected static CWagonsConfigurator sWagonConf;
    
	/**
	 * Only fetches the collaborating singletons. The lists stay empty until the add and init
	 * methods run.
	 */
	private CDatHolder()
	{
        mGroupListAnalog=new CDatGroupList<CDatAnalog>();
        mGroupListDiskr=new CDatGroupList<CDatDiskr>();
        mHistMan=CHistoryManager.get();
        mAvMsgMan=CAvMsgManager.get();
        mSource=CDataSource.get();
        mSource2=CDataSource.get2();
        mDateTimeArr=new byte[6];
        mArchiveWriter=CArchiveWriter.get();
        mTripWriter=CTripWriter.getInstance();
        sWagonConf=CWagonsConfigurator.getInstance();
        mNeedWriteCnt=0;
	}
 
	public static CDatHolder get()
	{
		if(sDatHolder==null){
			sDatHolder=new CDatHolder();
		}
		return sDatHolder;
	}
	
	/**
	 * Copies both the configuration and the current runtime fields of first-unit analog index into
	 * the second-unit analog at the same index. References to other points are redirected to their
	 * second-unit counterparts through each referenced point's index field. That field is set only
	 * in createSecondUnitDats, which also allocates both lists before any copying, so a reference
	 * may point forward or backward.
	 */
	private void initAnalog2(int index)
	{
		CDatAnalog dat=mListAnalog.get(index);
		CDatAnalog dat2=mListAnalog2.get(index);

		dat2.copySingleFields((CDat)dat);
        dat2.mIsSecondUnit=true;
        
        dat2.FormA=dat.FormA;
        dat2.Cena=dat.Cena;
        dat2.MaskLm=dat.MaskLm;
        dat2.DMin=dat.DMin;
        dat2.DMax=dat.DMax;
        dat2.LoRed=dat.LoRed;
        dat2.LoYel=dat.LoYel;
        dat2.HiYel=dat.HiYel;
        dat2.HiRed=dat.HiRed;
        dat2.fTemp=dat.fTemp;
        dat2.lnkEdizm=dat.lnkEdizm;
        dat2.errLoRed=dat.errLoRed;
        dat2.errLoYel=dat.errLoYel;
        dat2.errHiYel=dat.errHiYel;
        dat2.errHiRed=dat.errHiRed;
        dat2.errMin=dat.errMin;
        dat2.errMax=dat.errMax;
        dat2.NVagon=dat.NVagon;
        dat2.ZeroValue=dat.ZeroValue;
        dat2.fFloat=dat.fFloat;
        dat2.FormR=dat.FormR;
        
        for(int i=0;i<dat.PdAn.size();i++)
        {
            // PdAn holds value objects, so getDat() recovers the owning point and its index
            // selects the mirror, whose default value object is stored.
            CDatAnalog anDat=mListAnalog2.get(dat.PdAn.get(i).getDat().index);
            dat2.PdAn.add(anDat.getDatValue());
        }
        for(int i=0;i<dat.PdDi.size();i++)
        	dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));
        
        dat2.nCnt=dat.nCnt;
        dat2.Flag=dat.Flag;
        dat2.fValue=dat.fValue;
        dat2.fValueOld=dat.fValueOld;
        dat2.ErrDirect=dat.ErrDirect;
        dat2.TimeCounter=dat.TimeCounter;
        dat2.iParam=dat.iParam;
        dat2.tmr=dat.tmr;
        dat2.OptFlg=dat.OptFlg;
        dat2.LimitConditionsMask=dat.LimitConditionsMask;
        dat2.NoAlarm=dat.NoAlarm;
        // Null and the shared empty discrete belong to no list, so they are kept as they are; any
        // other block discrete is swapped for its second-unit twin by index.
        dat2.mBlockDiskrDat=(dat.mBlockDiskrDat==null || dat.mBlockDiskrDat==mDatEmptyDiskr) ? dat.mBlockDiskrDat : mListDiskr2.get(dat.mBlockDiskrDat.index);
        // Must come last: with WagonsUse 0 this calls initFromDat, which reads Kanal, Byte, errNo
        // and mBlockDiskrDat copied above.
        dat2.setWagonsUse(dat.WagonsUse);

	}

	/**
	 * Discrete counterpart of initAnalog2. The same index mapping is applied to its analog and
	 * discrete sources, and setWagonsUse runs after the copied fields are in place.
	 */
	private void initDiskr2(int index)
	{
		CDatDiskr dat=mListDiskr.get(index);
		CDatDiskr dat2=mListDiskr2.get(index);
		
        dat2.copySingleFields((CDat)dat);
        dat2.mIsSecondUnit=true;
        
        dat2.FormD=dat.FormD;
        dat2.Bit=dat.Bit;
        dat2.BitCnt=dat.BitCnt;
        dat2.NVagon=dat.NVagon;
        dat2.BitCountMask=dat.BitCountMask;
        dat2.BitMask1=dat.BitMask1;
        
        dat2.TimeCounter=dat.TimeCounter;
        
        for(int i=0;i<dat.PdAn.size();i++)
        {
            CDatAnalog anDat=mListAnalog2.get(dat.PdAn.get(i).getDat().index);
            dat2.PdAn.add(anDat.getDatValue());
        }
        for(int i=0;i<dat.PdDi.size();i++)
        	dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));

        dat2.nCnt=dat.nCnt;
        dat2.iParam=dat.iParam;
        dat2.tmr=dat.tmr;
        dat2.OptFlg=dat.OptFlg;
        dat2.tmpValue=dat.tmpValue;
        dat2.tmpValue2=dat.tmpValue2;
        dat2.setWagonsUse(dat.WagonsUse);
	}
	
	/**
	 * Call once, after every first-unit point has been initialised. The first pass numbers the
	 * points and allocates blank mirrors, so the copy passes can resolve any index. The last pass
	 * extends each first-unit type-48 analog with the second-unit counterparts of its sources, so
	 * its sum spans both units. The mirror itself was copied before that extension, so it sums
	 * only second-unit sources.
	 */
	public void createSecondUnitDats()
	{		
		for(int i=0;i<mListAnalog.size();i++){
			mListAnalog.get(i).index=i;
            mListAnalog2.add(new CDatAnalog());
		}
		for(int i=0;i<mListDiskr.size();i++) {
			mListDiskr.get(i).index=i;
            mListDiskr2.add(new CDatDiskr());
		}
		for(int i=0;i<mListAnalog.size();i++)
			initAnalog2(i);
		for(int i=0;i<mListDiskr.size();i++)
			initDiskr2(i);
		
		for(int i=0;i<mListAnalog.size();i++)
		{
			CDatAnalog dat=mListAnalog.get(i);

			switch(dat.FormA)
			{
			case 48:
                // The count is taken before the loop so that the entries appended inside it are
                // not visited again.
                int cnt=dat.PdAn.size();
                for(int j=0;j<cnt;j++){
                    CDatAnalog anDat=getAnalog2(dat.PdAn.get(j).getDat().index);
                    dat.PdAn.add(anDat.getDatValue());
                }
				break;
			}
		}
	}
	
	/**
	 * Appends blank points. The init methods later fill slots by index, so all counts must be
	 * added first. Otherwise references to later points resolve to the empty fallbacks.
	 */
	public void addAnalog(int count)
	{
		for(int i=0;i<count;i++){
			mListAnalog.add(new CDatAnalog());
		}
	}

    public void addDiskr(int count)
	{
		for(int i=0;i<count;i++){
			mListDiskr.add(new CDatDiskr());
		}
	}
	
	public void addErr(int count)
	{
		for(int i=0;i<count;i++){
			mListErr.add(new CDatErr());
		}
	}
    
    public void addCounter(int count)
    {
        for(int i=0;i<count;i++){
            mListCounter.add(new CDatCounter());
        }
    }
	
	public void addStandardEvent(int count)
	{
		for(int i=0;i<count;i++){
			mListStandardEvent.add(new CStandardEvent());
		}
	}

	public int getAnalogCount()
	{
		return mListAnalog.size();
	}

	public int getDiskrCount()
	{
		return mListDiskr.size();
	}

	/**
	 * Calendar months are 0-based, hence the +1; the year keeps only its last two digits.
	 */
	private void fillDateTimeArray()
	{
		Calendar calendar=Calendar.getInstance();

		mDateTimeArr[0]=(byte)(calendar.get(Calendar.YEAR)%100);
		mDateTimeArr[1]=(byte)(calendar.get(Calendar.MONTH)+1);
		mDateTimeArr[2]=(byte)calendar.get(Calendar.DAY_OF_MONTH);
		mDateTimeArr[3]=(byte)calendar.get(Calendar.HOUR_OF_DAY);
		mDateTimeArr[4]=(byte)calendar.get(Calendar.MINUTE);
		mDateTimeArr[5]=(byte)calendar.get(Calendar.SECOND);
	}
	
	/**
	 * Reads the semicolon-separated fields in this order: name, short name, FormA, byte, price
	 * step, DMin, DMax, four limits (LoRed, LoYel, HiYel, HiRed), unit link, analog group,
	 * channel, four limit error numbers, stat group, errMin, errMax, a comma list whose meaning
	 * depends on FormA, block discrete, limit conditions mask and zero value. References to other
	 * points are 1-based, and getParamInt's default 0 becomes -1, which selects an empty point.
	 */
	public void initAnalog(int index,String parStr)
	{
		CIniParams params=new CIniParams(parStr,";");

		CDatAnalog dat=getAnalog(index);

        dat.Flag=0;
        dat.MaskLm=0;
		
		dat.Name=params.getParam();
		dat.ShortName=params.getParam();
		
		dat.FormA=params.getParamInt(0);
		dat.Byte=params.getParamInt(0);
		dat.Cena=params.getParamFloat(1);
		// A zero price step is replaced by 1 so that scaling in calcValue does not zero every
		// reading.
		if(dat.Cena==0)
			dat.Cena=1;

		// The number of decimals follows the step size: for example 0.005 gives 3, 0.05 gives 2,
		// 0.5 gives 1 and 2 gives 0.
		if(dat.Cena<0.0099)
			dat.fFloat=3;
		else
		if(dat.Cena<0.099)
			dat.fFloat=2;
		else
		if(dat.Cena<1)
			dat.fFloat=1;
		else
			dat.fFloat=0;
		
		dat.DMin=params.getParamInt(0);
		dat.DMax=params.getParamInt(0);

		String s;
		// Each non-empty limit field sets bit i of MaskLm: bit 0 LoRed, bit 1 LoYel, bit 2 HiYel,
		// bit 3 HiRed. estimateLimits tests the same bits.
		for(int i=0;i<4;i++)
		{
			s=params.getParam();
			
			if(s!="")
			{
				dat.MaskLm|=1<<i;
				
				switch(i)
				{
				case 0:
					dat.LoRed=CTools.strToFloat(s,0);
					break;
				case 1:
					dat.LoYel=CTools.strToFloat(s,0);
					break;
				case 2:
					dat.HiYel=CTools.strToFloat(s,0);
					break;
				case 3:
					dat.HiRed=CTools.strToFloat(s,0);
					break;
				}
			}
		}

		dat.lnkEdizm=params.getParamInt(0);
        // Group numbers in the string are 1-based; CPropSet is looked up with the 0-based index.
        dat.DatGrpMask=CPropSet.get().getSetValue(CPropSet.SET_ANLGRP,params.getParamInt(0)-1);

        dat.Kanal=params.getParamInt(0)-1;


		dat.errLoRed=params.getParamInt(0);
		dat.errLoYel=params.getParamInt(0);
		dat.errHiYel=params.getParamInt(0);
		dat.errHiRed=params.getParamInt(0);

        dat.StatGrpMask=CPropSet.get().getSetValue(CPropSet.SET_STATGRP,params.getParamInt(0)-1);

		dat.errMin=params.getParamInt(0);
		dat.errMax=params.getParamInt(0);
		
		// The range bits 0x10 (below DMin) and 0x20 (above DMax) are enabled only for a real range
		// with a positive error number.
		if(dat.DMin<dat.DMax){
			if(dat.errMin>0)
				dat.MaskLm+=0x10;
			if(dat.errMax>0)
				dat.MaskLm+=0x20;
		}
		
		// A limit with no positive error number is switched off. For example, MaskLm 0x3F with
		// errLoYel 0 becomes 0x3D.
		if(dat.errLoRed<=0)
			dat.MaskLm&=0xFE;
		if(dat.errLoYel<=0)
			dat.MaskLm&=0xFD;
		if(dat.errHiYel<=0)
			dat.MaskLm&=0xFB;
		if(dat.errHiRed<=0)
			dat.MaskLm&=0xF7;

        // The channel table supplies the channel's base address and wagon number; a negative wagon
        // number is clamped to 0.
        dat.KanalBase=CPropSet.get().getSetValue(CPropSet.SET_KANAL,dat.Kanal);
        dat.NVagon=CPropSet.get().getSetValue2(CPropSet.SET_KANAL,dat.Kanal);
        if(dat.NVagon<0)
            dat.NVagon=0;

        dat.FormR=0;
		
		String subParStr=params.getParam();

		CIniParams params2=new CIniParams(subParStr,",");

		// For example, types 40 and 45 take one source analog, while 29 and 33 take a FormR code
		// instead of a source.
		switch(dat.FormA)
		{
		case 40:
		case 45:
			dat.PdAn.add(get().getAnalog(params2.getParamInt(0)-1).getDatValue());			
			break;
		case 29:
		case 33:
            dat.FormR=params2.getParamInt(0);
            break;
		// Takes one source, then a direction value: a stored value of 2 or more gives ErrDirect 3,
		// and 1 or a missing value gives 4.
		case 28:
			dat.PdAn.add(get().getAnalog(params2.getParamInt(0)-1).getDatValue());
			
			int tPP=params2.getParamInt(0)-1;
			
			if(tPP>0)
				dat.ErrDirect=3;
			else
				dat.ErrDirect=4;

			dat.iValue=0;
			dat.errNo=0;
			break;
		// Sources are read until an entry yields an index below 0, so an empty list leaves PdAn
		// empty.
		case 48:
		case 38:
			tPP=params2.getParamInt(0)-1;
			while(tPP>=0)
			{
				dat.PdAn.add(get().getAnalog(tPP).getDatValue());
				tPP=params2.getParamInt(0)-1;
			}
			break;
		case 30:
			tPP=params2.getParamInt(0)-1;
			while(tPP>=0)
			{
				dat.PdAn.add(get().getAnalog(tPP).getDatValue());
				tPP=params2.getParamInt(0)-1;
			}
			break;
		// Up to 8 ids go into cId; nCnt is cut back to the number read before the first missing
		// entry.
		case 31:
			dat.nCnt=8;
			int tI;
			for(tI=0;tI<dat.nCnt;tI++)
			{
				tPP=params2.getParamInt(0)-1;
				if(tPP<0)
				{
					dat.nCnt=tI;
					break;
				}
				dat.cId[tI]=tPP;
			}
			break;
		case 32:
			for(int p=0;p<2;p++){
				dat.PdAn.add(get().getAnalog(params2.getParamInt(0)-1).getDatValue());
			}
			dat.tmr=params2.getParamInt(0)-1;
			break;
		case 41:
			dat.PdDi.add(get().getDiskr(params2.getParamInt(0)-1));
			break;
		// Two source analogs followed by an integer parameter; for type 43 it is the threshold
		// used by the 60/40 average.
		case 27:
		case 43:
			for(int p=0;p<2;p++){
				dat.PdAn.add(get().getAnalog(params2.getParamInt(0)-1).getDatValue());
			}
			dat.iParam=params2.getParamInt(0);
			break;
		}

		int wagUse=0;

		// A negative value sets AN_DAT_FLAG_BLOK_ALARM: when the block discrete is active,
		// calcValue keeps computing the value and only suppresses limit alarms. Without the flag
		// the value is zeroed instead. A field of 0 resolves to the empty discrete, not null.
		int tPP=params.getParamInt(0);
		if(tPP<0)
		{
			tPP=-tPP;
			dat.Flag|=CDatAnalog.AN_DAT_FLAG_BLOK_ALARM;
		}
		
		dat.mBlockDiskrDat=get().getDiskr(tPP-1); //дискр, по которому блокируется вывод сигнализации. ВНИМАНИЕ!!! возможно, надо использовать для каждого вагона
		
		dat.LimitConditionsMask=params.getParamInt(0);
		dat.ZeroValue=params.getParamInt(0);
		
		// Types 36 and 42 derive the step from the larger magnitude of DMin and DMax over 921 or
		// 1841 counts. For example, type 36 with DMax 100 and DMin -50 gives 100/921, about
		// 0.1086. The decimals are chosen before this step is set, so a step of 1 or more in the
		// string gives 1 or 3 decimals.
		if(dat.FormA==36 || dat.FormA==42)
		{
			if(dat.fFloat==0)
			{
				if(dat.FormA==36){
					dat.fFloat=1;
				}
				else
				{
					dat.fFloat=3;
				}	
			}
			
			float Diap;
			
			if(Math.abs(dat.DMax)>=Math.abs(dat.DMin)){
				Diap=Math.abs(dat.DMax);
			}
			else{
				Diap=Math.abs(dat.DMin);
			}
			
			if(dat.FormA==36){
				dat.Cena=Diap/921.00f;
			}
			else
			{
				dat.Cena=Diap/1841.00f;				
			}
		}
		else
		if(dat.FormA==39){
			dat.fFloat=1;
		}
		
		// wagUse is 0 here, so setWagonsUse initialises only the default value object from Kanal,
		// Byte, errNo and mBlockDiskrDat; those must all be set first.
		dat.setWagonsUse(wagUse);
		
		dat.iValue=0;
		dat.iValueOld=0;
		dat.fValue=0;
		dat.fValueOld=0;
		dat.State=0;
		dat.StateOld=0;
		dat.AvMes=null;
		
		// Byte offsets of 1024 or more are reset to 0 and reported.
		if(dat.Byte>=1024){
			dat.Byte=0;
			CError.get().show("Number of Byte > MaxNumber. Element DatType0 "+index);
		}

	    if(dat.DatGrpMask>0){
	        mGroupListAnalog.Add(dat);
	    }
	    
	    // Runs last because it depends on the final FormA, Cena and DMin.
	    dat.setIsNeedNorm();
	}

	/**
	 * Reads these fields: name, short name, FormD, byte, bit, bit count, channel, error number, an
	 * ignored field, discrete group, stat group, then a comma list of source references. The list
	 * is used only for computed types (FormD 11 or more). References are 1-based, and missing ones
	 * resolve to the empty discrete.
	 */
	public void initDiskr(int index,String parStr)
	{
		CIniParams params=new CIniParams(parStr,";");

		CDatDiskr dat=getDiskr(index);

		dat.Name=params.getParam();
		dat.ShortName=params.getParam();
		
		dat.FormD=params.getParamInt(0);
		dat.Byte=params.getParamInt(0);
		dat.Bit=params.getParamInt(0);
		dat.BitCnt=params.getParamInt(0);
		
        dat.Kanal=params.getParamInt(0)-1;
		
		dat.errNo=params.getParamInt(0);
		params.getParam();
        dat.DatGrpMask=CPropSet.get().getSetValue(CPropSet.SET_DISGRP,params.getParamInt(0)-1);
        dat.StatGrpMask=CPropSet.get().getSetValue(CPropSet.SET_STATGRP,params.getParamInt(0)-1);
        
        dat.KanalBase=CPropSet.get().getSetValue(CPropSet.SET_KANAL,dat.Kanal);
        dat.NVagon=CPropSet.get().getSetValue2(CPropSet.SET_KANAL,dat.Kanal);
        if(dat.NVagon<0)
            dat.NVagon=0;
        
		dat.OptFlg=0;
		 
		// Bit counts outside 1 to 8 become 1.
		if(dat.BitCnt<=0 || dat.BitCnt>8)
			dat.BitCnt=1;
		
		// For example Bit 2 and BitCnt 3 give BitCountMask 0x07 and BitMask1 0x1C.
		dat.BitCountMask=0xFF>>(8-dat.BitCnt);
		dat.BitMask1=dat.BitCountMask<<dat.Bit;

	    // An error number outside 0 to getErrCount() becomes 0.
	    if(dat.errNo<0 || dat.errNo>getErrCount())
			dat.errNo=0;

		if(dat.Byte>=1024)
		{
			dat.Byte=0;
			CError.get().show("Number of Byte > MaxNumber. Element DatType1 "+index);
		}
		
		String subParStr=params.getParam();
		
		if(dat.FormD>=11)
		{
            // nCnt is the number of source discretes the generic branch below reads, and also how
            // many sources calcValue checks for absent data.
            switch(dat.FormD){
                case CDatDiskr.fdCalc1:
                case CDatDiskr.fdCalc7:
                case CDatDiskr.fdDoorState:
                    dat.nCnt=1;
                    break;
                case CDatDiskr.fdCalc2:
                case CDatDiskr.fdCalc3:
                case CDatDiskr.fdCalc4:
                case CDatDiskr.fdCalc9:
                case CDatDiskr.fdCalc12:
                case CDatDiskr.fdCalcDiz3:
                case CDatDiskr.fdCalcDiz4:
                    dat.nCnt=2;
                    break;
                case CDatDiskr.fdCalc5:
                case CDatDiskr.fdCalc8:
                case CDatDiskr.fdCalc13:
                    dat.nCnt=3;
                    break;
                case CDatDiskr.fdCalc6:
                case CDatDiskr.fdCalcDiz2:
                case CDatDiskr.fdDizNumeration:
                    dat.nCnt=6;
                    break;
                case CDatDiskr.fdCalc10:
                case CDatDiskr.fdCalc11:
                case CDatDiskr.fdCalcDiz1:
                case CDatDiskr.fdInitDiz:
                    dat.nCnt=4;
                    break;
                case CDatDiskr.fdCalc22:
                    dat.nCnt=16;
                    break;
                default:
                    dat.nCnt=0;
                    break;
            }
			
			CIniParams params2=new CIniParams(subParStr,",");
			
			// Reads entries until the list ends; each becomes a source, and a missing or zero
			// entry adds the empty discrete.
			if(dat.FormD==CDatDiskr.fdSelectByLead)
			{
				while(!params2.isEOF())
				{
					int tPP=params2.getParamInt(0)-1;
					dat.PdDi.add(get().getDiskr(tPP));					
				}			
			}
			else
				if(dat.FormD==CDatDiskr.fdAnalogMore || dat.FormD==CDatDiskr.fdAnalogLess)
				{
					dat.PdAn.add(getAnalog(params2.getParamInt(0)-1).getDatValue());					
					dat.iParam=params2.getParamInt(0);
				}
				else if(dat.FormD==CDatDiskr.fdAnalogMoreAn || dat.FormD==CDatDiskr.fdAnalogLessAn)
				{
					dat.PdAn.add(getAnalog(params2.getParamInt(0)-1).getDatValue());
					dat.PdAn.add(getAnalog(params2.getParamInt(0)-1).getDatValue());					
				}
				else if(dat.FormD==CDatDiskr.fdSelected)
				{
					int tI=0;
					int tPP=params2.getParamInt(0)-1;
					// At least two entries (selector and default) are always added, even when they
					// are missing. After that, reading stops at the first entry below index 0.
					while(tPP>=0 || tI<2)
					{
						dat.PdDi.add(get().getDiskr(tPP));					
					
						tPP=params2.getParamInt(0)-1;
						tI++;
					}
				}
				else
				{
					// Exactly nCnt sources are read; missing ones become the empty discrete, so
					// calcValue can index them without bounds errors.
					for(int tI=0;tI<dat.nCnt;tI++)
					{
						int tPP;
						
						tPP=params2.getParamInt(0)-1;
						
						dat.PdDi.add(get().getDiskr(tPP));	
					}	
				}
			
		}
		
		int wagUse=0;
		
		dat.setWagonsUse(wagUse);

        if(dat.DatGrpMask>0){
            mGroupListDiskr.Add(dat);
        }
	}

	/**
	 * lnkClas is stored 0-based; lnkState is the state a discrete takes when this error is active.
	 */
	public void initErr(int index,String parStr)
	{
		CIniParams params=new CIniParams(parStr,";");

		CDatErr dat=getErr(index);
		
		dat.Name=params.getParam();
		dat.ShortName=params.getParam();
		
		dat.lnkClas=params.getParamInt(0)-1;
		dat.lnkState=params.getParamInt(0);
	}
	
	public void initCounter(int index,String parStr)
	{
		CDatCounter dat=getCounter(index);
		
		dat.init(parStr);
	}
	
	public void initStandardEvent(int index,String parStr)
	{
		CStandardEvent event=getStandardEvent(index);
		
		event.init(parStr);
	}
	
	/**
	 * Out-of-range indices, including the -1 produced by a missing 1-based reference, return the
	 * shared empty analog.
	 */
	public CDatAnalog getAnalog(int N)
	{
		if(N<0 || N>=mListAnalog.size())
			return mDatEmptyAnalog;
		
		return mListAnalog.get(N);
	}
	
	public CDatAnalog getAnalog2(int N)
	{
		if(N<0 || N>=mListAnalog2.size())
			return mDatEmptyAnalog;
			
		return mListAnalog2.get(N);
	}

    /**
     * wagPos is forwarded to getDatValue, which for per-wagon points treats it as a 1-based wagon
     * position.
     */
    public CDatValueDiskr getDatValueDisk(int datInd,int wagPos)
    {
		if(datInd<0 || datInd>=mListDiskr.size())
			return mDatValueDiskrEmpty;
		
        return (CDatValueDiskr) mListDiskr.get(datInd).getDatValue(wagPos);
    } 
    public CDatValueDiskr getDatValueDisk2(int datInd,int wagPos)
    {
		if(datInd<0 || datInd>=mListDiskr2.size())
			return mDatValueDiskrEmpty;
		
        return (CDatValueDiskr) mListDiskr2.get(datInd).getDatValue(wagPos);
    }
	
	public CDatDiskr getDiskr(int N)
	{
		if(N<0 || N>=mListDiskr.size())
			return mDatEmptyDiskr;

		return mListDiskr.get(N);
	}
	
    public CDatDiskr getDiskr2(int N)
    {
		if(N<0 || N>=mListDiskr2.size())
			return (CDatDiskr) mDatEmptyDiskr;
    	
    	return mListDiskr2.get(N);
    }

	public CDatErr getErr(int N)
	{
		if(N<0 || N>=mListErr.size())
			return mDatEmptyErr;
	
		return mListErr.get(N);
	}
	
    public CDatCounter getCounter(int N)
    {
		if(N<0 || N>=mListCounter.size())
			return mDatEmptyCounter;
	
		return mListCounter.get(N);
    }

    public CStandardEvent getStandardEvent(int N)
	{
		if(N<0 || N>=mListStandardEvent.size())
			return mStandardEventEmpty;
	
		return mListStandardEvent.get(N);
	}
    
    public int getErrCount()
    {
    	return mListErr.size();
    }

	/**
	 * Points are calculated in list order, so a derived analog sees its sources' values from this
	 * pass only if they have lower indices; otherwise it sees the values from the previous cycle.
	 */
	private void calcAnalog(boolean ZvitMode,boolean secondUnit)
	{
		CDatAnalog datAn;
		int datListSize;
		if(secondUnit==false)
			datListSize = mListAnalog.size();
		else
			datListSize = mListAnalog2.size();
			
		for(int i=0;i<datListSize;i++){
			if(secondUnit==false)
				datAn=mListAnalog.get(i);
			else
				datAn = mListAnalog2.get(i);
			
			datAn.calc();
		}
	}

	/**
	 * Same ordering rule as calcAnalog: a discrete built from others reads the current cycle's
	 * values only from sources earlier in the list.
	 */
	private void calcDiskr(boolean ZvitMode,boolean secondUnit)
	{
		CDatDiskr datDi;
		int datListSize;
		if(secondUnit==false)
			datListSize = mListDiskr.size();
		else
			datListSize = mListDiskr2.size();
			
		for(int i=0;i<datListSize;i++){
			if(secondUnit==false)
				datDi=mListDiskr.get(i);
			else
				datDi=mListDiskr2.get(i);
			
			datDi.calc();
			int ErrNo=datDi.errNo;

			if(datDi.FormD==CDatDiskr.fdMultitextSPS && datDi.State>1)
			{
				ErrNo=datDi.iValue-3+ErrNo;
			}
		}
	}
	
	protected static String addLokoNoToMsg(boolean isSecondUnit)
	{
		// First-unit messages use CIsdInfo's loco number and second-unit messages use
		// CGeneral.lokoNoUnit2.
		String msg=String.format(" №%1$d",(isSecondUnit==false) ? CIsdInfo.get().LocoSN : CGeneral.lokoNoUnit2);
		
		return msg;
	}
	
	/**
	 * Only the low nibble counts: 0, or 5 and above, means the frame is absent. For example 0x10
	 * is absent, while 0x03 is neither absent nor actual.
	 */
	protected static boolean isAbsentFrame(byte stateByte)
	{
		return ((stateByte&0xf)==0) 
				|| ((stateByte&0xf)>=5);
	}
	
	/**
	 * Only a state byte of exactly 1 counts as a fresh frame.
	 */
	protected static boolean isActualFrame(byte stateByte)
	{
		return (stateByte==1);
	}
	
	private void updateTripWriter()
	{
		mTripWriter.updateData(mDateTimeArr[3],mDateTimeArr[4],mDateTimeArr[5]);
	}
	
	/**
	 * Discretes run before analogs, so the block discretes used by analogs are current, but
	 * discretes that compare analog values see the previous cycle's values. Counters then read the
	 * discretes' Changed flags. Standard events run last, so they can compare each point's iValue
	 * with iValueOld.
	 */
	public void calc(boolean ZvitMode)
	{
		mAvMessageChanged=false;
        mFixOption=0;
		
		fillDateTimeArray();
		
		calcDiskr(ZvitMode,false);
		
		if(CGeneral.isTwoUnitsWork==true)
		    calcDiskr(ZvitMode,true);
		
		
		calcAnalog(ZvitMode,false);
		
		if(CGeneral.isTwoUnitsWork==true)
			calcAnalog(ZvitMode,true);
		
		for(int i=0;i<mListCounter.size();i++)
		{
			CDatCounter counter=mListCounter.get(i);
			counter.calc();
		}
		
		if(mAvMessageChanged)
			CKadres.NeedHistoryUpdate=true;

		CStandardEvent event;
		// A fired event requests a single record, except in report mode or when a message already
		// set a fix option.
		for(int i=0;i<mListStandardEvent.size();i++)
		{
			event=getStandardEvent(i);
			
			if(event.isFired() && ZvitMode==false && mFixOption==0)
			{
				mFixOption=1;
			}
		}

		// A cycle with option 2 arms 25 follow-up records. For example, a new alarm in cycle N
		// records N with option 2 and cycles N+1 to N+25 with option 1.
		if(mFixOption==2)
		{
			mNeedWriteCnt=25;
		}
		else
		{
			if(mNeedWriteCnt>0)
			{
				mFixOption=1;
				mNeedWriteCnt--;
			}
		}		
		
		// After 300 consecutive cycles without any record, one is forced; any recorded cycle
		// restarts the count.
		if(mFixOption==0)
		{
			mPeriodWritingCnt++;
			if(mPeriodWritingCnt==300)
			{
				mFixOption=1;
				mPeriodWritingCnt=0;
			}
		}
		else
			mPeriodWritingCnt=0;
		
        mArchiveWriter.fixState(mFixOption);
		
		updateTripWriter();

		// The previous tick is kept before the increment, so messages created in the next cycle
		// carry the incremented value.
		mOldTimeCounter=mDiagTimeCounter;
		mDiagTimeCounter++;
	}

	/**
	 * New messages start with AppearCount 1 and request option 2. A message reused from history
	 * keeps its count and does not request a record. The return value is the message manager's
	 * result.
	 */
	public int addAvMessage(CAvMsg AvMsg,boolean IsNew)
	{
		if(IsNew)
		{
			AvMsg.AppearCount=1;
			
            mFixOption=2;
		}
		
		mAvMessageChanged=true;
		
		return mAvMsgMan.add(AvMsg);
	}
	
	/**
	 * Moves the point's message from the active list to history and clears the reference. Only a
	 * message that appeared at most once requests option 2, so repeats inside the 300-tick window
	 * do not trigger extra records.
	 */
	public void removeAvMessage(CDat dat)
	{
		if(dat.AvMes!=null)
		{
			mAvMsgMan.remove(dat.AvMes);
			
            if(dat.AvMes.AppearCount<=1)
                mFixOption=2;
			
			msgToHistory(dat.AvMes);
			
			dat.AvMes=null;		
		}
	}

	public void removeAvMessage(CDatValue datValue)
	{
		if(datValue.AvMes!=null)
		{
			mAvMsgMan.remove(datValue.AvMes);
			
            if(datValue.AvMes.AppearCount<=1)
                mFixOption=2;
			
			msgToHistory(datValue.AvMes);
			
			datValue.AvMes=null;		
		}
	}

	public void msgToHistory(CAvMsg msg) //перенос в историю
	{
		// Messages reach history only in work mode. Their time is overwritten with the current
		// tick, which is the start of the 300-tick window used when the same value alarms again.
		if(CGeneral.isWorkMode())
		{
			// Keeps only the low 28 bits of the UID.
			msg.UID&=0xFFFFFFF;
			msg.TimeCounter=mDiagTimeCounter;
			mHistMan.push(msg);
		}

		mAvMessageChanged=true;
	}
	
	/**
	 * One reading of a point, for a single wagon or for the point as a whole. It stores its
	 * absolute address, value, state and open alarm message; mDat links back to the configured
	 * point.
	 */
	public class CDatValue
	{
		public int KanalBase;
		public int Byte;
		public int iValue;
		public int iValueOld;
        public int State;
        public int StateOld;
        public int errNo;
        public boolean Changed;
        public CAvMsg AvMes;
        public int WagonNum=0;//Номер вагона для дискретов/аналогов с данными с вагонов
        protected CDat mDat;
        protected CDatValueDiskr mBlockDiskrValue=null;
        
        public CDatValue(CDat dat)
        {
        	mDat=dat;
        }
        
        public CDat getDat()
        {
        	return mDat;
        }
        
        /**
         * The absolute byte is the channel's base address plus the point's relative byte; for
         * example, base 40 and Byte 3 give 43.
         */
        public void initFromDat()
        {
            KanalBase=CPropSet.get().getSetValue(CPropSet.SET_KANAL,mDat.Kanal);
            Byte=KanalBase+mDat.Byte;
            errNo=mDat.errNo;
            
            if(mDat.mBlockDiskrDat!=null)
            	mBlockDiskrValue=mDat.mBlockDiskrDat.getDatValue(0); //!!!пока для 0-го вагона. возможно, доделать для вагонов
        }

        /**
         * Message bytes: [0] is the error number, [1] to [6] are the cycle's date and time, and
         * [7] is the direction from getAvMesDT7 (0 here, ErrDirect for analogs).
         */
        public void createAvMsg()
        {
			AvMes=new CAvMsg();
			AvMes.datValue=this;
			AvMes.MsgState=State;
			AvMes.MsgClas=getErr(errNo).lnkClas;
			AvMes.TimeCounter=mDiagTimeCounter;
			AvMes.DateTime[0]=(byte)errNo;
			AvMes.DateTime[7]=getAvMesDT7();
			System.arraycopy(mDateTimeArr,0,AvMes.DateTime,1,6);
			
			addAvMessage(AvMes,true);
        }
        
        protected byte getAvMesDT7()
        {
        	return 0;
        }

		public boolean isAbsentData()	//используется поле State. В унаследованных классах тип State несколько отличается
		{
			return (State==0);
		}
		
		/**
		 * A non-zero wagon number is appended to the point's text.
		 */
		public String getMsgStringErr(int errType)
		{
			String s;
			
			s=mDat.getMsgStringErr(errType);
			
			if(WagonNum!=0)
			{
				s+=" вагон "+Integer.toString(WagonNum);
			}
			
			return s;
		}		
	}
	
	/**
	 * Common wagon filtering for the analog and discrete value sets; mWagonUse holds one of the
	 * WAGON_USE codes.
	 */
	public class CDatValueSet
	{
		protected int mWagonUse;

		/**
		 * A null wagon is always rejected; for the three single types and the two combined types,
		 * the wagon's type number must match.
		 */
		protected boolean checkWagon(CWagonsConfigurator.CWagon wagon)
		{
			boolean res=true;
			
			if(wagon==null)
			{
				res=false;
			}
			else
			{
				switch(mWagonUse)
				{
				case CDatHolder.WAGON_USE_PRIC:
					if(wagon.type!=3)
					{
						res=false;
					}
					break;
				case CDatHolder.WAGON_USE_GOL:
					if(wagon.type!=1)
					{
						res=false;
					}
					break;
				case CDatHolder.WAGON_USE_MOTO:
					if(wagon.type!=2)
					{
						res=false;
					}
					break;
				case CDatHolder.WAGON_USE_GOL_PRIC:
					if(wagon.type!=1 
							&& wagon.type!=3)
					{
						res=false;
					}
					break;
				case CDatHolder.WAGON_USE_MOTO_PRIC:
					if(wagon.type!=2
							&& wagon.type!=3)
					{
						res=false;
					}
					break;
				}
			}
			
			return res;
		}
		
		protected int countOfUsedWagons()
		{
			int cnt=0;
			
			for(int i=0;i<sWagonConf.getWagonsCount();i++)
			{
				if(checkWagon(sWagonConf.getWagonByPos(i)))
				{
					cnt++;
				}
			}
			
			return cnt;
		}
		
		/**
		 * Returns -1 when no wagon exists at pos or the wagon fails the filter. getValue(0)
		 * therefore gives the first value only if the wagon at position 0 passes; otherwise it
		 * gives the shared empty value.
		 */
		protected int getItemIndexByWagonPos(int pos)
		{
			int index=-1;
			CWagonsConfigurator.CWagon wagon=sWagonConf.getWagonByPos(pos);
			
			if(wagon!=null)
			{
				if(checkWagon(wagon))
				{
					index=0;
					
					for(int i=0;i<pos;i++)
					{
						if(checkWagon(sWagonConf.getWagonByPos(pos)))
						{
							index++;
						}
					}
				}
			}
			
			return index;
		}
	}

	/**
	 * Per-wagon analog values. The list always holds at least the one value made in the
	 * constructor.
	 */
	public class CDatValueSetAnalog extends CDatValueSet
	{
        private ArrayList<CDatValueAnalog> mList;
        private CDatAnalog mDat;
        
        public CDatValueSetAnalog(CDatAnalog dat)
        {
        	mList=new ArrayList<CDatValueAnalog>();
        	
        	mDat=dat;
        	mList.add(new CDatValueAnalog(mDat));
        }
        
        /**
         * Appends value-1 entries whatever the current size, so a count of 0 or 1 adds nothing.
         */
        public void setSize(int value)
        {
        	for(int i=1;i<value;i++)
        	{
        		mList.add(new CDatValueAnalog(mDat));
        	}
        }
        
        public CDatValueAnalog getValue(int pos)
        {
        	int ind=getItemIndexByWagonPos(pos);
        	
        	return (ind>=0 && ind<mList.size()) ? mList.get(ind) : mDatValueAnalogEmpty;
        }
        
        /**
         * Looks up the wagon number at pos and returns the value whose WagonNum matches. It falls
         * back to the shared empty value, which also happens for single-value points whose
         * WagonNum is 0.
         */
        public CDatValueAnalog getValueByWagonPos(int pos)
        {
        	int wagNum=sWagonConf.getWagonNumberByPos(pos);
        	
        	for(CDatValueAnalog val : mList)
        	{
        		if(val.WagonNum==wagNum)
        			return val;
        	}
        	
        	return mDatValueAnalogEmpty;
        }
        
        public boolean checkValueEnabledByWagonPos(int pos)
        {
        	boolean res=false;
        	int wagNum=sWagonConf.getWagonNumberByPos(pos);
        	
        	for(CDatValueAnalog val : mList)
        	{
        		if(val.WagonNum==wagNum)
        		{
        			res=true;
        			break;
        		}
        	}
        	
        	return res;
        }

        public int getCount()
        {
        	return mList.size();
        }
        
        /**
         * Walks wagon numbers 1 to the wagon count and gives each passing wagon the next value.
         * The channel advances for every wagon, passing or not, so wagon n reads from channel
         * Kanal+n-1. For example, with Kanal 4 and only wagons 1 and 3 passing, the values use
         * channels 4 and 6 and carry WagonNum 1 and 3.
         */
        public void setWagonUse(int useType,CDatAnalog dat)
        {
        	int ind=0;
       		int kanal=dat.Kanal;
       		CDatValueAnalog datValue;
        	
        	mWagonUse=useType;

        	setSize(countOfUsedWagons());
       		
       		for(int i=0;i<sWagonConf.getWagonsCount();i++)
       		{
       			if(checkWagon(sWagonConf.getWagonByNumber(i+1)))
       			{
       				datValue=getDatValue(ind);
       				
       				datValue.KanalBase=CPropSet.get().getSetValue(CPropSet.SET_KANAL,kanal);
       				datValue.Byte=datValue.KanalBase+dat.Byte;
       				datValue.WagonNum=i+1;

       				// Each wagon's value is blocked by the same wagon's value of the block
       				// discrete.
       				if(dat.mBlockDiskrDat!=null)
                    	datValue.mBlockDiskrValue=dat.mBlockDiskrDat.getDatValueByWagonNumber(datValue.WagonNum);
                    else
                    	datValue.mBlockDiskrValue=null;
       				
       				ind++;
       				
   					Log.d("VECTOR","Analog setWagonUse kanal and byte "+Integer.toString(datValue.KanalBase)+" "+Integer.toString(datValue.Byte));
       			}
       			
       			kanal++;
       		}
        }
        
        /**
         * Invalid indices fall back to entry 0, which always exists.
         */
        public CDatValueAnalog getDatValue(int index)
        {
        	int i=(index<0 || index>=mList.size()) ? 0 : index;
        	
        	return mList.get(i);      	
        }
	}
	
	/**
	 * Per-wagon discrete values. It works like the analog set, and also copies the point's error
	 * number into each value.
	 */
	public class CDatValueSetDiskr extends CDatValueSet
	{
        private ArrayList<CDatValueDiskr> mList;
        private CDatDiskr mDat;
        
        public CDatValueSetDiskr(CDatDiskr dat)
        {
        	mList=new ArrayList<CDatValueDiskr>();
        	
        	mDat=dat;
        	mList.add(new CDatValueDiskr(mDat));
        }
        
        public void setSize(int value)
        {
        	for(int i=1;i<value;i++)
        	{
        		mList.add(new CDatValueDiskr(mDat));
        	}
        }
        
        public CDatValueDiskr getValue(int pos)
        {
        	int ind=getItemIndexByWagonPos(pos);
        	
        	return (ind>=0 && ind<mList.size()) ? mList.get(ind) : mDatValueDiskrEmpty;
        }
        
        public CDatValueDiskr getValueByWagonPos(int pos)
        {
        	int wagNum=sWagonConf.getWagonNumberByPos(pos);
        	
        	for(CDatValueDiskr val : mList)
        	{
        		if(val.WagonNum==wagNum)
        			return val;
        	}
        	
        	return mDatValueDiskrEmpty;
        }
        
        public CDatValueDiskr getValueByWagonNumber(int wagNum)
        {
        	for(CDatValueDiskr val : mList)
        	{
        		if(val.WagonNum==wagNum)
        			return val;
        	}
        	
        	return mDatValueDiskrEmpty;
        }
        
        public boolean checkValueEnabledByWagonPos(int pos)
        {
        	boolean res=false;
        	int wagNum=sWagonConf.getWagonNumberByPos(pos);
        	
        	for(CDatValueDiskr val : mList)
        	{
        		if(val.WagonNum==wagNum)
        		{
        			res=true;
        			break;
        		}
        	}
        	
        	return res;
        }
        
        public int getCount()
        {
        	return mList.size();
        }
        
        /**
         * Same channel walk as the analog version: wagon n reads channel Kanal+n-1, and only
         * passing wagons get a value.
         */
        public void setWagonUse(int useType,CDatDiskr dat)
        {
        	int ind=0;
        	int kanal=dat.Kanal;
        	CDatValueDiskr datValue;
        	
        	mWagonUse=useType;
        	
    		Log.d("VECTOR","setWagonUse "+Integer.toString(mWagonUse));

        	setSize(countOfUsedWagons());

        	for(int i=0;i<sWagonConf.getWagonsCount();i++)
       		{
       			if(checkWagon(sWagonConf.getWagonByNumber(i+1)))
       			{
       				datValue=getDatValue(ind);
       				
       				datValue.KanalBase=CPropSet.get().getSetValue(CPropSet.SET_KANAL,kanal);
       				datValue.Byte=datValue.KanalBase+dat.Byte;
       				datValue.errNo=dat.errNo;
       				datValue.WagonNum=i+1;

       				ind++;
       			}
       			
       			kanal++;
       		}
        }
        
        public CDatValueDiskr getDatValue(int index)
        {
        	int i=(index<0 || index>=mList.size()) ? 0 : index;
        	
        	return mList.get(i); 	
        }
	}
	
	public class CDatValueAnalog extends CDatValue
	{
		public int ErrDirect;		//для совместимости с датчиками сигнализации
		public float fValue;
		private CDatAnalog mAnDat;
		
		public CDatValueAnalog(CDatAnalog dat)
		{
			super(dat);
			mAnDat=dat;
		}
		
		@Override
		protected byte getAvMesDT7()
        {
        	return (byte)ErrDirect;
        }
		
		/**
		 * Red and yellow limits are tried in the order HiRed, LoRed, LoYel, HiYel; the first match
		 * wins, and NoAlarm skips them. The range checks come after and override any limit result
		 * even when NoAlarm is set. If nothing matches, State keeps the STATE_STAT set by the
		 * caller. For example, with MaskLm 0x09, LoRed 10 and HiRed 90, a value of 95 gives an
		 * alarm with ErrDirect 0, while 50 changes nothing.
		 */
		public void estimateLimits(float fVl)
		{
 			int altErrDirect=7;
 			int cMsk=mAnDat.MaskLm;
 			
 			if(mAnDat.NoAlarm==false)
 			{
	 			if((cMsk&0x08)>0 && fVl>=mAnDat.HiRed){
	 				State=CDat.STATE_AVAR;
	 				errNo=mAnDat.errHiRed;
	 				ErrDirect=0;
	 			}
	 			else
	 			if((cMsk&0x01)>0 && fVl<=mAnDat.LoRed){
	 				State=CDat.STATE_AVAR;
	 				errNo=mAnDat.errLoRed;
	 				ErrDirect=1;
	 			}
	 			else
	 			if((cMsk&0x02)>0 && fVl<=mAnDat.LoYel){
	 				State=CDat.STATE_PRED;
	 				errNo=mAnDat.errLoYel;
	 				ErrDirect=3;
	 			}
	 			else
	 			if((cMsk&0x04)>0 && fVl>=mAnDat.HiYel){
	 				State=CDat.STATE_PRED;
	 				errNo=mAnDat.errHiYel;
	 				ErrDirect=2;
	 			}
 			}

 			if((cMsk&0x20)>0 && fVl>mAnDat.DMax){
 				State=CDat.STATE_ERROR;
 				errNo=mAnDat.errMax;
 				// The direction is ERR_YEL_ERR unless the error class's state is STATE_AVAR, in
 				// which case it is 7.
 				ErrDirect=(getErr(errNo).lnkState!=CDat.STATE_AVAR) ? CDat.ERR_YEL_ERR : altErrDirect;
 			}
 			else
 			if((cMsk&0x10)>0 && fVl<mAnDat.DMin){
 				State=CDat.STATE_ERROR;
 				errNo=mAnDat.errMin;
 				ErrDirect=(getErr(errNo).lnkState!=CDat.STATE_AVAR) ? CDat.ERR_YEL_ERR : altErrDirect;
 			}
		}
		
		/**
		 * compare value and the iValue
		 * @param value the compatable value (iValue units)
		 * @return -1, 0 or 1
		 */
		public int compare(int value)
		{
			int result=1;
			
			// Integer points compare iValue; fractional points compare fValue. For example, fValue
			// 2.5 against 2 gives 1 and against 3 gives -1.
			if(mAnDat.fFloat==0)
			{
				if(iValue<=value)
				{
					result=(iValue<value) ? -1 : 0;
				}
			}
			else
			{
				if(!(fValue>value))
				{
					result=(fValue<value) ? -1 : 0;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Configuration and point-level state shared by analog and discrete points. Per-wagon readings
	 * live in the subclasses' value sets.
	 */
	public class CDat
	{
		public static final int ERR_CNT_FOR_FAIL=5;

		boolean mIsSecondUnit=false;     //флаг, показывающий, что датчик от второго юнита
		
		public static final int ERR_RED_UP=0; //параметры для проверки ошибок и заполнения err
		public static final int ERR_RED_DN=1;
		public static final int ERR_YEL_UP=2;
		public static final int ERR_YEL_DN=3;
		public static final int ERR_RED_MSG=4;
		public static final int ERR_YEL_MSG=5;
		public static final int ERR_YEL_ERR=6;
		public static final int ERR_RED_ERR=7;

		public static final int STATE_NONE=0; //параметры для State
		public static final int STATE_STAT=1;
		public static final int STATE_NEKR=2;
		public static final int STATE_PRED=3;
		public static final int STATE_AVAR=4;
		public static final int STATE_ERROR=5;
		/**
		 * STATE_INIT equals STATE_NONE, so "no data yet" and "no state" are the same value.
		 */
		public static final int STATE_INIT=0;
		
		public String Name; //full name
	    public String ShortName; //short name (label)
		public int DatGrpMask; //flag dlâ besporyadochnîh grupp dat.-ov
	    public int StatGrpMask; //same dlâ svetogrupp
		public int errNo; //err class No
		public int Kanal; //kanal
        public int KanalBase; //khadres nachala bloka
		public int Byte;  //Nomer Byte
		public int iValue; //znachenie
		public int iValueOld; //predidushcheye znachenie
		public int State;
		public int StateOld;
	    public int index; //nomer po poryadku (obshchiy)
		public boolean Changed;
		public CAvMsg AvMes; //uk-tel na soobshchenie

        public ArrayList<CDatDiskr> PdDi; //diskretnie vh zn_ya
        public ArrayList<CDatValueAnalog> PdAn; //analog. vh zn-ya

        /**
         * 0 means a single default value; any other value builds one value per filtered wagon
         * through the value set.
         */
        public int WagonsUse=0;
        protected CDatDiskr mBlockDiskrDat; //дискр, по которому блокируется вывод сигнализации. ВНИМАНИЕ!!! возможно, надо использовать для каждого вагона

		int []cId; //dlâ tipa 31
        
        public CDat()
        {
        	 PdDi=new ArrayList<CDatDiskr>();
             PdAn=new ArrayList<CDatValueAnalog>();

             // Sixteen slots; type-31 analogs fill at most 8 of them.
             cId=new int[16];
             for(int i=0;i<16;i++)
            	 cId[i]=0;
             
             State=STATE_INIT;
        }
        
        /**
         * Hooks that the subclasses override to rebuild the value set or initialise its default
         * entry.
         */
        protected void updateValueSet()
        {
        }
        
        protected void initDefaultValue()
        {
        }

        public void setWagonsUse(int value)
        {
        	WagonsUse=value;

        	if(WagonsUse==0)
        	{
        		initDefaultValue();
        	}
        	else
        	{
        		updateValueSet();
        	}
        }
        
        public void calc()
        {
        }
        
        public String getMsgStringErr(int errType)
	    {
	    	return "unknown";
	    }
	    
	    public boolean isAbsentData()	//используется поле State. В унаследованных классах тип State несколько отличается
		{
			return (State==STATE_INIT);
		}
		
	    /**
	     * Copies only the fields declared in CDat; the subclass fields are copied separately in
	     * initAnalog2 and initDiskr2.
	     */
	    public void copySingleFields(CDat srcDat)
	    {
	    	Name=srcDat.Name;
	    	ShortName=srcDat.ShortName;
	    	StatGrpMask=srcDat.StatGrpMask;
	    	DatGrpMask=srcDat.DatGrpMask;
	    	errNo=srcDat.errNo;
	    	Kanal=srcDat.Kanal;
	    	KanalBase=srcDat.KanalBase;
	    	Byte=srcDat.Byte;
	    	iValue=srcDat.iValue;
	    	iValueOld=srcDat.iValueOld;
	    	State=srcDat.State;
	    	StateOld=srcDat.StateOld;
	    	index=srcDat.index;
	    	Changed=srcDat.Changed;
	    }
	}
	
	public class CDatDiskr extends CDat
	{
		public int FormD;
		public int Bit;
    	public int BitCnt;
    	public int NVagon;
		public int nCnt;              //chislo ch-kov v pd
		public int[] cId;             //id-ki pd v zag
		public int iParam;            //parametr
		public int tmr;               //dlâ tipa 32
	    public int OptFlg;            //graf. forma elementa ct. Options
	    public int BitCountMask;
	    public int BitMask1; //maska shifta Bit dlâ whoda
	  	public int TimeCounter;	  	//schetchik diag. taktov na moment pereklûcheniya state
	  	public int tmpValue; 		//vremennaya peremennaya
	  	public int tmpValue2;
	  	
		/**
		 * FormD codes below 11 read raw bits, 11 to 23 combine other discretes, and 24 and above
		 * are special forms handled in the last branch of calcValue.
		 */
		public static final int fdOffOn=1;
		public static final int fdOnOff=2;
		public static final int fdMultitext=3;
		public static final int fdMultitextSPS=4;
		public static final int fdRezerv1=5;
		public static final int fdRezerv2=6;
		public static final int fdRezerv3=7;
		public static final int fdRezerv4=8;
		public static final int fdRezerv5=9;
		public static final int fdRezerv6=10;
		
		public static final int fdCalc1=11;
		public static final int fdCalc2=12;
		public static final int fdCalc3=13;
		public static final int fdCalc4=14;
		public static final int fdCalc5=15;
		public static final int fdCalc6=16;
		public static final int fdCalc7=17;
		public static final int fdCalc8=18;
		public static final int fdCalc9=19;
		public static final int fdCalc10=20;
		public static final int fdCalc11=21;
		public static final int fdCalc12=22;
		public static final int fdCalc13=23;
		
		public static final int fdCalcDiz1=24;
		public static final int fdCalcDiz2=25;
		public static final int fdCalcDiz3=26;
		public static final int fdCalcDiz4=27;
		public static final int fdCalcDizFirst=fdCalcDiz1;
		public static final int fdCalcDizLast=31;

		public static final int fdInitDiz=28;
		public static final int fdSelDizPart=29;
		public static final int fdDoorState=30;
		public static final int fdDizNumeration=31;
		public static final int fdCalc22=32;
		public static final int fdAbsentFrame=33;
		public static final int fdPowerOn=34;
		public static final int fdSelectByLead=35;
		public static final int fdAnalogMore=36;
		public static final int fdAnalogLess=37;
		public static final int fdSelected=38;
		public static final int fdAnalogMoreAn=39;
		public static final int fdAnalogLessAn=40;
		public static final int fdSposCarState=41;
		
		/**
		 * Created by the field initializer before the constructor body runs, holding this point as
		 * its owner.
		 */
		private CDatValueSetDiskr mValueSet=new CDatValueSetDiskr(this);
		
		public CDatDiskr()
		{
			super();

			OptFlg=0;
			tmpValue=0;
			
			State=STATE_INIT;
			StateOld=STATE_INIT;
			iValue=0;
			iValueOld=0;
			tmpValue2=0;
		}

		/**
		 * Type 4 (multi-text) appends the active error's short name; with two units working, the
		 * loco number is added.
		 */
		public String getMsgStringErr(int errType)
	    {
			String s="";
			
			if(FormD==4)
				s=Name+" "+CDatHolder.get().getErr(errType).ShortName;
			else
				s=Name;
			
			if(CGeneral.isTwoUnitsWork)
				s+=CDatHolder.addLokoNoToMsg(mIsSecondUnit);
			
	    	return s;
	    }

		@Override
		protected void initDefaultValue()
		{
			mValueSet.getDatValue(0).initFromDat();
		}
		
		@Override
		protected void updateValueSet()
		{
			mValueSet.setWagonUse(WagonsUse,this);
		}
		
		public CDatValueDiskr getDatValue(int pos)	//для дискр также ищем по позиции вагона
		{
			return (WagonsUse==0) ? mValueSet.getValue(0) : mValueSet.getValueByWagonPos(pos-1);
		}
		
		public CDatValueDiskr getDatValueByWagonNumber(int wagNum)
		{
			return (WagonsUse==0) ? mValueSet.getValue(0) : mValueSet.getValueByWagonNumber(wagNum);
		}
		
		public boolean checkDatValueEnabled(int pos)
		{
			return (WagonsUse==0) ? true : mValueSet.checkValueEnabledByWagonPos(pos-1);
		}

		/**
		 * Point-level StateOld and iValueOld are saved first, then each value is computed. A value
		 * whose state rises above STATE_NEKR opens or revives a message. Falling to STATE_NEKR or
		 * below closes its open message.
		 */
		@Override
		public void calc()
		{
			StateOld=State;
			iValueOld=iValue;
			
			CDatValueDiskr datValue;
			int prevState;
			int prevValue;
			CAvMsg pMsg;

			for(int i=0;i<mValueSet.getCount();i++)
			{
				datValue=mValueSet.getDatValue(i);

				prevState=datValue.State;
				prevValue=datValue.iValue;
			
				calcValue(mValueSet.getDatValue(i));
			
				datValue.Changed=(prevState!=datValue.State || prevValue!=datValue.iValue);
			
				if(prevState!=datValue.State)
				{
					if(datValue.State>STATE_NEKR)
					{
						pMsg=mHistMan.findInPool(datValue);
						
						// A message in history with the same state from no more than 300 ticks ago
						// is moved back and counted as a repeat. For example, an alarm cleared at
						// tick 1100 and raised again at 1350 (250 ticks later) raises AppearCount
						// to 2 without requesting option 2.
						if(pMsg!=null && pMsg.MsgState==datValue.State && mDiagTimeCounter-pMsg.TimeCounter<=300)
						{
							pMsg.AppearCount++;
							
							mHistMan.remove(pMsg);
							addAvMessage(pMsg,false);
						}
						else
						{
							pMsg=new CAvMsg();
							pMsg.datValue=datValue;
							pMsg.MsgState=datValue.State;
							pMsg.MsgClas=getErr(datValue.errNo).lnkClas;
							pMsg.TimeCounter=mDiagTimeCounter;
							pMsg.DateTime[0]=(byte)datValue.errNo;
							// Byte 7 is 4 for an alarm state and 5 for any other state above
							// STATE_NEKR.
							pMsg.DateTime[7]=(datValue.State==STATE_AVAR) ? (byte)4 : (byte)5;
							System.arraycopy(mDateTimeArr,0,pMsg.DateTime,1,6);
							
							if(datValue.AvMes!=null)
								removeAvMessage(datValue);
							
							addAvMessage(pMsg,true);
						}
						
						datValue.AvMes=pMsg;
					}
					else
					if(datValue.AvMes!=null) 
					{
						removeAvMessage(datValue);
					}
				}
			}
			
			Changed=(StateOld!=State || iValueOld!=iValue);
		}
		
		/**
		 * The source is chosen by unit. An active block discrete zeroes the point and stops here.
		 * Otherwise FormD selects raw bit decoding (below 11), logic over source discretes (11 to
		 * 23) or the special forms.
		 */
		public void calcValue(CDatValueDiskr datValue)
		{
			CDataSource source;
			int tI;
			int tVal;

			if(mIsSecondUnit==false)
			    source=mSource;
			else
			    source=mSource2;
			
			// The block test uses the block discrete's point-level State and iValue and clears
			// this point's own State and message, not the value object's.
			if(mBlockDiskrDat!=null && mBlockDiskrDat.State>0 && mBlockDiskrDat.iValue>0)
			{
				State=0;
				
				if(AvMes!=null)
					removeAvMessage(this);
				
				return;
			}
			
			if(FormD<11)
			{
				byte iKB=source.getByte(datValue.KanalBase);
				// Decodes only when the channel's state byte is 1. For example, Bit 3 with mask 1
				// and byte 0x08 gives 1.
				if(iKB==1) // 1
				{
					datValue.iValue=source.getByte(datValue.Byte)>>Bit & BitCountMask;

					if(FormD==2)
						datValue.iValue=(datValue.iValue>0) ? 0 : 1;
					// Multi-text: 1 or 2 means normal, 3 is an alarm, 4 to 6 take the state of
					// error errNo+iValue-3, and anything else means no data.
					if(FormD==4)
					{
						if(datValue.iValue==1 || datValue.iValue==2)
						{
							datValue.State=1;
						}
						else if(datValue.iValue==3)
						{
							datValue.State=4;
						}
						else if(datValue.iValue>3 && datValue.iValue<=6)
						{
							datValue.State=getErr(errNo+datValue.iValue-3).lnkState;
							
							if(datValue.iValue!=iValueOld)
								StateOld=0;
						}
						else // 0 i ostalnoe
						{
							datValue.State=0;
						}
					}
					else
					{
						// A set bit takes its error class's state, and a clear bit is STATE_STAT.
						datValue.State=(datValue.iValue>0) ? getErr(errNo).lnkState : 1;					
					}		
				}
				else if(((iKB & 0xF)==0) || ((iKB & 0xF)>=5))
				{
					if(datValue.State!=0){
						datValue.State=0;
						datValue.iValue=0;
					}
				}
			}
	    else
	    if(FormD<24)
	    {
			datValue.State=STATE_STAT;
			
		    // If any of the nCnt sources has no data, the result is marked STATE_INIT. Sources are
		    // read through their default value (index 0).
		    for(tI=0;tI<nCnt;tI++)
		    {
		    	if(PdDi.get(tI).getDatValue(0).State==STATE_INIT) //аккуратно!!! изменяемые данные!!!
		    	{
		    		datValue.State=STATE_INIT;
		    		break;
		    	}
		    }

	    	switch(FormD)
	    	{
			case fdCalc1:
				if(PdDi.get(0).getDatValue(0).iValue==0) //аккуратно!!! изменяемые данные!!!
					datValue.iValue=1;
				else
					datValue.iValue=0;
				break;
			case fdCalc2:
				tVal=PdDi.get(0).getDatValue(0).iValue & PdDi.get(1).getDatValue(0).iValue;
				// In work mode the output is the AND of this cycle's and the previous cycle's
				// result, so a condition must hold for two cycles in a row. For example, inputs
				// giving 1 then 1 output 0, then 1.
				if(CGeneral.isWorkMode())
				{
					datValue.iValue=tmpValue&tVal;
					tmpValue=tVal;
				}
				else
					datValue.iValue=tVal;
				break;
			case fdCalc3:
				tVal=PdDi.get(0).getDatValue(0).iValue | PdDi.get(1).getDatValue(0).iValue;
				if(CGeneral.isWorkMode())
				{
					datValue.iValue=tmpValue&tVal;
					tmpValue=tVal;
				}
				else
					datValue.iValue=tVal;
				break;
			case fdCalc4:
				tVal=PdDi.get(0).getDatValue(0).iValue & ~PdDi.get(1).getDatValue(0).iValue;
				if(CGeneral.isWorkMode())
				{
					datValue.iValue=tmpValue&tVal;
					tmpValue=tVal;
				}
				else
					datValue.iValue=tVal;
				break;
			case fdCalc5:
				tVal=PdDi.get(0).getDatValue(0).iValue & (PdDi.get(1).getDatValue(0).iValue | PdDi.get(2).getDatValue(0).iValue);
				if(CGeneral.isWorkMode())
				{
					datValue.iValue=tmpValue&tVal;
					tmpValue=tVal;
				}
				else
					datValue.iValue=tVal;
				break;
			case fdCalc6:
				// & binds tighter than |, so this is first AND ((second AND third) OR (NOT fourth
				// AND fifth AND sixth)).
				tVal=PdDi.get(0).getDatValue(0).iValue & (PdDi.get(1).getDatValue(0).iValue & PdDi.get(2).getDatValue(0).iValue | ~PdDi.get(3).getDatValue(0).iValue & PdDi.get(4).getDatValue(0).iValue & PdDi.get(5).getDatValue(0).iValue);
				if(CGeneral.isWorkMode())
				{
					datValue.iValue=tmpValue&tVal;
					tmpValue=tVal;
				}
				else
					datValue.iValue=tVal;
				break;
			}

	    	// Known states map to the error state when the result is non-zero and to STATE_STAT
	    	// when it is zero; STATE_INIT is kept.
	    	if(datValue.State!=0)
	    		datValue.State=(datValue.iValue!=0) ? getErr(errNo).lnkState : 1;
	    }
	    else
	    {
	    	byte iKB;
            tVal=0;
            datValue.State=STATE_STAT;
	    	
	    	switch(FormD)
	    	{
			// Uses the point's channel base: 1 when the frame is absent, 0 when it is fresh, and
			// the previous value for the other state bytes.
			case fdAbsentFrame:
				iKB=source.getByte(KanalBase);
				if(iKB==1)
					tVal=0;
				else if(((iKB & 0xF)==0) || ((iKB & 0xF)>=5))
				{
					tVal=1;
				}
				else
					tVal=iValueOld;
				break;
			// In work mode this gives 1 on the first cycle only and writes that bit into the
			// source input byte, so points reading the byte see it. Outside work mode the bit is
			// read back from the byte.
			case fdPowerOn:
				if(CGeneral.isWorkMode())
				{
					if(tmpValue>0)
					{
						tVal=0;
					}
					else
					{
						tVal=1;
						tmpValue++;
					}
					
					if(tVal>0)
					{
						source.setInputByteOr(datValue.Byte,(byte)BitMask1);
					}
					else
					{
						source.setInputByteAnd(datValue.Byte,(byte)~BitMask1);
					}
				}
				else
				{
					tVal=source.getByte(datValue.Byte)>>Bit & BitCountMask;
				}
				break;
			case fdSelectByLead:
				if(PdDi.get(0).State==STATE_INIT)
				{
					State=STATE_INIT;
				}
				else
				{
					// The selector's value plus 1 picks the entry, so selector 0 picks entry 1. An
					// index outside the list sets STATE_INIT and keeps the previous value. This
					// form writes point-level State.
					tI=PdDi.get(0).iValue+1;

					if(tI>0 && tI<PdDi.size())
					{
						State=PdDi.get(tI).State;
						
						tVal=PdDi.get(tI).iValue;
					}
					else
					{
						State=STATE_INIT;
						tVal=iValueOld;
					}
				}
				break;
			// Compares the raw iValue of the source with iParam; a source with no data or in error
			// gives STATE_INIT.
			case fdAnalogMore:
				if(PdAn.get(0).State==STATE_INIT || PdAn.get(0).State==STATE_ERROR)
					State=STATE_INIT;
				else
					tVal=(PdAn.get(0).iValue>iParam) ? 1 : 0;
				break;
			case fdAnalogLess:
				if(PdAn.get(0).State==STATE_INIT || PdAn.get(0).State==STATE_ERROR)
					State=STATE_INIT;
				else
					tVal=(PdAn.get(0).iValue<iParam) ? 1 : 0;
				break;
			case fdSelected:
				// Entry 0 is the selector and entry 1 the default. A valid selector value v below
				// size-2 picks entry v+2, and anything else picks the default. For example, with 5
				// entries v 0 gives entry 2, v 2 gives entry 4, and v 3 gives entry 1.
				if(PdDi.get(0).State!=STATE_INIT && PdDi.get(0).State!=STATE_ERROR)
					tI=(PdDi.get(0).iValue<(PdDi.size()-2)) ? PdDi.get(0).iValue+2 : 1;
				else
					tI=1;

				tVal=PdDi.get(tI).iValue;
				State=PdDi.get(tI).State;
				break;
			// Compares two analogs with compare, so the first one's decimals decide whether
			// integer or fractional values are compared.
			case fdAnalogMoreAn:
				if(PdAn.get(0).isAbsentData() || PdAn.get(1).isAbsentData())
					State=STATE_INIT;
				else
					tVal=(PdAn.get(0).compare(PdAn.get(1).iValue)>0) ? 1 : 0;
				break;
			case fdAnalogLessAn:
				if(PdAn.get(0).isAbsentData() || PdAn.get(1).isAbsentData())
					State=STATE_INIT;
				else
					tVal=(PdAn.get(0).compare(PdAn.get(1).iValue)<0) ? 1 : 0;
				break;
			case fdSposCarState:
				// Severity order: 3 if the first byte is non-zero, 2 if byte+5 has any of bits 3
				// to 5, 1 if any masked bit is set in bytes 1 to 5, else 0. A state byte that is
				// neither fresh nor absent keeps the previous value.
				tVal=datValue.iValue; //предыдущее
				iKB=source.getByte(datValue.KanalBase); 
				if(CDatHolder.isActualFrame(iKB))
				{
					datValue.State=STATE_STAT;
					
					if(source.getByte(datValue.Byte)!=0)
					{
						tVal=3;
					}
					else if((source.getByte(datValue.Byte+5)&0x38)!=0)
					{
						tVal=2;
					}
					else if((source.getByte(datValue.Byte+1)&0x3F)!=0
							|| (source.getByte(datValue.Byte+2)&0x3F)!=0
							|| (source.getByte(datValue.Byte+3)&0x0F)!=0
							|| (source.getByte(datValue.Byte+4)&0x0F)!=0
							|| (source.getByte(datValue.Byte+5)&0x07)!=0
							)
					{
						tVal=1;
					}
					else
					{
						tVal=0;
					}
					
					// Leaves the switch from inside the if; the absent branch below then handles
					// only the frame-missing case.
					break;
				}
				else if(CDatHolder.isAbsentFrame(iKB))
				{
					tVal=0;
					datValue.State=STATE_INIT;
				}
				break;
	    	}

	    	datValue.iValue=tVal;

	    	// For door state the state set above is kept as is; every other form maps non-zero
	    	// values to the error class's state.
	    	if(FormD!=fdDoorState)
		    {
	    		if(datValue.State!=0)
	    			datValue.State=(datValue.iValue!=0) ? getErr(errNo).lnkState : 1;
		    }
	    }
	}
		
		public boolean isSet() //обычный флаг на дискретное значение, т.е. что-то отличное от 0 и INIT
		{
			return (State!=0 && iValue>0);
		}
	}
	
	/**
	 * Shared fallback discrete; its no-op calc keeps it at its initial zero state.
	 */
	public class CDatDiskrEmpty extends CDatDiskr
	{
		public CDatDiskrEmpty()
		{
			super();
		}
		
		public void calc()
		{
		}
	}
	
	public class CDatAnalog extends CDat
	{
		/**
		 * Full-scale raw counts for the 12-bit and 10-bit Buran formats, used to scale raw values
		 * into the DMin..DMax span.
		 */
		public static final int BURAN12_MAX=1841;
		public static final int BURAN10_MAX=921;
		public static final int AN_DAT_FLAG_BLOK_ALARM=0x01;
		
		public int FormA;
		public float Cena;
		public int MaskLm;
		public float DMin;
	    public float DMax;
	    public float LoRed;
	    public float LoYel;
	    public float HiRed;
	    public float HiYel;
	    public float fTemp;
		public int errLoRed;
		public int errLoYel;
		public int errHiRed;
		public int errHiYel;
		public int errMax;
		public int errMin;
	    public int FormR;
	    public int TimeCounter;	//schetchik diag. taktov na moment pereklûcheniya state
	   	public int lnkEdizm;
	   	public int fFloat; //kolichestvo znakov posle zap¤atoj    0 i bolsche
	   	public int ZeroValue;  //znachenie (po modulu), ot kotorogo zablokirovatj snochala vivod netochnîh prichertsaniy
	   	public int NVagon;
	  	
	    /**
	     * When false, raw readings are stored without applying Cena and the DMin offset;
	     * setIsNeedNorm decides.
	     */
	    public boolean mIsNeedNorm=true;
	    
	    public int Flag;
		public float fValue; //znachenie, posle perevoda v user's edizm mesures
		public float fValueOld; //predidushchee znachenie
		public int nCnt;                   //dlâ tipov 31 i 27
		public int iParam;
		public int tmr;
		public int OptFlg;
		public int LimitConditionsMask;
		public int ErrDirect;

		public boolean NoAlarm;

		public static final int faUNSIGN8=1;
		public static final int faSIGNED8=2;
		public static final int faSIGNED16=3;
		public static final int faUNSIGN16=4;
		public static final int faUNS8min=5;
		public static final int faUNS16min=6;
		public static final int faUNS16LoByte=7;
		public static final int faBINDEC16=8;
		public static final int faHalfByteLo=9;
		public static final int faHalfByteHigh=10;
		public static final int faUNS8min50=11;
		public static final int faUNS8min100=12;
		public static final int faMotoTimeParser=13;
		public static final int faMotoTime=14;
		public static final int faSign8_VARLIMIT1=15;
		public static final int faDiag1=16;
		public static final int faDiag2=17;
		public static final int faDiag3=18;
		public static final int faStateByte_frame=19;
		public static final int faStateByte_kanal=20;
		public static final int faSign16_VARLIMIT2=21;
		public static final int faSIGN16LoByte=22;
		public static final int faDCON=23;
		public static final int faUNS8_VARLIMIT3=24;
		public static final int faDizWC=25;
		public static final int fa7bitSigned=26; //buran power 1%
		public static final int faDifference=27; //buran difference 2%
		public static final int faExcessCounter=28; //excess
		public static final int faDCON4_5=29;
		public static final int faMaximum=30;
		public static final int faMultiDiskret=31;
		public static final int faSelected=32;
		public static final int faBuran12=33;
		public static final int faBuran10=34;
		public static final int faBuran10Temp=35;
		public static final int faBuran10_f1=36;
		public static final int faBuranDCV=37;
		public static final int faSum=38;
		public static final int faBuranTime=39;
		public static final int faBuranVzad=40;
		public static final int faBuranPosition=41;
		public static final int faBuran12_f1=42;
		public static final int faAverage_60_40=43;
		public static final int faUnsign7=44;
		public static final int faAbsolute=45;
		public static final int faBuran12_abs=46;
		public static final int faBuran12_inv=47; //inverse
		public static final int faSumTwoUnit=48;
		public static final int faGPSCoordnate=49;
		public static final int faNitkaFloat16=50;

        private CDatValueSetAnalog mValueSet=new CDatValueSetAnalog(this);
        
	    public CDatAnalog()
	    {
	    	super();

	    	PdDi=new ArrayList<CDatDiskr>();
	    	PdAn=new ArrayList<CDatValueAnalog>();
	    }

		public String getMsgStringErr(int errType)
	    {
	    	String s=CDatHolder.get().getErr(errType).ShortName+" "+Name;
			
			if(CGeneral.isTwoUnitsWork)
				s+=CDatHolder.addLokoNoToMsg(mIsSecondUnit);
	    	
	    	return s;
	    }
	    
  	    public int compare(int value) //compare dat.value and iValue
	    {
			int result=1;
			
			if(fFloat==0)
			{
				if(iValue<=value)
				{
					result=(iValue<value) ? -1 : 0;
				}
			}
			else
			{
				if(!(fValue>value))
				{
					result=(fValue<value) ? -1 : 0;
				}
			}
			
			return result;
	    }
  	    
  	    /**
  	     * The source is chosen by unit and the block discrete checked first. A fresh frame (state
  	     * byte 1) is decoded by FormA, scaled, zero-suppressed and checked against limits. A
  	     * state-byte type with no fresh frame stores the byte itself. Any other type clears the
  	     * value once on an absent frame.
  	     */
  	    private void calcValue(CDatValueAnalog datValue)
  	    {
			float fVl;
			CDataSource source;

			float tmMin;
			boolean IsSet;
			
			boolean IsNegative;
			double d; //для расчётов

			if(mIsSecondUnit==false)
			    source=mSource;
			else
			    source=mSource2;
			
	        byte iKB=source.getByte(datValue.KanalBase);
	        
	        NoAlarm=false;

	        int tI;
			int AVal;
			float ALim;

			if(datValue.mBlockDiskrValue!=null && datValue.mBlockDiskrValue.State>0 && datValue.mBlockDiskrValue.iValue>0)
			{
				// Without the block-alarm flag, the point reads zero while blocked; with it, only
				// limit alarms are suppressed through NoAlarm.
				if((Flag&AN_DAT_FLAG_BLOK_ALARM)==0)
				{
					datValue.State=STATE_NONE;
					datValue.iValue=0;
					datValue.fValue=0;
					
					if(AvMes!=null)
						removeAvMessage(this);
					
					return;
				}
				else
				{
					NoAlarm=true;
				}
			}
			
	        if(iKB==1){
	        	tmMin=0;
	        	datValue.State=STATE_STAT;
	        	IsSet=false;

	        	int iVl = 0;	        	
				switch(FormA)
	            {
					// Takes the largest value among sources that have data; IsSet makes the first
					// valid source count even when its value is negative. This form sets
					// point-level State.
					case faMaximum:
					    iVl=0;
					    State=STATE_NONE;
					    for(int k=0;k<PdAn.size();k++)
					    {
					        if(PdAn.get(k).State!=STATE_INIT && PdAn.get(k).State!=STATE_ERROR){
					            State=STATE_STAT;
					            if(iVl<PdAn.get(k).iValue || IsSet==false){
					                iVl=PdAn.get(k).iValue;
					                IsSet=true;
					            }
				            }
				        }
					    break;
					case faUnsign7:
	                	iVl=source.getByte(Byte)&0x7f;
	                	break;
	                case faUNSIGN8:
	                	iVl=CTools.ByteToUInt(source.getByte(datValue.Byte));
	                	break;
	                case faSIGNED8:
	                	iVl=source.getByte(datValue.Byte);
	                	// -128 means no data for signed bytes.
	                	if(iVl==-128)
	                		datValue.State=STATE_NONE;
	                	break;
	                case faUNSIGN16:
	                	iVl=source.getUWordHf(datValue.Byte);
	                	break;
					case faUNS16LoByte:
					   iVl=source.getUWord(datValue.Byte);
					   break;
				    case faUNS8min:
					    iVl=CTools.ByteToUInt(source.getByte(datValue.Byte));
						tmMin=DMin;
						break;
					case faHalfByteLo:
	                    iVl=source.getByte(datValue.Byte)&0xF;
						break;
					case faHalfByteHigh:
	                    iVl=CTools.ByteToUInt(source.getByte(datValue.Byte))>>4;
						break;
					// With both sources valid and above iParam, the result is 0.6*first +
					// 0.4*second, so 100 and 50 give 80; otherwise the first source is used alone.
					case faAverage_60_40:
						if(PdAn.get(0).State==STATE_INIT){
							State=STATE_INIT;
							break;
						}

						if(PdAn.get(1).State==STATE_INIT || PdAn.get(1).State==STATE_ERROR
							|| PdAn.get(0).State==STATE_ERROR || PdAn.get(1).iValue<=iParam || PdAn.get(0).iValue<=iParam)
							iVl=PdAn.get(0).iValue;
						else
							{
							d=PdAn.get(0).iValue*0.6;
							iVl=(int)Math.round(d+PdAn.get(1).iValue*0.4);
							}

						break;
					case faUNS8min50: //for buran
	                	iVl=CTools.ByteToUInt(source.getByte(datValue.Byte))-50;
						break;
					case faUNS8min100: //for buran
	                	iVl=CTools.ByteToUInt(source.getByte(datValue.Byte))-102;
	                	break;
	            	case faStateByte_kanal:
	            	case faStateByte_frame:
	                    iVl=source.getByte(datValue.Byte);
	                    datValue.iValue=iVl;
						break;
					case faNitkaFloat16:
					    byte bVl;
					    // Joins the low nibble of byte+1 (as the high nibble) with the high nibble
					    // of byte; the cast to byte keeps 8 signed bits. For example, 0x30 and
					    // 0x02 give 0x23.
					    bVl=(byte)(source.getByte(datValue.Byte+1)<<4 |
					            (source.getByte(datValue.Byte)>>4)&0xF);
					    iVl=bVl;
					    break;
					case faAbsolute:
						State=PdAn.get(0).State;

						iVl = Math.abs(PdAn.get(0).iValue);
						break;
					case faBuranTime:
						// The raw word is multiplied by 1.085/100 and rounded; 1000 gives 10.85,
						// then 11.
						iVl = (int) Math.round ((((int) source.getUWord (Byte)) * 1.085) / 100.0);
						break;

					case faBuranVzad:
						State=PdAn.get(0).State;
						// 103-(v-1)*3, so 1 gives 103 and 5 gives 91.
						iVl = 103 - (PdAn.get(0).iValue - 1) * 3;
						break;

					case faDifference:
						if(PdAn.get(0).State==STATE_INIT || PdAn.get(1).State==STATE_INIT
								|| PdAn.get(0).State==STATE_ERROR
								|| PdAn.get(1).State==STATE_ERROR)
							State=STATE_INIT;
						else{
						    iVl=PdAn.get(0).iValue - PdAn.get(1).iValue;
						    }
						break;

					case faBuran12:
		            case faBuran12_abs:
		            case faBuran12_inv:
	            		iVl = source.getUWord (Byte);

		            	// Sign-extends a 12-bit value and scales its magnitude by ALim/1841. For
		            	// example 0x0E66 is -410, and with DMax 100 it becomes 22. The plain form
		            	// restores the sign (-22), the _abs form drops it, and the _inv form
		            	// negates only positive readings.
		            	IsNegative = (iVl & 0x800) > 0 ? true : false;

		        	 	if(IsNegative)
		        		 	iVl |= 0xFFFFF000;
		        	 	else
		        		 	iVl &= 0xFFF;

		        	AVal = Math.abs (iVl);
		        	ALim = Math.abs (DMax) >= Math.abs (DMin) ? Math.abs (DMax) : Math.abs (DMin);

		        	iVl = Math.round ((AVal / (float) BURAN12_MAX) * ALim);

		        	if(FormA == faBuran12 && IsNegative)
		        		 iVl *= -1;
		        	if(FormA == faBuran12_inv && !IsNegative)
		        		 iVl *= -1;

						break;

					case faBuran12_f1:
		                iVl = source.getUWord (Byte) & 0xFFF;	//тип 12f1
						break;

					case faBuranDCV:
						iVl = source.getUWord (Byte);
		        	// A zero word maps to DMax+1, just above the range. Otherwise the result is
		        	// 1000000/(v*4.34027), so 1000 gives 230.
		        	if(iVl == 0)
		        		iVl = (int) (DMax + 1);
		        	else
		                	iVl = (int) Math.round (1000000.0 / (iVl * 4.34027));

		        	break;
					case faBuran10Temp:
						iVl = source.getUWord (Byte) & 0x3ff;

						// 1023 means no data. Otherwise DMin + round((v-532)/388*(DMax-DMin)), so
						// v 726 with a 0 to 100 range gives 50.
						if(iVl == 1023)
							State = STATE_NONE;
						else
						{
			        		ALim = DMax - DMin;
			                	iVl = (int) (DMin + Math.round (((iVl - 532) / 388.0f) * ALim));
			        	}
						break;
					case faBuran10_f1:
						iVl = source.getUWord (Byte);
	                	iVl &= 0x3ff;				//тип 10f1
						break;
					case faBuranPosition:
						iVl = source.getByte (Byte);

						// Marks the point changed when the first source discrete changed.
						if(PdDi.get(0).Changed)
							Changed = true;

						break;
					case faSum:
					case faSumTwoUnit:
	                	iVl=0;
	                	State=STATE_NONE;
	                	for(tI=0;tI<PdAn.size();tI++)
	                	{
	                		// Adds the values of all sources that have data. The state stays
	                		// STATE_NONE when none has data, and the sum stays 0.
	                		if(PdAn.get(tI).State!=STATE_INIT && PdAn.get(tI).State!=STATE_ERROR){
	                			State=STATE_STAT;
	                			iVl+=PdAn.get(tI).iValue;
	                		}
	                	}
	                	break;
					case faGPSCoordnate:
					    iVl=source.getDWord(Byte);
					    break;
	            }

	        	// A value marked as no data is zeroed and skips limit checks.
	        	if(datValue.State==0)
	        	{
	        	    datValue.iValue=0;
	        	    datValue.fValue=0;
	        	}
	        	else
	        	{

					// Integer points scale and round, so raw 37 with step 0.5 gives 19; fractional
					// points keep the scaled float and store its rounded copy in iValue.
					if(fFloat==0){
						if(mIsNeedNorm)
							iVl=Math.round(iVl*Cena+tmMin);
						
						datValue.iValue=iVl;
						fVl=iVl;
					}
					else
	                {
						fValueOld=datValue.fValue;
						
						if(mIsNeedNorm)
							fVl=iVl*Cena+tmMin;
						else
							fVl=iVl;
						
						datValue.fValue=fVl;
						datValue.iValue=Math.round(datValue.fValue);
					}
				    
				    //учет показаний датчика при нуле
				    if(ZeroValue>0)
					{
						if(Math.abs(datValue.iValue)<ZeroValue)
					    {
					    	datValue.iValue=0;
					    	fVl=0;
			    		}
					    if(Math.abs(datValue.fValue)<ZeroValue) 
						{
					    	datValue.fValue=0;
					    }
					}
				    // Limits are checked against the zero-suppressed value.
				    datValue.estimateLimits(fVl);
	        	}
	        }
	        else 
	        if(FormA==faStateByte_frame || FormA==faStateByte_kanal)
	        {
		        datValue.iValue=iKB;
		        
		        if(iKB==0)
		        {
		        	datValue.State=STATE_NONE;
		        }
		        else
		        {
		        	int iTDM=Math.round(DMax);
					if((MaskLm&0x20)>0 && (iKB&0xF0)==(iTDM&0xF0) && (iKB&0x0F)>=(iTDM&0x0F))
					{
						datValue.errNo=errMax;
						datValue.State=STATE_ERROR;
					}
					else
					{
						datValue.State=STATE_STAT;
					}
		        }
	        }
	        else 
	        {
			    // Absent frames clear a value once; state bytes 2 to 4 keep the last reading.
			    if(((iKB & 0xF)==0) || ((iKB & 0xF)>=5))
			    {
			    	if(datValue.State!=0)
			    	{
			    		datValue.State=0;
			    		datValue.iValue=0;
			    		datValue.fValue=0;
			    	}
			    }
	        }
  	    }
  	    
  	    /**
  	     * Scaling is skipped only when the step is 1 and DMin is 0, where it would change nothing.
  	     * The GPS coordinate form is never scaled. Because the DMin offset is applied only while
  	     * scaling, a non-zero DMin always turns scaling on.
  	     */
  	    public void setIsNeedNorm()
  	    {
  	    	boolean no=false;	//по умолчанию считаем, что нормировочные коэффициенты не нужны
  	    			
  	    	switch(FormA)
  	    	{
  	    	case faGPSCoordnate:
  	    		no=false;
  	    		break;
  	    	
  	    	default:
  	    		if(Cena==1 && DMin==0)
  	    		{
  	    			no=false;
  	    		}
  	    		else
  	    		{
  	    			no=true;
  	    		}
  	    		break;
  	    	}
  	    	
  	    	mIsNeedNorm=no;
  	    }
  	    
  	    @Override
  		protected void initDefaultValue()
  		{
  			mValueSet.getDatValue(0).initFromDat();
  		}
  		
  		@Override
  		protected void updateValueSet()
  		{
  			mValueSet.setWagonUse(WagonsUse,this);
  		}
  		
  		public CDatValueAnalog getDatValue(int pos)
  		{
  			return (WagonsUse==0) ? mValueSet.getValue(0) : mValueSet.getValueByWagonPos(pos-1);
  		}
  		
  		/**
  		 * Returns the position-0 value from getValue; initAnalog stores this object as the
  		 * reference when other points use this analog as a source.
  		 */
  		public CDatValueAnalog getDatValue()
  		{
  			return mValueSet.getValue(0);
  		}
  		
  		public boolean checkDatValueEnabled(int pos)
  		{
  			return (WagonsUse==0) ? true : mValueSet.checkValueEnabledByWagonPos(pos-1);
  		}

  		/**
  		 * Differs from the discrete calc: STATE_NEKR already opens a message, and an open message
  		 * is closed before a new one. A history message is revived only for STATE_ERROR within 300
  		 * ticks, whatever state that message held.
  		 */
  		@Override
  		public void calc()
  		{
  			StateOld=State;
  			iValueOld=iValue;
			fValueOld=fValue;
  			
  			CDatValueAnalog datValue;
			int prevState;
			int prevValue;
			double prevFValue;
			CAvMsg pMsg;

			for(int i=0;i<mValueSet.getCount();i++)
			{
				datValue=mValueSet.getDatValue(i);

				prevState=datValue.State;
				prevValue=datValue.iValue;
				prevFValue=datValue.fValue;
			
				calcValue(datValue);
			
				datValue.Changed=(prevState!=datValue.State || prevValue!=datValue.iValue
						|| prevFValue!=datValue.fValue);
			
				if(prevState!=datValue.State)
				{
					if(datValue.State>=STATE_NEKR)
					{
						if(datValue.AvMes!=null)
							removeAvMessage(datValue);
						
						pMsg=mHistMan.findInPool(datValue);
						
						if(datValue.State==STATE_ERROR && pMsg!=null 
								&& mDiagTimeCounter-pMsg.TimeCounter<=300) //ошибка по предыдущему сообщению уже была в данной сессии
						{
							pMsg.AppearCount++;								
							
							mHistMan.remove(pMsg);
							addAvMessage(pMsg,false);
						}
						else
						{
							pMsg=new CAvMsg();
							pMsg.datValue=datValue;
							pMsg.MsgState=datValue.State;
							pMsg.MsgClas=getErr(datValue.errNo).lnkClas;
							pMsg.TimeCounter=mDiagTimeCounter;
							pMsg.DateTime[0]=(byte)datValue.errNo;
							pMsg.DateTime[7]=(byte)datValue.ErrDirect;
							System.arraycopy(mDateTimeArr,0,pMsg.DateTime,1,6);
							
							addAvMessage(pMsg,true);
						}
						
						datValue.AvMes=pMsg;
					}
					else
					if(datValue.AvMes!=null) 
					{
						removeAvMessage(datValue);
					}
				}
			}			
  			
			Changed=(StateOld!=State || iValueOld!=iValue || fValueOld!=fValue);
  		}
	}
	
	/**
	 * Counts events of one discrete between optional bounds, can be gated by an active-state
	 * discrete and reset by a reset discrete, and stores a byte address for saving its value.
	 */
	public class CDatCounter
	{
		private static final int COUNTER_EVENT_OFF=0;
		private static final int COUNTER_EVENT_ON=1;
		private static final int COUNTER_EVENT_RISING=2;
		private static final int COUNTER_EVENT_FALLING=3;
		private static final int COUNTER_EVENT_NUNBER=4;
		
		private static final int COUNTER_DIR_UP=0;
		private static final int COUNTER_DIR_DOWN=1;
		private static final int COUNTER_DIR_NUMBER=2;
		
		private static final int COUNTER_RESET_EVENT_NONE=0;
		private static final int COUNTER_RESET_EVENT_OFF=1;
		private static final int COUNTER_RESET_EVENT_ON=2;
		private static final int COUNTER_RESET_EVENT_RISING=3;
		private static final int COUNTER_RESET_EVENT_FALLING=4;
		private static final int COUNTER_RESET_EVENT_NUMBER=5;
		
		private static final int COUNTER_ACTIVE_STATE_NONE=0;
		private static final int COUNTER_ACTIVE_STATE_OFF=1;
		private static final int COUNTER_ACTIVE_STATE_ON=2;
		private static final int COUNTER_ACTIVE_STATE_NUMBER=3;
		
		public boolean IsChanged;
		
		private int mMin;
		private int mMax;
		private int mInitValue;
		private boolean mUseMin;
		private boolean mUseMax;
		private CDatDiskr mActiveDat;
		private int mActiveEvent;
		private CDatDiskr mResetDat;
		private int mResetEvent;
		private int mSaveByteIndex;
		private int mSaveByteSize;
		private CDatDiskr mDat;
		private int mEvent;
		private int mValue;
		private int mCountDirection;
		
		public int State;
	
		public CDatCounter()
		{
		}
		
		/**
		 * Reads these fields: two ignored fields, direction (0 up, 1 down), initial value,
		 * optional min and max (an empty field disables the bound), event discrete (1-based) and
		 * event type, active discrete (0 for none) and active state, reset discrete (0 for none)
		 * and reset event, save channel, byte offset and size. Discrete references resolve through
		 * getDiskr, so a bad index gives the empty discrete, not null.
		 */
		public void init(String parStr)
		{
			String s;
			CIniParams params=new CIniParams(parStr,";");
			
			s=params.getParam();
			
			s=params.getParam();
			
			mCountDirection=params.getParamInt(0);
			
			mInitValue=params.getParamInt(0);
			
			s=params.getParam();
			mUseMin=(s.length()>0);
			if(mUseMin)
			{
				mMin=CTools.strToInt(s,0);
			}
			
			s=params.getParam();
			mUseMax=(s.length()>0);
			if(mUseMax)
			{
				mMax=CTools.strToInt(s,0);
			}
			
			//событие обработки
			mDat=CDatHolder.get().getDiskr(params.getParamInt(0)-1);
			mEvent=params.getParamInt(0);
			
			//активное состояние
			int iVal=params.getParamInt(0);
			if(iVal!=0)
			{
				mActiveDat=CDatHolder.get().getDiskr(iVal-1);
			}
			else
			{
				mActiveDat=null;
			}
			
			mActiveEvent=params.getParamInt(0);
			
			//сброс счетчика
			iVal=params.getParamInt(0);
			if(iVal!=0)
			{
				mResetDat=CDatHolder.get().getDiskr(iVal-1);
			}
			else
			{
				mResetDat=null;
			}
			
			//событие сброса
			mResetEvent=params.getParamInt(0);
			
			//сохранение значений
			int iCh=params.getParamInt(0);
			iVal=params.getParamInt(0);
			// The save address is the channel's base address plus the offset.
			mSaveByteIndex=CPropSet.get().getSetValue(CPropSet.SET_KANAL,iCh)+iVal;
			
			mSaveByteSize=params.getParamInt(0);
						
			mValue=mInitValue;
			
			State=CDat.STATE_STAT;
		}
		
		void InitEmpty()
		{
			
		}
		
		/**
		 * Runs only in work mode, in this order: gate, reset, event, count. A reset and an event
		 * in the same cycle count from the initial value. For example, counting ON events up from
		 * 0 with max 3 gives 1, 2, 3, 3.
		 */
		void calc()
		{
			boolean bNeedReset;
			boolean bActiveBlock=false;
			boolean bHit=false;
			int OldValue=mValue;
			
			if(CGeneral.isWorkMode()==false)
				return;

			// A gating discrete with no data blocks counting. The OFF state blocks while the
			// discrete is on, and the ON state blocks while it is off.
			if(mActiveDat!=null)
			{
				if(mActiveDat.State!=CDat.STATE_INIT)
				{
					switch(mActiveEvent)
					{
					case COUNTER_ACTIVE_STATE_OFF:
						bActiveBlock=(mActiveDat.iValue>0);
						break;
					case COUNTER_ACTIVE_STATE_ON:
						bActiveBlock=(mActiveDat.iValue==0);
						break;
					}					
				}
				else
				{
					bActiveBlock=true;
				}
			}
			
			if(mResetDat!=null && mResetDat.State!=CDat.STATE_INIT)
			{
				bNeedReset=false;
				switch(mResetEvent)
				{
				case COUNTER_RESET_EVENT_ON:
					bNeedReset=(mResetDat.iValue>0);
					break;
				case COUNTER_RESET_EVENT_OFF:
					bNeedReset=(mResetDat.iValue==0);
					break;
				// Edges use the discrete's point-level Changed and StateOld, so a change out of
				// STATE_INIT is not taken as an edge.
				case COUNTER_RESET_EVENT_RISING:
					bNeedReset=(mResetDat.Changed
							&& mResetDat.StateOld!=CDat.STATE_INIT && mResetDat.iValue>0);
					break;
				case COUNTER_RESET_EVENT_FALLING:
					bNeedReset=(mResetDat.Changed
							&& mResetDat.StateOld!=CDat.STATE_INIT && mResetDat.iValue==0);
					break;
				}				
				if(bNeedReset)
				{
					mValue=mInitValue;
				}
			}
			
			if(bActiveBlock==false)
			{
				if(mDat==null) Log.d("Counter","mDat == null");
				
				if(mDat.State!=CDat.STATE_INIT)
				{
					switch(mEvent)
					{
					case COUNTER_EVENT_ON:
						bHit=(mDat.iValue>0);
						break;
					case COUNTER_EVENT_OFF:
						bHit=(mDat.iValue==0);
						break;
					case COUNTER_EVENT_RISING:
						bHit=(mDat.Changed 
								&& mDat.StateOld!=CDat.STATE_INIT && mDat.iValue>0);
						break;
					case COUNTER_EVENT_FALLING:
						bHit=(mDat.Changed
								&& mDat.StateOld!=CDat.STATE_INIT && mDat.iValue==0);
						break;
					}
				}
			}
			
			if(bHit)
			{
				// A direction other than up or down leaves the value unchanged.
				if(mCountDirection==COUNTER_DIR_UP)
				{
					if(mUseMax==false || mValue<mMax)
					{
						mValue++;
					}
				}
				else if(mCountDirection==COUNTER_DIR_DOWN)
				{
					if(mUseMin==false || mValue>mMin)
					{
						mValue--;
					}
				}
			}			
			
			IsChanged=(OldValue!=mValue);
		}
		
		int getValue()
		{
			return mValue;
		}
	}
	
	/**
	 * Watches one point's point-level value for a configured value or range, and calc uses isFired
	 * to request one record.
	 */
	public class CStandardEvent
	{
		private static final int STANDARD_EVENT_TYPE_FIXED=0;
		private static final int STANDARD_EVENT_TYPE_DIAP=1;
		
		private CDat mDat;
		private int mDatType;
		private int mDatNo;
		private int mEventType;
		private int mValue1; //фиксированное значение или нижнее значение диапазона
		private int mValue2; //верхнее значение диапазона
		private int mPrevValue;
		private int mGroupNo;
		private String mName;
		private String mGeneralValStr;
		private ArrayList<String> mValStr=new ArrayList<String>();
		
		/**
		 * Reads these fields: name, data type, point index (0-based here, unlike the other
		 * references), event type, first value, second value, group and a general text. It then
		 * reads one text per state from the same string split on '/': 2 for a fixed event and
		 * v2-v1+1 for a range, so 3 to 5 gives 3.
		 */
		public void init(String parStr)
		{
			String s;
			CIniParams params=new CIniParams(parStr,";");

			mName=params.getParam();
			mDatType=params.getParamInt(0);
			mDatNo=params.getParamInt(0);
			mEventType=params.getParamInt(0);
			mValue1=params.getParamInt(0);
			mValue2=params.getParamInt(0);
			mGroupNo=params.getParamInt(0);
			mGeneralValStr=params.getParam();
			
			mPrevValue=mValue1;
			
			if(mDatType==CDatHolder.DAT_TYPE_ANALOG)
			{
				mDat=CDatHolder.get().getAnalog(mDatNo);
			}
			else if(mDatType==CDatHolder.DAT_TYPE_DISKR)
			{
				mDat=CDatHolder.get().getDiskr(mDatNo);
			}
			else
			{
				mDat=mDatEmptyDiskr;
			}
			
			int StateCount=0;
			switch(mEventType)
			{
			case STANDARD_EVENT_TYPE_FIXED:
				StateCount=2;
				break;
			case STANDARD_EVENT_TYPE_DIAP:
				StateCount=mValue2-mValue1+1;
				break;
			}
		
			CIniParams params2=new CIniParams(parStr,"/");
			for(int j=0;j<StateCount;j++)
			{
				s = params2.getParam(String.format("Value$1%d",j));
				
				mValStr.add(s);
			}
		}
		
		public boolean isFired()
		{
			boolean fired=false;
			
			// Fires only when the value changed this cycle and the state is 1 to 4. A fixed event
			// fires on entering or leaving the value: with value 2, 1→2 and 2→3 fire but 1→3 does
			// not. A range event fires when the new value is inside the range.
			if(mDat.iValue!=mDat.iValueOld
					&& (mDat.State>0 && mDat.State<5))
			{
				switch(mEventType)
				{
				case STANDARD_EVENT_TYPE_FIXED:
					if(mValue1==mDat.iValue || mValue1==mDat.iValueOld)
						fired=true;
					else
						fired=false;
					break;
				case STANDARD_EVENT_TYPE_DIAP:
					if(mDat.iValue>=mValue1 && mDat.iValue<=mValue2)
						fired=true;
					else
						fired=false;
					
					break;
				}
			}
			
			return fired;
		}
	}
	
	public class CDatErr
	{
		public int lnkClas;
	    /**
	     * Defaults to STATE_STAT, so the empty error maps an active discrete to a plain state.
	     */
	    public int lnkState=1;
	    public String Name;
	    public String ShortName;

	    public CDatErr()
	    {
	    }
	}

	/**
	 * Add places a point in every group whose mask shares a bit with its DatGrpMask. For example,
	 * mask 0x05 joins groups whose masks contain bit 0 or bit 2. Group masks must be set before
	 * points are added.
	 */
	class CDatGroupList<DatType extends CDat>
	{
		private ArrayList<CDatGroup<DatType>> FGroups;
		private int FGroupCount;

		public CDatGroupList()
		{
			FGroups=new ArrayList<CDatGroup<DatType>>();
		}

		public void Add(DatType DA)
		{
			int Mask=DA.DatGrpMask;

			if(Mask==0)
				return;

			for(int i=0;i<FGroupCount;i++)
				if((FGroups.get(i).getMask() & Mask)>0)
					FGroups.get(i).Add(DA);
		}



		/**
		 * Appends N new empty groups and makes the first N visible to Add and GetGroup.
		 */
		public void SetGroupCount(int N)
		{
			for(int i=0;i<N;i++)
			{
				CDatGroup<DatType> Gr=new CDatGroup<DatType>();
				FGroups.add(Gr);
			}
			FGroupCount=N;

			return;
		}

		/**
		 * Returns null for indices outside the current group count.
		 */
		public CDatGroup<DatType> GetGroup(int Index)
		{
			if(Index<0 || Index>=FGroupCount)
				return null;

			return FGroups.get(Index);
		}
	}

	class CDatGroup<DatType>
	{
		private String mName;
		private Integer mMask;
		private ArrayList<DatType> mItems;

		public CDatGroup()
		{
			mItems=new ArrayList<DatType>();
		}

		public void Add(DatType DA)
		{
			mItems.add(DA);
		}

		public void setName(String Name)
		{
			mName=Name;
		}

		public void setMask(Integer mask)
		{
			mMask=mask;
		}

		int GetLength()
		{
			return mItems.size();
		}

		DatType GetDat(int Index)
		{
			return mItems.get(Index);
		}

		String GetName()
		{
			return mName;
		}

		Integer getMask()
		{
			return mMask;
		}
	}
}
