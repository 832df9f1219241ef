package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class CHexFile {
	private String mFileName;

	private BufferedReader mReader;
	private long mFileSize;
	private long mReadSize;

	private BufferedWriter mWriter;

	private boolean mWriteMode = false;

	private String mLastErrorStr;
	
	CHexFile(String FileName) {
		mFileName = FileName;
		mLastErrorStr = "NoError";
		mPrevStr = "";
	}
	
	public boolean Open() {
		boolean Success = false;
		
		File F = new File(mFileName);
		mFileSize = F.length();
		mReadSize = 0;

	    try {
	      mReader = new BufferedReader(new FileReader(mFileName));
	      Success = true;
	    }
	    catch(Exception E) {
	    	setLastErrorStr("Cannot open file " + mFileName);
	    }
	    return Success;
	}

	public boolean rewrite() {

		boolean success = false;

		File f = new File(mFileName);
		String dirName = f.getParent();
		if (dirName != null) {
			File dir = new File(dirName);
			dir.mkdirs();
		}
	    try {
	    	mWriter = new BufferedWriter(new FileWriter(mFileName));
			success = true;
	    } catch(Exception e) {
	    	setLastErrorStr("Cannot create file " + mFileName);
	    }
	    mWriteMode = true;
		mCurrentHiAdress = 0;
	    return success;
	}

	public void close() {
		if (mWriteMode) {
			HexRecord rec = new HexRecord(HexRecord.REC_TYPE_END_OF_FILE);
			writeRecord(rec);
			try {
				mWriter.close();
			} catch (Exception e) {
				;
			}
			mWriteMode = false;
		}
	}

	private void writeRecord(HexRecord record) {
		String s = record.toString();
		try {
			mWriter.write(s);
			mWriter.newLine();
		} catch (Exception e) {
			;
		}
	}

	private int mCurrentHiAdress;

	private void writeHiAddress(int hiAddress) {
		HexRecord record = new HexRecordHiAddress(hiAddress);
		writeRecord(record);
	}

	public void writeData(int address, byte[] data, int size) {
		int dataPerRow = 16;
		int rowCount = (size / dataPerRow) + (size % dataPerRow == 0 ? 0 : 1);
		int addressEnd = address + size;
		int pos = 0;

		HexRecord record = new HexRecord(HexRecord.REC_TYPE_DATA);
		record.DataLen = dataPerRow;

		for (int i = 0; i < rowCount; ++i) {

			if (i == rowCount - 1) {
				record.DataLen = (addressEnd - address);
			}
			int hi16 = address >> 16;
			int lo16 = address & 0xFFFF;
			if (hi16 != mCurrentHiAdress) {
				writeHiAddress(hi16);
				mCurrentHiAdress = hi16;
			}
			record.Address = lo16;
			System.arraycopy(data /* src */, pos /* src pos */, record.Data /* dst */, 0 /* dst pos */, record.DataLen /* len */);
			writeRecord(record);

			address += dataPerRow;
			pos += dataPerRow;
		}
	}

	private void setLastErrorStr(String S) {
		mLastErrorStr = S;

	}

	public String getLastErrorStr() {
		return mLastErrorStr;
	}

	public String getNextString() {
		String S = null;

		if (mReader != null) {
			try {
				S = mReader.readLine();
			} catch (Exception E) {
				;
			}
			if (S!=null) {
				mReadSize += S.length();
			}
		}

		return S;
	}

	private String mPrevStr;
	
	public boolean getNextMemPage(CMemPage Page) {

		int Len = 0;
		HexRecord Rec = new HexRecord();
		while (true) 
		{
			String S;
			if (mPrevStr=="") {
				S = getNextString();
			} else {
				S = mPrevStr;
				mPrevStr = "";
			}
			if (S == null) break;
			boolean IsPageEnd = false;
			if (Rec.fillFromString(S))
			{
				switch (Rec.RecType) {
				case 0:
					if (Len == 0) {
						Page.Address = Rec.Address;
					}

					if ((Page.Address + Len == Rec.Address) && ((Rec.DataLen + Len) <= Page.getPageSize())) 
					{
						for (int i=0; i < Rec.DataLen; i++) Page.Data[Len+i] = Rec.Data[i];
						Len += Rec.DataLen;
					} else {
						IsPageEnd = true;
						mPrevStr = S;
					}

					break;
				case 1:
					IsPageEnd=true;
					break;
				case 4:
					if (((Len) > 0)) 
					{
						mPrevStr = S;
						IsPageEnd = true;
					} else 
					{
						mCurrentHiAdress = (CTools.ByteToUInt(Rec.Data[0])<<8) + CTools.ByteToUInt(Rec.Data[1]);
					}
					break;
				}
			}
			if (IsPageEnd) break;
		}

		Page.Length = Len;
		Page.Address |= (mCurrentHiAdress<<16);
		if (Len > 0) {
			return true;
		}
		else {
			return false;
		}

	}

	public class HexRecord {
		public static final byte REC_TYPE_DATA = 0;
		public static final byte REC_TYPE_END_OF_FILE = 1;
		public static final byte REC_TYPE_EXT_ADDRESS = 4;

		public byte[] Data = new byte[256];
		private int Address = 0;
		public int DataLen = 0;
		public byte RecType;

		private int mCurPos;
		private int mCS;

		private byte getFieldLength() {
			byte Result = 0;
			switch (RecType) {
			case REC_TYPE_DATA:
				Result = (byte) DataLen;
				break;
			case REC_TYPE_EXT_ADDRESS:
				Result = 2;
				break;
			case REC_TYPE_END_OF_FILE:
				break;
			}
			return Result;
		}

		private int calcCS() {
			int sumPart = getFieldLength();
			int adr = Address;
			for (int i = 0; i < 2; ++i) {
				sumPart += (adr & 0xFF);
				adr >>= 8;
			}
			sumPart += RecType;
			for (int i = 0; i < DataLen; ++i) {
				sumPart += Data[i];
			}
			return (0x100 - (sumPart & 0xFF)) & 0xFF;
		}

		@Override
		public String toString() {
			String s = ":";
			s += String.format("%1$02X", getFieldLength());
			s += String.format("%1$04X", Address);
			s += String.format("%1$02X", RecType);
			for (int i = 0; i < DataLen; ++i) {
				s += String.format("%1$02X", Data[i]);
			}
			s += String.format("%1$02X", calcCS());
			return s;
		}

		public HexRecord() {;}

		public HexRecord(byte aRecType) {
			super();
			RecType = aRecType;
		}

		private char[] mCharArr;

		private byte getByte() {
			byte Res = 0;
			for (int I = 0; I < 2; I++) {
				Res <<= 4;
				switch (mCharArr[mCurPos]) {
				case '0':
					Res += 0;
					break;
				case '1':
					Res += 1;
					break;
				case '2':
					Res += 2;
					break;
				case '3':
					Res += 3;
					break;
				case '4':
					Res += 4;
					break;
				case '5':
					Res += 5;
					break;
				case '6':
					Res += 6;
					break;
				case '7':
					Res += 7;
					break;
				case '8':
					Res += 8;
					break;
				case '9':
					Res += 9;
					break;
				case 'A':
					Res += 10;
					break;
				case 'B':
					Res += 11;
					break;
				case 'C':
					Res += 12;
					break;
				case 'D':
					Res += 13;
					break;
				case 'E':
					Res += 14;
					break;
				case 'F':
					Res += 15;
					break;
				}
				mCurPos++;
			}
			mCS += CTools.ByteToUInt(Res);
			return Res;
		}

		private int getWord() {
			return (CTools.ByteToUInt(getByte())<<8) + ((CTools.ByteToUInt(getByte())));
		}


		// Формат строки пример:
		// :2000000002FB120082FB130083FB010084FB02C0
		public boolean fillFromString(String S) {
			if (S.length() < 11) {
				return false;
			}
			if (!S.startsWith(":")) {
				return false;
			}
			S = S.substring(1);
			S = S.toUpperCase();
			mCharArr = S.toCharArray();
			//Проверка строки на наличие символов запрещенных в HEX-файле.
			for (int I = 0; I < mCharArr.length; I++) {
				if (!((mCharArr[I] >= '0') && (mCharArr[I] <= '9')) &&
						!((mCharArr[I] >= 'A') && (mCharArr[I] <= 'F'))) {
					return false;
				}
			}
			mCurPos = 0;
			mCS = 0;
			DataLen = getByte();
			if (!(mCharArr.length >= (2*DataLen +10))) {
				return false;
			}
			Address = getWord();
			RecType = getByte();
			for (int I=0; I < DataLen; I++) {
				Data[I] = getByte();
			}
			// checksum byte, accumulated into mCS
			getByte();
			return ((mCS & 0xFF) == 0);

		}


	}

	public class HexRecordHiAddress extends HexRecord {

		public HexRecordHiAddress(int address) {
			super();
			RecType = REC_TYPE_EXT_ADDRESS;
			DataLen = 2;
			Data[0] = (byte)((address >> 8) & 0xFF);
			Data[1] = (byte)(address & 0xFF);
		}
	}


	public long getFileSize() {
		return mFileSize;
	}
	
	public long getReadSize() {
		return mReadSize;
	}
	
}
