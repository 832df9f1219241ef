/*
 * Loads a sectioned configuration text, either from a file path or from an Android raw resource,
 * and pushes each section's entries into the application's shared singletons and static fields.
 * Init opens the source and parses every line into a map from section header to key/value map. It
 * then runs the per-section init methods in a fixed order, because later steps read what earlier
 * ones filled in: initDat reads the property sets built by initSetList, and initVisualDat looks up
 * kadres created by initKadrs. Most list sections are read as keys N0, N1, … until the first
 * missing index. Cabin parameters live separately in default shared preferences and are handled by
 * two static methods.
 */
package com.dorlavia.buranm;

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

public class CIniIsd
{
    /**
     * Selects in openFile whether mFileName or mFileId with mContext is the source.
     */
    private static final int FILE_MODE_PATH = 0;
    private static final int FILE_MODE_ID = 1;
    /**
     * Section constants keep their square brackets because readFile stores each header line as a
     * key exactly as written, brackets included.
     */
    private static final String SEC_NAME_PROJECT = "[Project]";
    private static final String SEC_NAME_INFOITEMS = "[InfoItems]";
    private static final String SEC_NAME_SETS = "[Sets]";
    private static final String SEC_NAME_KEYS = "[Keys]";
    private static final String SEC_NAME_CONCAN1 = "[ConCan]";
    private static final String SEC_NAME_CONCAN2 = "[ConCan2]";
    private static final String SEC_NAME_THREADS = "[Threads]";
    private static final String SEC_NAME_KADRES = "[Kadres]";
    private static final String SEC_NAME_VISUAL_DAT = "[ItemsList]";
    private static final String SEC_NAME_DAT_ANALOG = "[DatType0]";
    private static final String SEC_NAME_DAT_DISKR = "[DatType1]";
    private static final String SEC_NAME_ERR_LIST = "[DatType3]";
    private static final String SEC_NAME_EDITED_DAT = "[DatType4]";
    private static final String SEC_NAME_STANDARD_EVENTS = "[StandardEvents]";
    private static final String SEC_NAME_COUNTER_DAT = "[DatType5]";
    private static final String SEC_NAME_STATISTICS = "[Statistics]";

    private static final String KEY_NAME = "Name";
    private static final String KEY_SYSTEM_VERSION = "SystemVersion";
    private static final String KEY_COUNT = "Count";
    private static final String KEY_WRITE_COUNT = "WriteCount";
    private static final String KEY_FREE_SPACE_LIMIT = "FreeSpaceLimitMB";
    private static final String KEY_CLEAR_AMOUNT = "ClearAmountKB";

    /**
     * Preference keys shared by initCabinParameters and saveCabinParameters; changing a string
     * orphans values already stored under the old key.
     */
    private static final String KEY_CABIN_MARKER = "CabinMarker";
    private static final String KEY_CAN_CHANNEL1 = "CanChannel1";
    private static final String KEY_CAN_CHANNEL2 = "CanChannel2";
    private static final String KEY_TWO_UNITS_WORK = "TwoUnitsWork";
    private static final String KEY_LOKO_NO_UNIT2 = "LokoNoUnit2";
    private static final String KEY_THREE_SECTIONS = "ThreeSections";
    private static final String KEY_ZAV_NO_DL53 = "ZavNoDl53";
    private static final String KEY_LOKO_SN = "LokoSN";
    private static final String KEY_MODIFICATION = "Modification";

    private String mFileName;
    private int mFileId;
    private int mFileMode;

    private BufferedReader mReader;
    /**
     * Maps a section header, with brackets, to that section's key/value pairs; a header that
     * appears twice replaces the first one's map.
     */
    private HashMap<String, HashMap<String, String>> mSections;
    /**
     * The current section chosen by setRecords; only initKadrs reads it.
     */
    private HashMap<String, String> mRecords;

    private String mStr;
    private String mLastErrorStr;
    private Context mContext;

