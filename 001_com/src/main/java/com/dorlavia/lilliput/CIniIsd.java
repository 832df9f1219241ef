/*
 * Loads a project description from an INI-style text file, read from a file path or from a raw app
 * resource. It first turns the file into a map of section headers to key/value maps, then feeds
 * each section's numbered records "N0", "N1", … into the program's singleton holders: frames,
 * keys, property sets, data descriptors, threads and CAN info. Init must be used, because openFile
 * creates the reader and the section map that every init method reads. The order inside Init
 * matters: sets are loaded before initDat, which takes its group names and masks from them, and
 * frames are loaded before the visual list, which adds elements to them. The two static methods
 * copy the cabin and channel settings between the default SharedPreferences and the global fields;
 * Init reads one of them, the two-units flag.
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

/**
 * Each instance reads one source, and Init is meant to be called on it once; the parsed sections
 * stay in memory after Init so getString can report them.
 */
public class CIniIsd
{
	// Основные разделы
	private static final String SEC_NAME_PROJECT    = "[Project]";
	/**
	 * Every section name keeps its brackets because readFile uses the whole trimmed header line,
	 * brackets included, as the map key, and the match is case-sensitive.
	 */
	private static final String SEC_NAME_INFOITEMS  = "[InfoItems]";
	private static final String SEC_NAME_STANDARD_EVENTS  = "[StandardEvents]";
	private static final String SEC_NAME_STATISTICS = "[Statistics]";
	private static final String SEC_NAME_SETS       = "[Sets]";
	private static final String SEC_NAME_KEYS       = "[Keys]";
	private static final String SEC_NAME_THREADS    = "[Threads]";
	private static final String SEC_NAME_KADRES     = "[Kadres]";
	private static final String SEC_NAME_DAT_ANALOG = "[DatType0]";        // Массив для ouDat_t0u
	private static final String SEC_NAME_DAT_DISKR  = "[DatType1]";        // Массив для ouDat_t2u
	private static final String SEC_NAME_ERR_LIST   = "[DatType3]";        // Массив для описательной информации
	private static final String SEC_NAME_EDITED_DAT = "[DatType4]";        // Список битовых отображений
	private static final String SEC_NAME_COUNTER_DAT = "[DatType5]";        // Список значений счетчиков
	private static final String SEC_NAME_CONCAN1    = "[ConCan]";
	private static final String SEC_NAME_CONCAN2    = "[ConCan2]";
	private static final String SEC_NAME_VISUAL_DAT    = "[ItemsList]";          // Список видимых параметров

	// Наиболее общие ключи
	private static final String KEY_NAME 	        = "Name";
	/**
	 * These keys, down to KEY_ONLY_INDICATION and also KEY_LOKO_SN, KEY_ZAV_NO_DL53 and
	 * KEY_CABIN_MARKER, are SharedPreferences keys. The others are keys read inside file sections.
	 */
	private static final String KEY_CAN_CHANNEL1 	= "CanChannel1";
	private static final String KEY_CAN_CHANNEL2 	= "CanChannel2";
	private static final String KEY_TWO_UNITS_WORK 	= "TwoUnitsWork";
	private static final String KEY_LOKO_NO_UNIT2   = "LokoNoUnit2";
	private static final String KEY_THREE_SECTIONS 	= "ThreeSections";
	private static final String KEY_CP23_CHANNEL    = "CP23Channel";
	private static final String KEY_GPS_CHANNEL     = "GPSChannel";
	private static final String KEY_SERIAL_CHANNEL  = "SerialChannel";
	private static final String KEY_ONLY_INDICATION 	= "OnlyIndication";
	private static final String KEY_COUNT 	        = "Count";
	private static final String KEY_FREE_SPACE_LIMIT = "FreeSpaceLimitMB";
	private static final String KEY_CLEAR_AMOUNT    = "ClearAmountKB";
	private static final String KEY_SYSTEM_VERSION  = "SystemVersion";
	private static final String KEY_LOKO_SN         = "LokoSN";
	private static final String KEY_ZAV_NO_DL53     = "ZavNoDl53";
	private static final String KEY_CABIN_MARKER    = "CabinMarker";
	private static final String KEY_WRITE_COUNT     = "WriteCount";


