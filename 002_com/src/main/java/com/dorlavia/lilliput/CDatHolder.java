/*
 * Keeps the program's diagnostic parameters in one lazily created singleton and recomputes them
 * every cycle. The add methods size the analog, discrete, error, counter and standard-event lists,
 * and the init methods fill each entry from a semicolon-separated parameter string. calc first
 * computes the discretes, then the analogs, in each case for the first unit and then for the
 * second-unit copies when two-unit work is on. It then runs the counters and standard events, and
 * finally tells the archive writer through mFixOption whether to store a record. Alarm messages
 * created by the parameter calc methods go through addAvMessage and removeAvMessage, which set the
 * shared mFixOption and mAvMessageChanged flags that calc reads later in the same pass.
 * createSecondUnitDats mirrors the first-unit lists index by index, so it must run after every
 * parameter is initialized.
 */
package com.dorlavia.lilliput;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Диагностика
 */

public class CDatHolder {

	/**
	 * Parameter-type codes; CStandardEvent.init uses the analog and discrete codes to choose which
	 * list its parameter number indexes.
	 */
	public static final int DAT_TYPE_ANALOG = 0; 
    public static final int DAT_TYPE_DISKR = 1; 
    public static final int DAT_TYPE_CHECK_TABLE = 11; 

	/**
	 * Single instance, created on the first call to get().
	 */
	private static CDatHolder mDatHolder = null;

	/**
	 * Static cycle counter, incremented at the end of each calc; alarm messages are stamped with
	 * it, and it drives the 300-cycle window in which a repeated alarm reuses its pooled message.
	 */
	private static int mDiagTimeCounter = 0;
	/**
	 * Shared placeholder objects returned by the getters when an index is out of range, so callers
	 * always get an object; writes made through such a lookup land in these shared instances.
	 */
	private CDatAnalog mDatEmptyAnalog = new CDatAnalog();
	/**
	 * A CDatDiskrEmpty, whose calc does nothing, so its State stays STATE_NONE from the CDatDiskr
	 * constructor.
	 */
	private CDatDiskr mDatEmptyDiskr = new CDatDiskrEmpty();
	private CDatErr mDatEmptyErr = new CDatErr();
	private CDatCounter mDatEmptyCounter = new CDatCounter();
	private CStandardEvent mStandardEventEmpty = new CStandardEvent();

	/**
	 * Empty value objects returned by value-set lookups that find no matching wagon.
	 */
	private CDatValueDiskr mDatValueDiskrEmpty = new CDatValueDiskr(mDatEmptyDiskr);
	private CDatValueAnalog mDatValueAnalogEmpty = new CDatValueAnalog(mDatEmptyAnalog);

	/**
	 * First-unit lists; the list position is the parameter index, while configuration strings
	 * number parameters from 1 and the init code subtracts 1.
	 */
	private ArrayList<CDatAnalog> mListAnalog = new ArrayList<>();
	private ArrayList<CDatDiskr> mListDiskr = new ArrayList<>();
	private ArrayList<CDatErr> mListErr = new ArrayList<>();
	private ArrayList<CDatCounter> mListCounter = new ArrayList<>();
	private ArrayList<CStandardEvent> mListStandardEvent = new ArrayList<>();
	
	/**
	 * Second-unit twins, built by createSecondUnitDats with the same length and order as
	 * mListAnalog and mListDiskr.
	 */
	private ArrayList<CDatAnalog> mListAnalog2 = new ArrayList<>();
	private ArrayList<CDatDiskr> mListDiskr2 = new ArrayList<>();

	/**
	 * Parameters with a positive DatGrpMask are added during init; groups must already exist
	 * through SetGroupCount, otherwise Add walks zero groups and the parameter joins none.
	 */
	public CDatGroupList<CDatAnalog> mGroupListAnalog = new CDatGroupList<>();
    public CDatGroupList<CDatDiskr> mGroupListDiskr = new CDatGroupList<>();

	private CHistoryManager mHistMan = CHistoryManager.get();
	private CAvMsgManager mAvMsgMan = CAvMsgManager.get();
	/**
	 * mSource feeds first-unit parameters and mSource2 feeds second-unit ones; calcValue picks one
	 * by mIsSecondUnit.
	 */
	private CDataSource mSource = CDataSource.get();
	private CDataSource mSource2 = CDataSource.get2();
	/**
	 * Snapshot of the current time: year modulo 100, month 1 to 12, day, hour, minute, second;
	 * refreshed at the start of calc and copied into bytes 1 to 6 of each alarm DateTime.
	 */
	private byte[] mDateTimeArr = new byte[6];
	/**
	 * Value the cycle counter had before the latest increment in calc.
	 */
	private int mOldTimeCounter;
	/**
	 * Counts consecutive cycles without a record; at 300 a periodic record is forced.
	 */
	private int mPeriodWritingCnt;
	/**
	 * Archive request for this cycle: 0 none, 1 write a record, 2 an alarm appeared or cleared;
	 * reset at the start of calc and raised during the pass by events and by message add and
	 * remove.
	 */
	private int mFixOption;
	private CArchiveWriter mArchiveWriter = CArchiveWriter.get();
	private CTripWriter mTripWriter = CTripWriter.getInstance();

	/**
	 * Set whenever a message is added, removed or sent to history; calc turns it into a history
	 * refresh request.
	 */
	private boolean mAvMessageChanged;
	/**
	 * Number of extra cycles still to be recorded after a cycle that ended with mFixOption 2.
	 */
	private int mNeedWriteCnt = 0;
	
	/**
	 * Wagon layout shared by all value sets, assigned in the constructor.
	 */
	protected static CWagonsConfigurator sWagonConf;
	
	/**
	 * Wagon-use codes read by CDatValueSet.checkWagon; a parameter with code 0 has a single value
	 * taken from its own channel, and codes without a type filter there accept any existing wagon.
	 */
	protected static final int WAGON_USE_NONE     = 0; 
	protected static final int WAGON_USE_ALL      = 1;
	protected static final int WAGON_USE_GOL      = 2; 
	protected static final int WAGON_USE_PRIC     = 3; 
	protected static final int WAGON_USE_MOTO     = 4; 
	protected static final int WAGON_USE_GOL_PRIC = 5; 
	protected static final int WAGON_USE_MOTO_PRIC = 6; 
	protected static final int WAGON_USE_GOL_PRIC2 = 7; 
	
	private CDatHolder() {
		sWagonConf = CWagonsConfigurator.getInstance();
	}

	public static CDatHolder get() {
		if (mDatHolder == null)
			mDatHolder = new CDatHolder();
		return mDatHolder;
	}