    /**
     * Reads from a file-system path; a failure to open is reported through getLastErrorString.
     */
    public CIniIsd(String fileName)
    {
        mFileName = fileName;
        mFileMode = FILE_MODE_PATH;
    }

    /**
     * Reads from a raw resource id; an open failure here leaves mLastErrorStr unset, so
     * getLastErrorString stays null.
     */
    public CIniIsd(Context context, int id)
    {
        mFileId = id;
        mFileMode = FILE_MODE_ID;
        mContext = context;
    }

    /**
     * Points mRecords at the named section and returns false when the file had no such section.
     */
    private boolean setRecords(String SecttionName)
    {
        mRecords = mSections.get(SecttionName);
        return mRecords != null;
    }

    /**
     * Opens the chosen source as a buffered reader decoding with the "ansi-1251" charset name, and
     * resets mSections to an empty map even when the open fails, so getString then reports zero
     * sections instead of throwing.
     */
    private boolean openFile()
    {
        InputStream iStream;
        boolean Res = false;

        try
        {
            if (mFileMode == FILE_MODE_PATH)
                iStream = new FileInputStream(mFileName);
            else
                iStream = mContext.getResources().openRawResource(mFileId);

            mReader = new BufferedReader(new InputStreamReader(iStream, "ansi-1251"));
            Res = true;
        }
        catch (IOException e)
        {
            if (mFileMode == FILE_MODE_PATH)
                mLastErrorStr = "Failed to open file " + mFileName;
        }

        mSections = new HashMap<String, HashMap<String, String>>();
        return Res;
    }

    /**
     * Lines are trimmed, lines starting with // are skipped, and a line wrapped in [ ] starts a
     * new section. Other lines split at the first '=' only, so "Name=a=b" stores key "Name" with
     * value "a=b". Text around '=' is not trimmed, so "Count = 3" stores key "Count ". Lines
     * before the first header or without '=' are dropped. An IOException ends parsing and returns
     * false, keeping the sections read so far.
     */
    private boolean readFile()
    {
        String S;
        String[] pair;
        HashMap<String, String> Records = null;
        boolean Res = false;

        try
        {
            while (true)
            {
                S = mReader.readLine();
                if (S == null)
                    break;
                S = S.trim();
                if (S == "" || S.startsWith("//"))
                    continue;

                if (S.startsWith("[") && S.endsWith("]"))
                {
                    Records = new HashMap<String, String>();
                    mSections.put(S, Records);
                    continue;
                }

                if (Records != null)
                {
                    pair = S.split("=", 2);
                    if (pair.length == 2)
                        Records.put(pair[0], pair[1]);
                }
            }
            Res = true;
        }
        catch (IOException e) {}

        return Res;
    }

    /**
     * Returns false only when the source cannot be opened; the readFile result is ignored, so a
     * read error partway through still runs every init step on the sections gathered.
     */
    public boolean Init()
    {
        if (!openFile())
            return false;

        readFile();
        initProject();
        initInfo();
        initStatistics();
        // Must run before initDat, which sizes and names the analog and discrete groups from the
        // property sets built here.
        initSetList();
        initKeys();
        initConCan();
        initThreads();
        initKadrs();
        initErrorList();
        initDat();
        initEditedDat();
        initCounterDat();
        // CGeneral.isTwoUnitsWork is loaded from preferences by initCabinParameters, so that call
        // has to precede Init for the saved setting to take effect; the second unit's dats are
        // created after the analog, discrete and counter sections are loaded.
        if (CGeneral.isTwoUnitsWork) {
            CDatHolder.get().createSecondUnitDats();
        }
        initStandardEvents();
        // Runs last because each element is attached to a kadre by index, and kadres exist only
        // after initKadrs.
        initVisualDat();
        return true;
    }
    /**
     * Unlike the other list readers, this one stops at the Count key as well as at the first
     * missing Nx key; a missing or unparsable Count reads as 0 and adds nothing.
     */
    public void initKadrs()
    {
        String RecStr;

        if (!setRecords(SEC_NAME_KADRES))
            return;
        CKadres Kadres = CKadres.get();
        int Count = CTools.strToInt(mRecords.get(KEY_COUNT), 0);
        for (int N = 0; N < Count; N++)
        {
            RecStr = mRecords.get("N" + N);
            if (RecStr == null)
                break;
            Kadres.addKadr(RecStr);
        }
    }

