/*
 * Holds one shared set of archive header fields and a 256-byte header buffer, created on the first
 * call to get. initHeader builds the default-sized header from CGeneral's SDStatLen and
 * CabinMarker plus this object's LocoSN and Modification. initStatistics and initCabinParameters
 * therefore need to run first for those values to be current.
 */
package com.dorlavia.buranm;

public class CIsdInfo
{
    public static final int HAddr_Cabin = 8;
    public static final int HAddr_Master = 9;
    public static final int HAddr_CanSendChannel = 10;
    public static final int HAddr_CanChannel1 = 11;
    public static final int HAddr_CanChannel2 = 12;
    public static final int HAddr_ZavNoDl53 = 13;
    public static final int HAddr_FirstDatId = 32;
    public static final int HAddr_PrevDatId = 39;
    public static final int HAddr_TimeShell = 46;
    public static final int HAddr_TimeNKbin = 54;
    public static final int HAddr_TimeISD = 62;
    public static final int HAddr_Bandazh = 78;

    public static final int HAddr_ISDName = 16;
    public static final int HAddr_SysVersion = 4;
    public static final int HAddr_VolumeSN = 70;
    public static final int HAddr_LocoSN = 74;
    public static final int HAddr_Modification = 80;
    public static final int HAddr_RecordSize = 6;

    public static final int ISDVER_TEM103 = 1;
    public static final int ISDVER_TEP150 = 2;
    public static final int ISDVER_NITKA17 = 3;
    public static final int ISDVER_NITKA26 = 4;
    public static final int ISDVER_DIZEL = 5;
    public static final int ISDVER_NITKA9T = 6;
    public static final int ISDVER_VL11 = 7;
    public static final int ISDVER_BURAN = 8;
	public static final int ISDVER_BURAN_M = 9;

	private static final int ISDHeaderSize_DEF  = 128;
	private static final int ISDHeaderSize_MAX  = 256;
	
    /**
     * Sized for the largest header; initHeader writes selected bytes at the HAddr_ offsets and
     * leaves the rest as they were.
     */
    public byte[] Header = new byte[ISDHeaderSize_MAX];

    public String ExeName;
    public String BinName;
    public String ISDName;

    public byte SysVersion;
    public byte Cabin;
    public int  VolumeSN;
    public int  LocoSN;
    public int  ZavNoDl53;
    public byte Modification;

    public byte CanMaster;
    public byte FileFormat;
    public byte HeaderSize;

    public int  ArchDate;
    public int  ArchTime;
    public int  ArchF;
    public int  ArchD;
    public int  StatLen;

    // singleton
    private CIsdInfo() {}
    /**
     * Created lazily on the first get call, with no synchronization.
     */
    private static CIsdInfo sIsdInfo;
    public static CIsdInfo get()
    {
        if (sIsdInfo == null)
            sIsdInfo = new CIsdInfo();
        return sIsdInfo;
    }

    /**
     * The record size is written big-endian at bytes 6 and 7, so an SDStatLen of 403 becomes 0x01,
     * 0x93. Byte 5 holds 128, which reads as -128 as a signed Java byte. Byte 4, the system
     * version slot, is not written here.
     */
    public void initHeader()
    {
        Header[0] = 'I';
        Header[1] = 'S';
        Header[2] = 'D';
        Header[3] = 1;
        Header[5] = (byte)ISDHeaderSize_DEF;
        Header[HAddr_RecordSize    ] = (byte) ((CGeneral.SDStatLen >> 8) & 0xFF);
        Header[HAddr_RecordSize + 1] = (byte) (CGeneral.SDStatLen & 0xFF);
        Header[HAddr_Cabin] = (byte) CGeneral.CabinMarker;
        CTools.setDWordToBytes(LocoSN     , Header, HAddr_LocoSN);
        Header[HAddr_Modification] = Modification;
    }
}