	/**
	 * Copies the first-unit analog at index into its second-unit twin. References to other
	 * parameters (operands and the blocking discrete) are remapped to second-unit objects through
	 * their index field, so createSecondUnitDats must set index and allocate both second lists
	 * before this runs.
	 */
	private void initAnalog2(int index) {
		CDatAnalog dat = mListAnalog.get(index);
		CDatAnalog dat2 = mListAnalog2.get(index);
		
		dat2.copySingleFields(dat);
		// A null blocking discrete or the empty placeholder is kept as is; any real one is swapped
		// for its second-unit twin.
		dat2.mBlockDiskrDat = (dat.mBlockDiskrDat == null || dat.mBlockDiskrDat == mDatEmptyDiskr) ? dat.mBlockDiskrDat : getDiskr2(dat.mBlockDiskrDat.index);
		// Called after copySingleFields and after the blocking discrete is remapped, because
		// building the value set reads Kanal, Byte, errNo and mBlockDiskrDat.
		dat2.setWagonsUse(dat.WagonsUse);
		// Makes calcValue read mSource2 and makes messages carry the second unit's loco number.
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
		
		int i;
		// Each operand is replaced by the second-unit parameter with the same index, so the twin
		// computes from second-unit data only.
		for (i = 0; i < dat.PdAn.size(); i++)
			dat2.PdAn.add(mListAnalog2.get(dat.PdAn.get(i).index));
		for (i = 0; i < dat.PdDi.size(); i++)
			dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));
		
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
	}
	
	/**
	 * Discrete counterpart of initAnalog2: copies the configuration and state, builds the value
	 * set and remaps operands into the second-unit lists by index.
	 */
	private void initDiskr2(int index) {
		CDatDiskr dat = mListDiskr.get(index);
		CDatDiskr dat2 = mListDiskr2.get(index);
		
		dat2.copySingleFields(dat);
		dat2.setWagonsUse(dat.WagonsUse);
		dat2.mIsSecondUnit = true;
		
		dat2.FormD = dat.FormD;
		dat2.Bit = dat.Bit;
		dat2.BitCnt = dat.BitCnt;
		dat2.NVagon = dat.NVagon;
		dat2.BitCountMask = dat.BitCountMask;
		dat2.BitMask1 = dat.BitMask1;
		dat2.TimeCounter = dat.TimeCounter;
		
		int i;
		for (i = 0; i < dat.PdAn.size(); i++)
			dat2.PdAn.add(mListAnalog2.get(dat.PdAn.get(i).index));
		for (i = 0; i < dat.PdDi.size(); i++)
			dat2.PdDi.add(mListDiskr2.get(dat.PdDi.get(i).index));

		dat2.nCnt = dat.nCnt;
		dat2.iParam = dat.iParam;
		dat2.tmr = dat.tmr;
		dat2.OptFlg = dat.OptFlg;
		dat2.tmpValue = dat.tmpValue;
		dat2.tmpValue2 = dat.tmpValue2;
	}
	
	/**
	 * Builds the second unit in three passes: number every first-unit parameter and append a blank
	 * twin, then initialize twins (discretes, then analogs), then extend the two-unit sums. All
	 * twins exist before any init runs, so cross references in either direction resolve.
	 */
	public void createSecondUnitDats() {
		int i;
		for (i = 0; i < mListAnalog.size(); i++) {
			(mListAnalog.get(i)).index = i;
			mListAnalog2.add(new CDatAnalog());
		}
		for (i = 0; i < mListDiskr.size(); i++) {
			(mListDiskr.get(i)).index = i;
			mListDiskr2.add(new CDatDiskr());
		}

		for (i = 0; i < mListDiskr.size(); i++)
			initDiskr2(i);
		
		for (i = 0; i < mListAnalog.size(); i++)
			initAnalog2(i);

		// A faSumTwoUnit analog gets the second-unit twin of each operand appended, so its sum
		// covers both units; for example, three operands become six.
		for (i = 0; i < mListAnalog.size(); i++) {
			CDatAnalog dat = mListAnalog.get(i);
			switch (dat.FormA) {
			case CDatAnalog.faSumTwoUnit: 
			{ 
				// The count is taken before the loop so that appended twins are not walked again;
				// the second-unit copy of the sum was initialized earlier and keeps the original
				// operand list.
				int cnt = dat.PdAn.size();
				for (int j = 0; j < cnt; j++)
					dat.PdAn.add(getAnalog2(dat.PdAn.get(j).index));
			} 
			break;
			default:
				break;
			}
		}
	}

	/**
	 * The add methods append blank objects; they must run before the matching init calls, because
	 * init fetches by index and an out-of-range index writes into the shared placeholder.
	 */
	public void addAnalog(int count) {
		for (int i = 0; i < count; i++)
			mListAnalog.add(new CDatAnalog());
	}

	public void addDiskr(int count) {
		for (int i = 0; i < count; i++)
			mListDiskr.add(new CDatDiskr());
	}

	public void addErr(int count) {
		for (int i = 0; i < count; i++)
			mListErr.add(new CDatErr());
	}

	public void addCounter(int count) {
		for (int i = 0; i < count; i++)
			mListCounter.add(new CDatCounter());
	}

	public void addStandardEvent(int count) {
		for (int i = 0; i < count; i++)
			mListStandardEvent.add(new CStandardEvent());
	}

	public int getAnalogCount() {
		return mListAnalog.size();
	}

	public int getDiskrCount() {
		return mListDiskr.size();
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1; at 14:05:09, bytes 3 to 5 become 14, 5 and 9.
	 */
	private void fillDateTimeArray() {
		Calendar calendar = Calendar.getInstance();
		mDateTimeArr[0] = (byte) (calendar.get(Calendar.YEAR) % 100);
		mDateTimeArr[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
		mDateTimeArr[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		mDateTimeArr[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		mDateTimeArr[4] = (byte) calendar.get(Calendar.MINUTE);
		mDateTimeArr[5] = (byte) calendar.get(Calendar.SECOND);
	}
	
	/**
	 * Fills the analog at index from fields in this order: name, short name, FormA, byte, Cena,
	 * DMin, DMax, four limits, unit link, group, channel, four limit error numbers, status group,
	 * errMin, errMax, comma-separated operands, wagon use, blocking discrete, LimitConditionsMask,
	 * ZeroValue.
	 */
	public void initAnalog(int index, String parStr) {

		CIniParams params = new CIniParams(parStr, ";");

		CDatAnalog dat = getAnalog(index);
		dat.Flag = 0;
		dat.MaskLm = 0;

		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		dat.FormA = params.getParamInt(0);
		dat.Byte = params.getParamInt(0);
		// Cena is the value of one raw step; a zero would flatten every reading, so it is replaced
		// by 1.
		dat.Cena = params.getParamFloat(1.0f);
		if (dat.Cena == 0)
			dat.Cena = 1;

		// The number of decimals follows from Cena: 0.005 gives 3, 0.01 gives 2 (it is not below
		// 0.0099), 0.5 gives 1, and 2 gives 0.
		if (dat.Cena < 0.0099)
			dat.fFloat = 3;
		else if (dat.Cena < 0.099)
			dat.fFloat = 2;
		else if (dat.Cena < 1)
			dat.fFloat = 1;
		else
			dat.fFloat = 0;

		dat.DMin = params.getParamInt(0);
		dat.DMax = params.getParamInt(0);

		// Bit i of MaskLm marks limit i as configured: bit 0 LoRed, bit 1 LoYel, bit 2 HiYel, bit
		// 3 HiRed; each value is parsed with default 0.
		for (int i = 0; i < 4; i++) {
			String s = params.getParam();
			if (s != "") {
				dat.MaskLm |= (0x01) << i;
				switch (i) {
				case 0:
					dat.LoRed = CTools.strToFloat(s, 0.0f);
					break;
				case 1:
					dat.LoYel = CTools.strToFloat(s, 0.0f);
					break;
				case 2:
					dat.HiYel = CTools.strToFloat(s, 0.0f);
					break;
				case 3:
					dat.HiRed = CTools.strToFloat(s, 0.0f);
					break;
				}
			}
		}

		dat.lnkEdizm = params.getParamInt(0);
		// The configured group number is 1-based; the property set maps the resulting index to a
		// bit mask.
		dat.DatGrpMask = CPropSet.get().getSetValue(CPropSet.SET_ANLGRP,
				params.getParamInt(0) - 1);
		// Kanal is stored 0-based.
		dat.Kanal = params.getParamInt(0) - 1;

		dat.errLoRed = params.getParamInt(0);
		dat.errLoYel = params.getParamInt(0);
		dat.errHiYel = params.getParamInt(0);
		dat.errHiRed = params.getParamInt(0);
		dat.StatGrpMask = CPropSet.get().getSetValue(CPropSet.SET_STATGRP,
				params.getParamInt(0) - 1);

		dat.errMin = params.getParamInt(0);
		dat.errMax = params.getParamInt(0);

		// Range-error bits 0x10 (below DMin) and 0x20 (above DMax) are set only when the range is
		// valid and an error number exists; MaskLm holds no such bits yet, so += acts like a bit
		// set.
		if (dat.DMin < dat.DMax) {
			if (dat.errMin > 0)
				dat.MaskLm += 0x10;
			if (dat.errMax > 0)
				dat.MaskLm += 0x20;
		}

		// A limit without a positive error number is disabled; for example, HiRed configured with
		// errHiRed 0 loses bit 0x08 through the 0xF7 mask.
		if (dat.errLoRed <= 0)
			dat.MaskLm &= 0xFE;
		if (dat.errLoYel <= 0)
			dat.MaskLm &= 0xFD;
		if (dat.errHiYel <= 0)
			dat.MaskLm &= 0xFB;
		if (dat.errHiRed <= 0)
			dat.MaskLm &= 0xF7;

		// KanalBase is the byte offset where this channel's frame starts; NVagon is the second
		// value of the same set entry, clamped to 0.
		dat.KanalBase = CPropSet.get().getSetValue(CPropSet.SET_KANAL, dat.Kanal);
		dat.NVagon = CPropSet.get().getSetValue2(CPropSet.SET_KANAL, dat.Kanal);
		if (dat.NVagon < 0)
			dat.NVagon = 0;

		dat.FormR = 0;
		// Operand numbers in this sub-list are 1-based and separated by commas; what they mean
		// depends on FormA.
		String s0 = params.getParam();
		CIniParams params2 = new CIniParams(s0, ",");
		switch (dat.FormA) {
		case CDatAnalog.faDifference:
		case CDatAnalog.faAverage_60_40:
		{
			// Two analog operands, then iParam, which faAverage_60_40 uses as the threshold both
			// operands must exceed.
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
			dat.iParam = params2.getParamInt(0);
		}
		break;
		case CDatAnalog.faExcessCounter:
		{
			// One operand; a second number above 1 gives ErrDirect 3, otherwise 4, so "5,2"
			// selects operand index 4 and ErrDirect 3.
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
			int tPP = params2.getParamInt(0) - 1;
			dat.ErrDirect = tPP > 0 ? 3 : 4;
			dat.iValue = 0;
			dat.errNo = 0;
		}
		break;
		case CDatAnalog.faDCON4_5:
		case CDatAnalog.faBuran12:
		{
			dat.FormR = params2.getParamInt(0);
		}
		break;
		case CDatAnalog.faMaximum:
		case CDatAnalog.faSum:
		case CDatAnalog.faSumTwoUnit:
		{
			// Reads operands until a number below 1 or the end of the list (parsed as 0, giving
			// -1); "3,7" adds analogs 2 and 6.
			int tPP = params2.getParamInt(0) - 1;
			while (tPP >= 0) {
				dat.PdAn.add((get()).getAnalog(tPP));
				tPP = params2.getParamInt(0) - 1;
			}
		}
		break;
		case CDatAnalog.faMultiDiskret:
		{
			// Up to 8 operand ids go into cId, and nCnt is cut to the number actually read; "4,5"
			// gives nCnt 2.
			dat.nCnt = 8;
			int tI;
			for (tI = 0; tI < dat.nCnt; tI++) {
				int tPP = params2.getParamInt(0) - 1;
				if (tPP < 0) {
					dat.nCnt = tI;
					break;
				}
				dat.cId[tI] = tPP;
			}
		}
		break;
		case CDatAnalog.faSelected:
		{
			// Two operands, then tmr holds the third number minus 1.
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
			dat.tmr = params2.getParamInt(0) - 1;
		}
		break;
		case CDatAnalog.faBuranVzad:
		case CDatAnalog.faAbsolute:
		{
			dat.PdAn.add((get()).getAnalog(params2.getParamInt(0) - 1));
		}
		break;
		case CDatAnalog.faBuranPosition: {
			dat.PdDi.add((get()).getDiskr(params2.getParamInt(0) - 1));
		}
		break;
		default:
			break;
		}

		// Wagon use is read here but applied only after Cena, fFloat and the blocking discrete are
		// final, because building the value set uses them.
		int wagUse = params.getParamInt(0);
		int tPP = params.getParamInt(0);
		// A negative blocking-discrete number sets AN_DAT_FLAG_BLOK_ALARM: while blocked, the
		// value is still computed but alarms are suppressed instead of the value being cleared.
		if (tPP < 0) {
			tPP = -tPP;
			dat.Flag |= CDatAnalog.AN_DAT_FLAG_BLOK_ALARM;
		}

		// Number 0 becomes index -1, which yields the empty placeholder discrete.
		dat.mBlockDiskrDat = getDiskr(tPP - 1);
		dat.LimitConditionsMask = params.getParamInt(0);
		dat.ZeroValue = params.getParamInt(0);
		
		// For these formats, a missing decimal count defaults to 1 or 3, and Cena is recomputed
		// from the larger of the absolute range ends over the format's full-scale code; DMin -3682
		// with faBuran12_f1 gives 3682 / 1841 = 2.0.
		if (dat.FormA == CDatAnalog.faBuran10_f1
			|| dat.FormA == CDatAnalog.faBuran12_f1) {

			if (dat.fFloat == 0)
				if (dat.FormA == CDatAnalog.faBuran10_f1)
					dat.fFloat = 1;
				else
					dat.fFloat = 3;

			float Diap;
			if (Math.abs(dat.DMax) >= Math.abs(dat.DMin))
				Diap = Math.abs(dat.DMax);
			else
				Diap = Math.abs(dat.DMin);
			if (dat.FormA == CDatAnalog.faBuran10_f1)
				dat.Cena = Diap / CDatAnalog.BURAN10_MAX;
			else
				dat.Cena = Diap / CDatAnalog.BURAN12_MAX;
		} else
		if (dat.FormA == CDatAnalog.faBuranTime) {
			dat.fFloat = 1;
		}
		
		dat.setWagonsUse(wagUse);

		dat.iValue = 0;
		dat.iValueOld = 0;
		dat.fValue = 0;
		dat.fValueOld = 0;
		dat.State = 0;
		dat.StateOld = 0;

		dat.AvMes = null;
		// Byte offsets must stay below 1024; a larger value is reset to 0 and reported.
		if (dat.Byte >= 1024) {
			dat.Byte = 0;
			CError.get().show("Number of Byte > MaxNumber. Element DatType0 " + index);
		}

		if (dat.DatGrpMask > 0) {
			mGroupListAnalog.Add(dat);
		}

		// Runs last because the decision depends on the final Cena and DMin.
		dat.setIsNeedNorm();
	}

	/**
	 * Fills the discrete at index from fields in this order: name, short name, FormD, byte, bit,
	 * bit count, channel, error number, one ignored field, group, status group, comma-separated
	 * operands, wagon use.
	 */
	public void initDiskr(int index, String parStr) {
		CIniParams params = new CIniParams(parStr, ";");

		CDatDiskr dat = getDiskr(index);
		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		dat.FormD = params.getParamInt(0);
		dat.Byte = params.getParamInt(0);
		dat.Bit = params.getParamInt(0);
		dat.BitCnt = params.getParamInt(0);
		dat.Kanal = params.getParamInt(0) - 1;

		dat.errNo = params.getParamInt(0);
		params.getParam();

		dat.DatGrpMask = CPropSet.get().getSetValue(CPropSet.SET_DISGRP,
				params.getParamInt(0) - 1);

		dat.StatGrpMask = CPropSet.get().getSetValue(CPropSet.SET_STATGRP,
				params.getParamInt(0) - 1);
		dat.KanalBase = CPropSet.get().getSetValue(CPropSet.SET_KANAL, dat.Kanal);
		dat.NVagon = CPropSet.get().getSetValue2(CPropSet.SET_KANAL, dat.Kanal);
		if (dat.NVagon < 0)
			dat.NVagon = 0;

		dat.OptFlg = 0;

		// The bit count is kept between 1 and 8; BitCnt 3 gives BitCountMask 0x07, and with Bit 2
		// BitMask1 becomes 0x1C.
		if (dat.BitCnt <= 0 || dat.BitCnt > 8)
			dat.BitCnt = 1;
		dat.BitCountMask = 0xff >> (8 - dat.BitCnt);
		dat.BitMask1 = dat.BitCountMask << dat.Bit;

		// Negative error numbers and numbers above the error count fall back to error 0.
		if (dat.errNo < 0 || dat.errNo > getErrCount())
			dat.errNo = 0;

		if (dat.Byte >= 1024) {
			dat.Byte = 0;
			CError.get().show("Number of Byte > MaxNumber. Element DatType1 " + index);
		}
		// Always consumed, even for primary discretes, so the wagon-use field that follows stays
		// in the same position.
		String aSt = params.getParam();

		// FormD 11 and above marks a calculated discrete; nCnt is the number of operands each
		// formula uses.
		if (dat.FormD >= 11) {

			switch (dat.FormD) {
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
			case CDatDiskr.fdCalc6:
			case CDatDiskr.fdCalcDiz2:
			case CDatDiskr.fdDizNumeration:
				dat.nCnt = 6;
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
			default:
				dat.nCnt = 0;
			}

			CIniParams params2 = new CIniParams(aSt, ",");


			if (dat.FormD == CDatDiskr.fdSelectByLead) // выбор по номеру ведущего
			{
				// Every listed number becomes an operand, the first being the selector.
				while (!params2.isEOF()) {
					int tPP = params2.getParamInt(0) - 1;
					dat.PdDi.add((get()).getDiskr(tPP));
				}
			} else if ((dat.FormD == CDatDiskr.fdAnalogLess) || (dat.FormD == CDatDiskr.fdAnalogMore)) {
				// One analog operand and its setpoint.
				dat.PdAn.add(getAnalog(params2.getParamInt(0) - 1));
				dat.iParam = params2.getParamInt(0);
			} else if ((dat.FormD == CDatDiskr.fdAnalogLessAn) || (dat.FormD == CDatDiskr.fdAnalogMoreAn)) {
				dat.PdAn.add(getAnalog(params2.getParamInt(0) - 1));
				dat.PdAn.add(getAnalog(params2.getParamInt(0) - 1));
			} else if (dat.FormD == CDatDiskr.fdSelected) {
				// Reads at least two entries even when they are missing, then continues while
				// numbers are positive: "4,1,2" adds 3, 0 and 1, and an empty list adds two
				// placeholders.
				for (int tI = 0, tPP = params2.getParamInt(0) - 1; (tPP >= 0) || (tI < 2); tI++) {
					dat.PdDi.add((get()).getDiskr(tPP));
					tPP = params2.getParamInt(0) - 1;
				}
			} else // все остальные случаи
			{
				// Exactly nCnt operands are read; missing ones resolve to the placeholder.
				for (int tI = 0; tI < dat.nCnt; tI++) {
					int tPP = params2.getParamInt(0) - 1;
					dat.PdDi.add((get()).getDiskr(tPP));
				}
			}
		}

		int wagUse = params.getParamInt(0);
		dat.setWagonsUse(wagUse);

		if (dat.DatGrpMask > 0) {
			mGroupListDiskr.Add(dat);
		}
	}

	/**
	 * lnkClas is stored 0-based; lnkState is the state a parameter takes while this error is
	 * active.
	 */
	public void initErr(int index, String parStr) {
		CIniParams params = new CIniParams(parStr, ";");
		CDatErr dat = getErr(index);
		dat.Name = params.getParam();
		dat.ShortName = params.getParam();
		dat.lnkClas = params.getParamInt(0) - 1;
		dat.lnkState = params.getParamInt(0);
	}

	public void initCounter(int index, String parStr) {
		CDatCounter dat = getCounter(index);
		dat.init(parStr);
	}

	public void initStandardEvent(int index, String parStr) {
		CStandardEvent event = getStandardEvent(index);
		event.init(parStr);
	}
	
	/**
	 * Out-of-range indexes return shared placeholders rather than failing.
	 */
	public CDatAnalog getAnalog(int N) {
		if (N >= 0 && N < mListAnalog.size())
			return mListAnalog.get(N);
		else
			return mDatEmptyAnalog;
	}
	
	/**
	 * An out-of-range index returns the first-unit empty placeholder.
	 */
	public CDatAnalog getAnalog2(int N) {
		if (N >= 0 && N < mListAnalog2.size())
			return mListAnalog2.get(N);
		else
			return mDatEmptyAnalog;
	}
	
	/**
	 * wagPos is a 1-based position forwarded to CDatDiskr.getDatValue.
	 */
	public CDatValueDiskr getDatValueDisk(int datInd, int wagPos) {
		if (datInd >= 0 && datInd < mListDiskr.size())
			return mListDiskr.get(datInd).getDatValue(wagPos);
		else
			return mDatValueDiskrEmpty;
	}
	
	public CDatValueDiskr getDatValueDisk2(int datInd, int wagPos) {
		if (datInd >= 0 && datInd < mListDiskr2.size())
			return mListDiskr2.get(datInd).getDatValue(wagPos);
		else
			return mDatValueDiskrEmpty;
	}
	
	public CDatDiskr getDiskr(int N) {
		if (N >= 0 && N < mListDiskr.size())
			return mListDiskr.get(N);
		else {
			return mDatEmptyDiskr;
		}
	}
	
	public CDatDiskr getDiskr2(int N) {
		if (N >= 0 && N < mListDiskr2.size())
			return mListDiskr2.get(N);
		else {
			return mDatEmptyDiskr;
		}
	}
		
	public CDatErr getErr(int N) {
		if (N >= 0 && N < mListErr.size())
			return mListErr.get(N);
		else
			return mDatEmptyErr;
	}
	
	public CDatCounter getCounter(int N) {
		if (N >= 0 && N < mListCounter.size())
			return mListCounter.get(N);
		else
			return mDatEmptyCounter;
	}
	
	public CStandardEvent getStandardEvent(int N) {
		if (N >= 0 && N < mListStandardEvent.size())
			return mListStandardEvent.get(N);
		else
			return mStandardEventEmpty;
	}

	public int getErrCount() {
		return mListErr.size();
	}

	/**
	 * Computes parameters in list order, so an analog built from another analog sees that
	 * operand's current-cycle value only when the operand comes earlier in the list; otherwise it
	 * sees the previous cycle's value.
	 */
	private void calcAnalog(boolean ZvitMode, boolean secondUnit) {
		int datListSize;
		if (!secondUnit)
			datListSize = mListAnalog.size(); 
		else
			datListSize = mListAnalog2.size();

		for (int i = 0; i < datListSize; i++) {
			CDatAnalog datAn;
			if (!secondUnit)
				datAn = mListAnalog.get(i);
			else
				datAn = mListAnalog2.get(i);
			datAn.calc();
		}
	}

	/**
	 * Same list-order rule as calcAnalog, applied to discretes.
	 */
	private void calcDiskr(boolean ZvitMode, boolean secondUnit) {
		int datListSize;
		if (!secondUnit)
			datListSize = mListDiskr.size();
		else
			datListSize = mListDiskr2.size();

		for (int i = 0; i < datListSize; i++) {
			CDatDiskr datDi;
			if (!secondUnit)
				datDi = mListDiskr.get(i);
			else
				datDi = mListDiskr2.get(i);

			datDi.calc();
			
			int ErrNo = datDi.errNo;
			if (datDi.FormD == CDatDiskr.fdMultitextSPS && datDi.State > 1) {
				int errIndex = datDi.iValue - 3 + ErrNo; 
			}
		}

	}
	
	/**
	 * Appends " №" and the loco number: the second unit's from CGeneral, otherwise the one from
	 * CIsdInfo.
	 */
	protected static String addLokoNoToMsg(boolean isSecondUnit) {
		return String.format(" №%1$d", 
				isSecondUnit ? CGeneral.lokoNoUnit2 : CIsdInfo.get().LocoSN);
	}
	
	
	/**
	 * A frame counts as absent when the low nibble of its status byte is 0 or at least 5; 0x25 is
	 * absent, while 0x13 is neither absent nor actual.
	 */
	protected static boolean isAbsentFrame(byte stateByte) {
		return (stateByte & 0x0f) == 0 || (stateByte & 0x0f) >= 5;
	}
	
	/**
	 * Only a status byte of exactly 1 marks current data.
	 */
	protected static boolean isActualFrame(byte stateByte) {
		return stateByte == 1;
	}
	
	private void updateTripWriter() {
		mTripWriter.updateData(mDateTimeArr[3], mDateTimeArr[4], mDateTimeArr[5]);
	}

	/**
	 * Discretes run before analogs so that blocking discretes and discrete operands are current;
	 * counters come next because they read the discretes' State and Changed; standard events then
	 * compare values set in this same pass.
	 */
	public void calc(boolean ZvitMode) {
		// Both flags are cleared here so that only messages added or removed during this pass
		// count.
		mAvMessageChanged = false;
		mFixOption = 0;

		fillDateTimeArray();

		calcDiskr(ZvitMode, false);
		if (CGeneral.isTwoUnitsWork)
			calcDiskr(ZvitMode, true);

		calcAnalog(ZvitMode, false);
		if (CGeneral.isTwoUnitsWork)
			calcAnalog(ZvitMode, true);

		for (int i = 0; i < mListCounter.size(); i++) {
			CDatCounter counter = mListCounter.get(i);
			counter.calc();
		}
		
		if (mAvMessageChanged) {
			CKadres.NeedHistoryUpdate = true;
		}
		
		// An event raises a plain record request (0 to 1) and never overrides a pending 2; events
		// are ignored in ZvitMode.
		for (int i = 0; i < mListStandardEvent.size(); i++) {
			CStandardEvent event = getStandardEvent(i);
			if (event.isFired() && !ZvitMode) {
				if (mFixOption == 0) {
					mFixOption = 1;
				}
			}
		}
		
		// после появления новой аварии делаем ещё несколько дополнительных записей
		if (mFixOption == 2) {
			mNeedWriteCnt = 25;
		} else
		if (mNeedWriteCnt > 0) {
			mFixOption = 1;
			mNeedWriteCnt--;
		}


		// периодическая запись
		if (mFixOption == 0) {
			// Pre-increment, so the 300th cycle in a row without a record writes one; any cycle
			// that records restarts the count.
			if (++mPeriodWritingCnt == 300) {				
				mFixOption = 1;
				mPeriodWritingCnt = 0;
			}
		} else {
			mPeriodWritingCnt = 0;
		}
		mArchiveWriter.fixState(mFixOption);
		
		updateTripWriter();

		// The counter advances last, so messages created in this pass carry the value it had
		// during the pass.
		mOldTimeCounter = mDiagTimeCounter;
		mDiagTimeCounter++;
	}

	/**
	 * A new message starts with AppearCount 1 and requests fix option 2; a reused pooled message
	 * (IsNew false) marks the message list as changed but requests no fix. Returns whatever the
	 * message manager's add returns.
	 */
	public int addAvMessage(CAvMsg AvMsg, boolean IsNew) {
		if(IsNew) { 
			AvMsg.AppearCount = 1;
			mFixOption = 2; // внесение новой аварии в пул
		} 	  
		mAvMessageChanged = true;
		return mAvMsgMan.add(AvMsg);
	}

	/**
	 * A clearing message requests fix option 2 only when it appeared once; the message then goes
	 * to history and the parameter's reference is dropped.
	 */
	public void removeAvMessage(CDat dat) {
		if (dat.AvMes != null) {
			mAvMsgMan.remove(dat.AvMes);
			if (dat.AvMes.AppearCount <= 1)
				mFixOption = 2;
			msgToHistory(dat.AvMes);
			dat.AvMes = null;
		}
	}

	public void removeAvMessage(CDatValue datValue) {
		if (datValue.AvMes != null) {
			mAvMsgMan.remove(datValue.AvMes);
			if (datValue.AvMes.AppearCount <= 1)
				mFixOption = 2;
			msgToHistory(datValue.AvMes);
			datValue.AvMes = null;
		}
	}

	/**
	 * Only in work mode is the message stamped with the current cycle count, which the 300-cycle
	 * repeat check reads later, and pushed to history; the change flag is set in every mode.
	 */
	public void msgToHistory(CAvMsg msg) {
		if (CGeneral.isWorkMode()) {
			msg.UID &= 0x0fffffff; // сбрасываем старшие биты UID
			msg.TimeCounter = mDiagTimeCounter;
			mHistMan.push(msg);
		}
		mAvMessageChanged = true;
	}

	// ============= классы диагностики =============

	/**
	 * Наборы данных: аналоговые/дискретные (первичные/для вагонов) 
	 */
	public class CDatValueSet {
		/**
		 * Wagon-use code that checkWagon filters on; set by setWagonUse.
		 */
		protected int mWagonUse;
		
		/**
		 * A null wagon is always rejected; the type codes are 1 for GOL, 2 for MOTO and 3 for
		 * PRIC, plus the two combinations, and any other code accepts every existing wagon.
		 */
		protected boolean checkWagon(CWagonsConfigurator.CWagon wagon) {
			boolean result = true;
			
			if (wagon == null)
				result = false;
			else {
				switch (mWagonUse) {
				case WAGON_USE_GOL: // головной
					if (wagon.type != 1)
						result = false;
					break;
				case WAGON_USE_PRIC: // причепы
					if (wagon.type != 3)
						result = false;
					break;
				case WAGON_USE_MOTO: // мотор
					if (wagon.type != 2)
						result = false;
					break;
				case WAGON_USE_GOL_PRIC: // головной + причепы
					if (wagon.type != 1 &&
						wagon.type != 3)
						result = false;
					break;
				case WAGON_USE_MOTO_PRIC: // мотор + причепы
					if (wagon.type != 2 &&
						wagon.type != 3)
						result = false;
					break;
				}
			}
			return result;
		}
		
		//возвращает кол-во используемых вагонов
		protected int countOfUsedWagons() {
			int cnt = 0;
			for (int i = 0; i < sWagonConf.getWagonsCount(); i++)
				if (checkWagon(sWagonConf.getWagonByPos(i)))
					cnt++;
			return cnt;	
		}
		
		//возвращает индекс элемента набора данных по номеру позиции вагона
		protected int getItemIndexByWagonPos(int pos) {
			int index = -1;
			CWagonsConfigurator.CWagon wagon = sWagonConf.getWagonByPos(pos);
			if (wagon != null && checkWagon(wagon)) {
				index = 0;
				for (int i = 0; i < pos; i++) {
					if (checkWagon(sWagonConf.getWagonByPos(i)))
						index++;
				}
			}
			return index;
		}
	}
	
	/**
	 * Набор аналоговых данных (первичных/для вагонов)
	 */
	public class CDatValueSetAnalog extends CDatValueSet {
		/**
		 * Element 0 is created in the constructor and backs a parameter that has no wagon use.
		 */
		private ArrayList<CDatValueAnalog> mList = new ArrayList<>();
		private CDatAnalog mDat;
		
		public CDatValueSetAnalog(CDatAnalog dat) {
			mDat = dat;
			mList.add(new CDatValueAnalog(mDat)); // всегда есть нулевой элемент
		}
		
		// Добавляет еще (value - 1) элементов данных 
		public void setSize(int value) {
			for (int i = 1; i < value; i++)
				mList.add(new CDatValueAnalog(mDat));
		}
		
		// Возвращает значение по позиции вагона
		public CDatValueAnalog getValue(int pos) {
			int ind = getItemIndexByWagonPos(pos);
			if (ind >= 0 && ind < mList.size())
				return mList.get(ind);
			else
				return mDatValueAnalogEmpty;
		}
		
		// Возвращает значение по позиции в группе 
		public CDatValueAnalog getValueByWagonPos(int pos) {
			int wagNum = sWagonConf.getWagonNumberByPos(pos);
			for (CDatValueAnalog val: mList)
				if (val.WagonNum == wagNum) 
					return val;
			return mDatValueAnalogEmpty;
		}
		
		// Возвращает наличие данных по позиции в группе 
		public boolean checkValueEnabledByWagonPos(int pos) {
			boolean enabled = false;
			int wagNum = sWagonConf.getWagonNumberByPos(pos);
			for (CDatValueAnalog val: mList)
				if (val.WagonNum == wagNum) {
					enabled = true;
					break;
				}
			return enabled;
		}
		
		// Возвращает количество вагонов/локомотивов/...
		public int getCount() {
			return mList.size();
		}
		
		// Устанавливает используемые вагоны 
		public void setWagonUse(int useType, CDatAnalog dat) {
			mWagonUse = useType;
			setSize(countOfUsedWagons());
			
			int kanal = dat.Kanal;
			int ind = 0;
			for (int i = 0; i < sWagonConf.getWagonsCount(); i++) {
				CWagonsConfigurator.CWagon wagon = sWagonConf.getWagonByNumber(i + 1);
				if (checkWagon(wagon)) {
					CDatValueAnalog datValue = getDatValue(ind);
		            datValue.KanalBase = CPropSet.get().getSetValue(CPropSet.SET_KANAL, kanal);
					datValue.Byte = datValue.KanalBase + dat.Byte;
					datValue.WagonNum = i + 1;

					// Each wagon value gets the blocking discrete's value for the same wagon
					// number.
					if (dat.mBlockDiskrDat != null)
						datValue.mBlockDiskrValue = dat.mBlockDiskrDat.getDatValueByWagonNumber(datValue.WagonNum);
					else
						datValue.mBlockDiskrValue = null;

					ind++;
					Log.d("NITKA", "Analog setWagonUse kanal and byte " + Integer.toString(datValue.KanalBase) + " " + Integer.toString(datValue.Byte)) ;
				}
				kanal++;
			}
		}
		
		/**
		 * Index 0, negative indexes and indexes greater than the list size map to element 0.
		 */
		public CDatValueAnalog getDatValue(int index) {
			int i = 0;
			if (index > 0 && index <= mList.size())
				i = index;
			return mList.get(i);

		}
	}
	
	/**
	 * Набор дискретных данных (первичных/для вагонов)
	 */
	public class CDatValueSetDiskr extends CDatValueSet {
		private ArrayList<CDatValueDiskr> mList = new ArrayList<>();
		private CDatDiskr mDat;
		
		/**
		 * Discrete counterpart of CDatValueSetAnalog, with element 0 created up front.
		 */
		public CDatValueSetDiskr(CDatDiskr dat) {
			mDat = dat;
			mList.add(new CDatValueDiskr(mDat)); // всегда есть нулевой элемент
		}
		
		// Добавляет еще (value - 1) элементов данных 
		public void setSize(int value) {
			for (int i = 1; i < value; i++)
				mList.add(new CDatValueDiskr(mDat));
		}
		
		// Возвращает значение по позиции вагона
		public CDatValueDiskr getValue(int pos) {
			int ind = getItemIndexByWagonPos(pos);
			if (ind >= 0 && ind < mList.size())
				return mList.get(ind);
			else
				return mDatValueDiskrEmpty;
		}
		
		// Возвращает значение по позиции в группе 
		public CDatValueDiskr getValueByWagonPos(int pos) {
			int wagNum = sWagonConf.getWagonNumberByPos(pos);
			for (CDatValueDiskr val: mList)
				if (val.WagonNum == wagNum) 
					return val;
			return mDatValueDiskrEmpty;
		}
		
		// Возвращает значение по номеру вагона 
		public CDatValueDiskr getValueByWagonNumber(int wagNum) {
			for (CDatValueDiskr val: mList)
				if (val.WagonNum == wagNum) 
					return val;
			return mDatValueDiskrEmpty;
		}
		
		
		// Возвращает наличие данных по позиции в группе 
		public boolean checkValueEnabledByWagonPos(int pos) {
			boolean enabled = false;
			int wagNum = sWagonConf.getWagonNumberByPos(pos);
			for (CDatValueDiskr val: mList)
				if (val.WagonNum == wagNum) {
					enabled = true;
					break;
				}
			return enabled;
		}
		
		// Возвращает количество вагонов/локомотивов/...
		public int getCount() {
			return mList.size();
		}
		
		// Устанавливает используемые вагоны 
		public void setWagonUse(int useType, CDatDiskr dat) {
			mWagonUse = useType;
			Log.d("NITKA", "setWagonUse " + Integer.toString(mWagonUse));
			setSize(countOfUsedWagons());
			
			int kanal = dat.Kanal;
			int ind = 0;
			for (int i = 0; i < sWagonConf.getWagonsCount(); i++) {
				CWagonsConfigurator.CWagon wagon = sWagonConf.getWagonByNumber(i + 1);
				if (checkWagon(wagon)) {
					CDatValueDiskr datValue = getDatValue(ind);
                    datValue.KanalBase = CPropSet.get().getSetValue(CPropSet.SET_KANAL, kanal);
					datValue.Byte = datValue.KanalBase + dat.Byte;
					datValue.errNo = dat.errNo;
					datValue.WagonNum = i + 1;
					ind++;
				}
				kanal++;
			}
		}
		
		public CDatValueDiskr getDatValue(int index) {
			int i = 0;
			if (index > 0 && index <= mList.size())
				i = index;
			return mList.get(i);

		}
	}
	
	
	/**
	 * Класс для хранения значения аналоговых/дискретных данных 
	 */
	public class CDatValue {
		/**
		 * KanalBase is the frame start offset, and Byte is the absolute offset of the value
		 * (KanalBase plus the parameter's byte).
		 */
		public int KanalBase;
		public int Byte;
		public int State;
		public int iValue;
		public int errNo;

		public int StateOld;
		public int iValueOld;
		public CAvMsg AvMes;

		public boolean Changed;
		public int WagonNum = 0; //Номер вагона (0 - не задан)

		protected CDat mDat;
		protected CDatValueDiskr mBlockDiskrValue;
		
		public CDatValue(CDat dat) {
			mDat = dat;
		}

		public CDat getDat() {
			return mDat;
		}

		/**
		 * Builds element 0 from the parameter's own channel; used when wagon use is 0.
		 */
		public void initFromDat() {
			KanalBase = CPropSet.get().getSetValue(CPropSet.SET_KANAL, mDat.Kanal);
			Byte = KanalBase + mDat.Byte;
			errNo = mDat.errNo;
		}
		
		/**
		 * DateTime layout: byte 0 is the error number, bytes 1 to 6 are the time snapshot from the
		 * current calc, and byte 7 is the direction code from getAvMesDT7. The message is
		 * registered as new.
		 */
		public void createAvMsg(){
			AvMes = new CAvMsg();
			AvMes.datValue = this;
            AvMes.MsgState = State;
            AvMes.MsgClas = CDatHolder.this.getErr(errNo).lnkClas;
            AvMes.TimeCounter = mDiagTimeCounter;
            AvMes.DateTime[0] = (byte)errNo; 
            AvMes.DateTime[7] = getAvMesDT7();
            System.arraycopy(mDateTimeArr, 0, AvMes.DateTime, 1, 6);
            addAvMessage(AvMes, true);
		}
		
		protected byte getAvMesDT7() {
			return 0;
		}
		
		/**
		 * A value tied to a wagon adds its wagon number to the parameter's message text.
		 */
		public String getMsgStringErr(int errType) {
			String s = mDat.getMsgStringErr(errType);
			if (WagonNum != 0)
				s += " вагон " + Integer.toString(WagonNum);
			return s;
		}
	}

	/**
	 * Класс аналоговых значений 
	 */
	public class CDatValueAnalog extends CDatValue {
		public float fValue; 
		public int ErrDirect;

		private CDatAnalog mAnDat;
		
		public CDatValueAnalog(CDatAnalog dat) {
			super(dat);
			mAnDat = dat;
		}
		
		@Override
		protected byte getAvMesDT7() {
			return (byte)ErrDirect;
		}
		
		/**
		 * Limits are tried in the order red high, red low, yellow low, yellow high, and the first
		 * match wins; if none matches, State keeps what the caller set. With limits 10, 20, 80 and
		 * 90, a value of 15 gives STATE_PRED with errLoYel. All limits are skipped while NoAlarm
		 * is set.
		 */
		public void estimateLimits(float fVl) {
			int cMsk = mAnDat.MaskLm;
			
			if (!mAnDat.NoAlarm) {
                if (((cMsk & 0x08) > 0) && (fVl >= mAnDat.HiRed)) {
                    State = CDat.STATE_AVAR;
                    errNo = mAnDat.errHiRed;
					ErrDirect = CDat.ERR_RED_UP;
                } else if (((cMsk & 0x01) > 0) && (fVl <= mAnDat.LoRed)) {
                        State = CDat.STATE_AVAR;
                        errNo = mAnDat.errLoRed;
						ErrDirect = CDat.ERR_RED_DN;
                } else if (((cMsk & 0x02) > 0) && (fVl <= mAnDat.LoYel)) {
                        State = CDat.STATE_PRED;
                        errNo = mAnDat.errLoYel;
						ErrDirect = CDat.ERR_YEL_DN;
                } else if (((cMsk & 0x04) > 0) && (fVl >= mAnDat.HiYel)) {
                        State = CDat.STATE_PRED;
                        errNo = mAnDat.errHiYel;
						ErrDirect = CDat.ERR_YEL_UP;
                }
            }
            
            // Range errors are checked after the limits, ignore NoAlarm and override any limit
            // state, the DMax check first; the direction is yellow unless the error's state is
            // STATE_AVAR.
            if ((cMsk & 0x20) > 0 && fVl > mAnDat.DMax)
            {
                State = CDat.STATE_ERROR;
                errNo = mAnDat.errMax;
				ErrDirect = (CDatHolder.this.getErr(errNo).lnkState != CDat.STATE_AVAR) ? CDat.ERR_YEL_ERR : CDat.ERR_RED_ERR;
            } 
            else
            if ((cMsk & 0x10) > 0 && fVl < mAnDat.DMin)
            {                
                State = CDat.STATE_ERROR;
                errNo = mAnDat.errMin;
				ErrDirect = (CDatHolder.this.getErr(errNo).lnkState != CDat.STATE_AVAR) ? CDat.ERR_YEL_ERR : CDat.ERR_RED_ERR;
            }
		}
	}
	
	/**
	 * Класс дискретных значений 
	 */
	public class CDatValueDiskr extends CDatValue {

		public CDatValueDiskr(CDatDiskr dat) {
			super(dat);
		}
	}

	/**
	 * Служебный класс - группа
	 */
	class CDatGroup<DatType> {
		/**
		 * Members of one group, in insertion order.
		 */
		private ArrayList<DatType> mItems = new ArrayList<>();
		private String mName;
		private Integer mMask;

		public void Add(DatType DA) {
			mItems.add(DA);
		}

		public void setName(String Name) {
			mName = Name;
		}

		public void setMask(Integer Mask) {
			mMask = Mask;
		}

		int GetLength() {
			return mItems.size();
		}

		DatType GetDat(int Index) {
			return mItems.get(Index);
		}

		String GetName() {
			return mName;
		}

		Integer getMask() {
			return mMask;
		}

	}

	/**
	 * Служебный класс - список групп
	 */
	class CDatGroupList<DatType extends CDat>
	{
		private ArrayList<CDatGroup<DatType> >  FGroups = new ArrayList<>();
		private int FGroupCount;

		/**
		 * The parameter joins every group whose mask shares a bit with its own; a DatGrpMask of
		 * 0x5 joins the groups masked 0x1 and 0x4.
		 */
		public void Add(DatType DA) {
			int Mask = DA.DatGrpMask;
			if(Mask != 0) {
				for(int i = 0; i < FGroupCount; i++) {
					if((FGroups.get(i).getMask() & Mask) > 0)
						FGroups.get(i).Add(DA);
				}
			}
		}

		/**
		 * Appends N groups and sets the walked group count to N.
		 */
		public void SetGroupCount(int N) {
			for(int i = 0; i < N; i++) {
				CDatGroup<DatType> Gr = new CDatGroup<>();
				FGroups.add(Gr);
			}
			FGroupCount = N;
		}

		/**
		 * Returns null outside 0 to FGroupCount - 1.
		 */
		public CDatGroup<DatType> GetGroup(int Index) {
			if (Index >= 0 && Index < FGroupCount)
				return FGroups.get(Index);
			else
				return null;
		}

	}

	/**
	 * Класс абстрактных параметров
	 */
	public class CDat {

		public String Name; // название параметра
		public String ShortName;
		public int DatGrpMask; // маска групп
		public int StatGrpMask; // маска для фильтрации по статусам
		public ArrayList<CDatAnalog>  PdAn;
		public ArrayList<CDatDiskr>  PdDi;
		public int Byte; //номер байта параметра в кадре

		public int Kanal; //номер кадра, в котором расположены значения параметра; счет идет с нуля
		public int KanalBase; //номер байта, с которого начинается кадр, в котором расположены значения параметра

		public int errNo; // номер ошибки
		/**
		 * Discrete that blocks this parameter while it has data and a positive value.
		 */
		protected CDatDiskr mBlockDiskrDat;

		public int iValue; //текущее значение
		public int iValueOld;

		public int State; // текущее состояние

		public int StateOld; // предыдущее состояние

		//Для двухбортовой диагностики
		public int WagonsUse = 0;
		
		boolean mIsSecondUnit = false;
		/**
		 * Operand ids for faMultiDiskret, filled by initAnalog.
		 */
		int []cId = new int[16];
		
		public int index; // номер параметра в списке

		public CAvMsg AvMes; // авар./предуп. сообщение (если есть)
		public boolean Changed; // признак изменения значения сигнала
		
		/**
		 * Wagon use 0 gives a single value taken from the parameter's own channel; any other value
		 * rebuilds the per-wagon value set.
		 */
		public void setWagonsUse(int value) {
			WagonsUse = value;
			if (WagonsUse == 0) {
				initDefaultValue();
			} else
				updateValueSet();
		}
		
		protected void updateValueSet() {
		}
		
		protected void initDefaultValue() {
		}
		
		/**
		 * Copies only the fields common to all parameters; the callers copy the type-specific
		 * ones.
		 */
		public void copySingleFields(CDat srcDat) {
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
		
		public void calc() {
			
		}

		public String getMsgStringErr(int errType) {
			return "unknown";
		}

		public boolean isAbsentData() {
			return State == CDat.STATE_NONE;
		}
		
		/**
		 * STATE_NONE and STATE_INIT are both 0. The numeric order matters because the code
		 * compares states with > and >=: analogs raise messages at STATE_NEKR and above, discretes
		 * only above STATE_NEKR.
		 */
		public static final int STATE_NONE = 0; 
		public static final int STATE_INIT = 0; 
		public static final int STATE_STAT = 1; // норма
		public static final int STATE_NEKR = 2; // некритичное состояние
		public static final int STATE_PRED = 3; // предупреждение
		public static final int STATE_AVAR = 4; // авария
		public static final int STATE_ERROR = 5; // ошибки данных
		
		/**
		 * Direction codes stored in byte 7 of a message's DateTime.
		 */
		public static final int ERR_RED_UP = 0; //"Превышение аварийного порога" 
		public static final int ERR_RED_DN = 1; //"Понижение аварийного порога" 
		public static final int ERR_YEL_UP = 2; //"Превышение предупредительного порога" 
		public static final int ERR_YEL_DN = 3; //"Понижение предупредительного порога" 
		public static final int ERR_RED_MSG = 4; //"Дискретное сообщение А/П" 
		public static final int ERR_YEL_MSG = 5; //"Дискретное сообщение П/Ш" 
		public static final int ERR_YEL_ERR = 6; //"Верхняя/нижняя граница"
		public static final int ERR_RED_ERR = 7; //"Ошибки данных"
		public static final int ERR_CNT_FOR_FAIL = 5;
		
	}

	
	

	public class CDatAnalog extends CDat {

		/**
		 * Recomputed on each calcValue; true while a blocking discrete is active and the parameter
		 * has AN_DAT_FLAG_BLOK_ALARM.
		 */
		public boolean	NoAlarm;
		
		public int MaskLm; //порог есть, если соотв. бит установлен
		public float LoRed; //красный нижний порог
		public float LoYel; //желтый нижний порог
		public float HiYel; //желтый верхний порог
		public float HiRed; //красный верхний порог
		public float DMin; //нижняя граница значений параметра
		public float DMax; //верхняя граница значений параметра
		public float Cena; // цена младшего разряда

		public float fTemp;
		public int lnkEdizm; // ссылка на таблицу единиц измерения
		public int fFloat; //количество знаков после запятой (0 - целое значение)
		/**
		 * When false, the raw reading is used without scaling by Cena and DMin.
		 */
		public boolean mIsNeedNorm = true;
		
		public int errLoYel;
		public int errLoRed; 
		public int errHiYel; 
		public int errHiRed; 
		public int errMax; 
		public int errMin; 
		public int ZeroValue; 

		public float fValue;
		public float fValueOld;

		public int ErrDirect;
		
		public int TimeCounter;
		public int NVagon;
		public int LimitConditionsMask;

		/*
		 * общая часть расчетных
		 */
		public int Flag;
		public int FormA;
		public int FormR;
		public int OptFlg; //для различных опций при обработке
		public int iParam;
		public int nCnt;
		public int tmr;
        
		private CDatValueSetAnalog mValueSet;
		
		public CDatAnalog() {
			super();	
			PdDi  = new ArrayList<>();
			PdAn  = new ArrayList<>();
			mValueSet = new CDatValueSetAnalog(this);
		}

		@Override
		public String getMsgStringErr(int errType) {
			String S = CDatHolder.get().getErr(errType).ShortName + " "+ Name;
			if (CGeneral.isTwoUnitsWork)
				S += addLokoNoToMsg(mIsSecondUnit);
			return S;
		}		
		
		// если fFloat==0, то сравнивает с целочисленным значением, иначе с вещественным
		public int compare(int value) {
			int result = 1;
			if (fFloat == 0) {
				if (iValue > value)
					result = 1;
				else
				if (iValue < value)
					result = -1;
				else
					result = 0;
			} else{
				if (fValue > value)
					result = 1;
				else
				if (fValue < value)
					result = -1;
				else
					result = 0;
			}
			return result;
		}
		
		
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
		public static final int faSIGN16LoByte = 22; 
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
		public static final int faGPSCoordnate = 49; 
		public static final int faNitkaFloat16 = 50; 
		
        public static final int AN_DAT_FLAG_BLOK_ALARM = 0x01;
        
        /**
         * Full-scale raw codes that the Buran formats divide by.
         */
        public static final int BURAN10_MAX = 921;
        public static final int BURAN12_MAX = 1841;
         
		/**
		 * Computes one wagon value from the frame whose status byte sits at KanalBase; a status of
		 * 1 means the frame holds current data.
		 */
		private void calcValue(CDatValueAnalog datValue) {

 			CDataSource source;
			if (!mIsSecondUnit) // работаем с первой единицей
				source = mSource;
			else
				source = mSource2;
			
			byte iKB = source.getByte(datValue.KanalBase);

			//нужно проверить блок-поле
         NoAlarm = false;
         // An active blocking discrete clears the value and returns, unless the block-alarm flag
         // is set, in which case the value is computed and alarms are only suppressed.
         if (datValue.mBlockDiskrValue != null)
             if (datValue.mBlockDiskrValue.State > CDat.STATE_NONE)
                 if (datValue.mBlockDiskrValue.iValue > 0)
                 {
                     if ((Flag & AN_DAT_FLAG_BLOK_ALARM) == 0)
                     {
                		 datValue.State = CDat.STATE_NONE;
                		 datValue.iValue = 0;
                    	 datValue.fValue = 0;
                         if (AvMes != null)
                             CDatHolder.this.removeAvMessage(this);
                         return;
                     }
                     else
                         NoAlarm = true;
                 }

			if (iKB == 1) {
				// Offset added after scaling; only faUNS8min sets it, to DMin.
				float tmMin = 0;
				datValue.State = CDat.STATE_STAT;
				boolean IsSet = false;
				int iVl = 0;

				switch (FormA) {
				case faUNSIGN8:
					iVl = CTools.ByteToUInt(source.getByte(datValue.Byte));
					break;
				case faSIGNED8:
					iVl = source.getByte(datValue.Byte);
					// The raw value -128 marks missing data.
					if (iVl == -128)
						datValue.State = CDat.STATE_NONE;
					break;
				case faUNSIGN16 :
					iVl = source.getUWordHf(datValue.Byte);
					break;
				case faUNS8min:
					iVl = CTools.ByteToUInt(source.getByte(datValue.Byte));
					tmMin = DMin;
					break;
				case faUNS16LoByte :
					iVl = source.getUWord(datValue.Byte);
					break;
				case faHalfByteLo:
					iVl = source.getByte(datValue.Byte) & 0x0F;
					break;
				case faHalfByteHigh:
					iVl = (CTools.ByteToUInt(source.getByte(datValue.Byte)) >> 4);
					break;
				case faUNS8min50:
					iVl = CTools.ByteToUInt(source.getByte(datValue.Byte)) - 50;
					break;
				case faUNS8min100:
					iVl = CTools.ByteToUInt(source.getByte(datValue.Byte)) - 102;
					break;
				case faStateByte_frame:
				case faStateByte_kanal:
					iVl = source.getByte(datValue.Byte);
					datValue.iValue = iVl;
					break;
				case faDifference:
					// The difference is taken only when both operands have data and no data error.
					if ((PdAn.get(0).State != CDat.STATE_NONE) && (PdAn.get(1).State != CDat.STATE_NONE) && (PdAn.get(0).State != CDat.STATE_ERROR) && (PdAn.get(1).State != CDat.STATE_ERROR)) {
						iVl = PdAn.get(0).iValue - PdAn.get(1).iValue;	
					}
					else {
						datValue.State = CDat.STATE_NONE;
					}
					break;
				case faMaximum: {
	                iVl = 0;
	                datValue.State = CDat.STATE_NONE;
	                // Only operands with valid data count, and IsSet makes the first of them the
	                // start value even if it is negative: -5 and -2 give -2, while no valid
	                // operand gives STATE_NONE.
	                for (int k = 0 ; k < PdAn.size(); k++) {
	                     if ((PdAn.get(k).State != CDat.STATE_NONE) && (PdAn.get(k).State != CDat.STATE_ERROR)) {
	                         datValue.State = CDat.STATE_STAT;
	                         if ((iVl < PdAn.get(k).iValue) || (! IsSet)) {
	                        	 iVl = PdAn.get(k).iValue;
	                        	 IsSet = true;
	                         }
	                     }
	                }
				}
				break;
				case faBuran12:
				case faBuran12_abs:
				case faBuran12_inv: {
					iVl = source.getUWord(datValue.Byte) ; //diap = 1841 
					boolean IsNegative;
					
					// Bit 11 is the sign of a 12-bit value, which is sign-extended or masked to 12
					// bits.
					if ((iVl & 0x800) > 0)
						IsNegative = true;
					else
						IsNegative = false;
					
					if (IsNegative)
						iVl |= 0xFFFFF000;
					else	
						iVl &= 0xFFF;
					
					int AVal = Math.abs(iVl);
					
			         float ALim;
			         if (Math.abs(DMax) >= Math.abs(DMin))
			             ALim = Math.abs(DMax);
			         else
			             ALim = Math.abs(DMin);
					
			         // The magnitude is scaled by the larger absolute range end over full scale: a
			         // raw 921 with a range of 100 gives round(50.03) = 50.
			         iVl = Math.round(AVal / (float)BURAN12_MAX * ALim);
									  
			         // faBuran12 restores the sign, faBuran12_abs keeps the magnitude, and
			         // faBuran12_inv negates positive readings and leaves negative ones as
			         // magnitudes.
			         if ((FormA == faBuran12) && (IsNegative))
			        	 iVl *= -1;	  
					
			         if ((FormA == faBuran12_inv) && (!IsNegative))
			        	 iVl *= -1;	  
				}
				break;
				case faBuran10Temp:
				{
					iVl = source.getUWord(datValue.Byte) & 0x3FF; 
					// The 10-bit code 1023 means no data; any other code is shifted and scaled by
					// the formula's constants and added to DMin.
					if (iVl == 1023)
						State = CDat.STATE_NONE;
					else {
						float ALim = DMax - DMin;
						iVl = (int) (DMin + Math.round((iVl - 532) / (float) 388 * ALim));
					}
				}
                break;
				case faBuran10_f1:
					iVl = source.getUWord(datValue.Byte) & 0x3FF;
					break;
				case faBuranDCV:
					iVl = source.getUWord(datValue.Byte);
					// A zero reading cannot be divided, so it yields DMax + 1.
					if (iVl != 0)
						iVl = (int) Math.round(1E06 / (iVl * 4.34027));
					else
						iVl = (int) (DMax + 1.0f);
					break;
				case faSum:
				case faSumTwoUnit:
				{
					// Adds only operands with valid data; for faSumTwoUnit, createSecondUnitDats
					// has appended the second unit's operands, so both units are summed.
					iVl = 0;
					datValue.State = CDat.STATE_NONE;
					for (int k = 0; k < PdAn.size(); k++) {
						if ((PdAn.get(k).State != CDat.STATE_NONE) && (PdAn.get(k).State != CDat.STATE_ERROR)) {
							datValue.State = CDat.STATE_STAT;
							iVl += PdAn.get(k).iValue;
						}
					}
				}
				break;
				case faBuranTime:
					iVl = (int) Math.round(source.getUWord(datValue.Byte) * 1.085 / 100.0);
					break;
				case faBuranVzad:
					State = PdAn.get(0).State;
					// Operand value 1 gives 103, and each further step subtracts 3.
					iVl = (103 - (PdAn.get(0).iValue - 1) * 3);
					break;
				case faBuranPosition:
					iVl = source.getByte(datValue.Byte);
					// The value also counts as changed whenever the position discrete changed.
					if (PdDi.get(0).Changed)
						Changed = true;
					break;
				case faBuran12_f1:
					iVl = source.getUWord(datValue.Byte) & 0xFFF;
					break;
				case faAverage_60_40:
					if (PdAn.get(0).State == CDat.STATE_NONE) {
						State = CDat.STATE_NONE;
					}
					else {
						// A 60/40 weighted mean is used when both operands are valid and above
						// iParam, otherwise the first operand alone: 100 and 50 with iParam 10
						// give round(60 + 20) = 80.
						if ((PdAn.get(1).State != CDat.STATE_NONE) && (PdAn.get(1).State != CDat.STATE_ERROR) && (PdAn.get(0).State != CDat.STATE_ERROR)
								&& (PdAn.get(1).iValue > iParam) && (PdAn.get(0).iValue > iParam))
							iVl = (int) Math.round(PdAn.get(0).iValue * 0.6 + 0.4 * PdAn.get(1).iValue);
						else
							iVl = PdAn.get(0).iValue;
					}
					break;
				case faUnsign7  :
					iVl = source.getByte(datValue.Byte) & 0x7F;
					break;
				case faAbsolute:
					datValue.State = PdAn.get(0).State;
					iVl = Math.abs(PdAn.get(0).iValue);
					break;
				case faGPSCoordnate: 
					iVl = source.getDWord(datValue.Byte);
					break;
				case faNitkaFloat16:
				{
					// Builds a signed byte from the low nibble of the next byte (as the high
					// nibble) and the high nibble of this byte: 0xA5 followed by 0x3C gives 0xCA,
					// which is -54.
					byte bVl = (byte) (source.getByte(datValue.Byte + 1) << 4
							| source.getByte(datValue.Byte) >> 4 & 0x0F);
					iVl = bVl;
				}
				break;
				default:
					break;
				}

				float fVl;
				// A value without data is reported as zero.
				if (datValue.State == CDat.STATE_NONE) {
					datValue.iValue = 0;
					datValue.fValue = 0;
				}
				else {
					if (fFloat == 0) {
						// Integer parameters are scaled and rounded: Cena 0.5 and raw 7 give
						// round(3.5) = 4.
						if (mIsNeedNorm)
							iVl = Math.round(iVl * Cena + tmMin);

						datValue.iValue = iVl;
						fVl = iVl;
					}
					else {
						fValueOld = datValue.fValue;
						// Decimal parameters keep the scaled float and a rounded integer copy:
						// Cena 0.1 and raw 253 give 25.3 and 25.
						if (mIsNeedNorm)
							fVl = iVl * Cena + tmMin;
						else
							fVl = iVl;

						datValue.fValue = fVl;

						datValue.iValue = Math.round(datValue.fValue);
					}

					// Dead band: magnitudes below ZeroValue become 0, and the limits are then
					// judged on the zeroed value; ZeroValue 2 turns 1.4 into 0.
					if (ZeroValue > 0) {
						if (Math.abs(datValue.iValue) < ZeroValue) {
							datValue.iValue = 0;
							fVl = 0;
						}
						if (Math.abs(datValue.fValue) < ZeroValue)
							datValue.fValue = 0;
					}

					datValue.estimateLimits(fVl);
				}

			} 
			else 
				if (FormA != faStateByte_frame && FormA != faStateByte_kanal) {
					// For an ordinary parameter, an absent frame clears the value, while status
					// codes 2 to 4 keep the last value and state.
					if ((((iKB & 0x0F) == 0) || ((iKB & 0x0F) >= 5)) && datValue.State != CDat.STATE_NONE) {
						datValue.State = CDat.STATE_NONE;
						datValue.iValue = 0;
						datValue.fValue = 0;
					}
				}
				else {  // байт состояния
					// For a status-byte parameter the status byte itself is the value; it is a
					// range error when its high nibble equals DMax's and its low nibble is at
					// least DMax's, so DMax 0x15 flags 0x17.
					datValue.iValue = iKB;
					if (iKB == 0)
						datValue.State = CDat.STATE_NONE;
					else {
						int iTDM = Math.round(DMax);
						if (((MaskLm & 0x20) > 0) && 
							((iKB & 0xF0) == (iTDM & 0xF0)) &&
							((iKB & 0x0F) >= (iTDM & 0x0F))) {
							datValue.errNo = errMax;
							datValue.State = CDat.STATE_ERROR;
						}
						else
							datValue.State = CDat.STATE_STAT;
					}           
				}
		}
		
	/**
	 * GPS coordinates stay raw; other formats are scaled only when Cena is not 1 or DMin is not 0.
	 */
	public void setIsNeedNorm() {
		switch(FormA) {
		case CDatAnalog.faGPSCoordnate:
			mIsNeedNorm = false;
			break;
		default: 
			mIsNeedNorm = (Cena != 1.0 || DMin != 0);
			break;
		}
	}

	@Override
	protected void initDefaultValue() {
		mValueSet.getDatValue(0).initFromDat();
	}

	@Override
	protected void updateValueSet() {
		mValueSet.setWagonUse(WagonsUse, this);	
		}
	
	/**
	 * pos is a 1-based wagon position; without wagon use, element 0 is returned.
	 */
	public CDatValueAnalog getDatValue(int pos) {
		if (WagonsUse == 0)
			return mValueSet.getValue(0);
		else
			return mValueSet.getValueByWagonPos(pos - 1);
	}
	
	/**
	 * Without wagon use the value always exists; otherwise it exists only when a wagon value
	 * matches the position.
	 */
	public boolean checkDatValueEnabled(int pos) {
		return WagonsUse == 0 ? true : mValueSet.checkValueEnabledByWagonPos(pos - 1);
	}

		
	/** 
	 * Рассчитывает значения всех элементов набора данных:
	 * 1. первичные данные, если WagonsUse == 0
	 * 2. данные по вагонам, если WagonsUse != 0.
	 */
	@Override
	public void calc() {
		// For each wagon value, Changed and the message lifecycle are updated. On entering a state
		// of STATE_NEKR or above, the old message is dropped, and a data error that repeats within
		// 300 cycles reuses its pooled message with AppearCount increased instead of requesting a
		// new fix. Dropping below STATE_NEKR removes the message. Element 0 then becomes the
		// parameter's own value.
		StateOld = State;
		iValueOld = iValue;
		fValueOld= fValue;
		
		for (int i = 0; i < mValueSet.getCount(); i++) {
			CDatValueAnalog datValue = mValueSet.getDatValue(i);
			int prevState = datValue.State;
			int prevValue = datValue.iValue;
			double prevFValue = datValue.fValue;
			
			calcValue(datValue);
			datValue.Changed = (prevState != datValue.State || prevValue != datValue.iValue || prevFValue != datValue.fValue);
			
			if(prevState != datValue.State) {
				if (datValue.State >= CDat.STATE_NEKR) {
					if(datValue.AvMes != null) {
						CDatHolder.this.removeAvMessage(datValue);
					}
					// Looks in the history pool for an earlier message of this value, so that
					// quickly repeating data errors are merged.
					CAvMsg pMsg = mHistMan.findInPool(datValue);
					if (datValue.State == CDat.STATE_ERROR && pMsg != null && 
						(mDiagTimeCounter - pMsg.TimeCounter <= 300)) {  
						pMsg.AppearCount += 1;
						mHistMan.remove(pMsg);
						CDatHolder.this.addAvMessage(pMsg, false);
					} else {
						pMsg = new CAvMsg();
						pMsg.datValue = datValue;
						pMsg.MsgState = datValue.State;
						pMsg.MsgClas = CDatHolder.this.getErr(datValue.errNo).lnkClas;

						pMsg.TimeCounter = mDiagTimeCounter;
						pMsg.DateTime[0] = (byte)datValue.errNo; 
           
						// The direction code from estimateLimits or the range checks goes into
						// byte 7.
						pMsg.DateTime[7] = (byte)datValue.ErrDirect;
            
						System.arraycopy(mDateTimeArr, 0, pMsg.DateTime, 1, 6);
						CDatHolder.this.addAvMessage(pMsg, true);
					}
					datValue.AvMes = pMsg;
				} else {
					if (datValue.AvMes != null)
						CDatHolder.this.removeAvMessage(datValue);
				}
			}
		}

		// значение набора (нулевой элемент) - значение самого параметра
		State = mValueSet.getDatValue(0).State;
		iValue = mValueSet.getDatValue(0).iValue;
		fValue = mValueSet.getDatValue(0).fValue;
		Changed = (StateOld != State || iValueOld != iValue || fValueOld != fValue);
	}

	}
	
	/**
	 * Пустой дискретный параметр (не рассчитывается)
	 */
	public class CDatDiskrEmpty extends CDatDiskr {
		/**
		 * Used as the placeholder discrete; its calc does nothing, so its state stays STATE_NONE.
		 */
		public CDatDiskrEmpty() {
			super();
		}

		@Override
		public void calc() {
		}
	}
	
	    public class CDatDiskr extends CDat {

		/**
		 * Codes below 11 are read directly from frame bits; 11 and above are computed from
		 * operands. fdCalcDizFirst and fdCalcDizLast share their values with fdCalcDiz1 and
		 * fdDizNumeration.
		 */
		public static final int fdOffOn = 1;  // Признаки:
		public static final int fdOnOff = 2;
		public static final int fdMultitext = 3;
		public static final int fdMultitextSPS = 4;
		public static final int fdRezerv1 = 5;
		public static final int fdRezerv2 = 6;
		public static final int fdRezerv3 = 7;
		public static final int fdRezerv4 = 8;
		public static final int fdRezerv5 = 9;
		public static final int fdRezerv6 = 10;

		public static final int fdCalc1 = 11;  // Код признака >= 0xB:   =>  это расчетный параметр:
		public static final int fdCalc2 = 12;
		public static final int fdCalc3 = 13;
		public static final int fdCalc4 = 14;
		public static final int fdCalc5 = 15;
		public static final int fdCalc6 = 16;
		public static final int fdCalc7 = 17;
		public static final int fdCalc8 = 18;
		public static final int fdCalc9 = 19;
		public static final int fdCalc10 = 20;
		public static final int fdCalc11 = 21;
		public static final int fdCalc12 = 22;
		public static final int fdCalc13 = 23;
		public static final int fdCalcDizFirst = 24;
		public static final int fdCalcDiz1 = 24;
		public static final int fdCalcDiz2 = 25;
		public static final int fdCalcDiz3 = 26;
		public static final int fdCalcDiz4 = 27;
		public static final int fdCalcDizLast = 31;
		public static final int fdDizNumeration = 31;
		public static final int fdInitDiz = 28;
		public static final int fdSelDizPart = 29;
		public static final int fdDoorState = 30;
		public static final int fdCalc22 = 32;
		public static final int fdAbsentFrame = 33; //признак отсутствующего кадра
		public static final int fdPowerOn = 34; //первый цикл после включения
		public static final int fdSelectByLead = 35; //выбор по номеру ведущего
		public static final int fdAnalogMore   = 36;
		public static final int fdAnalogLess   = 37;
		public static final int fdSelected     = 38;
		public static final int fdAnalogMoreAn = 39;
		public static final int fdAnalogLessAn = 40;
		public static final int fdSposCarState = 41;
		public int Bit; //позиция бита в байте, с которого начинается группа
		public int BitCnt;  //количество бит в группе
		public int NVagon;
		/**
		 * BitCountMask keeps BitCnt low bits; BitMask1 is the same mask shifted to Bit.
		 */
		public int BitCountMask; //маска шаблон
		public int BitMask1; //маска для битов
		
		public int TimeCounter;

		public int FormD; // тип числа, формат
		public  int[] cId;
		public int iParam; // дополнительный параметр: для fdAnalogLess/fdAnalogMore - уставка
		public int nCnt; // количество участвующих в операции параметров
		public int tmr; // для таймеров
		public int OptFlg; //для различных опций при обработке
		/**
		 * Holds the formula result of the previous cycle for the two-cycle confirmation in work
		 * mode, and the power-on latch for fdPowerOn.
		 */
		public int tmpValue; //для накопления
		
		public CDatDiskr() {
			super();
			PdDi  = new ArrayList<>();
			PdAn  = new ArrayList<>();
			State = CDat.STATE_NONE;
			StateOld = CDat.STATE_NONE;
			
			iValue = 0;
			iValueOld = 0;
			tmpValue2 = 0;
			tmpValue = 0;
			mValueSet = new CDatValueSetDiskr(this);
		}

		public int tmpValue2; //для накопления
		private CDatValueSetDiskr mValueSet;
		
		@Override
		public String getMsgStringErr(int errType) {
			String S;
			if (FormD == CDatDiskr.fdMultitextSPS) 
				S = Name +	 " " +  CDatHolder.get().getErr(errType).ShortName;
			else
				S = Name;
			if (CGeneral.isTwoUnitsWork)
				S += addLokoNoToMsg(mIsSecondUnit);
			return S;
		}
		
		@Override
		protected void initDefaultValue() {
			mValueSet.getDatValue(0).initFromDat();
		}

		@Override
		protected void updateValueSet() {
			mValueSet.setWagonUse(WagonsUse, this);	
		}
		
		public CDatValueDiskr getDatValue(int pos) {
			if (WagonsUse == 0)
				return mValueSet.getValue(0);
			else
				return mValueSet.getValueByWagonPos(pos - 1);
		}
		
		/**
		 * Without wagon use, element 0 is returned whatever the wagon number.
		 */
		public CDatValueDiskr getDatValueByWagonNumber(int wagNum) {
			if (WagonsUse == 0)
				return mValueSet.getValue(0);
			else
				return mValueSet.getValueByWagonNumber(wagNum);
		}
		
		public boolean checkDatValueEnabled(int pos) {
			return WagonsUse == 0 ? true : mValueSet.checkValueEnabledByWagonPos(pos - 1);
		}
		
        @Override
		public void calc()
        {
            // Messages are raised only for states above STATE_NEKR. A repeat of the same state
            // within 300 cycles reuses its pooled message; otherwise a new one is built with byte
            // 7 set to 4 for STATE_AVAR and 5 for other states, and any old message is removed
            // first. Dropping to STATE_NEKR or below removes the message.
            StateOld = State;
            iValueOld = iValue;
            for (int i = 0; i < mValueSet.getCount(); i++) {
            	CDatValueDiskr datValue = mValueSet.getDatValue(i);
            	
            	int prevState = datValue.State;
            	int prevValue = datValue.iValue;
            	calcValue(mValueSet.getDatValue(i));
            	datValue.Changed = (prevState != datValue.State || prevValue != datValue.iValue);
            	
            	
            	if (prevState != datValue.State)                                                                                             
                {
                    if (datValue.State > CDat.STATE_NEKR)
                    {
                    	CAvMsg pMsg = mHistMan.findInPool(datValue);
                if (pMsg != null && pMsg.MsgState == datValue.State && (mDiagTimeCounter - pMsg.TimeCounter <= 300)) {
                	pMsg.AppearCount += 1;
                	mHistMan.remove(pMsg);
                	CDatHolder.this.addAvMessage(pMsg, false);	
                } else {
						pMsg = new CAvMsg();
						pMsg.datValue = datValue;
						pMsg.MsgState = datValue.State;
						pMsg.MsgClas = CDatHolder.this.getErr(datValue.errNo).lnkClas;
						pMsg.TimeCounter = mDiagTimeCounter;
						pMsg.DateTime[0] = (byte)datValue.errNo; 
						pMsg.DateTime[7] = (byte)(datValue.State == CDat.STATE_AVAR ? 4 : 5);
            			System.arraycopy(mDateTimeArr, 0, pMsg.DateTime, 1, 6);
            			if (datValue.AvMes != null)
            				CDatHolder.this.removeAvMessage(datValue);
            			CDatHolder.this.addAvMessage(pMsg, true);
                	}
                	datValue.AvMes = pMsg; 
                } else {
                    if (datValue.AvMes != null)
                    	CDatHolder.this.removeAvMessage(datValue); // удаляем рабочие сообщения
                }
            	}
            }
            State = mValueSet.getDatValue(0).State;
            iValue = mValueSet.getDatValue(0).iValue;
            Changed=(StateOld != State) || (iValueOld != iValue);
		}
        
        
        public void calcValue(CDatValueDiskr datValue) {
        	
			CDataSource source;
			if (!mIsSecondUnit) // работаем с первой единицей
				source = mSource;
			else
				source = mSource2;

        	// Blocking works on the whole parameter: its own State becomes STATE_NONE and the
        	// wagon value is left untouched.
        	if (mBlockDiskrDat != null)
        		if (mBlockDiskrDat.State > CDat.STATE_NONE)
        			if (mBlockDiskrDat.iValue > 0) {
        				State = CDat.STATE_NONE;
        			if (AvMes != null)
        			CDatHolder.this.removeAvMessage(this);
        			return;
        		}
        
        	if (FormD < CDatDiskr.fdCalc1) // первичные дискреты
            {
 
               	byte iKB = source.getByte(datValue.KanalBase);
                if (iKB == 1) {
					// Extracts the bit group: byte 0x2C with Bit 2 and mask 0x07 gives 3.
					datValue.iValue = (source.getByte(datValue.Byte) >> Bit) & BitCountMask;
					// fdOnOff inverts the result: any set bit reads as 0, otherwise 1.
					if (FormD == fdOnOff)
						datValue.iValue = datValue.iValue > 0 ? 0 : 1;

					if (FormD == fdMultitextSPS) {
						// For fdMultitextSPS, codes 1 and 2 are normal, 3 is an alarm, and 4 to 6
						// take the state of error errNo + code - 3 (errNo 10 with code 5 uses
						// error 12); a changed code resets StateOld. Any other code means no data.
						if (datValue.iValue == 1 || datValue.iValue == 2)
							datValue.State = CDat.STATE_STAT;
						else
							if (datValue.iValue == 3)
									datValue.State = CDat.STATE_AVAR;
								else
									if (datValue.iValue > 3 && datValue.iValue <= 6 ) {
										datValue.State = CDatHolder.this.getErr(errNo + datValue.iValue - 3).lnkState ;
										if (datValue.iValue != iValueOld)
											StateOld = CDat.STATE_NONE;
					} else
						datValue.State = CDat.STATE_NONE;
					} else
						datValue.State = datValue.iValue > 0 ? CDatHolder.this.getErr(errNo).lnkState : CDat.STATE_STAT;
				} else
					if (((iKB & 0x0F) == 0) || ((iKB & 0x0F) >= 5))
							if (datValue.State != CDat.STATE_NONE) {
								datValue.State = CDat.STATE_NONE;
								datValue.iValue = 0;
					}
				}
				else {
				// Formulas below fdCalcDizFirst: if any operand's element 0 has no data, the
				// result has no data, while the formulas themselves use each operand's
				// parameter-level iValue.
				if (FormD < CDatDiskr.fdCalcDizFirst) // набор 
				{
					datValue.State = CDat.STATE_STAT;
					for (int tI = 0; tI < nCnt; tI++) {
						if (PdDi.get(tI).getDatValue(0).State == CDat.STATE_NONE) {
							datValue.State = CDat.STATE_NONE;
							break;
						}
					}

					switch (FormD) {
					case CDatDiskr.fdCalc1: // (not x)
						datValue.iValue = (PdDi.get(0).getDatValue(0).iValue == 0) ? 1 : 0;
						break;
					case CDatDiskr.fdCalc2: { // (x&y)
						int tVal = (PdDi.get(0).iValue
							& PdDi.get(1).iValue);
						// In work mode the result is 1 only if the formula was true in this cycle
						// and the previous one, with tmpValue holding last cycle's result; outside
						// work mode it follows the formula directly.
						if ((CGeneral.isWorkMode())) {
							datValue.iValue = (tmpValue  & tVal);
							tmpValue = tVal;
						} else
							datValue.iValue = tVal;
					}
						break;
					case CDatDiskr.fdCalc3 : { // (x|y)
						int tVal = (PdDi.get(0).iValue |
							PdDi.get(1).iValue);
						if ((CGeneral.isWorkMode())) {
							datValue.iValue = tmpValue & tVal;
							tmpValue  = tVal;
						} else
							datValue.iValue  = tVal;
					}
						break;
					case CDatDiskr.fdCalc4: { // (x&~y)
						int tVal = (PdDi.get(0).iValue
							& ~PdDi.get(1).iValue);
						if ((CGeneral.isWorkMode())) {
							datValue.iValue = tmpValue  & tVal;
							tmpValue = tVal;
						} else
							datValue.iValue = tVal;
					}
						break;
					case CDatDiskr.fdCalc5 : { // (x & (y | z))
						int iValue0 = PdDi.get(0).iValue;
						int iValue1 = PdDi.get(1).iValue;
						int tVal = (iValue0
							& (PdDi.get(2).iValue | iValue1));
						if ((CGeneral.isWorkMode())) {
							datValue.iValue = tmpValue & tVal;
							tmpValue = tVal;
						} else
							datValue.iValue = tVal;
					}
						break;
					case CDatDiskr.fdCalc6 : { // (a & ((f & ~d & e) | (b & c)))
						int a = PdDi.get(0).iValue;
						int bAndC = PdDi.get(1).iValue
							& PdDi.get(2).iValue;
						int d = PdDi.get(3).iValue;
						int eAndNotD = PdDi.get(4).iValue
							& ~d;
						int f = PdDi.get(5).iValue;

						int tVal = a & (f & eAndNotD | bAndC);
						if ((CGeneral.isWorkMode())) {
							datValue.iValue = tmpValue & tVal;
							tmpValue = tVal;
						} else
							datValue.iValue = tVal;
					}
						break;
					default:
						break;
					}

					if (datValue.State != CDat.STATE_NONE)
						datValue.State = (datValue.iValue != 0) ? CDatHolder.this.getErr(errNo).lnkState : CDat.STATE_STAT;
					return;
				}

				int tVal = 0;
				datValue.State = CDat.STATE_STAT;
				switch (FormD) {
				// Reads this parameter's own channel status: 1 gives 0, codes 2 to 4 keep the
				// previous value, and anything else gives 1.
				case CDatDiskr.fdAbsentFrame : {
					byte iKB = source.getByte(KanalBase);
					if (iKB == 1)
						tVal = 0;
					else if ((iKB & 0x0F) != 0 && (iKB & 0x0F) < 5)
						tVal = iValueOld;
					else
						tVal = 1;
					break;
				}
				case CDatDiskr.fdPowerOn : {
					// In work mode the value is 1 on the first call only, and its bit is written
					// into the input bytes so that parameters reading that byte see it; outside
					// work mode the bit is read back.
					if (CGeneral.isWorkMode()) {
						if (tmpValue > 0)
							tVal = 0;
						else {
							tVal = 1;
							tmpValue++;
						}
						if (tVal > 0)
							source.setInputByteOr(datValue.Byte, (byte) BitMask1);
						else
							source.setInputByteAnd(datValue.Byte, (byte) ~BitMask1);
						break;
					}
					tVal = (source.getByte(datValue.Byte) >> Bit) & BitCountMask;
					break;
				}
				case  CDatDiskr.fdSelectByLead  : { // выбор по значению первого параметра
					if (PdDi.get(0).State == CDat.STATE_NONE) {
						datValue.State = CDat.STATE_NONE;
						break;
					}
					// Operand 0's value v selects operand v + 1, so v = 1 selects PdDi[2]; out of
					// range, the result has no data and keeps the previous value.
					int w = PdDi.get(0).iValue + 1;
					if ((w > 0)  && (w < PdDi.size())) {
						datValue.State = PdDi.get(w).State ;
						tVal = PdDi.get(w).iValue ;
					}
					else {
						datValue.State = CDat.STATE_NONE;
						tVal = iValueOld ;
					}
					break;
				}
				case  CDatDiskr.fdAnalogMore  : { // если больше уставки, то 1 иначе 0 
					if ((PdAn.get(0).State == CDat.STATE_NONE) || (PdAn.get(0).State == CDat.STATE_ERROR)) {
						datValue.State = CDat.STATE_NONE;
						break;
					}

					if (PdAn.get(0).iValue > iParam)
						tVal = 1;
					else
						tVal = 0;
					break;
				}
				case  CDatDiskr.fdAnalogLess  : { // если меньше уставки, то 1 иначе 0
					if ((PdAn.get(0).State == CDat.STATE_NONE) || (PdAn.get(0).State == CDat.STATE_ERROR)) {
						datValue.State = CDat.STATE_NONE;
						break;
					}

					if (PdAn.get(0).iValue < iParam)
						tVal = 1;
					else
						tVal = 0;
					break;
				}
				case CDatDiskr.fdSelected : {
					CDatDiskr tDD;
					// A valid selector value v below size - 2 picks PdDi[v + 2], otherwise the
					// default PdDi[1]: with five operands, 2 picks PdDi[4] and 3 falls back to the
					// default.
					if (PdDi.get(0).State != CDat.STATE_NONE && PdDi.get(0).State != CDat.STATE_ERROR && PdDi.get(0).iValue < PdDi.size() - 2)
						tDD = PdDi.get(PdDi.get(0).iValue + 2);
					else
						tDD = PdDi.get(1);
					tVal = tDD.iValue;
					datValue.State = tDD.State;
					break;
				}
				case CDatDiskr.fdAnalogMoreAn : {
					if (!PdAn.get(0).isAbsentData() && !PdAn.get(1).isAbsentData()) {
						// compare picks integer or float comparison by the first operand's decimal
						// count.
						if (PdAn.get(0).compare(PdAn.get(1).iValue) > 0)
							tVal = 1;
						else
							tVal = 0;
						break;
					}
					datValue.State = CDat.STATE_NONE;
					break;
				}
				case CDatDiskr.fdAnalogLessAn : {
					if (!PdAn.get(0).isAbsentData() && !PdAn.get(1).isAbsentData()) {
						if (PdAn.get(0).compare(PdAn.get(1).iValue) < 0)
							tVal = 1;
						else
							tVal = 0;
						break;
					}
					datValue.State = CDat.STATE_NONE;
					break;
				}
				case  CDatDiskr.fdSposCarState  : {
					tVal = datValue.iValue;
					byte iKB = source.getByte(datValue.KanalBase); 
					// Priority order: a non-zero first byte gives 3, bits 0x38 of byte 5 give 2,
					// all checked bit fields clear give 0, and otherwise 1. A frame that is
					// neither current nor absent keeps the previous value and state.
					if (isActualFrame(iKB)) {
						datValue.State = CDat.STATE_STAT;
						if (source.getByte(datValue.Byte) != 0)
							tVal = 3;
						else if ((source.getByte(datValue.Byte + 5) & 0x38) != 0)
							tVal = 2;
						else if ((source.getByte(datValue.Byte + 1 ) & 0x3F) == 0 && (source.getByte(datValue.Byte + 2) & 0x3F) == 0 && (source.getByte(datValue.Byte + 3) & 0x0F) == 0 && (source.getByte(datValue.Byte + 4) & 0x0F) == 0 && (source.getByte(datValue.Byte + 5) & 0x07) == 0)
							tVal = 0;
						else
							tVal = 1;
					} else 
						if (isAbsentFrame(iKB)) {
							tVal = 0;
							datValue.State = CDat.STATE_NONE;	                     
						}
					break;
				}
				default:
					break;
				}
				datValue.iValue = tVal;
				// The state is derived from the result except for fdDoorState and values without
				// data.
				if (FormD != CDatDiskr.fdDoorState && datValue.State != CDat.STATE_NONE)
					datValue.State = (datValue.iValue != 0) ? CDatHolder.this.getErr(errNo).lnkState : CDat.STATE_STAT;
				}

         }

		
		public boolean isSet() {
			return (State != CDat.STATE_NONE) && (iValue > 0);
		}

	}


	
	/**
	 * Класс ошибок диагностики
	 */
	public class CDatErr {
		/**
		 * Defaults to STATE_STAT.
		 */
		public int lnkState = 1; // состояние, соответствующее ошибке

		public int lnkClas;
		public String Name;
		public String ShortName;
	}

	/**
	 * Класс счетчиков
	 */
	public class CDatCounter {
		
		public boolean IsChanged;
		public int State;
		private int mValue;
		/**
		 * Optional discrete whose value can block counting; when null, counting is never blocked.
		 */
		private CDatDiskr mActiveDat;

		private static final int COUNTER_ACTIVE_STATE_NONE = 0;
		private static final int COUNTER_ACTIVE_STATE_OFF = 1;
		private static final int COUNTER_ACTIVE_STATE_ON = 2;
		private static final int COUNTER_ACTIVE_STATE_NUMBER = 3;
		private int mActiveEvent;
		private CDatDiskr mDat;
		private int mEvent;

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

		private CDatDiskr mResetDat;
		private int mResetEvent;

		private static final int COUNTER_DIR_UP = 0;
		private static final int COUNTER_DIR_DOWN = 1;
		private static final int COUNTER_DIR_NUMBER = 2;
		private int mCountDirection;

		private boolean mUseMin;
		private int mMin;
		private boolean mUseMax;
		private int mMax;
		private int mInitValue;
		private int mSaveByteIndex;
		private int mSaveByteSize;

		/**
		 * Fields: two ignored, then direction, initial value, optional min and max (an empty field
		 * disables the bound), counted discrete, event, enable discrete (0 for none), enable mode,
		 * reset discrete (0 for none), reset event, save channel, byte offset within it, and save
		 * size.
		 */
		public void init(String parStr) {
			int iVal;
			int iCh;
			
			CIniParams params = new CIniParams(parStr, ";");

			params.getParam();
			params.getParam();
			mCountDirection = params.getParamInt(0);
			mInitValue = params.getParamInt(0);
			
			String s;
			s = params.getParam();
			mUseMin = s.length() > 0;
			if (mUseMin)
				mMin = CTools.strToInt(s, 0);
			s = params.getParam();
			mUseMax = s.length() > 0;
			if (mUseMax)
				mMax = CTools.strToInt(s, 0);

			mDat = (get()).getDiskr(params.getParamInt(0) - 1);
			mEvent = params.getParamInt(0);
			iVal = params.getParamInt(0);
			if (iVal != 0)
				mActiveDat = (get()).getDiskr(iVal - 1);
			else
				mActiveDat = null;
			mActiveEvent = params.getParamInt(0);
			iVal = params.getParamInt(0);
			if (iVal != 0)
				mResetDat = (get()).getDiskr(iVal - 1);
			else
				mResetDat = null;
			mResetEvent = params.getParamInt(0);

			iCh = params.getParamInt(0);
			iVal = params.getParamInt(0);
			// Absolute save offset: the saved channel's start plus the configured byte.
			mSaveByteIndex = (CPropSet.get()).getSetValue(CPropSet.SET_KANAL, iCh) + iVal;
			mSaveByteSize = params.getParamInt(0);

			mValue = mInitValue;
			State = 1;
		}

		void InitEmpty() {
		}
		
		/**
		 * Runs only in work mode. The enable discrete can block counting, and missing data blocks
		 * it too. A reset applies before the hit, so both in one cycle give init + 1. Edge events
		 * need Changed and a previous state with data. For example, init 0, max 3 and an ON event
		 * held for five cycles give 1, 2, 3, 3, 3.
		 */
		void calc() {
			boolean bHit;		
			boolean bActiveBlock = false;
			boolean bNeedReset;

			int OldValue = mValue;
			bHit = false;
			bActiveBlock = false;

			if (CGeneral.isWorkMode()) {
				if (mActiveDat != null) {
					if (mActiveDat.State != CDat.STATE_NONE) {
						switch (mActiveEvent) {
						// STATE_OFF mode blocks while the enable discrete is on, and STATE_ON mode
						// blocks while it is off.
						case COUNTER_ACTIVE_STATE_OFF:
							if (mActiveDat.iValue > 0)
								bActiveBlock = true;
							else
								bActiveBlock = false;
							break;
						case COUNTER_ACTIVE_STATE_ON:
							if (mActiveDat.iValue == 0)
								bActiveBlock = true;
							else
								bActiveBlock = false;
							break;
						}
					} else // нет данных - счет блокируется
						bActiveBlock = true;
				}

				if (mResetDat != null) {
					if (mResetDat.State != CDat.STATE_NONE) {
						bNeedReset = false;
						switch (mResetEvent) {
						case COUNTER_RESET_EVENT_ON:
							if (mResetDat.iValue > 0)
								bNeedReset = true;
							else
								bNeedReset = false;
							break;
						case COUNTER_RESET_EVENT_OFF:
							if (mResetDat.iValue == 0)
								bNeedReset = true;
							else
								bNeedReset = false;
							break;
						case COUNTER_RESET_EVENT_RISING:
							if ((mResetDat.Changed && mResetDat.StateOld != CDat.STATE_NONE) && mResetDat.iValue > 0)
								bNeedReset = true;
							else
								bNeedReset = false;

							break;
						case COUNTER_RESET_EVENT_FALLING:
							if ((mResetDat.Changed && mResetDat.StateOld != CDat.STATE_NONE) && (mResetDat.iValue == 0))
								bNeedReset = true;
							else
								bNeedReset = false;
							break;
						}

						if (bNeedReset)
							mValue = mInitValue;
					}
				}


				if (!bActiveBlock) {
					if (mDat == null)
						Log.d("Counter", "mDat == null");
					if (mDat.State != CDat.STATE_NONE) {
						switch (mEvent) {
						case COUNTER_EVENT_ON:
							if (mDat.iValue > 0)
								bHit = true;
							else
								bHit = false;
							break;
						case COUNTER_EVENT_OFF:
							if (mDat.iValue == 0)
								bHit = true;
							else
								bHit = false;
							break;
						case COUNTER_EVENT_RISING:
							if ((mDat.Changed && mDat.StateOld != CDat.STATE_NONE) && (mDat.iValue > 0))
								bHit = true;
							else
								bHit = false;
							break;
						case COUNTER_EVENT_FALLING:
							if ((mDat.Changed && mDat.StateOld != CDat.STATE_NONE) && mDat.iValue == 0)
								bHit = true;
							else
								bHit = false;
							break;
						}
					}
				}

				if (bHit) {
					if (mCountDirection == COUNTER_DIR_UP) {
						if (!mUseMax || mValue < mMax)
							mValue++;
					} else {
						if (mCountDirection == COUNTER_DIR_DOWN) {
							if (!mUseMin || mValue > mMin)
								mValue--;
						}
					}
				}

				IsChanged = OldValue == mValue ? false : true;
			}
		}

		int getValue() {
			return mValue;
		}
	}	

	
	/**
	 * Класс стандартных событий
	 */
	public class CStandardEvent {
		private CDat mDat;
		private int mDatType;
		private int mDatNo;
		private static final int STANDARD_EVENT_TYPE_FIXED = 0;
		private static final int STANDARD_EVENT_TYPE_DIAP = 1;
		private int mEventType;
		private int mValue1;
		private int mValue2;
		private int mPrevValue;
		private int mGroupNo;
		/**
		 * General text read from the parameter string.
		 */
		private String mGeneralValStr;
		private ArrayList<String> mValStr = new ArrayList<>();
		private String mName;
		
		public void init(String parStr) {
			CIniParams params = new CIniParams(parStr, ";");
			mName = params.getParam();
			mDatType = params.getParamInt(0);
			mDatNo = params.getParamInt(0);
			mEventType = params.getParamInt(0);
			mValue1 = params.getParamInt(0);
			mValue2 = params.getParamInt(0);
			mGroupNo = params.getParamInt(0);
			mGeneralValStr = params.getParam();
			String s;

			// The previous value starts at mValue1.
			mPrevValue = mValue1;
			
			if (mDatType == DAT_TYPE_ANALOG) {
				// The parameter number is used directly as a 0-based list index, unlike the
				// 1-based numbers elsewhere.
				mDat = getAnalog(mDatNo);
			} else if (mDatType == DAT_TYPE_DISKR) { 
				mDat = getDiskr(mDatNo);
			}

			// A fixed event has two text states; a range event has one per value, so 3 to 7 gives
			// 5.
			int StateCount = 0;
			switch (mEventType) {
			case STANDARD_EVENT_TYPE_FIXED :
				StateCount = 2;
				break;
			case STANDARD_EVENT_TYPE_DIAP :
				StateCount = mValue2 - mValue1 + 1;
				break;
			}
			
			CIniParams params2 = new CIniParams(parStr, "/");
			for (int j = 0; j < StateCount; j++) {
				s = params2.getParam(String.format("Value$1%d", j));
				mValStr.add(s);
			}

		}
		
		/**
		 * Fires only when the value changed in this cycle and the current state has data without
		 * an error. A fixed event fires on entering or leaving mValue1 (with value 5, both 4 to 5
		 * and 5 to 6 fire); a range event fires when the new value lies within mValue1 to mValue2.
		 */
		public boolean isFired() {
			boolean fired = false;
			if (mDat.iValue != mDat.iValueOld && mDat.State > CDat.STATE_NONE && mDat.State < CDat.STATE_ERROR) {
				switch (mEventType) {
					case STANDARD_EVENT_TYPE_FIXED :
						if (mValue1 == mDat.iValue || mValue1 == mDat.iValueOld)
							fired = true;
						else
							fired = false;
						break;
					case STANDARD_EVENT_TYPE_DIAP :
						if (mDat.iValue >= mValue1 && mDat.iValue <= mValue2)
							fired = true;
						else
							fired = false;
						break;
				}
			}
			
			return fired;
		}
	}

}
