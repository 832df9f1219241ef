/*
 * Keeps a 1024-byte diagnostic buffer that writers fill through byte, word and dword setters and
 * per-channel status bytes. fixInputData then copies it into a second buffer, and the getters read
 * that copy. Two lazily created instances are reached through get and get2. getByte and the word
 * getters see new input only after fixInputData; getData reads the live input buffer instead.
 */
package com.dorlavia.lilliput;

public class CDataSource {

    private static CDataSource sDataSource = null;
    private static CDataSource sDataSource2 = null;

    public static final int DIAG_LEN = 1024;

    public static final int ERROR_PACKAGE_LENGTH = 2;
    public static final int ERROR_PACKAGE_LENGTH_ZERO = 3;
    public static final int ERROR_CHECK_SUM = 4;
    public static final int ERROR_NOFRAME = 14;
    public static final int ERROR_NODATA_FROM_CHANNEL = 15;
    public static final int MAX_CHAN_ERR_CNT = 15;

    private byte[] mDataInput = new byte[DIAG_LEN];
    private byte[] mDataFixed = new byte[DIAG_LEN];
    private byte[] mDataOutput;

    private CDataSource() {
        mDataOutput = mDataFixed;
        // Byte 0 starts as 1, the same value setChanGood writes, so channel 0 begins in the good
        // state.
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

    public void setChanGood(int chanId) {
        mDataInput[chanId] = 1;
    }

    /**
     * The status byte keeps the error code in the high nibble and a count in the low nibble. A new
     * code restarts the count at 2, and a repeated code adds one up to 15. For example, errNo 4 on
     * a good channel (0x01) gives 0x42, and again gives 0x43.
     */
    public void setChanError(int chanId, int errNo) {
        int erct = mDataInput[chanId] & 0x0f;
        int er = (mDataInput[chanId] >> 4) & 0x0f;

        if (er != errNo) {
            erct = 1;
        }
        if (erct < MAX_CHAN_ERR_CNT) {
            erct++;
        }

        mDataInput[chanId] = (byte) (((errNo & 0x0f) << 4) + erct);
    }

    public void setInputData(int pnum, byte[] data, int pos, int len) {
        int cl = len;

        // Only the source side is clamped: at most the bytes left in data after pos are copied.
        if (cl > data.length - pos) {
            cl = data.length - pos;
        }

        System.arraycopy(data, pos, mDataInput, pnum, cl);
    }

    public void setInputByte(int pnum, byte v) {
        mDataInput[pnum] = v;
    }

    /**
     * Writes the high byte first, while setInputWord and setInputDWord write the low byte first.
     */
    public void setInputWordHf(int pnum, int v) {
        mDataInput[pnum + 0] = (byte) ((v >> 8) & 0xff);
        mDataInput[pnum + 1] = (byte) (v & 0xff);
    }

    public void setInputWord(int pnum, int v) {
        mDataInput[pnum + 1] = (byte) ((v >> 8) & 0xff);
        mDataInput[pnum + 0] = (byte) (v & 0xff);
    }

    public void setInputDWord(int pnum, int v) {
        mDataInput[pnum + 3] = (byte) ((v >> 24) & 0xff);
        mDataInput[pnum + 2] = (byte) ((v >> 16) & 0xff);
        mDataInput[pnum + 1] = (byte) ((v >> 8) & 0xff);
        mDataInput[pnum] = (byte) (v & 0xff);
    }

    public void setInputByteOr(int pnum, byte v) {
        mDataInput[pnum] |= v;
    }

    public void setInputByteAnd(int pnum, byte v) {
        mDataInput[pnum] &= v;
    }

    public void fixInputData() {
        // Copies the whole buffer at once, so readers get one consistent snapshot rather than
        // half-updated values.
        System.arraycopy(mDataInput, 0, mDataOutput, 0, DIAG_LEN);
    }

    /**
     * Only after fix input data
     */
    public byte getByte(int pnum) {
        return mDataOutput[pnum];
    }

    public void getData(int pnum, byte[] ret, int pos, int len) {
        System.arraycopy(mDataInput, pnum, ret, pos, len);
    }

    public int getUWord(int pnum) {
        return CTools.getUWordFromBytes(mDataOutput, pnum);
    }

    public int getUWordHf(int pnum) {
        return CTools.getUWordFromBytesHf(mDataOutput, pnum);
    }

    public int getDWord(int pnum) {
        return CTools.getDWORDFromBytes(mDataOutput, pnum);
    }
}