	/**
	 * The constructor sets the mode, and openFile uses it to pick between FileInputStream and the
	 * resource stream.
	 */
	private static final int FILE_MODE_PATH = 0;
	private static final int FILE_MODE_ID   = 1;

	/**
	 * Stays null unless opening a path fails. A failed resource open leaves it unset.
	 */
	private String mLastErrorStr;

	private Context           mContext;
	private String            mFileName;
	private int               mFileId;
	private int               mFileMode;

	private BufferedReader    mReader;
	/**
	 * A header that appears twice gets a new empty map that replaces the earlier one, so only the
	 * last block with that name survives.
	 */
	private HashMap<String, HashMap<String, String>>  mSections;
	/**
	 * Set only by setRecords and used only by initKadrs. All the other init methods look up their
	 * section locally.
	 */
	private HashMap<String, String>           mRecords;
	private String mStr;

	private boolean setRecords( String SecttionName )
	{
		mRecords = mSections.get(SecttionName);
		return mRecords != null;
	}

	/**
	 * The context is needed only to reach the app resources in openFile.
	 */
	public CIniIsd( Context context, int id )
	{
		mFileId = id;
		mFileMode = FILE_MODE_ID;
		mContext = context;
	}

	/**
	 * No context is kept, so this mode reads only from the file system.
	 */
	public CIniIsd( String fileName )
	{
		mFileName = fileName;
		mFileMode = FILE_MODE_PATH;
	}

	/**
	 * The section map is replaced with an empty one whether or not the open succeeds, so getString
	 * works after a failed Init. The result is false on any IOException.
	 */
	private boolean openFile()
	{
		boolean Res = false;

		try
		{
			InputStream iStream;

			if( mFileMode == FILE_MODE_PATH )
			{
				iStream = new FileInputStream( mFileName );
			}
			else
			{
				iStream = mContext.getResources().openRawResource(mFileId);
			}

			// Decodes the bytes with the named charset. If the runtime does not support that name,
			// the constructor throws UnsupportedEncodingException, an IOException, and the method
			// returns false.
			mReader = new BufferedReader(new InputStreamReader( iStream, "ansi-1251" ));

			Res = true;
		}
		catch (IOException e)
		{
			if( mFileMode == FILE_MODE_PATH )
			{
				mLastErrorStr = "Failed to open file " + mFileName;
			}
		}

		mSections = new HashMap<String, HashMap<String, String>>();
		return Res;
	}

	/**
	 * Keys and values are split at the first '=' and are not trimmed, so "A = 1" gives key "A "
	 * and value " 1". A repeated key keeps its last value. Lines before the first header, and
	 * lines without '=', are dropped. The result is true at end of stream. A read error ends the
	 * loop with false but keeps the sections read so far, and Init ignores the result either way.
	 */
	private boolean readFile()
	{
		boolean Res = false;
		String S;
		String[] pair;
		HashMap<String, String> Records = null;

		try
		{
			while( true )
			{
				S = mReader.readLine();
				if( S == null )
				{
					return true;
				}

				S = S.trim();

				// Lines starting with "//" are treated as comments in the file format.
				if( (S == "") || (S.startsWith("//")) )
				{
					continue;
				}

				// For example "[Kadres]" opens a new map, and every following key line is stored
				// in it until the next header.
				if( S.startsWith("[") && S.endsWith("]") )  // Новый раздел
				{
					Records = new HashMap<String, String>();
					mSections.put( S, Records );
				}
				else if( Records != null )
				{
					// The limit of 2 lets a value hold '=' itself: "N0=a=b" stores key "N0" with
					// value "a=b".
					pair = S.split("=", 2);
					if( pair.length == 2 )
					{
						Records.put( pair[0], pair[1] );
					}
				}
			}
		}
		catch( IOException e )
		{
		}

		return Res;
	}

	/**
	 * Returns false only when the source cannot be opened. Missing sections are skipped one by one
	 * without an error.
	 */
	public boolean Init()
	{
		if( !openFile() )
		{
			return false;
		}

		readFile();
		initProject();
		initInfo();
		initStatistics();
		initSetList();
		initKeys();
		initConCan();
		initThreads();
		initKadrs();
		initErrorList();  // То что следует распределить по кадрам
		initDat();        // То что следует распределить по кадрам
		initEditedDat();  // То что следует распределить по кадрам
		initCounterDat(); // То что следует распределить по кадрам

		// The flag comes from the preferences through initCabinParameters, not from the file, so
		// it affects this step only if that method ran first.
		if( CGeneral.isTwoUnitsWork )
		{
			CDatHolder.get().createSecondUnitDats();
		}

		initStandardEvents();
		initVisualDat();
		return true;
	}

