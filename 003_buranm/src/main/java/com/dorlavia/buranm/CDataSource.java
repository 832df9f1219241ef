/*
 * Holds a 1024-byte diagnostic image in two buffers. Writers fill the input buffer through the set
 * methods, and fixInputData copies the whole of it into the output buffer as a snapshot. getByte
 * and the word readers read that snapshot, while getData reads the live input buffer. get and get2
 * each return their own independent instance, created on first call.
 */
package com.dorlavia.buranm;

public class CDataSource {
	public static final int MAX_CHAN_ERR_CNT = 15;
	public static final int ERROR_PACKAGE_LENGH = 2;
	public static final int ERROR_PACKAGE_LENGH_ZERO = 3;
	public static final int ERROR_NODATA_FROM_CHANNEL = 15;
	public static final int ERROR_NOFRAME = 14;
	public static final int DIAG_LEN = 1024;
	
	private byte[] mDataInput;
	private byte[] mDataFixed;
	private byte[] mDataOutput;
	
	private static CDataSource sDataSource;
	private static CDataSource sDataSource2;
	
	private CDataSource() {
		mDataInput = new byte[DIAG_LEN];
		mDataFixed = new byte[DIAG_LEN];
		// Output and fixed are the same array, so fixInputData writes into mDataFixed.
		mDataOutput = mDataFixed;
		// Byte 0 starts at 1, the same value setChanGood writes.
		mDataInput[0] = 1;
	}
	
	public static CDataSource get() {
		if (sDataSource == null) {
			sDataSource = new CDataSource();
		}
		
		return sDataSource;
	}

	public static CDataSource get2() {
		if (sDataSource2 == null) {
			sDataSource2 = new CDataSource();
		}
		
		return sDataSource2;
	}

	public void setChanGood(int address) {
		mDataInput[address] = 1;
	}
	
	/**
	 * The low nibble is an error count and the high nibble the error code. The count rises only
	 * from 1 to 14, so 0 stays 0 and 15 is the cap. For example, 0x01 with error 15 becomes 0xF2,
	 * then 0xF3 on the next call, and setChanGood resets it to 0x01.
	 */
	public void setChanError(int address, int error) {
		int erct = mDataInput[address] & 0xf;
		if (erct > 0 && erct < MAX_CHAN_ERR_CNT) {
			erct++;
		}
		mDataInput[address] = (byte) (((error & 0xf) << 4) + erct);
	}
	
	public void setInputData(int addrInp, byte[] fromBuf, int fromOff, int count) {
		// Clamps only to the bytes left in the source after fromOff. Writing past index 1023 of
		// the destination still throws.
		int realCount = count > (fromBuf.length - fromOff) ? (fromBuf.length - fromOff) : count;
		System.arraycopy(fromBuf, fromOff, mDataInput, addrInp, realCount);
	}
	
	public void setInputByte(int address, byte value) {
		mDataInput[address] = value;
	}
	
	public void setInputByteOr(int address, byte mask) {
		mDataInput[address] |= mask;
	}
	
	public void setInputByteAnd(int address, byte mask) {
		mDataInput[address] &= mask;
	}
	
	public void fixInputData() {
		System.arraycopy(mDataInput, 0, mDataOutput, 0, DIAG_LEN);
	}
	
	public byte getByte(int address) {
		return mDataOutput[address];
	}
	
	public void getData(int address, byte[] destBuf, int toOff, int count) {
		System.arraycopy(mDataInput, address, destBuf, toOff, count);
	}
	
	public int getUWord(int address) {
		return CTools.getUWordFromBytes(mDataOutput, address);
	}

	public int getUWordHf(int address) {
		return CTools.getUWordFromBytesHf(mDataOutput, address);
	}
}