    /**
     * Each row Nx is a ';' list of code:label fields; for example N2="13:Enter;27:Esc" calls
     * setKey(2,0,13,"Enter") and setKey(2,1,27,"Esc"). A field without ':' is skipped but still
     * uses up its column index, and a code that is not a number gets the default -1 passed to
     * CTools.strToInt.
     */
    public void initKeys()
    {
        HashMap<String, String> Records = mSections.get(SEC_NAME_KEYS);
        if (Records == null)
            return;
        CKeyBoxSet KeyBoxSet = CKeyBoxSet.get();
        String RecStr;
        String[] KeyStr;
        String[] pair;

        for (int N = 0; ; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;
            KeyStr = RecStr.split(";");
            for (int i = 0; i < KeyStr.length; i++)
            {
                pair = KeyStr[i].split(":", 2);
                if (pair.length == 2)
                    KeyBoxSet.setKey(N, i, CTools.strToInt(pair[0], -1), pair[1]);
            }
        }
    }

    /**
     * Row Nx fills property set N. The text before ':' in the first ';' field gives the set type,
     * and the remaining fields are entries. Type 0 takes each value from the text before ':', type
     * 1 numbers entries 1, 2, 3…, type 2 gives bit masks 1, 2, 4…, and any other type leaves 0.
     * For example "2:x;A;B;C" yields A=1, B=2, C=4. A field without ':' supplies both the name and
     * the value text.
     */
    public void initSetList()
    {
        HashMap<String, String> Records;
        String RecStr;
        String[] KeyStr;
        String[] pair;

        Records = mSections.get(SEC_NAME_SETS);
        if (Records == null)
            return;

        CPropSet propSet = CPropSet.get();

        int setType;
        String Name;
        int Value;
        ArrayList<CPropSet.CSet> setList;

        for (int N = 0; ; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;

            setList = propSet.getList(N);
            KeyStr = RecStr.split(";");
            setType = 0;
            if (KeyStr.length > 0)
            {
                pair = KeyStr[0].split(":", 2);
                // A first field without ':' leaves the type at 0.
                if (pair.length == 2)
                    setType = CTools.strToInt(pair[0], 0);
                for (int i = 1; i < KeyStr.length; i++)
                {
                    pair = KeyStr[i].split(":", 2);
                    Value = 0;
                    Name = "";
                    if (pair.length > 0)
                    {
                        if (pair.length > 1)
                            Name = pair[1];
                        else
                            Name = pair[0];

                        switch (setType)
                        {
                            case 0:
                                Value = CTools.strToInt(pair[0], 0);
                                break;
                            case 1:
                                // Both counters use the entries already in setList, so a set that
                                // is not empty beforehand continues numbering from its current
                                // size.
                                Value = setList.size() + 1;
                                break;
                            case 2:
                                Value = 1 << setList.size();
                        }
                    }
                    setList.add(new CPropSet.CSet(Value, Name));
                }
            }
        }
    }

    /**
     * Each row is "kadreIndex;element", split at the first ';' only, so the element text may hold
     * further ';'. Rows with a negative or non-numeric index are skipped.
     */
    public void initVisualDat()
    {
        String RecStr;
        HashMap<String, String> Records = mSections.get(SEC_NAME_VISUAL_DAT);
        if (Records == null)
            return;

        String[] parStr;
        int kadrInd;
        for (int N = 0; ; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;
            parStr = RecStr.split(";", 2);
            if (parStr.length >= 2)
            {
                kadrInd = CTools.strToInt(parStr[0], -1);
                if (kadrInd >= 0)
                    CKadres.get().getKadrByIndex(kadrInd).addElement(parStr[1]);
            }
        }
    }

