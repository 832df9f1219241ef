/*
 * Loads a sectioned INI-style configuration, read from a file path or a raw Android resource, into
 * the application's shared singletons. Init opens the stream and parses the lines into a map from
 * section header to key/value map. It then runs one init step per section; each step reads
 * numbered records N0, N1, ... and passes them to the matching holder. Several steps depend on
 * data placed by earlier ones, so the order inside Init matters. The static initCabinParameters
 * and saveCabinParameters load and store cabin settings in the default shared preferences, apart
 * from the parsed file.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CIniIsd {
	
	/**
	 * Sections are stored under their header line exactly as trimmed, so these names include the
	 * brackets.
	 */
	private final static String SEC_NAME_PROJECT		= "[Project]";	
	private final static String SEC_NAME_ERR_LIST		= "[DatType3]";
	private final static String SEC_NAME_DAT_ANALOG		= "[DatType0]";
	private final static String SEC_NAME_DAT_DISKR		= "[DatType1]";
	private final static String SEC_NAME_EDITED_DAT		= "[DatType4]";
	private final static String SEC_NAME_COUNTER_DAT	= "[DatType5]";
	private final static String SEC_NAME_VISUAL_DAT		= "[ItemsList]";
	private final static String SEC_NAME_KADRES			= "[Kadres]";
	private final static String SEC_NAME_KEYS			= "[Keys]";
	private final static String SEC_NAME_SETS			= "[Sets]";
	private final static String SEC_NAME_CONCAN1		= "[ConCan]";
	private final static String SEC_NAME_CONCAN2 		= "[ConCan2]";
	private final static String SEC_NAME_INFOITEMS   	= "[InfoItems]";
	private final static String SEC_NAME_STANDARD_EVENTS= "[StandardEvents]";
	private final static String SEC_NAME_THREADS		= "[Threads]";
	private final static String SEC_NAME_STATISTICS		= "[Statistics]";
	

	
	private final static String KEY_NAME			 	= "Name";
	private final static String KEY_COUNT				= "Count";
	private final static String KEY_SYSTEM_VERSION		= "SystemVersion";
	private final static String KEY_LOKO_SN 			= "LokoSN";
	private final static String KEY_ZAV_NO_DL53 		= "ZavNoDl53";
	private final static String KEY_CABIN_MARKER 		= "CabinMarker";
	private final static String KEY_CAN_CHANNEL1 		= "CanChannel1";
	private final static String KEY_CAN_CHANNEL2 		= "CanChannel2";	
	private final static String KEY_TWO_UNITS_WORK 		= "TwoUnitsWork";
	private final static String KEY_LOKO_NO_UNIT2		= "LokoNoUnit2";
	private final static String KEY_THREE_SECTIONS 		= "ThreeSections";
	private final static String KEY_CP23_CHANNEL 		= "CP23Channel";
	private final static String KEY_GPS_CHANNEL 		= "GPSChannel";
	private final static String KEY_SERIAL_CHANNEL 		= "SerialChannel";
	private final static String KEY_ONLY_INDICATION 	= "OnlyIndication";
	private final static String KEY_WRITE_COUNT			= "WriteCount";
	private final static String KEY_FREE_SPACE_LIMIT 	= "FreeSpaceLimitMB";
	private final static String KEY_CLEAR_AMOUNT		= "ClearAmountKB";
	
	/**
	 * Source selector set by the constructor: a file path opened with FileInputStream, or a raw
	 * resource id opened through the Context.
	 */
	private static final int FILE_MODE_PATH  = 0;
	private static final int FILE_MODE_ID 	 = 1;
	
	private String 					mFileName;
	private int						mFileId;
	private Context					mContext;
	private int						mFileMode;
	private BufferedReader 			mReader;
	private String					mStr;
	/**
	 * Parsed file: each section header, brackets included, maps to its key/value records; created
	 * by openFile.
	 */
	private HashMap<String, HashMap<String, String>>	mSections;
	/**
	 * Records of the section chosen by setRecords; only initKadrs reads through it.
	 */
	private HashMap<String, String>						mRecords;
	/**
	 * Set only when a path-mode file fails to open; otherwise it stays null.
	 */
	private String 					mLastErrorStr;
	
	
	
	public CIniIsd(String fileName)
	{
		mFileName = fileName;
		mFileMode = FILE_MODE_PATH;
	}
	public CIniIsd(Context context, int fileId)
	{
		mFileId = fileId;
		mFileMode = FILE_MODE_ID;
		mContext = context;
	}
	/**
	 * Points mRecords at the named section and reports whether that section exists.
	 */
	private boolean setRecords(String SecttionName) {
		
		mRecords = mSections.get(SecttionName);
		return (mRecords != null);
	}
		
	
	
	/**
	 * Wraps the selected source in the BufferedReader that readFile consumes, and returns whether
	 * that succeeded. mSections is recreated even on failure, which discards any earlier parse.
	 */
	private boolean openFile()
	{
		boolean	Res = false;
		try {
			InputStream iStream;
			if(mFileMode == FILE_MODE_PATH)
				iStream = new FileInputStream(mFileName);
			else
				iStream = mContext.getResources().openRawResource(mFileId);
			mReader = new BufferedReader(new InputStreamReader(iStream, "ansi-1251"));			
			Res = true;
		}
		catch (IOException e) {
			if(mFileMode == FILE_MODE_PATH)
				mLastErrorStr = "Failed to open file " + mFileName;
		}
		mSections = new HashMap<String, HashMap<String,String>>();
		return Res;		
	}

	/**
	 * Reads to end of stream. Each line is trimmed and lines starting with // are skipped. A line
	 * wrapped in [ ] starts a new section; any other line is split at its first '=', so a value
	 * may itself contain '='. Lines before the first header and lines without '=' are dropped. A
	 * repeated header replaces the earlier section, and a repeated key keeps its last value.
	 * Spaces around '=' remain part of the key and value. Returns true only when end of stream is
	 * reached.
	 */
	private boolean readFile(){
		boolean Res = false;
		HashMap<String, String> Records = null;
		try {
			for(;;) {
				String S = mReader.readLine();
				if(S == null) {
					Res = true;
					break;
				}
				S = S.trim();
				if(S != "" && !S.startsWith("//")) { 
					if(S.startsWith("[") && S.endsWith("]")) {
						Records = new HashMap<String, String>();
						mSections.put(S, Records);
					}
					else {
						if(Records != null) {
							String[] pair = S.split("=", 2);
							if(pair.length == 2)
								Records.put(pair[0], pair[1]);
						}
					}
				}				
			}
		}
		catch (IOException e) {			
		}
		return Res;		
	}
	
	/**
	 * Returns false only when the source cannot be opened. initSetList must precede initDat, which
	 * takes group names and masks from the sets. initKadrs must precede initVisualDat, which adds
	 * elements to existing kadrs by index. Second-unit dats are created after the first-unit dat
	 * lists are filled, and only when the two-units flag loaded by initCabinParameters is set.
	 */
	public boolean Init() {
		
		if(!openFile()) return false;
		readFile();
				
		initProject();
		initInfo();
		initStatistics();
		initSetList();
		initKeys();
		initConCan();
		initThreads();
		initKadrs();
		initErrorList();
		initDat();		
		initEditedDat();
		initCounterDat();
		if(CGeneral.isTwoUnitsWork)
			CDatHolder.get().createSecondUnitDats();
		initStandardEvents();
		initVisualDat();
		
		return true;
	}
	
	/**
	 * Reads at most Count records, N0 to N(Count-1), and stops at the first missing one. Count is
	 * read with default 0, so without it nothing is added.
	 */
	public void initKadrs() {
		if(setRecords(SEC_NAME_KADRES)){			
			CKadres Kadres = CKadres.get();
			int Count = CTools.strToInt(mRecords.get(KEY_COUNT), 0);
			for(int N = 0; N < Count; N++) {
				String RecStr = mRecords.get("N" + N);
				if(RecStr == null) return;
				
				Kadres.addKadr(RecStr);				
			}
		}
	}

	/**
	 * Unlike the Count-driven sections, records are read N0, N1, ... until the first gap. Each
	 * record is a ';' list of code:text pairs, and pair i of record N goes to key slot (N, i). A
	 * token without ':' is skipped but still uses up its column index, so later keys keep their
	 * positions.
	 */
	public void initKeys() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_KEYS);
		if(Records == null) return;		
		CKeyBoxSet KeyBoxSet = CKeyBoxSet.get();
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			String[] KeyStr = RecStr.split(";");
			for(int i = 0; i < KeyStr.length; i++) {
				String[] pair = KeyStr[i].split(":", 2);
				if(pair.length == 2) 
					KeyBoxSet.setKey(N, i, CTools.strToInt(pair[0], -1), pair[1]);
			}
			N++;
		}
	}

	/**
	 * Record N fills set list N. Its first token must be type:rest, and only the part before ':'
	 * is used as the type; without ':' the type stays 0. The remaining tokens are value:name or a
	 * bare name. Example with record 2:x;Low;High on an empty list: type 2 gives Low=1<<0=1 and
	 * High=1<<1=2, while type 1 would give 1 and 2. Values derive from the list's current size, so
	 * entries already present shift them. Any other type leaves every value 0.
	 */
	public void initSetList() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_SETS);
		if(Records == null) return;		
		CPropSet propSet = CPropSet.get();
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			ArrayList<CPropSet.CSet> setList = propSet.getList(N);
			String[] KeyStr = RecStr.split(";");
			int setType = 0;					// 0 - значение из строки; 1 - порядковые номера; 2 - степень двойки
			if(KeyStr.length > 0) {
				String[] pair = KeyStr[0].split(":", 2);
				if(pair.length == 2) {
					setType = CTools.strToInt(pair[0], 0);
				}				
				for(int i = 1; i < KeyStr.length; i++) {
					pair = KeyStr[i].split(":", 2);
					if(pair.length > 0) {
						int Value = 0;
						String Name = ""; 
						// With no ':' the whole token serves as the name and, for type 0, is also
						// parsed as the value.
						if(pair.length > 1)
							Name = pair[1];
						else 
							Name = pair[0];
						
						switch(setType) {
							case 0:
								Value = CTools.strToInt(pair[0], 0);							
								break;
							case 1:
								Value = setList.size() + 1;
								break;
							case 2:
								Value = 1 << setList.size();
								break;
						}
						setList.add(new CPropSet.CSet(Value, Name));
					}
				}
			}			
			N++;
		}
	}
	
	/**
	 * Each record is kadrIndex;element, split at the first ';' so the element text keeps its own
	 * semicolons. A record whose index reads as negative (default -1) is skipped.
	 */
	public void initVisualDat() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_VISUAL_DAT);
		if(Records == null) return;
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			String[] parStr = RecStr.split(";", 2);
			if(parStr.length >= 2) {
				int kadrInd = CTools.strToInt(parStr[0], -1);
				if(kadrInd >= 0) {
					CKadres.get().getKadrByIndex(kadrInd).addElement(parStr[1]);
				}
			}
			N++;
		}
	}

	private void initEditedDat() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_EDITED_DAT);
		if(Records == null) return;		
		CEditedDatHolder holder = CEditedDatHolder.get();
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			holder.addDat(RecStr);	
			N++;
		}
	}
	
	/**
	 * Allocates Count + 1 error slots. Slot 0 gets an empty description and record N goes to slot
	 * N + 1, so with Count=3 records N0 to N2 land in slots 1 to 3.
	 */
	private void initErrorList() {
		CDatHolder mDatHolder = CDatHolder.get();
		HashMap<String, String> Records = mSections.get(SEC_NAME_ERR_LIST);
		if(Records != null) {
			int datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
			mDatHolder.addErr(datCnt + 1);
			mDatHolder.initErr(0, "");
			for(int N = 0; N < datCnt; N++) {
				String RecStr = Records.get("N" + N);
				if(RecStr == null) return;
				mDatHolder.initErr(N + 1, RecStr);
			}
		} 
	}

	/**
	 * Group lists are sized, named and masked from the analog and discrete sets before any dat is
	 * created. Both dat lists are allocated before either is initialised. Each init loop runs to
	 * the holder's own count rather than the section's Count and stops at the first missing
	 * record.
	 */
	private void initDat() {
		CDatHolder datHolder = CDatHolder.get(); 
		
		int groupCnt = CPropSet.get().getSetSize(CPropSet.SET_ANLGRP);
		datHolder.mGroupListAnalog.SetGroupCount(groupCnt);
		for(int i = 0; i < groupCnt; i++) {
			CDatHolder.CDatGroup<CDatHolder.CDatAnalog> anGroup = datHolder.mGroupListAnalog.GetGroup(i);
			anGroup.setName(CPropSet.get().getSetName(CPropSet.SET_ANLGRP, i));
			anGroup.setMask(CPropSet.get().getSetValue(CPropSet.SET_ANLGRP, i));
		}
		
		groupCnt = CPropSet.get().getSetSize(CPropSet.SET_DISGRP);
		datHolder.mGroupListDiskr.SetGroupCount(groupCnt);
		for(int i = 0; i < groupCnt; i++) {
			CDatHolder.CDatGroup<CDatHolder.CDatDiskr> diGroup = datHolder.mGroupListDiskr.GetGroup(i);;
			diGroup.setName(CPropSet.get().getSetName(CPropSet.SET_DISGRP, i));
			diGroup.setMask(CPropSet.get().getSetValue(CPropSet.SET_DISGRP, i));
		}
		
		HashMap<String, String> RecordsAn = mSections.get(SEC_NAME_DAT_ANALOG);
		HashMap<String, String> RecordsDi = mSections.get(SEC_NAME_DAT_DISKR);
			
		if(RecordsAn != null) {
			int datCnt = CTools.strToInt(RecordsAn.get(KEY_COUNT), 0);
			datHolder.addAnalog(datCnt);
		}
					
		if(RecordsDi != null) {
			int datCnt = CTools.strToInt(RecordsDi.get(KEY_COUNT), 0);
			datHolder.addDiskr(datCnt);
		}
				
		if(RecordsDi != null) {
			int datCnt = CDatHolder.get().getDiskrCount();
			for(int N = 0; N < datCnt; N++) {
				String RecStr = RecordsDi.get("N" + N);
				if(RecStr == null) break;
				CDatHolder.get().initDiskr(N, RecStr);
			}
		}
		
		if(RecordsAn != null) {
			int datCnt = CDatHolder.get().getAnalogCount();
			for(int N = 0; N < datCnt; N++) {
				String RecStr = RecordsAn.get("N" + N);
				if(RecStr == null) return;
				CDatHolder.get().initAnalog(N, RecStr);
			}
		}				
	}

	
	/**
	 * Same pattern as the error list but without the reserved slot: Count slots, record N goes
	 * into slot N, and reading stops at the first gap.
	 */
	private void initCounterDat() {
		CDatHolder mDatHolder = CDatHolder.get();
		HashMap<String, String> Records = mSections.get(SEC_NAME_COUNTER_DAT);
		if(Records != null) {
			int datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
			mDatHolder.addCounter(datCnt);
			for(int N = 0; N < datCnt; N++) {
				String RecStr = Records.get("N" + N);
				if(RecStr == null) return;
				mDatHolder.initCounter(N, RecStr);
			}
		} 
	}

	
	/**
	 * Runs after the second-unit dats may have been created; filled with the same
	 * Count-then-records pattern as the counter dats.
	 */
	private void initStandardEvents() {
		CDatHolder mDatHolder = CDatHolder.get();
		HashMap<String, String> Records = mSections.get(SEC_NAME_STANDARD_EVENTS);
		if(Records != null) {
			int datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
			mDatHolder.addStandardEvent(datCnt);
			for(int N = 0; N < datCnt; N++) {
				String RecStr = Records.get("N" + N);
				if(RecStr == null) return;
				mDatHolder.initStandardEvent(N, RecStr);
			}
		} 
	}

	
	private void initThreads() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_THREADS);
		if(Records == null) return;		
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			CDiagThreads.get().addThread(RecStr);
			N++;
		}
	}

	/**
	 * SystemVersion is narrowed to a byte, so 200 becomes -56. ProjectName becomes null when the
	 * Name key is missing.
	 */
	private void initProject() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_PROJECT);
		if(Records != null) {
			CIsdInfo isdInfo = CIsdInfo.get();
			isdInfo.SysVersion = (byte) CTools.strToInt(Records.get(KEY_SYSTEM_VERSION), 0);
			CGeneral.ProjectName = Records.get(KEY_NAME);
		}
	}
	
	private void initInfo() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_INFOITEMS);
		if(Records == null) return;
		CSysInfo sysInfo = CSysInfo.get();
		
		int N = 0;
		for(;;) {
			String RecStr = Records.get("N" + N);
			if(RecStr == null) return;
			sysInfo.addItem(RecStr);
			N++;
		}
	}

	/**
	 * Applied only when the section exists; otherwise the earlier values of these fields stand.
	 * WriteCount defaults to 400, is capped at 1024, and the stat length adds 3 to it.
	 * FreeSpaceLimitMB becomes bytes through <<20 (default 5 gives 5242880) and ClearAmountKB
	 * through <<10 (default 1000 gives 1024000).
	 */
	private void initStatistics() {
		HashMap<String, String> Records = mSections.get(SEC_NAME_STATISTICS);
		if(Records == null) return;
		CGeneral.SDWriteCount = CTools.strToInt(Records.get(KEY_WRITE_COUNT), 400);
		if(CGeneral.SDWriteCount > 1024) CGeneral.SDWriteCount = 1024;  
		CGeneral.SDStatLen = CGeneral.SDWriteCount + 3;
		CArchiveWriter.FreeSpaceLimit = (CTools.strToInt(Records.get(KEY_FREE_SPACE_LIMIT), 5)) << 20;
		CArchiveWriter.ClearAmount 	= (CTools.strToInt(Records.get(KEY_CLEAR_AMOUNT), 1000)) << 10;		
	}

	/**
	 * Sections [ConCan] and [ConCan2] go to holder channels 0 and 1, each read up to its first
	 * gap.
	 */
	private void initConCan() {
		CConCanHolder holder = CConCanHolder.get();
		for(int i = 0; i < 2; i++) {
			String secName;
			if(i == 0)
				secName = SEC_NAME_CONCAN1;
			else 
				secName = SEC_NAME_CONCAN2;
			HashMap<String, String> Records = mSections.get(secName);
			if(Records == null) return;		
			
			int N = 0;
			for(;;) {
				String RecStr = Records.get("N" + N);
				if(RecStr == null) {				
					break;
				}
				holder.addInfo(i, RecStr);
				N++;
			}
		}		
	}

	/**
	 * Loads cabin settings from the default shared preferences, using the given default for any
	 * key never saved. CAN channel 1 defaults to 2 and channel 2 to 1. Serial channels 0 and 1
	 * default to 4 and 2 under the keys SerialChannel0 and SerialChannel1.
	 */
	public static void initCabinParameters(Context context) {
		
		CIsdInfo info = CIsdInfo.get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		CGeneral.CabinMarker 	= pref.getInt(KEY_CABIN_MARKER, 0);
		info.LocoSN 			= pref.getInt(KEY_LOKO_SN, 0);
		info.ZavNoDl53  		= pref.getInt(KEY_ZAV_NO_DL53, 0);
		CDiagThreads.CanChannel1= pref.getInt(KEY_CAN_CHANNEL1, 2);
		CDiagThreads.CanChannel2  = pref.getInt(KEY_CAN_CHANNEL2, 1);
		CGeneral.isTwoUnitsWork = pref.getBoolean(KEY_TWO_UNITS_WORK, false);
		CGeneral.lokoNoUnit2	= pref.getInt(KEY_LOKO_NO_UNIT2, 0);
		CGeneral.isThreeSections = pref.getBoolean(KEY_THREE_SECTIONS, false);
		CGeneral.CP23Channel	= pref.getInt(KEY_CP23_CHANNEL, 0);
		CGeneral.GPSChannel		= pref.getInt(KEY_GPS_CHANNEL, 0);
		CGeneral.SerialChannel[0] = pref.getInt(KEY_SERIAL_CHANNEL + "0", 4);
		CGeneral.SerialChannel[1] = pref.getInt(KEY_SERIAL_CHANNEL + "1", 2);
		CGeneral.isOnlyIndicationMode 	= pref.getBoolean(KEY_ONLY_INDICATION, false);	
	}
	/**
	 * Writes the same keys initCabinParameters reads, so the two must stay in step; commit writes
	 * synchronously.
	 */
	public static void saveCabinParameters(Context context) {
		
		CIsdInfo info = CIsdInfo.get();
		
		SharedPreferences.Editor editor	= PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(KEY_CABIN_MARKER, CGeneral.CabinMarker);
		editor.putInt(KEY_LOKO_SN, 		info.LocoSN);
		editor.putInt(KEY_ZAV_NO_DL53,  info.ZavNoDl53);
		editor.putInt(KEY_CAN_CHANNEL1, CDiagThreads.CanChannel1);
		editor.putInt(KEY_CAN_CHANNEL2, CDiagThreads.CanChannel2);
		editor.putBoolean(KEY_TWO_UNITS_WORK, CGeneral.isTwoUnitsWork);
		editor.putInt(KEY_LOKO_NO_UNIT2, CGeneral.lokoNoUnit2);
		editor.putBoolean(KEY_THREE_SECTIONS, CGeneral.isThreeSections);
		editor.putInt(KEY_CP23_CHANNEL, CGeneral.CP23Channel);
		editor.putInt(KEY_GPS_CHANNEL, CGeneral.GPSChannel);
		for(int i = 0; i < 2; i++)
			editor.putInt(KEY_SERIAL_CHANNEL + Integer.toString(i), CGeneral.SerialChannel[i]);
		editor.putBoolean(KEY_ONLY_INDICATION, CGeneral.isOnlyIndicationMode);
		editor.commit();
		
	}
	
	/**
	 * Relies on mSections, which exists only after openFile has run.
	 */
	public String getString() {
		return "Section count is " + mSections.size();		
	}
	
	public String getLastErrorString() {
		return mLastErrorStr;
	}
}
