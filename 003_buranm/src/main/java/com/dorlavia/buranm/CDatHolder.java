/*
 * Holds all analog, discrete, fault-code, counter and standard-event records in one lazily created
 * instance, fills them from semicolon-separated descriptor strings, and recomputes them once per
 * cycle. Callers size the lists with the add methods, then call the init methods, then optionally
 * call createSecondUnitDats to clone analog and discrete records into a second set that reads from
 * the second data source. After that, calc runs each cycle: it stamps the time, evaluates all
 * analog records (first unit, then second) before all discrete records, then runs counters and
 * standard events. Alarm states become messages in the current-message manager and the history,
 * and a fix option derived from them goes to the archive writer. Lookups with a bad index return
 * shared placeholder records rather than null.
 */
package com.dorlavia.buranm;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class CDatHolder {
	/**
	 * Shared placeholders returned by the get methods for an index outside their list. They are
	 * not in the main lists, so calc never evaluates them. The discrete one is a CDatDiskrEmpty,
	 * whose calc does nothing, so its State stays 0 and it never blocks or triggers anything.
	 */
	private CDatAnalog mDatEmptyAnalog = new CDatAnalog();
	private CDatDiskr mDatEmptyDiskr = new CDatDiskrEmpty();
	private CDatErr mDatEmptyErr = new CDatErr();
	private CDatCounter mDatEmptyCounter = new CDatCounter();
	private CStandardEvent mStandardEventEmpty = new CStandardEvent();
	
	
	/**
	 * These type codes go into CAvMsg.DTip, into history-pool lookups, and into CStandardEvent's
	 * choice between analog and discrete records.
	 */
	public static final int DAT_TYPE_ANALOG = 0;			/// Аналоговая переменная
	public static final int DAT_TYPE_DISKR  = 1;			/// Дискретная переменная
	public static final int DAT_TYPE_CHECK_TABLE = 11;
	
	/**
	 * Incremented once at the end of every calc. It is copied into new messages and into the
	 * TimeCounter of each record that is in an alarm state.
	 */
	private static int mDiagTimeCounter = 0;			/// Счетчик времени для алгоритма диагностики
	
	/**
	 * Value of mDiagTimeCounter during the previous calc. A record that was in alarm last cycle
	 * has TimeCounter equal to this value. A difference means the alarm is new or was interrupted,
	 * so a fresh message is raised.
	 */
	private int mOldTimeCounter;	
	
	private static CDatHolder sDatHolder = null;
	
	private ArrayList<CDatAnalog> mListAnalog = new ArrayList<CDatAnalog>();
	private ArrayList<CDatDiskr> mListDiskr = new ArrayList<CDatDiskr>();	
	private ArrayList<CDatErr> mListErr = new ArrayList<CDatErr>();	
	private ArrayList<CDatCounter> mListCounter = new ArrayList<CDatCounter>();
	private ArrayList<CStandardEvent> mListStandardEvent = new ArrayList<CStandardEvent>();
		
	/**
	 * Second-unit records, index-aligned with mListAnalog and mListDiskr. They stay empty until
	 * createSecondUnitDats fills them.
	 */
	private ArrayList<CDatAnalog> mListAnalog2 = new ArrayList<CDatAnalog>();
	private ArrayList<CDatDiskr> mListDiskr2 = new ArrayList<CDatDiskr>();	
	
	/**
	 * A record with a positive DatGrpMask is added at the end of its init. SetGroupCount and the
	 * group masks must be set up before that, otherwise Add finds no groups.
	 */
	public CDatGroupList<CDatAnalog> mGroupListAnalog = new CDatGroupList<CDatAnalog>();
	public CDatGroupList<CDatDiskr> mGroupListDiskr = new CDatGroupList<CDatDiskr>();
	
	private CHistoryManager mHistMan;
	private CAvMsgManager mAvMsgMan;
	private	CDataSource mSource; // the same as used in CDat and its descendants
	private	CDataSource mSource2; // the same as used in CDat and its descendants
	
	
	/**
	 * Six bytes: year modulo 100, month counted from 1, day, hour, minute and second. They are
	 * refreshed at the start of each calc and copied into DateTime[1..6] of every new message.
	 */
	private byte[] mDateTimeArr = new byte[6];

	private CArchiveWriter mArchiveWriter;	

	private boolean mAvMessageChanged;			/// Признак желания обновления таблицы истории
	
	/**
	 * Values used: 0 means nothing to fix, 1 means an ordinary fix (event, periodic or follow-up),
	 * and 2 means a message appeared or a single-appearance message left. It is reset to 0 at the
	 * start of each calc.
	 */
	private int mFixOption; 					/// Признак необходимости фиксации состояния в файле архива
	
	/**
	 * Set to 25 whenever a cycle ends with fix option 2. Each of the following cycles that would
	 * otherwise be below 2 is forced to 1 and decrements this, so 25 follow-up fixes are written.
	 */
	private int mNeedWriteCnt = 0;
	
	/**
	 * When 300 consecutive cycles end with fix option 0, this forces a fix of 1. Any cycle with a
	 * nonzero option restarts the count.
	 */
	private int mPeriodWritingCnt; 				/// Счетчик циклов до периодической фиксации состояния в файле архива
	
	/**
	 * Captures the manager and data-source instances once. The inner record classes read mSource
	 * and mSource2 from here when they compute.
	 */
	private CDatHolder()
	{
		mHistMan = CHistoryManager.get();
		mAvMsgMan = CAvMsgManager.get();
		mSource = CDataSource.get();		
		mSource2 = CDataSource.get2();
		
		mArchiveWriter = CArchiveWriter.get();							
	}
	
	/**
	 * Creates the holder on the first call; every later call returns that same object.
	 */
	public static CDatHolder get()
	{
		if (sDatHolder == null)
			sDatHolder = new CDatHolder();
		
		return sDatHolder;
	}	
	
	/**
	 * Copies configuration and runtime state from first-unit analog record index into its
	 * second-unit twin. It relies on every record's index already being set and on both
	 * second-unit lists being fully allocated, because each dependency is remapped to the
	 * second-unit record with the same index. createSecondUnitDats guarantees both.
	 */
	private void initAnalog2(int index)
	{
		CDatAnalog dat = mListAnalog.get(index);
		CDatAnalog dat2 = mListAnalog2.get(index);		
		
		dat2.copySingleFields(dat);
		
		// This flag makes calcValue read mSource2 and makes message texts carry the second unit's
		// number.
		dat2.mIsSecondUnit = true;
		
		dat2.FormA = dat.FormA;
			
		dat2.Cena = dat.Cena;
	
		dat2.MaskLm = dat.MaskLm;
	
		dat2.DMin = dat.DMin;
	
		dat2.DMax = dat.DMax;
	
		dat2.LoRed = dat.LoRed;
	
		dat2.LoYel = dat.LoYel;
	
		dat2.HiYel = dat.HiYel;
	
		dat2.HiRed = dat.HiRed;
	
		dat2.fTemp = dat.fTemp;
	
		dat2.lnkEdizm = dat.lnkEdizm;
	
		dat2.errLoRed = dat.errLoRed;
	
		dat2.errLoYel = dat.errLoYel;
	
		dat2.errHiYel = dat.errHiYel;
	
		dat2.errHiRed = dat.errHiRed;
	
		dat2.errMin = dat.errMin;
	
		dat2.errMax = dat.errMax;
	
		dat2.NVagon = dat.NVagon;
	
		dat2.ZeroValue = dat.ZeroValue;
	
		dat2.fFloat = dat.fFloat;
		
		dat2.FormR = dat.FormR;

		// Each dependency becomes the second-unit record at the dependency's index. For example, a
		// first-unit dependency list [A3, A5] becomes [A3', A5'] on the twin.
		for (int i = 0; i < dat.PdAn.size(); i++)
		{
			dat2.PdAn.add(mListAnalog2.get(dat.PdAn.get(i).index));
		}
		
		for (int i = 0; i < dat.PdDi.size(); i++)
		{
			dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));
		}
		

		dat2.nCnt = dat.nCnt;
	
		dat2.Flag = dat.Flag;
	
		dat2.fValue = dat.fValue;
	
		dat2.fValueOld = dat.fValueOld;
	
		dat2.ErrDirect = dat.ErrDirect;
		
		dat2.TimeCounter = dat.TimeCounter;
		
		dat2.iParam = dat.iParam;
		
		dat2.tmr = dat.tmr;

		dat2.OptFlg = dat.OptFlg;
	
		dat2.LimitConditionsMask = dat.LimitConditionsMask;
	
		dat2.NoAlarm = dat.NoAlarm;
		
		// A real blocking discrete is replaced by its second-unit twin. null and the shared
		// placeholder are kept as they are, since they have no twin.
		dat2.mBlockDiskrDat = (dat.mBlockDiskrDat != null && dat.mBlockDiskrDat != mDatEmptyDiskr) ? getDiskr2(dat.mBlockDiskrDat.index) : dat.mBlockDiskrDat;
	}
	
	/**
	 * Discrete counterpart of initAnalog2, with the same precondition on indices and allocated
	 * twins. Dependency lists are remapped by index in the same way.
	 */
	private void initDiskr2(int index)
	{
		CDatDiskr dat = mListDiskr.get(index);
		CDatDiskr dat2 = mListDiskr2.get(index);
		
		dat2.copySingleFields(dat);
		dat2.mIsSecondUnit = true;
		
		dat2.FormD = dat.FormD;
		dat2.Bit = dat.Bit;
		dat2.BitCnt = dat.BitCnt;
		dat2.NVagon = dat.NVagon;
		
		dat2.BitCountMask = dat.BitCountMask;
		dat2.BitMask1 = dat.BitMask1;
		dat2.TimeCounter = dat.TimeCounter;

		for (int i = 0; i < dat.PdAn.size(); i++)
		{
			dat2.PdAn.add(mListAnalog2.get(dat.PdAn.get(i).index));
		}
		
		for (int i = 0; i < dat.PdDi.size(); i++)
		{
			dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));
		}
		
		dat2.nCnt = dat.nCnt;
		dat2.iParam = dat.iParam;
		dat2.tmr = dat.tmr;
		dat2.OptFlg = dat.OptFlg;
		dat2.tmpValue = dat.tmpValue;
		dat2.tmpValue2 = dat.tmpValue2;
	}
	
	/**
	 * Must run after all initAnalog and initDiskr calls. It runs in three passes: number and
	 * allocate all twins first so cross-references resolve in any order, then copy each record.
	 * Finally, every first-unit faSumTwoUnit record gets the twins of its own dependencies
	 * appended, so its sum covers both units. For example, [A3, A5] becomes [A3, A5, A3', A5'],
	 * while the twin keeps only [A3', A5'].
	 */
	public void createSecondUnitDats()
	{
		for (int i = 0; i < mListAnalog.size(); i++)
		{
			mListAnalog.get(i).index = i;
			mListAnalog2.add(new CDatAnalog());
		}
		for (int i = 0; i < mListDiskr.size(); i++)
		{
			mListDiskr.get(i).index = i;
			mListDiskr2.add(new CDatDiskr());
		}
		
		for (int i = 0; i < mListAnalog.size(); i++)
		{
			initAnalog2(i);
		}
		
		for (int i = 0; i < mListDiskr.size(); i++)
		{
			initDiskr2(i);
		}		 		
		
		for (int i = 0; i < mListAnalog.size(); i++)
		{
			CDatAnalog dat = mListAnalog.get(i);
			
			switch (dat.FormA)
			{
				case CDatAnalog.faSumTwoUnit:
					// The size is captured before the loop so that the entries appended inside it
					// are not walked again.
					int cnt = dat.PdAn.size();
					for (int j = 0; j < cnt; j++)						
						dat.PdAn.add(getAnalog2(dat.PdAn.get(j).index));
					
					break;
				default:
					break;
			}
		}		
	}
	
	/**
	 * The add methods append fresh records and must run before the matching init. An init index
	 * outside the list configures the shared placeholder instead.
	 */
	public void addAnalog(int count)
	{
		for (int i = 0; i < count; i++)
			mListAnalog.add(new CDatAnalog());
	}
	
	public void addDiskr(int count)
	{
		for (int i = 0; i < count; i++)
			mListDiskr.add(new CDatDiskr());
	}
	
	public void addErr(int count)
	{
		for (int i = 0; i < count; i++)
			mListErr.add(new CDatErr());
	}	
	
	public void addCounter(int count)
	{
		for (int i = 0; i < count; i++)
			mListCounter.add(new CDatCounter());
	}
	
	public void addStandardEvent(int count)
	{
		for (int i = 0; i < count; i++)
			mListStandardEvent.add(new CStandardEvent());
	}
	
	public int getAnalogCount()
	{
		return mListAnalog.size();
	}
	
	public int getDiskrCount()
	{
		return mListDiskr.size();
	}	
	
	private void fillDateTimeArray()
	{
		// Uses the device's current local time from the default Calendar.
		Calendar calendar = Calendar.getInstance();
				
		mDateTimeArr[0] = (byte) (calendar.get(Calendar.YEAR) % 100);
		mDateTimeArr[1] = (byte) (calendar.get(Calendar.MONTH) + 1); // Январь задается как 0
		mDateTimeArr[2] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
		mDateTimeArr[3] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
		mDateTimeArr[4] = (byte) (calendar.get(Calendar.MINUTE));
		mDateTimeArr[5] = (byte) (calendar.get(Calendar.SECOND));		
	}	

	/**
 	********************************************************************************************************************************
 	* 	\brief	Процедура инициализации аналогового параметра
 	  	
 	   	Входные параметры:
 	    \param index номер параметра (нумерация начинается с нуля)
 	    \param parStr строка с параметрами записи в описателе (разделитель - ';')
  	*******************************************************************************************************************************
 	*/
	public void initAnalog (int index, String parStr) 
	{		
		// Fields are consumed strictly in order by successive getParam calls, so the descriptor
		// layout is positional. Missing trailing fields yield the given default, usually 0.
		CIniParams params = new CIniParams(parStr, ";");
		CDatAnalog dat = getAnalog(index);

		// Flag and MaskLm are cleared first because both are built with OR and additions below.
		dat.Flag = 0;
		
		int i; 
		String tSt;
		int tI, tPP;
		                 
        dat.MaskLm = 0;
		// Общие значения 
		
		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		
		// Indices and channels in the descriptor are 1-based, which is why many reads below
		// subtract 1.
		dat.FormA = params.getParamInt(0);
		dat.Byte = params.getParamInt(0);
		dat.Cena = params.getParamFloat(1f);

		// A zero price would flatten every scaled value to the offset, so it is replaced by 1.
		if(dat.Cena == 0)
			dat.Cena = 1;		
	     
		// fFloat is the number of decimals derived from the price: below 0.0099 gives 3, below
		// 0.099 gives 2, below 1 gives 1, otherwise 0. For example, Cena 0.05 gives 2. fFloat 0
		// also makes calcValue store a rounded integer instead of a float.
		if(dat.Cena < 0.0099)
			dat.fFloat = 3;
		else	
		{
			if(dat.Cena < 0.099)
				dat.fFloat = 2;
			else
			{
				  if(dat.Cena < 1)
					  dat.fFloat = 1;
				  else
					  dat.fFloat = 0;
			}
		}		
			
		dat.DMin  = params.getParamInt(0);
		dat.DMax  = params.getParamInt(0);
			              
		// Four limit fields in the order LoRed, LoYel, HiYel, HiRed. A field that passes the check
		// sets bit i of MaskLm (1, 2, 4, 8) and stores its float. For example, giving only LoYel
		// and HiRed yields MaskLm 2|8 = 10.
		for (i = 0; i < 4; i++)
		{
			tSt = params.getParam();
			
			if(tSt != "")
			{
				dat.MaskLm |= 1 << i;
				
				switch(i)
				{
					case 0:		dat.LoRed = CTools.strToFloat(tSt, 0); 
								break;
					case 1:		dat.LoYel = CTools.strToFloat(tSt, 0);
								break;
					case 2:		dat.HiYel = CTools.strToFloat(tSt, 0);
								break;
					case 3:		dat.HiRed = CTools.strToFloat(tSt, 0);
					default: 									
								break;
				}				
			}			
			
		}	
		
		dat.lnkEdizm = params.getParamInt(0);				// Условная единица измерения аналогового
		
		// The 1-based group number is looked up in property set 12 and yields a bit mask for
		// CDatGroupList. Set 14 is used the same way for StatGrpMask.
		dat.DatGrpMask = CPropSet.get().getSetValue(12, params.getParamInt(0) - 1); // Группа аналога
					
		dat.Kanal = params.getParamInt(0) - 1;			

		dat.errLoRed = params.getParamInt(0);		// Код ошибки
		dat.errLoYel = params.getParamInt(0);		// Код ошибки
		dat.errHiYel = params.getParamInt(0);		// Код ошибки
		dat.errHiRed = params.getParamInt(0);		// Код ошибки			
	
		dat.StatGrpMask = CPropSet.get().getSetValue(14, params.getParamInt(0) - 1);		
		dat.errMin   = params.getParamInt(0);		// Код ошибки
		dat.errMax   = params.getParamInt(0);		// Код ошибки		
		
		// The range-error bits 0x10 (below DMin) and 0x20 (above DMax) are enabled only when DMin
		// < DMax and the matching code is positive.
		if(dat.DMin < dat.DMax)
		{
			if(dat.errMin > 0)
				dat.MaskLm += 0x10;
			if(dat.errMax > 0)			
				dat.MaskLm += 0x20;		
		}
		
		// A limit whose error code is not positive loses its mask bit, so it can never raise a
		// state. For example, errLoYel 0 clears bit 2.
		if(dat.errLoRed <= 0)
			dat.MaskLm = dat.MaskLm & 0xFE;
		if(dat.errLoYel <= 0)
			dat.MaskLm = dat.MaskLm & 0xFD;
		if(dat.errHiYel <= 0)
			dat.MaskLm = dat.MaskLm & 0xFB;
		if(dat.errHiRed <= 0)
			dat.MaskLm = dat.MaskLm & 0xF7;		

		// The channel's base byte comes from property set 2. The record's Byte is relative to it
		// and is made absolute below, so this lookup must come first.
		dat.KanalBase = CPropSet.get().getSetValue(2, dat.Kanal);					
		dat.NVagon = CPropSet.get().getSetValue2(2, dat.Kanal);

		// A negative wagon number from the property set is clamped to 0.
		if (dat.NVagon < 0)
			dat.NVagon = 0;

		dat.Byte += dat.KanalBase;
											
		dat.FormR = 0;						//Параметр приведения 
			
		// The next field is itself a comma-separated list of format-specific arguments, read from
		// params2.
		tSt = params.getParam();	// Параметры	
		CIniParams params2 = new CIniParams(tSt, ",");
				
		// Only the formats listed here read extra arguments; any other format ignores the list.
		switch(dat.FormA)
		{
			// Two 1-based analog indices, then an integer parameter. For format 43, calcValue uses
			// that parameter as the minimum both inputs must exceed.
			case 43: 					// Среднее двух аналоговых параметров 60/40
			case 27: 					// Разность двух аналоговых параметров		
				for(tI = 0; tI < 2; tI++)
					dat.PdAn.add(CDatHolder.get().getAnalog(params2.getParamInt(0) - 1));	
				dat.iParam = params2.getParamInt(0);
				break;
			// One analog source. The second argument after the 1-based decrement chooses
			// ErrDirect: a field of 2 or more gives 3, while 1, 0 or a missing field gives 4.
			case 28: 					// Счетчик превышений									
				dat.PdAn.add(CDatHolder.get().getAnalog(params2.getParamInt(0) - 1));				
				tPP = params2.getParamInt(0) - 1;
				dat.ErrDirect = (tPP > 0) ? 3 : 4;		
				dat.iValue = 0;
				dat.errNo = 0;				
				break;				
			case 29: 	 				// DCON4_5
				dat.FormR = params2.getParamInt(0);	
				break;
			case 33:   					// Буран 12
				dat.FormR = params2.getParamInt(0);		
				break;
			case 48:	 				// Сумма по двум секциям
			case 30: 					// Максимум
			case 38: 					// Сумма
				// Reads analog indices until the first one at or below 0; a missing field reads as
				// 0 and ends the list. For example, "3,7" yields dependencies A2 and A6.
				tPP = params2.getParamInt(0) - 1;
				while(tPP >= 0)
				{					
					dat.PdAn.add(CDatHolder.get().getAnalog(tPP));					
					tPP = params2.getParamInt(0) - 1;
				}
				break;
			case 31: 					// Мультидискрет								
				// Stores up to 8 zero-based ids in cId and truncates nCnt at the first missing
				// one. For example, "4,5" gives nCnt 2 and cId {3, 4}.
				dat.nCnt = 8;					
				for (tI = 0; tI < dat.nCnt; tI++)
				{
					tPP = params2.getParamInt(0) - 1;
					if (tPP < 0)
					{
						dat.nCnt = tI;
						break;						
					}
					dat.cId[tI] = tPP;					
				}				
				
				break; 				
			case 32:					// Выборочное значение
				// Two analog sources, then a 1-based value stored 0-based in tmr.
				for(tI = 0; tI < 2; tI++)
					dat.PdAn.add(CDatHolder.get().getAnalog(params2.getParamInt(0) - 1));	
				dat.tmr = params2.getParamInt(0) - 1;
				break;
			case 45:	 				// Модуль	
			case 40: 					// Бурань - Vзад
				dat.PdAn.add(CDatHolder.get().getAnalog(params2.getParamInt(0) - 1));				
				break;
			case 41: 					// Бурань - положение
				// The position format depends on one discrete record, whose Changed flag it checks
				// in calcValue.
				dat.PdDi.add(CDatHolder.get().getDiskr(params2.getParamInt(0) - 1));					
				break;											
		}													
					
		// Blocking-discrete field. A negative number sets flag bit 1 (AN_DAT_FLAG_BLOK_ALARM) and
		// uses its absolute value. For example, -5 sets the flag and blocks by D4. A field of 0
		// maps to getDiskr(-1), the placeholder, which never blocks.
		tPP = params.getParamInt(0);

		if(tPP < 0)
		{
			tPP = -tPP;
			dat.Flag |= 1; // Признак игнорирования блокировщика
		}
		
		dat.mBlockDiskrDat = CDatHolder.get().getDiskr(tPP - 1);			
		dat.LimitConditionsMask = params.getParamInt(0);		
		dat.ZeroValue = params.getParamInt(0);
		        
		// For these two formats the parsed price is overwritten by the larger absolute limit
		// divided by BURAN10_MAX (36) or BURAN12_MAX (42). For example, DMin -50 and DMax 100
		// under format 36 give Cena = 100/921, about 0.1086. fFloat keeps the value derived from
		// the parsed price unless it was 0.
		if (dat.FormA == 36 || dat.FormA == 42)
		{
			if(dat.fFloat == 0)
			{
				if(dat.FormA == 36)
					dat.fFloat = 1;
				else
					dat.fFloat = 3;					
			}
			
			float Diap;
			
			if(Math.abs(dat.DMax) >= Math.abs(dat.DMin))
					Diap = Math.abs(dat.DMax);
				else
					Diap = Math.abs(dat.DMin);			
			
			if (dat.FormA == 36)
				dat.Cena = Diap / 921;
			else
				dat.Cena = Diap / 1841;	
		}
		else
		{
			// The time format always shows one decimal.
			if(dat.FormA == 39)
				dat.fFloat = 1;
		}
		
		// Runtime values start from no-data, so the first calc reports a change as soon as the
		// source delivers data.
		dat.iValue = 0;					 // Текущее целочисленное значение
		dat.iValueOld = 0;				 // Предыдущее целочисленное значение
		dat.fValue = 0;					 // Текущее вещественное значение
		dat.fValueOld = 0;				 // Предыдущее вещественное значение
		
		dat.State = CDat.STATE_NONE;
		dat.StateOld = CDat.STATE_NONE;		
		
		dat.AvMes = null;				 // Авария/предупреждение/неисправность которому соответствует данный параметр
		
		// Byte offsets of 1024 and above are reported through CError and reset to 0, so reads stay
		// inside the source's byte range.
		if(dat.Byte >= 1024)
		{
			dat.Byte = 0;			
			CError.get().show("Number of Byte > MaxNumber. Element DatType0 " + index);			
		}	
		
		// The group list then adds the record to every group whose mask overlaps DatGrpMask.
		if(dat.DatGrpMask > 0)
			mGroupListAnalog.Add(dat);
	}	
	
	/**
 	******************************************************************************************************************************
 	* 	\brief	Процедура инициализации дискретного параметра
 	  	
 	   	Входные параметры:
 	    \param index номер параметра (нумерация начинается с нуля)
 	    \param parStr строка с параметрами записи в описателе (разделитель - ';')
  	*******************************************************************************************************************************
 	*/
	public void initDiskr(int index, String parStr)
	{
		String tSt;
		int tPP, tI;

		
		// Same positional parsing as initAnalog. The error list must already be sized, because
		// errNo is checked against getErrCount.
		CIniParams params = new CIniParams(parStr, ";");
		CDatDiskr dat = CDatHolder.get().getDiskr(index);	
		
		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		
		dat.FormD = params.getParamInt(0);
		dat.Byte  = params.getParamInt(0);
		dat.Bit   = params.getParamInt(0);

		dat.BitCnt = params.getParamInt(0);
			
		dat.Kanal = params.getParamInt(0) - 1;
		
		dat.errNo = params.getParamInt(0);
		
		// This field is read only to keep later fields aligned. For calculated formats, tSt is
		// read again below from the field that holds the dependency list.
		tSt = params.getParam();

		dat.DatGrpMask = CPropSet.get().getSetValue(11, params.getParamInt(0) - 1); 
		
		dat.StatGrpMask = CPropSet.get().getSetValue(14, params.getParamInt(0) - 1);
			
		// Byte becomes absolute by adding the channel base from property set 2, exactly as in
		// initAnalog.
		dat.KanalBase = CPropSet.get().getSetValue(2, dat.Kanal);
		dat.Byte += dat.KanalBase;
		
		dat.NVagon = CPropSet.get().getSetValue2(2, dat.Kanal);
		
		if (dat.NVagon < 0)
			dat.NVagon = 0;
			
		dat.OptFlg = 0;		
		
		// The bit count is clamped to 1..8; anything outside becomes 1.
		if (dat.BitCnt <= 0 || dat.BitCnt > 8)
			dat.BitCnt = 1;	
		
		// BitCountMask holds BitCnt low ones and BitMask1 is that mask moved to position Bit. For
		// example, BitCnt 3 gives 255>>5 = 7, and Bit 2 then gives BitMask1 = 28.
		dat.BitCountMask = 255 >> (8 - dat.BitCnt); 
		dat.BitMask1 = dat.BitCountMask << dat.Bit; 

		// An error code below 0 or above getErrCount() falls back to 0.
		if(dat.errNo < 0 || dat.errNo > CDatHolder.get().getErrCount())	
			dat.errNo = 0;	
		
		// Same 1024-byte bound and report as for analog records.
		if(dat.Byte >= 1024)
		{		
			dat.Byte = 0;
			CError.get().show("Number of Byte > MaxNumber. Element DatType1 " + index);			
		}		
		
		// Formats from fdCalc1 upward are computed from other records instead of the data source.
		// nCnt is the number of dependencies each format reads; unknown formats get 0.
		if(dat.FormD >= 11)
		{
			switch(dat.FormD)
			{
				case CDatDiskr.fdCalc1:
				case CDatDiskr.fdCalc7:
				case CDatDiskr.fdDoorState:					
					dat.nCnt = 1;	
					break;
				case CDatDiskr.fdCalc2:
				case CDatDiskr.fdCalc3:
				case CDatDiskr.fdCalc4:
				case CDatDiskr.fdCalc9:
				case CDatDiskr.fdCalc12:
				case CDatDiskr.fdCalcDiz3:
				case CDatDiskr.fdCalcDiz4:					
					dat.nCnt = 2;
					break;
				case CDatDiskr.fdCalc5:
				case CDatDiskr.fdCalc8:
				case CDatDiskr.fdCalc13:
					dat.nCnt = 3;
					break;
				case CDatDiskr.fdCalc10:
				case CDatDiskr.fdCalc11:
				case CDatDiskr.fdCalcDiz1:
				case CDatDiskr.fdInitDiz:
					dat.nCnt = 4;
					break;
				case CDatDiskr.fdCalc22:
					dat.nCnt = 16;
					break;
				case CDatDiskr.fdCalc6:
				case CDatDiskr.fdCalcDiz2:
				case CDatDiskr.fdDizNumeration:					
					dat.nCnt = 6;
					break;
				default:
					dat.nCnt = 0;
					break;
			}	

			tSt = params.getParam();	// Параметры		
			CIniParams params2 = new CIniParams(tSt, ",");
			
			// fdSelectByLead reads every remaining field. A 0 or unreadable entry becomes the
			// placeholder, which keeps positions aligned with the selector values.
			if (dat.FormD == CDatDiskr.fdSelectByLead)
			{
				while (!params2.isEOF())
				{
					tPP = params2.getParamInt(0) - 1;	
					dat.PdDi.add(CDatHolder.get().getDiskr(tPP));				
				}					
			}
			else 
				if (dat.FormD == CDatDiskr.fdAnalogMore || dat.FormD == CDatDiskr.fdAnalogLess)
				{
					// One analog source followed by the integer threshold compared in calcValue.
					dat.PdAn.add(CDatHolder.get().getAnalog(params2.getParamInt(0) - 1));
					dat.iParam = params2.getParamInt(0);
				}
				else
					if (dat.FormD == CDatDiskr.fdSelected)
					{
						// At least two entries are always stored: the selector and a default,
						// padded with the placeholder if missing. Reading then continues until the
						// first index at or below 0. For example, "5" gives [D4, placeholder] and
						// "5,6,7" gives [D4, D5, D6].
						tI = 0;
						tPP = params2.getParamInt(0) - 1;
						
						// Не меньше двух параметров: селектор и значение по умолчанию
						while(tPP >= 0 || tI < 2)
						{												
							dat.PdDi.add(CDatHolder.get().getDiskr(tPP));
							tPP = params2.getParamInt(0) - 1;						
							tI++;
						}						
					}					
					else						
						for (tI = 0; tI < dat.nCnt; tI++)
						{					
							// All other calculated formats read exactly nCnt ids; missing ones
							// become the placeholder.
							tPP = params2.getParamInt(0) - 1;						
							dat.PdDi.add(CDatHolder.get().getDiskr(tPP));						
						}	
		}

		if(dat.DatGrpMask > 0)
			mGroupListDiskr.Add(dat);
	}
	
	/**
	 * The class is stored 0-based. lnkState is the state a record takes while this fault code is
	 * active, and it defaults to STATE_STAT when no descriptor sets it.
	 */
	public void initErr(int index, String parStr)
	{
		CIniParams params = new CIniParams(parStr, ";");					
		CDatErr dat = getErr(index);
		
		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		dat.lnkClas = params.getParamInt(0) - 1; // Класс неисправности	
		dat.lnkState = params.getParamInt(0);
	}
	
	public void initCounter(int index, String parStr)
	{
		CDatCounter counter = getCounter(index);
		counter.init(parStr);
	}
	
	public void initStandardEvent(int index, String parStr)
	{
		CStandardEvent event = getStandardEvent(index);
		event.init(parStr);
	}
	
	/**
 	********************************************************************************************************************************
 	* 	\brief	Получение указателя на строку, соответствующую аналоговой записи
 	  	
 	   	Входные параметры:
 	    \param N номер записи (нумерация начинается с нуля)
 	    
 	  	В случае, если записи с таким номером не существует, возвращается пустая запись
 	*******************************************************************************************************************************
 	*/	
	public CDatAnalog getAnalog(int N)
	{
		return (N >= 0 && N < mListAnalog.size()) ? mListAnalog.get(N) : mDatEmptyAnalog;
	}
	
	/**
	 * Until createSecondUnitDats has run, the second list is empty, so every call returns the
	 * placeholder.
	 */
	public CDatAnalog getAnalog2(int N)
	{
		return (N >= 0 && N < mListAnalog2.size()) ? mListAnalog2.get(N) : mDatEmptyAnalog;
	}	
	
	/**
 	********************************************************************************************************************************
 	* 	\brief	Получение указателя на строку, соответствующую дискретной записи
 	  	
 	   	Входные параметры:
 	    \param N номер записи (нумерация начинается с нуля)
 	    
 	  	В случае, если записи с таким номером не существует, возвращается пустая запись
 	*******************************************************************************************************************************
 	*/	
	public CDatDiskr getDiskr(int N)
	{
		return (N >= 0 && N < mListDiskr.size()) ? mListDiskr.get(N) : mDatEmptyDiskr;		
	} 	
	
	
	/**
	 * Like getAnalog2, this returns the placeholder for any index until the second-unit list is
	 * built.
	 */
	public CDatDiskr getDiskr2(int N)
	{
		return (N >= 0 && N < mListDiskr2.size()) ? mListDiskr2.get(N) : mDatEmptyDiskr;		
	}
	
	public CDatErr getErr(int N)
	{
		return (N >= 0 && N < mListErr.size()) ? mListErr.get(N) : mDatEmptyErr;		
	}
	
	public CDatCounter getCounter(int N)
	{
		return (N >= 0 && N < mListCounter.size()) ? mListCounter.get(N) : mDatEmptyCounter;		
	}
	
	public CStandardEvent getStandardEvent(int N)
	{
		return (N >= 0 && N < mListStandardEvent.size()) ? mListStandardEvent.get(N) : mStandardEventEmpty;		
	}	
	
	public int getErrCount()
	{
		return mListErr.size();
	}	
	
	/**
 	*******************************************************************************************************************************
 	*	\brief	Процедура интерпретации аналоговых параметров

 	*******************************************************************************************************************************
 	*/
	private void calcAnalog(boolean ZvitMode, boolean secondUnit)
	{	
		// Evaluates each record of the chosen unit. In report mode only values are computed;
		// otherwise alarm messages are raised or retired by comparing state and TimeCounter.
		int datListSize;
		
		if(!secondUnit)
			datListSize = mListAnalog.size();
		else
			datListSize = mListAnalog2.size();		
		
		for (int i = 0; i < datListSize; i++)
		{	
			CDatAnalog datAn;
			
			if(!secondUnit)
				datAn = mListAnalog.get(i);
			else
				datAn = mListAnalog2.get(i);						
		
			datAn.calc();
			
			if (!ZvitMode)
			{	
				datAn.Changed = (datAn.StateOld != datAn.State) || (datAn.iValueOld != datAn.iValue) || (datAn.fValueOld != datAn.fValue);				
				
				// For analog records, STATE_NEKR and above (NEKR, PRED, AVAR, ERROR) carry a
				// message.
				if (datAn.State >= CDat.STATE_NEKR)
				{				
					// A message is raised only when the alarm is not continuous from the previous
					// cycle or its state changed. A steady alarm only refreshes TimeCounter below.
					if (datAn.TimeCounter != mOldTimeCounter || datAn.StateOld != datAn.State)
					{
						// Any earlier message is moved to history first, so a record holds at most
						// one current message.
						if (datAn.AvMes != null)   
							removeAvMessage(datAn); 
						
						/*Если мы уже получили такое сообщение, и оно висит в ожидании пропадания, то 
						 * не надо генерить новое сообщение, в истории не отображается второй раз, а
						 * увеличиваем счетчик появления*/			
						
						CAvMsg pMsg = mHistMan.findInPool(DAT_TYPE_ANALOG, i);               
						
						// An ERROR whose message for this index is still in the history pool is
						// revived instead of duplicated. Its AppearCount grows, and it is re-added
						// as not new, so the fix option is not raised to 2.
						if ((datAn.State == CDat.STATE_ERROR) && (pMsg != null))
						{
							pMsg.AppearCount++;			                    	
							mHistMan.remove(pMsg);	                    	
							addAvMessage(pMsg, false);	                    		
						}	
						else
						{	
							// New message. DateTime[0] holds the error code, [1..6] the timestamp
							// and [7] the direction; the casts keep only the low 8 bits of each
							// code.
							pMsg = new CAvMsg();
							
							pMsg.DTip          = DAT_TYPE_ANALOG;
							pMsg.DIndx         = i;				
							pMsg.dat           = datAn;               		
							pMsg.MsgState      = datAn.State;					
							pMsg.MsgClas       = CDatHolder.get().getErr(datAn.errNo).lnkClas;				
							pMsg.TimeCounter   = mDiagTimeCounter;
							pMsg.DateTime[0]     = ((byte)datAn.errNo);
							pMsg.DateTime[7]     = ((byte)datAn.ErrDirect);

							System.arraycopy(mDateTimeArr, 0, pMsg.DateTime, 1, 6);		
																												
							addAvMessage(pMsg, true);			                    					                   			                    		
						}			                    				                    	
						// The record remembers its message so that removeAvMessage can retire it
						// when the state falls back.
						datAn.AvMes = pMsg;	               	
					}				                            	
					datAn.TimeCounter = mDiagTimeCounter;			                     	  				
				}				
				else
				{			
					// Falling below STATE_NEKR retires the message to history.
					if (datAn.AvMes != null)
						removeAvMessage(datAn);            	
				}
			}
		}		
	}	
	
	/**
 	*******************************************************************************************************************************
 	*	\brief	Процедура интерпретации дискретных параметров

 	*******************************************************************************************************************************
 	*/
	private void calcDiskr(boolean ZvitMode, boolean secondUnit)
	{	
		// Discrete counterpart of calcAnalog. Here a message needs a state strictly above
		// STATE_NEKR, and each new episode gets a fresh message with no history-pool reuse.
		int datListSize;
		
		if(!secondUnit)
			datListSize = mListDiskr.size();
		else
			datListSize = mListDiskr2.size();
		
		for (int i = 0; i < datListSize; i++)
		{	
			CDatDiskr datDi;
			
			if(!secondUnit)
				datDi = mListDiskr.get(i);
			else
				datDi = mListDiskr2.get(i);
			
			datDi.calc();		
			
			int ErrNo = datDi.errNo;			
					          
    		// For fdMultitextSPS with State above 1, the reported code is shifted by iValue - 3,
    		// matching the fault calcValue used for the state. For example, errNo 10 and iValue 5
    		// report code 12; iValue 3 keeps 10.
    		if (datDi.FormD == CDatDiskr.fdMultitextSPS)          
    			if (datDi.State > 1)
    				ErrNo += (datDi.iValue - 3);
    		
    		if (!ZvitMode)
    		{    			    			
    			datDi.Changed = (datDi.StateOld != datDi.State) || (datDi.iValueOld != datDi.iValue);    			
    	        if (datDi.State > CDat.STATE_NEKR)
    	        {			                    	
    	            if (datDi.TimeCounter != mOldTimeCounter || datDi.StateOld != datDi.State)
    	            {						
    	            	CAvMsg pMsg = new CAvMsg();							
						pMsg.DTip = DAT_TYPE_DISKR;
						pMsg.DIndx = i;
						pMsg.dat = datDi; 		                                
						pMsg.MsgState = datDi.State;						
						// The class comes from the unshifted errNo, while DateTime[0] carries the
						// shifted ErrNo.
						pMsg.MsgClas = CDatHolder.get().getErr(datDi.errNo).lnkClas;
						
						pMsg.TimeCounter = mDiagTimeCounter;
						pMsg.DateTime[0] = (byte)ErrNo;		               				                    		
											
						// Discrete messages carry only two directions: ERR_RED_MSG for AVAR and
						// ERR_YEL_MSG for any other alarm state.
						pMsg.DateTime[7] = (datDi.State == CDat.STATE_AVAR) ? (byte) CDat.ERR_RED_MSG : (byte) CDat.ERR_YEL_MSG;	    
						
						System.arraycopy(mDateTimeArr, 0, pMsg.DateTime, 1, 6);		                        	
						
						// The old message is retired after the new one is built but before it is
						// added, so the record never holds two current messages.
						if (datDi.AvMes != null)
							removeAvMessage(datDi);	     

						addAvMessage(pMsg, true);			                    					                   			                    
						datDi.AvMes = pMsg;
    	            }    	                    
    	            datDi.TimeCounter = mDiagTimeCounter;
    	        }
    	        else
    	        	if (datDi.AvMes != null)
						removeAvMessage(datDi);
    		}
		}		
	}	
	
	/**
	 * Builds the " №" suffix with the unit's number: CGeneral.lokoNoUnit2 for the second unit,
	 * CIsdInfo's LocoSN for the first. For example, a number of 57 gives " №57".
	 */
	protected static String addLokoNoToMsg(boolean isSecondUnit)
	{
    	String S;
    	
    	S = String.format(" №%1$d", isSecondUnit ? CGeneral.lokoNoUnit2 : CIsdInfo.get().LocoSN);
    	
    	return S;
	}	
	
	/**
 	*******************************************************************************************************************************
 	*	\brief	Процедура обработки и формирования значений всех видов параметров. 
 	*	       
 	*	\param ZvitMode параметр режима работы. При передаче значения TRUE процедура работает в режиме отчета:
 	*	       вычисляются только значения параметров, без формирования сообщений. 
 	*	                                                              
 	*******************************************************************************************************************************
 	*/
	public void calc(boolean ZvitMode)
	{		
		int i;
																
		// Both per-cycle flags start clear. The calc and message helpers raise them during this
		// call.
		mAvMessageChanged = false;
		mFixOption = 0;

		// The timestamp is taken before any record is evaluated, so all messages from one cycle
		// share it.
		fillDateTimeArray();
		
	//  Проверка диапазона и аварийности
		calcAnalog(ZvitMode, false);
		// Order matters: all analog records run before all discrete ones. Discrete records that
		// read analogs (fdAnalogMore, fdAnalogLess) see this cycle's values, while analogs that
		// read discretes (blocking, position) see the previous cycle's. Within a list, a
		// dependency with a higher index is also one cycle old.
		if (CGeneral.isTwoUnitsWork)
			calcAnalog(ZvitMode, true);
		
		calcDiskr(ZvitMode, false);
		if (CGeneral.isTwoUnitsWork)
			calcDiskr(ZvitMode, true);
				
		// Counters run after all discrete records so their edge tests see this cycle's Changed and
		// StateOld. They run in report mode too, but CDatCounter.calc does nothing outside work
		// mode.
		for (i = 0; i < mListCounter.size(); i++)
		{
			CDatCounter counter = mListCounter.get(i);
			counter.calc();
		}
		
		if (mAvMessageChanged) CKadres.NeedHistoryUpdate = true;
		
		// A fired standard event raises the fix option to 1 only outside report mode, and it
		// leaves an existing 2 untouched.
		for (i = 0; i < mListStandardEvent.size(); i++)
		{
			CStandardEvent event = getStandardEvent(i);
			if (event.isFired())
			{
				if (!ZvitMode)
	    		{
					if (mFixOption == 0)
						mFixOption = 1;
	    		}
			}
		}

    	// A cycle with option 2 arms 25 follow-up fixes. Otherwise a pending follow-up forces
    	// option 1, even when nothing else happened this cycle.
    	if (mFixOption == 2)
        	mNeedWriteCnt = 25;       		
    	else
    		if (mNeedWriteCnt > 0)
    		{
    			mFixOption = 1;
    			mNeedWriteCnt--;
	    	}    	    	
    	
    	// After 300 consecutive cycles at option 0, a periodic fix of 1 is forced and the count
    	// restarts.
    	if (mFixOption == 0)
    	{
    		mPeriodWritingCnt++; 		
    		if (mPeriodWritingCnt == 300)
    		{
    			mFixOption = 1; 	
    			mPeriodWritingCnt = 0;    			
    		}
    		
    	}
    	else
    		mPeriodWritingCnt = 0;

    	// The archive writer receives the final option every cycle, including 0.
    	mArchiveWriter.fixState(mFixOption);
		
		// Advanced last, so every message and TimeCounter set during this cycle carries the
		// pre-increment value.
		mOldTimeCounter = mDiagTimeCounter;				
		mDiagTimeCounter++;
	}
	
	/**
  	**************************************************************************************************************************
 	* 	Функция для добавления нового сообщения в пул текущих
 	  	
 	   	Входные параметры:
 	    \param AvMsg добавляемое сообщение
 	    \param IsNew признак нового (впервые появившегося) сообщения
 	    
 	    Возвращаемое значение:
 	    \return результат добавления сообщения в менеджер текущих сообщений
 	**************************************************************************************************************************
 	*/	
	public int addAvMessage(CAvMsg AvMsg, boolean IsNew)
	{		
		// A first appearance starts AppearCount at 1 and requests fix option 2. A revived message
		// keeps its count and does not touch the fix option.
		if (IsNew)
		{
			AvMsg.AppearCount = 1;			
			mFixOption = 2;
		}
		
		mAvMessageChanged = true;
		return mAvMsgMan.add(AvMsg);
	}		
	
	/**
  	**************************************************************************************************************************
 	* 	Функция для удаления сообщения   из пул текущих в историю
 	  	
 	   	Входные параметры:
 	    \param dat дискретная или аналоговая переменная, для которой нужно удалить сообщение 
 	**************************************************************************************************************************
 	*/	
	public void removeAvMessage(CDat dat)
	{
		// Removes the record's current message, hands it to history and clears the link so the
		// next alarm starts fresh. Fix option 2 is requested only when the message appeared at
		// most once, so a repeatedly revived message leaves without forcing a fix.
		if (dat.AvMes != null)
		{
			mAvMsgMan.remove(dat.AvMes);
			
			if (dat.AvMes.AppearCount <= 1)
				mFixOption = 2;
			msgToHistory(dat.AvMes);
			
			dat.AvMes = null;			
		}
	}	

	/**
  	**************************************************************************************************************************
 	* 	Кладет сообщение в историю (только в рабочем режиме)
 	  	
 	   	Входные параметры:
 	    \param msg сообщение 
 	**************************************************************************************************************************
 	*/		
	public void msgToHistory(CAvMsg msg)
	{
		// Only in work mode is the UID cut to its low 28 bits and the message pushed to history.
		// In any mode the history-table refresh flag is still raised.
		if(CGeneral.isWorkMode())
		{
			msg.UID = msg.UID & 0xFFFFFFF;			
			mHistMan.push(msg);
		}	
		
		mAvMessageChanged = true; 
	}

	/**
	 * Groups are created by SetGroupCount, each with a mask set through CDatGroup.setMask. Add
	 * puts a record into every group whose mask shares a bit with the record's DatGrpMask. For
	 * example, mask 5 against groups with masks 1, 2 and 4 lands in groups 0 and 2.
	 */
	class CDatGroupList<DatType extends CDat>
	{
		private int FGroupCount;
		private ArrayList<CDatGroup<DatType>> FGroups = new ArrayList<CDatGroup<DatType>>();

		public CDatGroupList()
		{

		}

		public void Add(DatType DA)
		{
			int Mask = DA.DatGrpMask;
			if (Mask != 0)
			{
				for (int i = 0; i < FGroupCount; i++)
				{					
					if ((FGroups.get(i).getMask() & Mask) > 0)
						FGroups.get(i).Add(DA);
				}
			}
		}

		/**
		 * Appends N new groups with no name or mask and records N as the group count.
		 */
		public void SetGroupCount(int N)
		{
			for (int i = 0; i < N; i++)
			{
				CDatGroup<DatType> Gr = new CDatGroup<DatType>();				
				FGroups.add(Gr);
			}
			
			FGroupCount = N;
		}

		public CDatGroup<DatType> GetGroup(int Index)
		{
			// Unlike the holder's getters, this returns null for an index out of range.
			return (Index >= 0 && Index < FGroupCount) ? FGroups.get(Index) : null;
		}
	}

	/**
	 * Ordered list of records with a name and mask. Add does not check for duplicates, and GetDat
	 * uses ArrayList.get, so a bad index throws.
	 */
	class CDatGroup<DatType>
	{
		private String mName;
		private Integer mMask;
		private ArrayList<DatType> mItems = new ArrayList<DatType>();

		public CDatGroup()
		{
			
		}
		
		public void Add(DatType DA)
		{
			mItems.add(DA);
		}

		public void setName(String Name)
		{
			mName = Name;
		}
		
		public void setMask(Integer mask)
		{
			mMask = mask;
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

	/**
	 * Base of the analog and discrete records. It is an inner class so that records can read the
	 * holder's data sources and retire their own messages. State codes rise with severity, and
	 * STATE_INIT and STATE_NONE share 0, so a record that has never been evaluated reads as no
	 * data.
	 */
	public class CDat
	{
		public static final int STATE_INIT = 0;
		public static final int STATE_NONE = 0;
		public static final int STATE_STAT = 1;
		public static final int STATE_NEKR = 2;
		public static final int STATE_PRED = 3;
		public static final int STATE_AVAR = 4;
		public static final int STATE_ERROR = 5;

		/**
		 * These direction codes are stored in ErrDirect and copied into DateTime[7] of messages.
		 */
		public static final int ERR_RED_UP = 0;
		public static final int ERR_RED_DN = 1;
		public static final int ERR_YEL_UP = 2;
		public static final int ERR_YEL_DN = 3;
		public static final int ERR_RED_MSG = 4;
		public static final int ERR_YEL_MSG = 5;
		public static final int ERR_YEL_ERR = 6;
		public static final int ERR_RED_ERR = 7;

		public static final int ERR_CNT_FOR_FAIL = 5;	
		
		/**
		 * Used only by the faMultiDiskret parsing, which fills at most 8 of the 16 slots.
		 */
		int[] cId = new int[16];
		public String Name;
		public String ShortName;
		public int DatGrpMask;
		public int StatGrpMask; 
		public int Kanal;
		public int KanalBase;
		public int Byte;
		public int errNo; /// Код ошибки
		public int iValue; /// Значение переменной типа Integer
		public int iValueOld; /// Предыдущее значение
		public int State; /// Состояние параметра	
		public int StateOld; /// Состояние предыдущее
		public boolean Changed; /// По дискрету/аналогу произошли изменения
		public CAvMsg AvMes; /// Сообщение, соответствующее параметру
		/**
		 * While this discrete record has a State above 0 and an iValue above 0, the owning record
		 * is forced to no data or, for analogs with the ignore flag, computed without limit
		 * alarms.
		 */
		protected CDatDiskr mBlockDiskrDat; 
		/**
		 * Position in the record's list, assigned in createSecondUnitDats and used to find twins.
		 * It is 0 before that.
		 */
		public int index;

		/**
		 * Created by the subclass constructors. Formats address entries by position, so the
		 * descriptor order of dependencies matters.
		 */
		public ArrayList<CDatDiskr> PdDi; /// Список зависимых дискретных параметров
		public ArrayList<CDatAnalog> PdAn; /// Список зависимых аналоговых параметров
		
		boolean mIsSecondUnit = false;

		public void calc()
		{
		}
		
		public boolean isAbsentData()
		{
			return (State == CDat.STATE_NONE);
		}
		
		
		/**
		 * Copies only the base fields, including index. Messages, the blocking record, dependency
		 * lists and the second-unit flag are left for the caller to set.
		 */
		public void copySingleFields(CDat srcDat)
		{
			Name = srcDat.Name;
			ShortName = srcDat.ShortName;
			StatGrpMask = srcDat.StatGrpMask; 
			DatGrpMask = srcDat.DatGrpMask; 
			errNo = srcDat.errNo;
						
			Kanal = srcDat.Kanal;
			KanalBase = srcDat.KanalBase;
			
			Byte = srcDat.Byte;

			iValue = srcDat.iValue;
			iValueOld = srcDat.iValueOld; 
			
			State = srcDat.State; 
			StateOld = srcDat.StateOld;			

			index = srcDat.index;
			
			Changed = srcDat.Changed; 
		}
		
		public String getMsgStringErr(int errType)
		{
			return"unknown";
		}
	}

	/**
	 * Analog record: raw bytes are decoded by FormA, scaled by Cena, filtered by ZeroValue and
	 * checked against the limits. Formats with no case in calcValue leave the raw value at 0.
	 */
	public class CDatAnalog extends CDat
	{
		public static final int faUNSIGN8 = 1;
		public static final int faSIGNED8 = 2;
		public static final int faSIGNED16 = 3;
		public static final int faUNSIGN16 = 4;
		public static final int faUNS8min = 5;
		public static final int faUNS16min = 6;
		public static final int faUNS16LoByte = 7;
		public static final int faBINDEC16 = 8;
		public static final int faHalfByteLo = 9;
		public static final int faHalfByteHigh = 10;
		public static final int faUNS8min50 = 11;
		public static final int faUNS8min100 = 12;
		public static final int faMotoTimeParser = 13;
		public static final int faMotoTime = 14;
		public static final int faSign8_VARLIMIT1 = 15;
		public static final int faDiag1 = 16;
		public static final int faDiag2 = 17;
		public static final int faDiag3 = 18;
		public static final int faStateByte_frame = 19;
		public static final int faStateByte_kanal = 20;
		public static final int faSign16_VARLIMIT2 = 21;
		public static final int faSIGN16LoByte  = 22;
		public static final int faDCON = 23;
		public static final int faUNS8_VARLIMIT3 = 24;
		public static final int faDizWC = 25;
		public static final int fa7bitSigned = 26;
		public static final int faDifference = 27;
		public static final int faExcessCounter = 28;
		public static final int faDCON4_5 = 29;
		public static final int faMaximum = 30;
		public static final int faMultiDiskret = 31;
		public static final int faSelected = 32;
		public static final int faBuran12 = 33;
		public static final int faBuran10 = 34;
		public static final int faBuran10Temp = 35;
		public static final int faBuran10_f1 = 36;
		public static final int faBuranDCV = 37;
		public static final int faSum = 38;
		public static final int faBuranTime = 39;
		public static final int faBuranVzad = 40;
		public static final int faBuranPosition = 41;
		public static final int faBuran12_f1 = 42;
		public static final int faAverage_60_40 = 43;
		public static final int faUnsign7 = 44;
		public static final int faAbsolute = 45;
		public static final int faBuran12_abs = 46;
		public static final int faBuran12_inv = 47;
		public static final int faSumTwoUnit = 48;			
		
		public int FormA; /// Формат интерпретации аналогового параметра
		public int iParam; /// Код целочисленного параметра
		public float Cena; /// Цена единицы ценности аналоговой переменной
		public int ZeroValue;
		public int ErrDirect;
		public int NVagon;
		public int MaskLm;
		public float DMin; /// Минимальное значение аналоговой переменной
		public float DMax; /// Максимальное значение аналоговой переменной
		public float LoRed;
		public float LoYel;
		public float HiYel;
		public float HiRed;
		public float fTemp;
		public int nCnt;
		public int lnkEdizm;
		public int Flag;
		public int errLoRed;
		public int errLoYel;
		public int errHiYel;
		public int errHiRed;
		public int errMin;
		public int errMax;
		public float fValue;
		public float fValueOld;
		public int fFloat;
		public int FormR;
		public int tmr;

		public int TimeCounter; /// Счетчик времени для алгоритма диагностики
		public int OptFlg;
		public int LimitConditionsMask;
		public boolean NoAlarm;

		/**
		 * Full-scale raw counts used by initAnalog for formats 36 and 42 and by the faBuran12
		 * family below.
		 */
		public static final int BURAN12_MAX = 1841;
		public static final int BURAN10_MAX = 921;

		public static final int AN_DAT_FLAG_BLOK_ALARM = 1;

		public CDatAnalog()
		{
			PdDi = new ArrayList<CDatDiskr>();
			PdAn = new ArrayList<CDatAnalog>(); 
		}
		
		/**
		 * The text is the fault's short name, a space and the record name, plus the unit suffix
		 * when two units work.
		 */
		@Override
		public String getMsgStringErr(int errType)
		{

			String S = CDatHolder.get().getErr(errType).ShortName + " " + Name;
	    	if(CGeneral.isTwoUnitsWork)
	    		S += addLokoNoToMsg(mIsSecondUnit);
	    	return S;
		}		
		
		/**
		 * Decodes the record for the current cycle. The channel status byte at KanalBase is read
		 * first: a value of 1 enables decoding, the state-byte formats report the status itself,
		 * and other statuses may switch the record to no data.
		 */
		private void calcValue()
		{

			int val = 0;
			float fVal = 0;

			CDataSource source;
			
			if(!mIsSecondUnit)
				source = mSource;
			else
				source = mSource2;

			byte iKB = source.getByte(KanalBase);

			NoAlarm = false;

			// An active blocking discrete zeroes the record and retires its message, unless flag
			// bit 1 is set. In that case the value is still computed, but limit alarms are
			// suppressed through NoAlarm. The placeholder's State is 0, so it never blocks.
			if (mBlockDiskrDat != null)
			{
				if ( (mBlockDiskrDat.State > 0) && (mBlockDiskrDat.iValue > 0))
				{
					if ((Flag & AN_DAT_FLAG_BLOK_ALARM) == 0)
					{
						State = 0;
						iValue = 0;
						fValue = 0;
						
						if (AvMes != null)
							removeAvMessage(this);
								
						return;
					}
					else
						NoAlarm = true;
				}
			}

			if (iKB == 1)
			{
				float tmMin = 0;
				// STATE_STAT is assumed; a case sets State 0 to report no data.
				State = 1;
				boolean IsSet = false;

				switch (FormA)
				{
				case CDatAnalog.faUNSIGN8:		val = CTools.ByteToUInt(source.getByte(Byte));              /* воспринимаем как UNSIGN 8 bit */
					break;
				// -128 in a signed byte is treated as no data.
				case CDatAnalog.faSIGNED8:		val = source.getByte(Byte);               /* воспринимаем как SIGNED 8 bit */
												if (val == -128) State = 0;
					break;
				case CDatAnalog.faUNSIGN16:	val = source.getUWordHf(Byte);
					break;
				// DMin becomes an offset added after scaling. For example, raw 20 with Cena 1 and
				// DMin -40 gives -20.
				case CDatAnalog.faUNS8min:		val = CTools.ByteToUInt(source.getByte(Byte));
												tmMin = DMin;
					break;
				case CDatAnalog.faUNS16LoByte:	val = source.getUWord(Byte);
					break;
				// Fixed offsets are subtracted from the unsigned byte: 50 here and 102 for the
				// next format.
				case CDatAnalog.faUNS8min50:		val = CTools.ByteToUInt(source.getByte(Byte)) - 50;
					break;
				case CDatAnalog.faUNS8min100:		val = CTools.ByteToUInt(source.getByte(Byte)) - 102;
					break;
				// Gives no data unless both inputs are valid; then it is first minus second.
				case CDatAnalog.faDifference:					val = 0;
														if (PdAn.get(0).State == 0 || PdAn.get(1).State == 0
						      					|| PdAn.get(0).State == CDat.STATE_ERROR || PdAn.get(1).State == CDat.STATE_ERROR)
																State = 0;
															else  
																val = PdAn.get(0).iValue - PdAn.get(1).iValue; 
					break;
				// Takes the largest iValue among valid inputs. IsSet lets the first valid value
				// win even when it is negative. With no valid input, State stays 0.
				case CDatAnalog.faMaximum:				
					
					val = 0;
					State = 0;
					
					for (int k = 0; k < PdAn.size(); k++)
					{
						if (PdAn.get(k).State != 0 && PdAn.get(k).State != CDat.STATE_ERROR)
						{
							State = 1;
							if (val < PdAn.get(k).iValue || !IsSet)
							{
								val = PdAn.get(k).iValue;
								IsSet = true;
							}
						}
					}
					
					break;
				case CDatAnalog.faBuran12:
				case CDatAnalog.faBuran12_abs:
				case CDatAnalog.faBuran12_inv:
					val = source.getUWord(Byte);
					// The low 12 bits are a signed number with bit 11 as the sign, so raw 0xFFE
					// becomes -2. Its magnitude is scaled to the larger absolute limit over 1841.
					// For example, raw 920 with limits 0..100 gives round(920/1841*100) = 50.
					// faBuran12 keeps the sign, _abs drops it and _inv reverses it.
					boolean isNegative = (val & 0x800) > 0;
					if(isNegative)
						val |= 0xFFFFF000;
					else
						val &= 0xFFF;
					
					int AVal = Math.abs(val);
					
					float ALim;
					if(Math.abs(DMax) >= Math.abs(DMin))
						ALim = Math.abs(DMax);
					else
						ALim = Math.abs(DMin);
					val = Math.round((AVal / (float) BURAN12_MAX) * ALim);
					
					if (FormA == CDatAnalog.faBuran12 && isNegative)
						val *= -1;
					
					if (FormA == CDatAnalog.faBuran12_inv && !isNegative)
						val *= -1;						
					
					break;
				// 10-bit reading where 1023 means no data. Otherwise the result is DMin +
				// round((raw - 532)/388 * (DMax - DMin)). For example, raw 726 with limits 0..100
				// gives 194/388*100 = 50.
				case CDatAnalog.faBuran10Temp:                
					val = source.getUWord(Byte)  & 0x3FF;
					if (val == 1023)
					{
						State = 0;
						break;
					}
					float tLim = DMax - DMin;
					val = (int) (DMin + Math.round((val - 532) / 388.0F * tLim));
					break;
				case CDatAnalog.faBuran10_f1:
					val = source.getUWord(Byte)  & 0x3FF;
					break;  
				// Raw 0 yields DMax + 1, just above the maximum. Otherwise the result is
				// round(1000000/(raw*4.34027)); for example, raw 230 gives 1000000/998.26, about
				// 1002.
				case CDatAnalog.faBuranDCV:                // Бурань - обороты         
					 val = source.getUWord(Byte);
					if (val != 0)
						val = (int)Math.round(1000000 /(val * 4.34027));
					else
						val = (int) (DMax + 1);					
					break;
				// Adds the iValues of valid inputs. For faSumTwoUnit that includes the second-unit
				// twins appended by createSecondUnitDats. With no valid input, State stays 0.
				case CDatAnalog.faSum:
				case CDatAnalog.faSumTwoUnit:
						val = 0;
						State = 0;						
						for (int k = 0; k < PdAn.size(); k++)
						{
							if (PdAn.get(k).State != CDat.STATE_NONE && PdAn.get(k).State != CDat.STATE_ERROR)
							{
								State = 1;
								val += PdAn.get(k).iValue;
							}
						}						
						break;
				// The raw word is multiplied by 1.085 and divided by 100; for example, raw 1000
				// gives round(10.85) = 11.
				case CDatAnalog.faBuranTime:                // Бурань - время         
					val = (int) Math.round((source.getUWord(Byte) *1.085) / 100);
					break;
				// Copies the input's state and maps its value linearly; for example, input 5 gives
				// 103 - 4*3 = 91.
				case CDatAnalog.faBuranVzad:                // Бурань - Vзад          
					State = PdAn.get(0).State;           
					val = 103 - (PdAn.get(0).iValue - 1) * 3;          
					break; 
				case CDatAnalog.faBuranPosition:         			  	// Бурань - Положение              
					val = source.getByte(Byte);
					
					if (PdDi.get(0).Changed)
						this.Changed = true;	
					break;
				case CDatAnalog.faBuran12_f1:
					val = source.getUWord(Byte) & 0xFFF;						
					break;
				// With both inputs valid and above iParam, the result is round(0.6*first +
				// 0.4*second). For example, 100 and 80 give 92. Otherwise the first input's value
				// is used, and a first input with State 0 makes the result no data.
				case CDatAnalog.faAverage_60_40:	// Среднее от двух по 60-40
					if (PdAn.get(0).State == 0)
					{
						State = 0;
						break;
					}
					if (PdAn.get(1).State != 0 && PdAn.get(1).State != CDat.STATE_ERROR && PdAn.get(0).State != CDat.STATE_ERROR
		      				&& (PdAn.get(1).iValue > iParam) && (PdAn.get(0).iValue > iParam))
							val = (int)Math.round(PdAn.get(0).iValue * 0.6 + PdAn.get(1).iValue * 0.4);
					else
							val = PdAn.get(0).iValue;					
					break;
				case CDatAnalog.faUnsign7:
					val = source.getByte(Byte) & 0x7f;
					break;
				// Copies the input's state and takes the absolute value of its iValue.
				case CDatAnalog.faAbsolute:	
					
					State = PdAn.get(0).State;
					val = Math.abs(PdAn.get(0).iValue);
					break; 
				default:
					break;
				}

				// No data zeroes both values and skips the limit checks.
				if (State == 0)
				{
					iValue = 0;
					fValue = 0;
				}
				else
				{
					// With no decimals, iValue holds the rounded scaled value. With decimals,
					// iValue keeps the unscaled raw number and fValue the scaled one. For example,
					// raw 253 with Cena 0.1 gives iValue 253 and fValue 25.3.
					if (fFloat == 0)
					{
						val = Math.round(val * Cena + tmMin);
						iValue = val;
						fVal = val;
					}
					else
					{
						fValueOld = fValue;

						fVal = (val * Cena + tmMin);
						fValue = fVal;
						iValue = val;
					}

					// Dead band: a magnitude below ZeroValue reads as 0. For example, ZeroValue 3
					// turns iValue 2 into 0, and the zeroed fVal is what goes to the limit check.
					if (ZeroValue > 0)
					{
						if (Math.abs(iValue) < ZeroValue)
						{
							iValue = 0;
							fVal = 0;
						}
						if (Math.abs(fValue)	< ZeroValue) fValue = 0;
					}

					// Limits are judged on the scaled value, or on 0 after the dead band.
					estimateLimits(fVal);

				}
			}
			else
				if ((FormA == CDatAnalog.faStateByte_frame) || (FormA == CDatAnalog.faStateByte_kanal))
				{
					// State-byte formats publish the status byte itself; 0 means no data. With bit
					// 32 set, a byte whose high nibble equals DMax's and whose low nibble is at
					// least DMax's is an error. For example, with DMax 0x23, status 0x25 gives
					// ERROR and status 0x22 gives STAT.
					iValue = iKB;
					if (iKB == 0)
						State = CDat.STATE_NONE;
					else
					{
						int iTDM = Math.round(DMax);
						if (((MaskLm & 32) > 0) && ((iKB & 0xF0) == (iTDM & 0xF0)) && ((iKB & 0x0F) >= (iTDM & 0x0F)))
						{
							errNo = errMax;
							State = CDat.STATE_ERROR;
						}
						else
							State = CDat.STATE_STAT;
					}
				}
				else
					if ((iKB & 0x0F) == 0 || (iKB & 0x0F) >= 5)
						if (State != CDat.STATE_NONE)
						{
							// A status with low nibble 0 or 5 and above clears the record to no
							// data. Low nibbles 1 to 4 (other than the value 1 itself) keep the
							// previous state and values.
							State = CDat.STATE_NONE;
							iValue = 0;
							fValue = 0;
						}
		}

		/**
		 * Limit alarms are checked in priority order HiRed, LoRed, LoYel, HiYel, and only while
		 * NoAlarm is false; the first match sets State, errNo and ErrDirect. For example, with
		 * HiYel 80 and HiRed 90, value 95 gives AVAR and 85 gives PRED. If nothing matches, the
		 * state set by calcValue stands.
		 */
		public void estimateLimits(float fVl)
		{
			int cMsk = MaskLm; 			

			if (!NoAlarm)
			{
				if (((cMsk & 8) > 0) && (fVl >= HiRed))
				{
					State = CDat.STATE_AVAR;
					errNo = errHiRed;
					ErrDirect = CDat.ERR_RED_UP;
				}
				else if ((cMsk & 1) > 0 && fVl <= LoRed)
				{
					State = CDat.STATE_AVAR;
					errNo = errLoRed;
					ErrDirect = CDat.ERR_RED_DN;
				}
				else  if ((cMsk & 2) > 0 && fVl <= LoYel)
				{
					State = CDat.STATE_PRED;
					errNo = errLoYel;
					ErrDirect = CDat.ERR_YEL_DN;
				}
				else if ((cMsk & 4) > 0 && fVl >= HiYel)
				{
					State = CDat.STATE_PRED;
					errNo = errHiYel;
					ErrDirect = CDat.ERR_YEL_UP;
				}
			}

			// The range check runs after and overrides any limit alarm: above DMax is tested
			// first, then below DMin. The red or yellow direction follows the fault's lnkState.
			if (((cMsk & 32) > 0) && (fVl > DMax))
			{
				State = CDat.STATE_ERROR;
				errNo = errMax;
				ErrDirect = (CDatHolder.get().getErr(errNo).lnkState == CDat.STATE_AVAR) ? CDat.ERR_RED_ERR : CDat.ERR_YEL_ERR;
			}
			else
				if (((cMsk & 16) > 0) && (fVl < DMin))
			{
				State = CDat.STATE_ERROR;
				errNo = errMin;
				ErrDirect = (CDatHolder.get().getErr(errNo).lnkState == CDat.STATE_AVAR) ? CDat.ERR_RED_ERR : CDat.ERR_YEL_ERR;
			}
		}

		/**
		 * Snapshots the old state and values before decoding, so Changed and the message logic in
		 * calcAnalog can compare them.
		 */
		@Override
		public void calc()
		{
			StateOld = State;
			iValueOld = iValue;
			fValueOld = fValue;

			calcValue();

			Changed = (StateOld != State) ||
		              (iValueOld != iValue) ||
		              (fValueOld != fValue);			
		}
	}
	
	/**
	 * Placeholder type behind mDatEmptyDiskr. Its empty calc keeps State 0 and iValue 0 for good.
	 */
	public class CDatDiskrEmpty extends CDatDiskr
	{
		@Override
		public void calc()
		{

		}
	}	

	/**
	 * Discrete record. Formats below fdCalc1 are raw bit fields; fdCalc1 to fdCalc13 combine other
	 * discretes logically; the rest are special calculations handled in calcValue's last switch.
	 */
	public class CDatDiskr extends CDat
	{
		public static final int fdOffOn = 1;
		public static final int fdOnOff = 2;
		public static final int fdMultitext = 3;
		public static final int fdMultitextSPS = 4;
		public static final int fdRezerv1  = 5;
		public static final int fdRezerv2  = 6;
		public static final int fdRezerv3  = 7;
		public static final int fdRezerv4  = 8;
		public static final int fdRezerv5  = 9;
		public static final int fdRezerv6  = 10;
		public static final int fdCalc1  = 11;
		public static final int fdCalc2  = 12;
		public static final int fdCalc3  = 13;
		public static final int fdCalc4  = 14;
		public static final int fdCalc5  = 15;
		public static final int fdCalc6  = 16;
		public static final int fdCalc7  = 17;
		public static final int fdCalc8  = 18;
		public static final int fdCalc9  = 19;
		public static final int fdCalc10 = 20;
		public static final int fdCalc11 = 21;
		public static final int fdCalc12 = 22;
		public static final int fdCalc13 = 23;
		public static final int fdCalcDiz1 = 24;
		public static final int fdCalcDiz2 = 25;
		public static final int fdCalcDiz3 = 26;
		public static final int fdCalcDiz4 = 27;
		public static final int fdInitDiz = 28;
		public static final int fdCalcDizLast = CDatDiskr.fdDizNumeration;
		public static final int fdCalcDizFirst = fdCalcDiz1;
		public static final int fdDizNumeration = 31;
		public static final int fdCalc22 = 32;
		public static final int fdAbsentFrame = 33;
		public static final int fdSelDizPart = 29;
		public static final int fdDoorState = 30;
		public static final int  fdPowerOn = 34;
		public static final int  fdSelectByLead = 35;
		public static final int  fdAnalogMore  = 36;
		public static final int  fdAnalogLess  = 37;
		public static final int  fdSelected  = 38;
		
		public int FormD;
		public int Bit;
		public int BitCnt;
		public int NVagon;
		public int BitCountMask;
		public int BitMask1;
		public int[] cId;
		public int iParam;
		public int nCnt;
		public int tmr;
		public int tmpValue;
		public int tmpValue2;
		public int TimeCounter;
		public int OptFlg;
		/**
		 * Starts in STATE_INIT with zeroed values and scratch fields.
		 */
		public CDatDiskr()
		{
			PdDi = new ArrayList<CDatDiskr>();
			PdAn = new ArrayList<CDatAnalog>();

			State = CDat.STATE_INIT;
			StateOld = CDat.STATE_INIT;
			
			iValue = 0;
			iValueOld = 0;
									
			tmpValue2 = 0;
			tmpValue = 0;			
		}

		/**
		 * True only while the record has data and a positive value.
		 */
		public boolean isSet()
	 	{
	 		return ((State != CDat.STATE_NONE) && (iValue > 0));
	 	}
		
		/**
		 * fdMultitextSPS texts append the short name of the passed fault code; the other formats
		 * use the record name alone.
		 */
		@Override
		public String getMsgStringErr(int errType)
		{
			String S;

			if (FormD == CDatDiskr.fdMultitextSPS)

				S = Name + " " + CDatHolder.get().getErr(errType).ShortName;
	 		else
	 			S = Name;

	 		if(CGeneral.isTwoUnitsWork)
	 			S += addLokoNoToMsg(mIsSecondUnit);

			return S;
		}
		
		/**
		 * Snapshots state and value first, so counters and calcDiskr can detect edges through
		 * Changed and StateOld.
		 */
		@Override		
		public void calc()
		{
			StateOld = State;
			iValueOld = iValue;

			calcValue();

			Changed = (StateOld != State) || (iValueOld != iValue);
		}


		public void calcValue()
		{
			int val;
			CDatDiskr datDi;
			
			CDataSource source;
			
			if(!mIsSecondUnit)
				source = mSource;
			else
				source = mSource2;			
																																													
			// While the blocking discrete is active, only State is set to no data; iValue is kept,
			// and any current message is retired.
			if(mBlockDiskrDat != null && mBlockDiskrDat.State > 0 && mBlockDiskrDat.iValue > 0)			
			{
				State = CDat.STATE_NONE;
				if (AvMes != null)
					removeAvMessage(this);
			
			}
			else
			{
				if (FormD < CDatDiskr.fdCalc1)
				{
					byte iKB = source.getByte(KanalBase);
					if (iKB == 1)
					{
						// Extracts BitCnt bits starting at Bit. For example, byte 0xB4 with Bit 2
						// and BitCnt 3 gives (180>>2)&7 = 5.
						iValue = (source.getByte(Byte) >> Bit) & BitCountMask;
						// fdOnOff inverts the sense: any nonzero field gives 0, and 0 gives 1.
						if(FormD == CDatDiskr.fdOnOff)    iValue = ((iValue > 0) ? 0 : 1);

						// Multitext values: 1 and 2 give STAT and 3 gives AVAR. 4 to 6 take the
						// state of fault code errNo + iValue - 3; anything else gives no data. Any
						// other raw format takes errNo's lnkState when nonzero, STAT otherwise.
						if (FormD == CDatDiskr.fdMultitextSPS)
						{
							if (iValue == 1 || iValue == 2)
								State = CDat.STATE_STAT;
							else
								if (iValue == 3)
									State = CDat.STATE_AVAR;
							else
								if (iValue > 3 && iValue <= 6)
								{
									State = CDatHolder.get().getErr(errNo + iValue - 3).lnkState;
									
									// Switching between codes 4 to 6 resets StateOld to
									// STATE_INIT, so Changed and calcDiskr treat the switch as a
									// new alarm even when State is the same.
									if (iValue != iValueOld)
										StateOld = STATE_INIT;
								}
							else
								State = CDat.STATE_NONE;
						}
						else
								State = (iValue > 0) ? CDatHolder.get().getErr(errNo).lnkState : CDat.STATE_STAT;
					}
					else
							if(((iKB & 0x0F) == 0) || ((iKB & 0x0F) >= 5))
						if (State != CDat.STATE_NONE)
						{
							// The same status-nibble rule as analog records: low nibble 0 or 5 and
							// above clears the record, and other statuses keep the last value.
							State = CDat.STATE_NONE;
							iValue = 0;
						}
				}
				else
				{
					if (FormD < CDatDiskr.fdCalcDiz1)
					{
						// Logical formats give no data when any of the first nCnt inputs has no
						// data. The value is still computed so that the previous-cycle filter
						// stays current.
						State = CDat.STATE_STAT;
						
						// Нет данных хотя бы по одному из исходных параметров - нет данных и у результата
						for (int tI = 0; tI < nCnt; tI++)
						{
							if (PdDi.get(tI).State == CDat.STATE_NONE)
							{
								State = CDat.STATE_NONE;
								break;
							}
						}
				
						switch (FormD)
						{
						case fdCalc1:					// НЕ

						iValue = (PdDi.get(0).iValue == 0) ? 1 : 0;
						break;

						case fdCalc2:					// И
									
						// The operators work bitwise on whole ints, so they act as boolean logic
						// for 0/1 inputs.
						val = (PdDi.get(0).iValue & PdDi.get(1).iValue);					
											
						// In work mode a result passes only if it was also true on the previous
						// cycle: iValue is the previous result AND the current one. For example,
						// results 0, 1, 1 give iValue 0, 0, 1. The same filter is used by the
						// formats below; NOT has none.
						if (CGeneral.isWorkMode())
						{					
							iValue = tmpValue & val;
							tmpValue = val;	
						}
						else
							iValue = val;											
						
						break;       			                                         
						case fdCalc3:					// ИЛИ
						
						val = PdDi.get(0).iValue | PdDi.get(1).iValue; 	
						if (CGeneral.isWorkMode())
						{
							iValue = tmpValue & val;
							tmpValue = val;	
						}
						else
							iValue = val;													
						
						break;          		                                  
						case fdCalc4: 					// [1] И НЕ [2]          

						// ~1 is -2, so for 0/1 inputs the result is 1 only when the first is 1 and
						// the second is 0.
						val = (PdDi.get(0).iValue & ~PdDi.get(1).iValue);
						if (CGeneral.isWorkMode())
						{
							iValue = tmpValue & val;
							tmpValue = val;	
						}
						else
							iValue = val;
																			
						break;

						case fdCalc5:								// [1]И([2]ИЛИ [3]) 		 	
							
						val = PdDi.get(0).iValue & (PdDi.get(1).iValue | PdDi.get(2).iValue);
						if (CGeneral.isWorkMode())
						{
							iValue = tmpValue & val;
							tmpValue = val;	
						}
						else
							iValue = val;						
						
						break;	

						case fdCalc6:							// [1]И(([2]И[3]) ИЛИ (НЕ[4] И [5] И [6]))		 		
						val = (PdDi.get(0).iValue & (PdDi.get(1).iValue &  PdDi.get(2).iValue | ((~ PdDi.get(3).iValue &  PdDi.get(4).iValue )  & PdDi.get(5).iValue)));
						if (CGeneral.isWorkMode())
						{
							iValue = tmpValue & val;
							tmpValue = val;	
						}
						else
							iValue = val;
						
						break;	
						}
						
						// With data, a nonzero result takes the fault's lnkState and zero gives
						// STAT.
						if (State != CDat.STATE_NONE)
						{
							if (iValue != 0)
								State = CDatHolder.get().getErr(errNo).lnkState;						
							else
								State = CDat.STATE_STAT;	
						}
						
						// Returns here so the special-format switch below never runs for logical
						// formats.
						return;
					}
			
					// Special formats start from value 0 and STATE_STAT. A format with no case
					// keeps those.
					val = 0;
					State = CDat.STATE_STAT;
					switch (FormD)
					{
						// 0 when the status byte is 1, 1 when its low nibble is 0 or 5 and above,
						// otherwise the previous value.
						case CDatDiskr.fdAbsentFrame:
							byte iKB = source.getByte(KanalBase);
							
							if (iKB == 1)
								val = 0;
							else
							if ((iKB & 0x0F) == 0 || (iKB & 0x0F) >= 5)
								val = 1;
							else
								val = iValueOld;
							break;
						// In work mode the first cycle yields 1 and sets the BitMask1 bits of the
						// input byte at Byte; later cycles yield 0 and clear them, because
						// tmpValue stays above 0. Outside work mode the bits are just read back.
						case CDatDiskr.fdPowerOn:
							if (CGeneral.isWorkMode())
							{
								if (tmpValue > 0) 
									val = 0; 
								else 
								{
									val = 1;
									tmpValue++;
								}
								
								if (val > 0)
									source.setInputByteOr(Byte, (byte)BitMask1);
								else
									source.setInputByteAnd(Byte, (byte) ~BitMask1);							
							}
							else
								val = (source.getByte(Byte) >> Bit) &  BitCountMask;
							break;					
						// Selector value k picks entry k+1, since entry 0 is the selector. For
						// example, selector 0 gives entry 1. An out-of-range choice gives no data
						// and keeps the old value.
						case CDatDiskr.fdSelectByLead:
							if (PdDi.get(0).State == 0)
							{
								State = CDat.STATE_NONE;
								break;
							}
							val = PdDi.get(0).iValue + 1;
							if (val > 0 && val < PdDi.size())
							{																											
								State = PdDi.get(val).State;
								val = PdDi.get(val).iValue;
							}
							else
							{							
								State = CDat.STATE_NONE;
								val = iValueOld;
							}
							
							break;	
						// An invalid analog input gives no data. Otherwise the result is 1 when
						// the analog's iValue is above iParam; fdAnalogLess below is the same with
						// below.
						case CDatDiskr.fdAnalogMore:
							if (PdAn.get(0).State == CDat.STATE_NONE || PdAn.get(0).State == CDat.STATE_ERROR)
								State = CDat.STATE_NONE;
							else
								if (PdAn.get(0).iValue > iParam)
									val = 1;
								else
									val = 0;
							break;
						case CDatDiskr.fdAnalogLess:
							if (PdAn.get(0).State == CDat.STATE_NONE || PdAn.get(0).State == CDat.STATE_ERROR)
								State = CDat.STATE_NONE;
							else
								if (PdAn.get(0).iValue < iParam)
									val = 1;
								else
									val = 0;
								break;
						// Entry 0 is the selector and entry 1 the default. A valid selector k
						// below size - 2 picks entry k+2, anything else the default. For example,
						// in [sel, def, a, b], selector 1 picks b and selector 2 picks def.
						case CDatDiskr.fdSelected:
							if (PdDi.get(0).State != CDat.STATE_NONE && PdDi.get(0).State != CDat.STATE_ERROR
									&& PdDi.get(0).iValue < PdDi.size() - 2)
								datDi = PdDi.get(PdDi.get(0).iValue + 2);
							else
								datDi = PdDi.get(1);
							
							
							val = datDi.iValue;	
							State = datDi.State;
							break;
					}
																						
					iValue = val;
					
					// Except for fdDoorState and no data, the state is recomputed from the value:
					// nonzero takes errNo's lnkState and zero gives STAT. This also replaces a
					// state copied by fdSelected or fdSelectByLead.
					if (FormD != CDatDiskr.fdDoorState && State != CDat.STATE_NONE)
					{
						if (val != 0)					
							State = CDatHolder.get().getErr(errNo).lnkState;					
						else
							State = CDat.STATE_STAT;					
					}
				}
			}
		}	
	}

	/**
	 * Fault description looked up by code. The placeholder, returned for unknown codes, has class
	 * 0 and state STATE_STAT, so an unknown code never raises an alarm state.
	 */
	public class CDatErr
	{
		public String Name;
		public String ShortName;
		public int lnkClas; /// Код Класса неисправности
		public int lnkState = CDat.STATE_STAT; /// Код Начального значения класса неисправности
	}
	
	/**
	 * Counts hits of one discrete record in work mode. It can be gated by a second discrete, reset
	 * by a third, and bounded by optional minimum and maximum. The constant groups encode the
	 * descriptor values for the event, gate and reset modes.
	 */
	public class CDatCounter
	{
		private static final int COUNTER_ACTIVE_STATE_NONE = 0;
		private static final int COUNTER_ACTIVE_STATE_OFF = 1;
		private static final int COUNTER_ACTIVE_STATE_ON = 2;
		private static final int COUNTER_ACTIVE_STATE_NUMBER = 3;
		
		private static final int COUNTER_DIR_UP = 0;
		private static final int COUNTER_DIR_DOWN = 1;
		private static final int COUNTER_DIR_NUMBER = 2;

		private static final int COUNTER_EVENT_OFF = 0;
		private static final int COUNTER_EVENT_ON = 1;
		private static final int COUNTER_EVENT_RISING = 2;
		private static final int COUNTER_EVENT_FALLING = 3;
		private static final int COUNTER_EVENT_NUNBER = 4;

		private static final int COUNTER_RESET_EVENT_NONE = 0;
		private static final int COUNTER_RESET_EVENT_OFF = 1;
		private static final int COUNTER_RESET_EVENT_ON = 2;
		private static final int COUNTER_RESET_EVENT_RISING = 3;
		private static final int COUNTER_RESET_EVENT_FALLING = 4;
		private static final int COUNTER_RESET_EVENT_NUMBER = 5;

		private int mActiveEvent;
		
		private CDatDiskr mDat;
		private int mEvent;		
		private CDatDiskr mActiveDat;
		private CDatDiskr mResetDat;		
		private int mResetEvent;
		
		private int mCountDirection;
		private int mInitValue;
		private int mValue;
		private boolean mUseMax;
		private boolean mUseMin;
		private int mMax;
		private int mMin;		
		
		public int State;
		public boolean IsChanged;
		
		private int mSaveByteIndex;
		private int mSaveByteSize;
		
		/**
		 * Descriptor order after the two skipped names: direction, initial value, optional minimum
		 * and maximum, then the counted discrete and its event, gate discrete and mode, reset
		 * discrete and event, then channel, offset and size of the save area. Discrete numbers are
		 * 1-based, and 0 means no gate or reset.
		 */
		public void init(String parStr)
		{
			CIniParams params = new CIniParams(parStr, ";");
			params.getParam();
			params.getParam();
			
			mCountDirection = params.getParamInt(0);
			mInitValue = params.getParamInt(0);
			
			String str = params.getParam();
			// A non-empty field enables the bound, and its value is parsed with default 0.
			mUseMin = (str.length() > 0);
			if (mUseMin)
				mMin = CTools.strToInt(str, 0);

			str =  params.getParam();			
			mUseMax = (str.length() > 0);
			if (mUseMax)
				mMax = CTools.strToInt(str, 0);			
			
			mDat = CDatHolder.get().getDiskr(params.getParamInt(0) - 1);
			mEvent = params.getParamInt(0);
			
			int iVal = params.getParamInt(0);			
			if (iVal != 0)
				mActiveDat = CDatHolder.get().getDiskr(iVal - 1);				
			else
				mActiveDat = null;
			
			mActiveEvent = params.getParamInt(0);
			
			iVal = params.getParamInt(0);
			if (iVal != 0)
				mResetDat = CDatHolder.get().getDiskr(iVal - 1);				
			else
				mResetDat = null;
			
			mResetEvent = params.getParamInt(0);
			
			int iCh = params.getParamInt(0);
			iVal = params.getParamInt(0);
			// The save-byte offset is the channel base from property set 2 plus the offset. The
			// channel number is used here as given, without the 1-based decrement used elsewhere.
			mSaveByteIndex = CPropSet.get().getSetValue(2, iCh) + iVal;
			
			mSaveByteSize = params.getParamInt(0);
			
			mValue = mInitValue;
			State = 1;
		}
		
		void InitEmpty()
		{
		}
		
		int getValue()
		{
			return mValue;			
		}		
		
		/**
		 * Works only in work mode. The order is gate check, reset, hit test, then count, so a
		 * reset and a hit in the same cycle end at the initial value plus or minus one.
		 */
		void calc()
		{
			boolean bActiveBlock = false;
			boolean bHit = false;
			
			int OldValue = mValue;

			if(CGeneral.isWorkMode())
			{
				// A gate with no data blocks counting. Mode OFF allows counting only while the
				// gate is off, and ON only while it is on; other modes never block.
				if (mActiveDat != null)
				{					
					if (mActiveDat.State != CDat.STATE_INIT) // STATE_INIT == STATE_NONE
					{
						switch (mActiveEvent)
						{
							case COUNTER_ACTIVE_STATE_OFF:
								bActiveBlock = (mActiveDat.iValue > 0);
								break;					
							case COUNTER_ACTIVE_STATE_ON:
								bActiveBlock = (mActiveDat.iValue == 0);
								break;					
						}
					}
					else
						bActiveBlock = true;
				}
				
				// Level resets (OFF, ON) fire every cycle the level holds. Edge resets also need
				// Changed and a valid StateOld, so the first cycle after no data is not an edge.
				if (mResetDat != null)
				{					
					if (mResetDat.State != CDat.STATE_INIT) // STATE_INIT == STATE_NONE
					{
						boolean bNeedReset = false;
						
						switch (mResetEvent)
						{
							case COUNTER_RESET_EVENT_OFF:
								bNeedReset = (mResetDat.iValue == 0);
								break;					
							case COUNTER_RESET_EVENT_ON:
								bNeedReset = (mResetDat.iValue > 0);
								break;					
							case COUNTER_RESET_EVENT_RISING:
								bNeedReset = (mResetDat.Changed) && (mResetDat.StateOld !=  CDat.STATE_INIT) && (mResetDat.iValue > 0);
								break;
							case COUNTER_RESET_EVENT_FALLING:
								bNeedReset = (mResetDat.Changed) && (mResetDat.StateOld !=  CDat.STATE_INIT) && (mResetDat.iValue == 0);
								break;								
						}
						
						if (bNeedReset)
							mValue = mInitValue;
					}
				}
				
				if (!bActiveBlock)
				{
					if (mDat == null)
						Log.d("Counter", "mDat == null");
					
					if (mDat.State != CDat.STATE_INIT)
					{
						// Level events count every cycle the condition holds; rising and falling
						// events count once per change from a valid previous state. For example,
						// the value going 0 then 1 gives one rising hit.
						switch (mEvent)
						{
							case COUNTER_EVENT_OFF:
								bHit = (mDat.iValue == 0);
								break;					
							case COUNTER_EVENT_ON:
								bHit = (mDat.iValue > 0);
								break;					
							case COUNTER_EVENT_RISING:
								bHit = (mDat.Changed) && (mDat.StateOld !=  CDat.STATE_INIT) && (mDat.iValue > 0);
								break;
							case COUNTER_EVENT_FALLING:
								bHit = (mDat.Changed) && (mDat.StateOld !=  CDat.STATE_INIT) && (mDat.iValue == 0);
								break;
						}
					}
				}				

				// Counting stops at the bound when it is enabled. For example, initial 0 with
				// maximum 3 climbs to 3 and stays there.
				if (bHit)
				{
					if  (mCountDirection == COUNTER_DIR_UP)
					{
						if (!mUseMax || mValue < mMax)
							mValue++;
					}
					else 
						if (mCountDirection == COUNTER_DIR_DOWN)
						{
							if (!mUseMin || mValue > mMin)
								mValue--;
						}
				}
				
				IsChanged = (OldValue != mValue);			
			}
		}					
	}
	
	/**
	 * Watches one record's value and reports changes that match a fixed value or a range. calc
	 * polls isFired to request an archive fix.
	 */
	public class CStandardEvent
	{
		private static final int STANDARD_EVENT_TYPE_FIXED = 0;
		private static final int STANDARD_EVENT_TYPE_DIAP = 1;	
		
		private int mDatType;
		private int mDatNo;
		private int mEventType;
		private int mValue1;
		private int mValue2;
		private int mPrevValue;
		private CDat mDat;
		private int mGroupNo;
		
		private String mGeneralValStr;
		private ArrayList<String> mValStr = new ArrayList<String>();
		private String mName;
				
		/**
		 * Fields: name, record type (0 analog, 1 discrete), record number used as-is 0-based,
		 * event type, value1, value2, group number and a general text. For any other record type,
		 * mDat stays unset.
		 */
		public void init(String parStr)
		{
			CIniParams params = new CIniParams(parStr, ";");
			mName = params.getParam();

			mDatType = params.getParamInt(0);
			mDatNo = params.getParamInt(0);
			mEventType = params.getParamInt(0);
			mValue1 = params.getParamInt(0);
			mValue2 = params.getParamInt(0);
			mGroupNo = params.getParamInt(0);
			
			mGeneralValStr = params.getParam();	
			
			mPrevValue = mValue1;
			
			if (mDatType == CDatHolder.DAT_TYPE_ANALOG)
				mDat = CDatHolder.this.getAnalog(mDatNo);
			else
				if (mDatType == CDatHolder.DAT_TYPE_DISKR)
					mDat = CDatHolder.this.getDiskr(mDatNo);			
			
			// The number of per-state strings is 2 for a fixed event and value2 - value1 + 1 for a
			// range. For example, range 3 to 6 gives 4.
			int StateCount = 0;
			switch (mEventType)
			{
				case STANDARD_EVENT_TYPE_FIXED:
					StateCount = 2;
					break;					
				case STANDARD_EVENT_TYPE_DIAP:
					StateCount = mValue2 - mValue1 + 1;
					break;					
			}			
		
			// The same descriptor is split again on '/', and one named entry is read per state
			// into mValStr.
			params = new CIniParams(parStr, "/");			
			for (int j = 0; j < StateCount; j++)			
			{				
				String valStr = String.format("Value$1%d", j);
				mValStr.add(params.getParam(valStr));
			}
		}
		
		public boolean isFired()
		{
			boolean res;
			res = false;
			
			{				
				// Only a changed value with a state from 1 to 4 counts, so changes into or out of
				// no data and ERROR are ignored.
				if ((mDat.iValue != mDat.iValueOld) && (mDat.State > 0) && (mDat.State < 5))
				{
					switch (mEventType)
					{
						// A fixed event fires both on entering and on leaving value1. For example,
						// with value1 2, the changes 1→2 and 2→3 fire, while 3→4 does not. A range
						// event fires when the new value lies within value1..value2.
						case STANDARD_EVENT_TYPE_FIXED:
							if ((mValue1 == mDat.iValue) 
									|| (mValue1 == mDat.iValueOld))
								res = true;
							break;
						case STANDARD_EVENT_TYPE_DIAP:
							if ((mDat.iValue >= mValue1) && (mDat.iValue <= mValue2)) 
								res = true;
							break;
					}
				}			
			}
			
			return res;
		}
	}
}