    /**
     * Passes every Nx row to CEditedDatHolder in index order until the first gap.
     */
    private void initEditedDat()
    {
        String RecStr;
        HashMap<String, String> Records = mSections.get(SEC_NAME_EDITED_DAT);
        if (Records == null)
            return;

        CEditedDatHolder holder = CEditedDatHolder.get();
        for (int N = 0; ; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;
            holder.addDat(RecStr);
        }
    }

    /**
     * Reserves Count+1 error slots with slot 0 holding an empty string, so file row N lands in
     * slot N+1; for example, Count=3 fills slots 1 to 3 from N0 to N2.
     */
    private void initErrorList()
    {
        CDatHolder mDatHolder = CDatHolder.get();
        HashMap<String, String> Records = mSections.get(SEC_NAME_ERR_LIST);
        int datCnt;
        String RecStr;

        if (Records == null)
            return;

        datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
        mDatHolder.addErr(datCnt + 1);
        mDatHolder.initErr(0, "");
        for (int N = 0; N < datCnt; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;
            mDatHolder.initErr(N + 1, RecStr);
        }
    }

    /**
     * Groups are set up first. Both dat arrays are then sized from their Count keys before any row
     * is parsed, and rows are read in index order until the first missing key.
     */
    private void initDat()
    {
        CDatHolder mDatHolder = CDatHolder.get();
        int groupCnt;
        // set 12 holds the analog groups, set 11 the discrete ones
        groupCnt = CPropSet.get().getSetSize(12);
        mDatHolder.mGroupListAnalog.SetGroupCount(groupCnt);
        CDatHolder.CDatGroup<CDatHolder.CDatAnalog> anGroup;
        CDatHolder.CDatGroup<CDatHolder.CDatDiskr> diGroup;
        int i;
        for (i = 0; i < groupCnt; i++)
        {
            anGroup = mDatHolder.mGroupListAnalog.GetGroup(i);
            anGroup.setName(CPropSet.get().getSetName(12, i));
            anGroup.setMask(CPropSet.get().getSetValue(12, i));
        }
        groupCnt = CPropSet.get().getSetSize(11);
        mDatHolder.mGroupListDiskr.SetGroupCount(groupCnt);
        for (i = 0; i < groupCnt; i++)
        {
            diGroup = mDatHolder.mGroupListDiskr.GetGroup(i);
            diGroup.setName(CPropSet.get().getSetName(11, i));
            diGroup.setMask(CPropSet.get().getSetValue(11, i));
        }

        int datCnt;
        String RecStr;
        HashMap<String, String> RecordsAn = mSections.get(SEC_NAME_DAT_ANALOG);
        HashMap<String, String> RecordsDi = mSections.get(SEC_NAME_DAT_DISKR);
        if (RecordsAn != null)
        {
            datCnt = CTools.strToInt(RecordsAn.get(KEY_COUNT), 0);
            CDatHolder.get().addAnalog(datCnt);
        }
        if (RecordsDi != null)
        {
            datCnt = CTools.strToInt(RecordsDi.get(KEY_COUNT), 0);
            CDatHolder.get().addDiskr(datCnt);
        }

        if (RecordsAn != null)
        {
            // The loop bound is the holder's count after addAnalog, not the Count key itself.
            datCnt = CDatHolder.get().getAnalogCount();
            for (int N = 0; N < datCnt; N++)
            {
                RecStr = RecordsAn.get("N" + N);
                if (RecStr == null)
                    break;
                CDatHolder.get().initAnalog(N, RecStr);
            }
        }
        if (RecordsDi != null)
        {
            datCnt = CDatHolder.get().getDiskrCount();
            for (int N = 0; N < datCnt; N++)
            {
                RecStr = RecordsDi.get("N" + N);
                if (RecStr == null)
                    break;
                CDatHolder.get().initDiskr(N, RecStr);
            }
        }
    }

