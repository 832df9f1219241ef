/*
 * Holds one shared description of an ISD archive header: byte offsets of header fields, version
 * codes and public fields for decoded values. get() supplies the single instance with a 256-byte
 * Header buffer, and initHeader writes the signature, header size and record length into its
 * start.
 */
package com.dorlavia.lilliput;

public class CIsdInfo {
	
	// Адреса байт в заголовке
	public static final int HAddr_FirstDatId 	= 0x20;
	public static final int HAddr_PrevDatId	 	= 0x27;	
	public static final int HAddr_SysVersion	= 4;
	public static final int HAddr_RecordSize 	= 6;		// Размер одной записи статистики
	public static final int HAddr_Cabin		 	= 8;
	public static final int HAddr_Master		= 9;
	public static final int HAddr_CanSendChannel= 0xA; 	// CAN-канал для посылки сообщений
	public static final int HAddr_CanChannel1 	= 0xB; 	// Номер CAN-канала 1
	public static final int HAddr_CanChannel2 	= 0xC; 	// Номер CAN-канала 2
	public static final int HAddr_ZavNoDl53 	= 13;
	public static final int HAddr_VolumeSN	  	= 70; 
	public static final int HAddr_LocoSN	   	= 74; 
	public static final int HAddr_Bandazh	   	= 78; 
	public static final int HAddr_Modification 	= 80;
		
	public static final int HAddr_TimeShell   	= 46;
	public static final int HAddr_TimeISD     	= 62;
	public static final int HAddr_TimeNKbin   	= 54;
	public static final int HAddr_ISDName		= 16;	
	
	public static final int ISDVER_TEM103 		= 1;
	public static final int ISDVER_TEP150 		= 2;
	public static final int ISDVER_NITKA17 		= 3;
	public static final int ISDVER_NITKA26 		= 4;
	public static final int ISDVER_DIZEL 		= 5;
	public static final int ISDVER_NITKA9T 		= 6;
	public static final int ISDVER_VL11	 		= 7;
	public static final int ISDVER_BURAN	 	= 8;
	public static final int ISDVER_BURAN_M 		= 9;
	public static final int ISDVER_VECTOR_A 	= 10;
	
	/**
	 * Created lazily by get() and returned by every later call.
	 */
	private static CIsdInfo sIsdInfo;

	public int ArchD;
	public int ArchDate;
	public int ArchTime;
	public int ArchF;
	public int StatLen;
	public String BinName;
	public String ISDName;
	public String ExeName;
	public byte FileFormat;

	public byte HeaderSize;
	public byte CanMaster; 
		
	public byte  SysVersion;
	public int VolumeSN;
	public int LocoSN;
	public int ZavNoDl53;
	public byte Cabin;
	public byte Modification;
	public byte Header[];
			
	private static final int ISDHeaderSize_DEF = 128;
	private static final int ISDHeaderSize_MAX = 256;
	/**
	 * The buffer is sized for the largest header, so any offset up to 255 fits; bytes that
	 * initHeader does not set stay zero.
	 */
	private CIsdInfo(){
		Header = new byte[ISDHeaderSize_MAX];
	}
	
	public void initHeader() {
		// Сигнатура "ISD" и версия формата
		Header[0] = 73;
		Header[1] = 83;
		Header[2] = 68;
		Header[3] = 1;
		// The header size is stored as 128 even though the buffer holds 256 bytes.
		Header[5] = (byte) ISDHeaderSize_DEF;
		// The record length goes big-endian into bytes 6 and 7 (HAddr_RecordSize); for example 300
		// = 0x012C gives 0x01, then 0x2C.
		Header[6] = (byte)((CGeneral.SDStatLen >> 8) & 0xFF);
		Header[7] = (byte)(CGeneral.SDStatLen & 0xFF);		
	}
	
	/**
	 * The constructor is private, so this is the only way to get an instance.
	 */
	public static CIsdInfo get(){
		if(sIsdInfo == null)
			sIsdInfo = new CIsdInfo();
		return sIsdInfo;
	}

}
