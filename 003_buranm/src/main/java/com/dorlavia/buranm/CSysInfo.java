/*
 * Holds configurable system-info rows, each parsed from a ";"-separated line into a mode code and
 * a caption. The row's mode selects every behaviour: getValueSting renders the current value from
 * shared static fields, nextValue cycles it, switchValue toggles a flag, setIntValue stores an
 * entered number, and getAccessLevel gives the level the row needs. CModifications supplies
 * display names for modification indices and their cyclic successor. Rows read and write static
 * fields of other classes directly, so a change is seen at once by every other reader of those
 * fields.
 */
package com.dorlavia.buranm;

import java.util.ArrayList;
import java.util.Calendar;

public class CSysInfo {
    /**
     * Numeric levels returned by getAccessLevel: 0 for rows no level is listed for, 1 for user
     * rows, 2 for admin-only rows.
     */
    public static int ACCESS_LEVEL_NONE = 0;
    public static int ACCESS_LEVEL_USER = 1;
    public static int ACCESS_LEVEL_ADMIN = 2;

    private static CSysInfo sSysInfo = null;
    private CSysInfo() {}
    public static CSysInfo get() {
        if (sSysInfo == null)
            sSysInfo = new CSysInfo();
        return sSysInfo;
    }

    /**
     * Lines with fewer than two fields are dropped without notice. The first field is read as the
     * integer mode and the next through getParam as the caption; for example, a first field of 23
     * makes a date row.
     */
    public void addItem(String parStr){
        CIniParams iniParams = new CIniParams(parStr, ";");
        if (iniParams.getCount() >= 2){
            CInfoItem item = new CInfoItem();
            item.Mode = iniParams.getParamInt(0);
            item.Caption = iniParams.getParam();

            mList.add(item);
        }

    }

    /**
     * Rows stay in insertion order, and duplicates are kept.
     */
    public ArrayList<CInfoItem> mList = new ArrayList<CInfoItem>();

    public class CInfoItem {
        public String Caption;
        public int Mode;

        public CInfoItem(){
            // The default mode 0 is INFO_MODE_SysName, not INFO_MODE_None.
            Mode = 0;
        }