    /**
     * Allocates Count counters and fills them from N0 onward; after a gap, the remaining allocated
     * counters get no row from this file.
     */
    private void initCounterDat()
    {
        CDatHolder mDatHolder = CDatHolder.get();
        HashMap<String, String> Records;
        int datCnt;
        String RecStr;

        Records = mSections.get(SEC_NAME_COUNTER_DAT);
        if (Records != null)
        {
            datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
            mDatHolder.addCounter(datCnt);
            for (int N = 0; N < datCnt; N++)
            {
                RecStr = Records.get("N" + N);
                if (RecStr == null)
                    break;
                mDatHolder.initCounter(N, RecStr);
            }
        }
    }

    /**
     * Uses the same allocate-then-fill pattern as initCounterDat for standard events; a missing
     * section allocates nothing.
     */
    private void initStandardEvents()
    {
        CDatHolder mDatHolder = CDatHolder.get();
        HashMap<String, String> Records;
        int datCnt;
        String RecStr;

        Records = mSections.get(SEC_NAME_STANDARD_EVENTS);
        if (Records != null)
        {
            datCnt = CTools.strToInt(Records.get(KEY_COUNT), 0);
            mDatHolder.addStandardEvent(datCnt);
            for (int N = 0; N < datCnt; N++)
            {
                RecStr = Records.get("N" + N);
                if (RecStr == null)
                    break;
                mDatHolder.initStandardEvent(N, RecStr);
            }
        }
    }

    /**
     * Adds one diagnostic thread per Nx row in order, with no Count key involved.
     */
    private void initThreads()
    {
        String RecStr;
        HashMap<String, String> Records = mSections.get(SEC_NAME_THREADS);
        if (Records == null)
            return;

        for (int N = 0; ; N++)
        {
            RecStr = Records.get("N" + N);
            if (RecStr == null)
                break;
            CDiagThreads.get().addThread(RecStr);
        }
    }

    /**
     * SystemVersion is narrowed to a byte, so values above 255 wrap (300 becomes 44). Name is
     * stored as is and is null when the key is absent.
     */
    private void initProject()
    {
        CIsdInfo isdInfo;
        HashMap<String, String> Records;

        Records = mSections.get(SEC_NAME_PROJECT);
        if (Records != null)
        {
            isdInfo = CIsdInfo.get();
            isdInfo.SysVersion = (byte) CTools.strToInt(Records.get(KEY_SYSTEM_VERSION), 0);
            CGeneral.ProjectName = Records.get(KEY_NAME);
        }
    }
    /**
     * Adds one system info item per Nx row until the first missing index.
     */
    private void initInfo()
    {
        CSysInfo sysInfo;
        String RecStr;
        HashMap<String, String> Records = mSections.get(SEC_NAME_INFOITEMS);
        if (Records != null)
        {
            sysInfo = CSysInfo.get();
            for (int N = 0; ; N++)
            {
                RecStr = Records.get("N" + N);
                if (RecStr == null)
                    break;
                sysInfo.addItem(RecStr);
            }
        }
    }

    /**
     * WriteCount defaults to 400 and is capped at 1024, and SDStatLen adds 3, so the default gives
     * 403. The two space settings are shifted into bytes: the default 5 MB gives 5,242,880 and the
     * default 1000 KB gives 1,024,000. All four fields keep their earlier values when the section
     * is absent.
     */
    private void initStatistics()
    {
        HashMap<String, String> Records = mSections.get(SEC_NAME_STATISTICS);
        if (Records != null)
        {
            CGeneral.SDWriteCount = CTools.strToInt(Records.get(KEY_WRITE_COUNT), 400);
            if (CGeneral.SDWriteCount > 1024)
                CGeneral.SDWriteCount = 1024;
            CGeneral.SDStatLen = CGeneral.SDWriteCount + 3;
            // Megabyte values of 2048 or more exceed the int range once shifted by 20.
            CArchiveWriter.FreeSpaceLimit = CTools.strToInt(Records.get(KEY_FREE_SPACE_LIMIT), 5) << 20;
            CArchiveWriter.ClearAmount = CTools.strToInt(Records.get(KEY_CLEAR_AMOUNT), 1000) << 10;
        }
    }