	/**
	 * Reads at most Count records and stops at the first missing "N" key. With a missing or zero
	 * Count, no frames are added.
	 */
	public void initKadrs()
	{
		int Count,N;
		String RecStr;

		if( setRecords( SEC_NAME_KADRES ))
		{
			CKadres Kadres = CKadres.get();
			Count = CTools.strToInt( mRecords.get( KEY_COUNT ), 0 );

			for( N=0; N < Count; N++ )
			{
				RecStr = mRecords.get("N"+N );
				if( RecStr == null )
				{
					return;
				}

				Kadres.addKadr( RecStr );
			}
		}
	}

	/**
	 * Each row is split on ';' into "index:text" cells. "N0=3:Start;5:Stop" gives
	 * setKey(0,0,3,"Start") and setKey(0,1,5,"Stop"). A cell without ':' is skipped but still uses
	 * up its position i. A non-numeric index is passed with -1 as the fallback. Rows are read
	 * until the first missing N.
	 */
	public void initKeys()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_KEYS );
		if( Records == null )
		{
			return;
		}

		int    N,i,KIndex;
		String RecStr;
		String[] KeyStr;
		String[] DatStr;
		CKeyBoxSet KeyBoxSet = CKeyBoxSet.get();

		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			KeyStr = RecStr.split(";");

			for( i=0; i < KeyStr.length; i++ )
			{
				DatStr = KeyStr[i].split(":",2);
				if( DatStr.length == 2 )
				{
					KIndex = CTools.strToInt( DatStr[0], -1 );
					KeyBoxSet.setKey( N, i, KIndex, DatStr[1] );
				}
			}
		}
	}

	/**
	 * The first cell of each row gives the set type before its ':', and the text after that ':' is
	 * not used. The remaining cells become entries in list N. Type 0 takes the value from the
	 * number before ':'. Type 1 numbers the entries 1, 2, 3…. Type 2 gives bit flags, so
	 * "2:x;A;B;C" gives A=1, B=2, C=4. Any other type gives 0. A cell without ':' serves as both
	 * value text and name, so "7" becomes value 7 named "7" under type 0.
	 */
	public void initSetList()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_SETS );
		if( Records == null )
		{
			return;
		}

		int    N,i,SetType;
		String RecStr;
		String[] KeyStr;
		String[] DatStr;
		CPropSet propSet = CPropSet.get();
		ArrayList<CPropSet.CSet> setList;
		int Value;
		String Name;

		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			setList = propSet.getList( N );

			KeyStr = RecStr.split(";");

			SetType = 0;
			if( KeyStr.length > 0 )
			{
				DatStr = KeyStr[0].split(":",2);
				if( DatStr.length == 2 )
				{
					SetType = CTools.strToInt( DatStr[0], 0 );
				}

				for( i=1; i < KeyStr.length; i++ )
				{
					DatStr = KeyStr[i].split(":",2);

					if( DatStr.length > 0 )
					{
						if( DatStr.length > 1 )
						{
							Name = DatStr[1];
						}
						else
						{
							Name = DatStr[0];
						}

						switch( SetType )
						{
							case 0:
								Value = CTools.strToInt( DatStr[0], 0 );
								break;
							case 1:
								Value = setList.size()+1;
								break;
							case 2:
								// Java uses only the low five bits of an int shift count, so the
								// flags are distinct only for the first 32 entries; the 33rd gets
								// 1 again.
								Value = (1 << setList.size());
								break;
							default:
								Value = 0;
						}

						setList.add( new CPropSet.CSet(Value,Name));
					}
				}
			}
		}
	}

	/**
	 * Each record is "frameIndex;element". The index must name a frame that initKadrs has already
	 * added, and Init runs it earlier. A negative or non-numeric index, or a record without ';',
	 * is skipped.
	 */
	public void initVisualDat()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_VISUAL_DAT );
		if( Records == null )
		{
			return;
		}

		int    N;
		String RecStr;
		String[] parStr;
		int kadrInd;
		CKadres kadres = CKadres.get();

		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			parStr = RecStr.split(";",2);
			if( parStr.length >= 2 )
			{
				kadrInd = CTools.strToInt( parStr[0], -1 );
				if( kadrInd >= 0 )
				{
				    kadres.getKadrByIndex(kadrInd).addElement(parStr[1]);
				}
			}
		}
	}

	/**
	 * No Count key is used. Rows are handed to the holder until the first missing N.
	 */
	private void initEditedDat()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_EDITED_DAT );
		if( Records == null )
		{
			return;
		}

		int    N;
		String RecStr;
		CEditedDatHolder holder = CEditedDatHolder.get();

		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			holder.addDat( RecStr );
		}
	}

	/**
	 * Makes Count+1 slots. Slot 0 always holds an empty string, and file record Nk goes to slot
	 * k+1. With Count=3, N0..N2 fill slots 1..3. A gap stops the loop and leaves the later slots
	 * uninitialised.
	 */
	private void initErrorList()
	{
		CDatHolder mDatHolder = CDatHolder.get();

		HashMap<String, String> Records = mSections.get( SEC_NAME_ERR_LIST );
		if( Records == null )
		{
			return;
		}

		int    N,datCnt;
		String RecStr;

		datCnt = CTools.strToInt(  Records.get( KEY_COUNT ), 0 );
		mDatHolder.addErr(datCnt+1);

		mDatHolder.initErr( 0, "" );
		for( N=0; N < datCnt; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			mDatHolder.initErr( N+1, RecStr );
		}
	}

	/**
	 * Group descriptors are built before the parameters. Group counts, names and masks come from
	 * the property sets, so initSetList must already have run. Both arrays are sized before either
	 * is filled, and discrete rows are written before analog rows.
	 */
	private void initDat()
	{
		CDatHolder datHolder = CDatHolder.get();
		HashMap<String, String> RecordsAn = mSections.get( SEC_NAME_DAT_ANALOG );
		HashMap<String, String> RecordsDi = mSections.get( SEC_NAME_DAT_DISKR );

		// Групповые описатели битовых массивов
		int i,groupCnt;
		groupCnt = CPropSet.get().getSetSize(CPropSet.SET_ANLGRP);
		datHolder.mGroupListAnalog.SetGroupCount( groupCnt);
		CDatHolder.CDatGroup curGroup;

		for( i=0; i < groupCnt; i++ )
		{
			curGroup = datHolder.mGroupListAnalog.GetGroup(i);
			curGroup.setName( CPropSet.get().getSetName( 12, i ) );
			curGroup.setMask( CPropSet.get().getSetValue( 12, i ) );
		}

		groupCnt = CPropSet.get().getSetSize(CPropSet.SET_DISGRP);
		datHolder.mGroupListDiskr.SetGroupCount( groupCnt);

		for( i=0; i < groupCnt; i++ )
		{
			curGroup = datHolder.mGroupListDiskr.GetGroup(i);
			curGroup.setName( CPropSet.get().getSetName( 11, i ) );
			curGroup.setMask(CPropSet.get().getSetValue(CPropSet.SET_DISGRP, i));
		}

		// Аналоговые параметры
		int    N,datCnt;
		String RecStr;
		if( RecordsAn != null )
		{
			datCnt = CTools.strToInt( RecordsAn.get(KEY_COUNT), 0 );
			datHolder.addAnalog(datCnt);
		}

		// Битовые параметры
		if( RecordsDi != null )
		{
			datCnt = CTools.strToInt( RecordsDi.get(KEY_COUNT), 0 );
			datHolder.addDiskr(datCnt);
		}

		// Готово, можно записывать в битовые параметры
		if( RecordsDi != null )
		{
			// The loop bound is taken from the holder after addDiskr, not from the file's Count.
			datCnt = CDatHolder.get().getDiskrCount();
			for( N=0; N < datCnt; N++ )
			{
				RecStr = RecordsDi.get("N"+N );
				if( RecStr == null )
				{
					// Here break, rather than return, lets the analog block below still run when
					// discrete rows end early.
					break;
				}

				CDatHolder.get().initDiskr( N, RecStr );
			}
		}

		// Готово, можно записывать в аналогостые параметры
		if( RecordsAn != null )
		{
			datCnt = CDatHolder.get().getAnalogCount();
			for( N=0; N < datCnt; N++ )
			{
				RecStr = RecordsAn.get("N"+N );
				if( RecStr == null )
				{
					return;
				}

				CDatHolder.get().initAnalog( N, RecStr );
			}
		}
	}

	/**
	 * Sized by Count, then filled in order, stopping at the first missing N.
	 */
	private void initCounterDat()
	{
		CDatHolder mDatHolder = CDatHolder.get();
		int    N,datCnt;
		String RecStr;

		HashMap<String, String> Records = mSections.get( SEC_NAME_COUNTER_DAT );
		if( Records != null )
		{
			datCnt = CTools.strToInt(  Records.get( KEY_COUNT ), 0 );
			mDatHolder.addCounter(datCnt);

			for( N=0; N < datCnt; N++ )
			{
				RecStr = Records.get("N"+N );
				if( RecStr == null )
				{
					return;
				}

				mDatHolder.initCounter( N, RecStr );
			}
		}
	}

	/**
	 * Runs after the second-unit data are created in Init. It is sized by Count and filled until
	 * Count or the first missing N.
	 */
	private void initStandardEvents()
	{
		CDatHolder mDatHolder = CDatHolder.get();
		int    N,datCnt;
		String RecStr;

		HashMap<String, String> Records = mSections.get( SEC_NAME_STANDARD_EVENTS );
		if( Records != null )
		{
			datCnt = CTools.strToInt(  Records.get( KEY_COUNT ), 0 );
			mDatHolder.addStandardEvent( datCnt );

			for( N=0; N < datCnt; N++ )
			{
				RecStr = Records.get("N"+N );
				if( RecStr == null )
				{
					return;
				}

				mDatHolder.initStandardEvent( N, RecStr );
			}
		}
	}

	/**
	 * Threads are added in N order until the first gap. There is no Count key.
	 */
	private void initThreads()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_THREADS );
		if( Records == null )
		{
			return;
		}

		int    N;
		String RecStr;
		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			CDiagThreads.get().addThread( RecStr );
		}
	}

	/**
	 * The byte cast keeps only the low 8 bits, so SystemVersion=300 is stored as 44. ProjectName
	 * becomes null if the Name key is absent.
	 */
	private void initProject()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_PROJECT );
		if( Records == null )
		{
			return;
		}

		CIsdInfo isdInfo = CIsdInfo.get();
		isdInfo.SysVersion = (byte)CTools.strToInt( Records.get( KEY_SYSTEM_VERSION ), 0 );
		CGeneral.ProjectName = Records.get( KEY_NAME );
	}

	/**
	 * Items are queued in N order. A gap in numbering, such as N0, N1, N3, drops everything after
	 * it.
	 */
	private void initInfo()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_INFOITEMS );
		if( Records == null )
		{
			return;
		}

		int    N;
		String RecStr;
		CSysInfo sysInfo = CSysInfo.get();

		for( N=0; true; N++ )
		{
			RecStr = Records.get("N"+N );
			if( RecStr == null )
			{
				return;
			}

			//Есть строка, ее нужно сохранить в очереди
			sysInfo.addItem( RecStr );
		}
	}

	/**
	 * WriteCount defaults to 400 and is capped at 1024. SDStatLen adds 3, so 1500 becomes 1024 and
	 * 1027. The limits are given in MB and KB and shifted into bytes: the default 5 MB is 5242880
	 * and the default 1000 KB is 1024000.
	 */
	private void initStatistics()
	{
		HashMap<String, String> Records = mSections.get( SEC_NAME_STATISTICS );
		if( Records == null )
		{
			return;
		}

		CGeneral.SDWriteCount = CTools.strToInt( Records.get( KEY_WRITE_COUNT ), 400 );
		if( CGeneral.SDWriteCount > 1024 )
		{
			CGeneral.SDWriteCount = 1024;
		}

		CGeneral.SDStatLen = CGeneral.SDWriteCount+3;
		
		CArchiveWriter.FreeSpaceLimit = (CTools.strToInt( Records.get( KEY_FREE_SPACE_LIMIT ), 5 ))<<20;
		CArchiveWriter.ClearAmount    = (CTools.strToInt( Records.get( KEY_CLEAR_AMOUNT ), 1000 ))<<10;
	}

	private void initConCan()
	{
		CConCanHolder holder = CConCanHolder.get();
		int canLineIndex,i;
		String secName;
		HashMap<String, String> Records;
		String RecStr;

		for( canLineIndex = 0; canLineIndex < 2; canLineIndex++ )
		{
			secName = canLineIndex == 0 ? SEC_NAME_CONCAN1 : SEC_NAME_CONCAN2;

			Records = mSections.get( secName );
			if( Records == null )
			{
				break;
			}

			for( i=0; true; i++ )
			{
				RecStr = Records.get("N"+i );
				if( RecStr == null )
				{
					break;
				}

				holder.addInfo( canLineIndex, RecStr );
			}
		}
	}

	public String getLastErrorString()
	{
		return mLastErrorStr;
	}

	/**
	 * Counts all sections parsed, including ones no init method reads.
	 */
	public String getString()
	{
		return "Section count is " + mSections.size();
	}

	/**
	 * Can run before Init. Missing keys get fixed defaults: CAN channels 2 and 1, serial ports 4
	 * and 5 under "SerialChannel0" and "SerialChannel1", flags false, and everything else 0.
	 */
	public static void initCabinParameters( Context context )
	{
		CIsdInfo info =  CIsdInfo.get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		CGeneral.CabinMarker   = pref.getInt(     KEY_CABIN_MARKER,    0            );
		info.LocoSN            = pref.getInt(     KEY_LOKO_SN,         0            );
		info.ZavNoDl53         = pref.getInt(     KEY_ZAV_NO_DL53,     0            );

		CDiagThreads.CanChannel1  = pref.getInt(      KEY_CAN_CHANNEL1,  2            );
		CDiagThreads.CanChannel2  = pref.getInt(      KEY_CAN_CHANNEL2,  1            );
		CGeneral.isTwoUnitsWork   = pref.getBoolean(  KEY_TWO_UNITS_WORK, false        );
		CGeneral.lokoNoUnit2      = pref.getInt(      KEY_LOKO_NO_UNIT2,   0            );

		CGeneral.isThreeSections  = pref.getBoolean(  KEY_THREE_SECTIONS, false        );

		CGeneral.CP23Channel      = pref.getInt(      KEY_CP23_CHANNEL,    0            );
		CGeneral.GPSChannel       = pref.getInt(      KEY_GPS_CHANNEL,     0            );
		CGeneral.SerialChannel[0] = pref.getInt(      KEY_SERIAL_CHANNEL + "0",   4 );
		CGeneral.SerialChannel[1] = pref.getInt(      KEY_SERIAL_CHANNEL + "1",   5 );

		CGeneral.isOnlyIndicationMode = pref.getBoolean(  KEY_ONLY_INDICATION, false     );
	}

	/**
	 * Writes under the same keys initCabinParameters reads, so the values round-trip. commit()
	 * writes synchronously, and its success result is not checked.
	 */
	public static void saveCabinParameters( Context context )
	{
		CIsdInfo info =  CIsdInfo.get();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(     KEY_CABIN_MARKER,    CGeneral.CabinMarker   );
		editor.putInt(     KEY_LOKO_SN,         info.LocoSN            );
		editor.putInt(     KEY_ZAV_NO_DL53,     info.ZavNoDl53         );

		editor.putInt(     KEY_CAN_CHANNEL1,    CDiagThreads.CanChannel1  );
		editor.putInt(     KEY_CAN_CHANNEL2,    CDiagThreads.CanChannel2  );
		editor.putBoolean( KEY_TWO_UNITS_WORK,  CGeneral.isTwoUnitsWork   );
		editor.putInt(     KEY_LOKO_NO_UNIT2,   CGeneral.lokoNoUnit2   );
		editor.putBoolean( KEY_THREE_SECTIONS,  CGeneral.isThreeSections );

		editor.putInt(     KEY_CP23_CHANNEL,    CGeneral.CP23Channel );
		editor.putInt(     KEY_GPS_CHANNEL,     CGeneral.GPSChannel );
		for( int serNo = 0; serNo < 2; serNo++ )
		{
			editor.putInt(     KEY_SERIAL_CHANNEL + Integer.toString(serNo),    CGeneral.SerialChannel[serNo] );
		}

		editor.putBoolean( KEY_ONLY_INDICATION,    CGeneral.isOnlyIndicationMode );

		editor.commit();
	}
}