        /**
         * Modes without a case keep the placeholder "value". Date and time are read fresh on each
         * call, so the row shows the moment of rendering.
         */
        String getValueSting(){
            String S = "value";
            switch (Mode){
                case INFO_MODE_VerShell: S = "1.18"; break;
                case INFO_MODE_Kabin: S = (CGeneral.CabinMarker == 0)? CGeneral.resources.getString(R.string.str_section_A):
                        CGeneral.resources.getString(R.string.str_section_B); break;
                // Padded to four digits, so a serial of 42 shows as "0042"; larger numbers are not
                // cut.
                case INFO_MODE_LokoNo: S = String.format("%1$04d", CIsdInfo.get().LocoSN); break;
                // Padded to three digits, so 7 shows as "007".
                case INFO_MODE_ZavNoDl53: S = String.format("%1$03d", CIsdInfo.get().ZavNoDl53); break;
                case INFO_MODE_LOKONO_UNIT2: S = String.format("%1$04d", CGeneral.lokoNoUnit2); break;
                case INFO_MODE_CanChannel1: S = Integer.toString(CDiagThreads.CanChannel1); break;
                case INFO_MODE_CanChannel2: S = Integer.toString(CDiagThreads.CanChannel2); break;
                case INFO_MODE_SysName: {
                    // Only version 9 has a named system; any other version shows the
                    // unknown-system text followed by the number.
                    if (CIsdInfo.get().SysVersion == 9)
                        S = CGeneral.resources.getString(R.string.str_sysname_buranM);
                    else
                        S = String.format("%1$s %2$d", CGeneral.resources.getString(R.string.str_sysname_unknown),
                                CIsdInfo.get().SysVersion);
                }
                    break;
                case INFO_MODE_TIME: {
                    final Calendar c = Calendar.getInstance();
                    S = String.format("%1$02d:%2$02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                }
                    break;
                case INFO_MODE_DATE: {
                    final Calendar c = Calendar.getInstance();
                    S = String.format("%1$02d.%2$02d.%3$04d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
                }
                    break;
                // The stored index goes through getName, so an out-of-range index shows the unset
                // text.
                case INFO_MODE_Modification: S = modifications.getName(CIsdInfo.get().Modification); break;
                // Always shows the "on" text, whatever the state.
                case INFO_MODE_WriteStat: S = CGeneral.resources.getString(R.string.str_turn_on); break;
                case INFO_MODE_WIFI_HOTSPOT: S = CWiFiManager.get().isHotspotEnabled()?
                        CGeneral.resources.getString(R.string.str_turn_on):
                        CGeneral.resources.getString(R.string.str_turn_off); break;
                case INFO_MODE_EXIT: S = CGeneral.isExitBlocked?
                        CGeneral.resources.getString(R.string.str_block_on):
                        CGeneral.resources.getString(R.string.str_block_off); break;
                case INFO_MODE_TWO_UNITS:
                    S = CGeneral.isTwoUnitsWork ?
                        CGeneral.resources.getString(R.string.str_turn_on):
                        CGeneral.resources.getString(R.string.str_turn_off);
                    break;
                case INFO_MODE_THREE_SECTION:
                    S = CGeneral.isThreeSections ?
                            CGeneral.resources.getString(R.string.str_yes):
                            CGeneral.resources.getString(R.string.str_no);
                    break;
            }
            return S;
        }

        /**
         * Only the cabin, CAN channel and modification rows change here; RekupLog, WriteStat and
         * every other mode do nothing.
         */
        public void nextValue() {
            switch (Mode){
                case INFO_MODE_Kabin:
                    CGeneral.CabinMarker = (CGeneral.CabinMarker == 0)? 1: 0; break;
                case INFO_MODE_CanChannel1: {
                    // Trace: channel1 of 1 becomes 2, then channel2 becomes 1; channel1 of 2 (or
                    // any other value) becomes 1, then channel2 becomes 2. Both CAN rows run the
                    // same swap, so the two channels always end up different.
                    CDiagThreads.CanChannel1 = (CDiagThreads.CanChannel1 == 1) ? 2 : 1;
                    CDiagThreads.CanChannel2 = (CDiagThreads.CanChannel1 == 1) ? 2 : 1;
                } break;
                case INFO_MODE_CanChannel2: {
                    CDiagThreads.CanChannel1 = (CDiagThreads.CanChannel1 == 1) ? 2 : 1;
                    CDiagThreads.CanChannel2 = (CDiagThreads.CanChannel1 == 1) ? 2 : 1;
                } break;
                case INFO_MODE_Modification:
                    // Moves to the next name and wraps back to index 0 after the last one.
                    CIsdInfo.get().Modification = modifications.getNextValue(CIsdInfo.get().Modification); break;
                case INFO_MODE_RekupLog:
                    break;
                case INFO_MODE_WriteStat:
                    break;
            }
        }

        /**
         * Handles the on/off rows that nextValue does not touch; every other mode is ignored.
         */
        public void switchValue() {
            switch (Mode) {
                case INFO_MODE_WIFI_HOTSPOT:
                    CWiFiManager.get().switchHotspotEnabled();
                    break;
                case INFO_MODE_TWO_UNITS:
                    CGeneral.isTwoUnitsWork = !CGeneral.isTwoUnitsWork;
                    if (CGeneral.isTwoUnitsWork) {
                        // Two-unit mode sets KADR_NO_HOME to 5; turning it off sets it back to 1.
                        CKadres.KADR_NO_HOME = 5;
                    } else {
                        CKadres.KADR_NO_HOME = 1;
                    }
                    break;
                case INFO_MODE_THREE_SECTION:
                    CGeneral.isThreeSections = !CGeneral.isThreeSections;
                    break;
            }
        }

        /**
         * The value is stored without a range check. For both serial rows it is also copied into
         * the edited data item "Unit1no" or "Unit2no", when that item exists, so both copies
         * agree; ZavNoDl53 has no such copy.
         */
        public void setIntValue(int value) {
            switch (Mode) {
                case INFO_MODE_LokoNo:
                    CIsdInfo.get().LocoSN = value;
                    CEditedDatHolder.CEditedDat iLokoDat = CEditedDatHolder.get().getDatById("Unit1no");
                    if (iLokoDat != null)
                        iLokoDat.SetValue(CIsdInfo.get().LocoSN);
                    break;

                case INFO_MODE_LOKONO_UNIT2:
                    CGeneral.lokoNoUnit2 = value;
                    CEditedDatHolder.CEditedDat iLokoDat2 = CEditedDatHolder.get().getDatById("Unit2no");
                    if (iLokoDat2 != null)
                        iLokoDat2.SetValue(CGeneral.lokoNoUnit2);
                    break;

                case INFO_MODE_ZavNoDl53:
                    CIsdInfo.get().ZavNoDl53 = value;
                    break;
            }
        }

        /**
         * Any mode not listed, SysName included, needs ACCESS_LEVEL_NONE.
         */
        int getAccessLevel(){
            switch (Mode){
                case INFO_MODE_DATE:
                case INFO_MODE_TIME:
                case INFO_MODE_LokoNo:
                case INFO_MODE_ZavNoDl53:
                case INFO_MODE_LOKONO_UNIT2:
                case INFO_MODE_CanChannel1:
                case INFO_MODE_CanChannel2:
                case INFO_MODE_Kabin:
                case INFO_MODE_Modification:
                case INFO_MODE_TWO_UNITS:
                case INFO_MODE_THREE_SECTION:
                    return CSysInfo.ACCESS_LEVEL_USER;
                case INFO_MODE_VerShell:
                case INFO_MODE_WIFI_HOTSPOT:
                case INFO_MODE_EXIT:
                    return CSysInfo.ACCESS_LEVEL_ADMIN;

                default:
                    return CSysInfo.ACCESS_LEVEL_NONE;
            }
        }

        /**
         * Codes that appear in the first field of lines passed to addItem; -1 marks no mode.
         */
        public static final int INFO_MODE_None = -1;
        public static final int INFO_MODE_SysName = 0;
        public static final int INFO_MODE_LokoNo = 1;
        public static final int INFO_MODE_Kabin = 2;
        public static final int INFO_MODE_Work = 3;
        public static final int INFO_MODE_VerISD = 4;
        public static final int INFO_MODE_VerShell = 5;
        public static final int INFO_MODE_VerNkBin = 6;
        public static final int INFO_MODE_Disk = 7;
        public static final int INFO_MODE_CanChannel = 8;
        public static final int INFO_MODE_Bandazh = 9;
        public static final int INFO_MODE_StartTest = 10;
        public static final int INFO_MODE_ICenaP = 11;
        public static final int INFO_MODE_ICenaM = 12;
        public static final int INFO_MODE_Threshold = 13;
        public static final int INFO_MODE_CanChannel1 = 14;
        public static final int INFO_MODE_CanChannel2 = 15;
        public static final int INFO_MODE_ZavNoDl53 = 16;
        public static final int INFO_MODE_CanType = 17;
        public static final int INFO_MODE_Modification = 18;
        public static final int INFO_MODE_RekupLog = 19;
        public static final int INFO_MODE_WriteStat = 20;
        public static final int INFO_MODE_WIFI_HOTSPOT = 21;
        public static final int INFO_MODE_EXIT = 22;
        public static final int INFO_MODE_DATE = 23;
        public static final int INFO_MODE_TIME = 24;
        public static final int INFO_MODE_TWO_UNITS = 25;
        public static final int INFO_MODE_LOKONO_UNIT2 = 26;
        public static final int INFO_MODE_THREE_SECTION = 27;
    }

    public CModifications modifications = new CModifications();
    public class CModifications {
        /**
         * Returned for indices outside the list, and stored as entry 0.
         */
        private static final String UNSET_MOD_STR = "Не установлено";
        private ArrayList<String> mList = null;
        /**
         * The list is built on first use by getName.
         */
        private void checkList(){
            if (mList == null){
                mList = new ArrayList<String>();
                fillList();
            }
        }
        private void fillList(){
            // For version 9 there are 15 entries: the unset text, then 14 names numbered 00 to 13,
            // so index 1 gives the "00" name. For any other version the list stays empty, and
            // getName always returns the unset text.
            if (CIsdInfo.get().SysVersion == 9) {
                mList.add(UNSET_MOD_STR);
                String prevS = "Буран-М.";
                mList.add(prevS + "00");
                mList.add(prevS + "01");
                mList.add(prevS + "02");
                mList.add(prevS + "03");
                mList.add(prevS + "04");
                mList.add(prevS + "05");
                mList.add(prevS + "06");
                mList.add(prevS + "07");
                mList.add(prevS + "08");
                mList.add(prevS + "09");
                mList.add(prevS + "10");
                mList.add(prevS + "11");
                mList.add(prevS + "12");
                mList.add(prevS + "13");
            }
        }
        public String getName(int n){
            checkList();

            String name = UNSET_MOD_STR;
            // For example, n = 14 gives the "13" name, and n = 15 or -1 gives the unset text.
            if ((n >= 0) && (n < mList.size()))
                name = mList.get(n);

            return name;
        }
        /**
         * Trace with 15 entries: n = 13 gives 14, and n = 14 becomes 15, which is not below the
         * size, so the result wraps to 0.
         */
        public byte getNextValue(byte n){
            n++;
            if (n >= mList.size())
                return 0;
            else
                return n;
        }
    }

}