    /**
     * Reads [ConCan] into channel 0 and [ConCan2] into channel 1; if [ConCan] is missing the loop
     * stops, so [ConCan2] is not read either.
     */
    private void initConCan()
    {
        String RecStr;
        String secName;
        HashMap<String, String> Records;
        CConCanHolder holder = CConCanHolder.get();

        for (int i = 0; i < 2; i++)
        {
            if (i == 0)
                secName = SEC_NAME_CONCAN1;
            else
                secName = SEC_NAME_CONCAN2;
            Records = mSections.get(secName);
            if (Records == null)
                break;

            for (int N = 0; ; N++)
            {
                RecStr = Records.get("N" + N);
                if (RecStr == null)
                    break;
                holder.addInfo(i, RecStr);
            }
        }
    }

    /**
     * Loads cabin and locomotive settings from default shared preferences into CGeneral, CIsdInfo
     * and CDiagThreads. Defaults are 0 or false, except CAN channel 1, which defaults to 2, and
     * channel 2, which defaults to 1.
     */
    public static void initCabinParameters(Context context)
    {
        CIsdInfo info = CIsdInfo.get();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        CGeneral.CabinMarker = pref.getInt(KEY_CABIN_MARKER, 0);

        info.LocoSN = pref.getInt(KEY_LOKO_SN, 0);
        info.ZavNoDl53 = pref.getInt(KEY_ZAV_NO_DL53, 0);
        // The byte is saved sign-extended as an int, so 0xFF is stored as -1 and this cast
        // restores the same byte.
        info.Modification = (byte)pref.getInt(KEY_MODIFICATION, 0);

        CDiagThreads.CanChannel1 = pref.getInt(KEY_CAN_CHANNEL1, 2);
        CDiagThreads.CanChannel2 = pref.getInt(KEY_CAN_CHANNEL2, 1);

        CGeneral.isTwoUnitsWork = pref.getBoolean(KEY_TWO_UNITS_WORK, false);
        CGeneral.lokoNoUnit2 = pref.getInt(KEY_LOKO_NO_UNIT2, 0);
        CGeneral.isThreeSections = pref.getBoolean(KEY_THREE_SECTIONS, false);
    }

    /**
     * Writes back every field that initCabinParameters reads, under the same keys. commit writes
     * synchronously, and its boolean result is not checked.
     */
    public static void saveCabinParameters(Context context)
    {
        CIsdInfo info = CIsdInfo.get();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(KEY_CABIN_MARKER, CGeneral.CabinMarker);
        editor.putInt(KEY_LOKO_SN, info.LocoSN);
        editor.putInt(KEY_ZAV_NO_DL53, info.ZavNoDl53);
        editor.putInt(KEY_MODIFICATION, info.Modification);
        editor.putInt(KEY_CAN_CHANNEL1, CDiagThreads.CanChannel1);
        editor.putInt(KEY_CAN_CHANNEL2, CDiagThreads.CanChannel2);
        editor.putBoolean(KEY_TWO_UNITS_WORK, CGeneral.isTwoUnitsWork);
        editor.putInt(KEY_LOKO_NO_UNIT2, CGeneral.lokoNoUnit2);
        editor.putBoolean(KEY_THREE_SECTIONS, CGeneral.isThreeSections);

        editor.commit();
    }

    /**
     * Reports the number of sections parsed; mSections exists only once openFile has run.
     */
    public String getString()
    {
        return	"Section count is " + mSections.size();
    }

    /**
     * Null unless a path-mode open failed.
     */
    public String getLastErrorString()
    {
        return mLastErrorStr;
    }
}
