/*
 * Flashes a microcontroller through its serial bootloader, using the port path as a pair of file
 * streams. init sets the port to 9600 baud with even parity and opens the streams. connect then
 * sends the sync byte, reads the protocol version and chip ID, and picks the flash layout from the
 * ID. loadFile reads a hex file into 256-byte pages, erases each page or sector they touch and
 * writes every page. Each command goes out as a byte plus its complement and waits for a one-byte
 * ACK, and all exchanges share mGetBuf and mSendBuf, so one exchange must finish before the next
 * starts.
 */
package com.dorlavia.lilliput;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CDfuUartLoader {

    /**
     * The sync byte opens the session, and every step afterwards expects one of these two reply
     * bytes.
     */
    private static final byte INIT_CON = (byte) 0x7F;
    private static final byte ACK_VALUE = (byte) 0x79;
    private static final byte NACK_VALUE = (byte) 0x1F;

    /**
     * Command codes, each sent by sendCommand together with its bitwise complement.
     */
    private static final byte COMMAND_GET = (byte) 0x00;
    private static final byte COMMAND_GET_VER_ROPS = (byte) 0x01;
    private static final byte COMMAND_GET_ID = (byte) 0x02;
    private static final byte COMMAND_SET_SPEED = (byte) 0x03;
    private static final byte COMMAND_READ = (byte) 0x11;
    private static final byte COMMAND_GO = (byte) 0x21;
    private static final byte COMMAND_WRITE = (byte) 0x31;
    private static final byte COMMAND_ERASE = (byte) 0x43;
    private static final byte COMMAND_ERASE_EXT = (byte) 0x44;
    private static final byte COMMAND_WRITE_PROTECT = (byte) 0x63;
    private static final byte COMMAND_WRITE_TEMP_UNPROTECT = (byte) 0x71;
    private static final byte COMMAND_WRITE_PERM_UNPROTECT = (byte) 0x73;
    private static final byte COMMAND_READOUT_PROTECT = (byte) 0x82;
    private static final byte COMMAND_READOUT_TEMP_UNPROTECT = (byte) 0x91;
    private static final byte COMMAND_READOUT_PERM_UNPROTECT = (byte) 0x92;

    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    /**
     * Set by updateChipInfo only when getID succeeds. Until then the page size is 0, and
     * getPageNoByAddress divides by it for non-sector layouts, so connect must succeed before
     * loadFile.
     */
    public int mFlashType;
    public int mFlashPageSize;
    private String mErrorStr = "";
    private String mPortPath = "";
    /**
     * A value of 0x30 or more switches eraseMass and erasePages to the extended erase command.
     */
    private byte mProtocolVersion = 0;
    private int mChipId = 0;
    /**
     * Reused for every exchange, so each call overwrites the previous reply or frame. The 512-byte
     * send buffer fits a full write frame: count byte, 256 data bytes and checksum.
     */
    private byte[] mGetBuf = new byte[256];
    private byte[] mSendBuf = new byte[512];

    private static void logStr(String s) {
        System.out.println(s);
    }

    public CDfuUartLoader() {
    }

    /**
     * The port is configured before the streams are opened. On failure the exception message is
     * kept for getErrorStr.
     */
    public boolean init(String portPath) {
        boolean ret = false;
        mPortPath = portPath;
        doPortSettings();
        try {
            mOutputStream = new FileOutputStream(portPath);
            mInputStream = new FileInputStream(portPath);
            ret = true;
        } catch (Exception e) {
            mErrorStr = e.getMessage();
        }

        return ret;
    }

    /**
     * Unknown IDs keep the default 256-byte pages and leave mFlashType unchanged. For example,
     * 0x414 gives type 1 with 2048-byte pages, and 0x413 gives type 3, the sector layout.
     */
    private void updateChipInfo() {
        mFlashPageSize = 256;
        switch (mChipId) {
            case 0x410:
            case 0x412:
                mFlashType = 1;
                mFlashPageSize = 1024;
                break;
            case 0x411:
            case 0x413:
            case 0x419:
            case 0x421:
            case 0x423:
            case 0x431:
            case 0x433:
            case 0x434:
            case 0x449:
                mFlashType = 3;
                break;
            case 0x414:
            case 0x418:
                mFlashType = 1;
                mFlashPageSize = 2048;
                break;
            case 0x416:
            case 0x429:
                mFlashType = 2;
                mFlashPageSize = 256;
                break;
            case 0x417:
                mFlashType = 2;
                mFlashPageSize = 128;
                break;
            case 0x422:
            case 0x432:
            case 0x438:
            case 0x439:
            case 0x446:
                mFlashType = 1;
                mFlashPageSize = 2048;
                break;
            case 0x427:
            case 0x436:
            case 0x437:
                mFlashType = 2;
                mFlashPageSize = 256;
                break;
        }
    }

    /**
     * Connect to MCU via uart
     */
    public boolean connect() {
        // The return value reflects only the reply to the sync byte. The version and ID are
        // requested even after a NACK.
        boolean ret = false;
        try {
            /* init connect */
            mSendBuf[0] = INIT_CON;
            sendData(mSendBuf, 1);

            // Gives the device time to answer the sync byte before the single-byte read.
            Thread.sleep(10);

            mInputStream.read(mGetBuf, 0, 1);
            if (mGetBuf[0] == ACK_VALUE) {
                ret = true;
            } else if (mGetBuf[0] == NACK_VALUE) {
                mErrorStr = "NACK is gotten";
            } else {
                mErrorStr = String.format("Get data 0x%1$02X", mGetBuf[0]);
            }

            // The version is read first so that later erase calls know which command to use.
            getVersion();
            if (getID()) {
                updateChipInfo();
            }
        } catch (Exception e) {
            mErrorStr = e.getMessage();
        }
        return ret;
    }

    public String getErrorStr() {
        return mErrorStr;
    }

    private void doPortSettings() {
        CComPortSetter p_sett = new CComPortSetter(mPortPath);
        CComPortSetter.CSettings settings = p_sett.getSettings();

        settings.rate = 9600;
        settings.isParityEnable = true;
        settings.isParityOdd = false;
        p_sett.setSettings(settings);
    }

    /**
     * Sends command to MCU via UART
     */
    private void sendCommand(byte v) {
        mSendBuf[0] = v;
        // The second byte is the complement, so 0x31 goes out as 0x31 0xCE.
        mSendBuf[1] = (byte) (v ^ 0xff);
        sendData(mSendBuf, 2);
    }

    /**
     * Write errors are swallowed, so a failed send only shows up as a missing ACK in the next
     * waitACK.
     */
    private void sendData(byte[] data, int len) {
        try {
            mOutputStream.write(data, 0, len);
        } catch (Exception e) {

        }
    }

    /**
     * Gets chip ID
     */
    public int getChipID() {
        return mChipId;
    }

    /**
     * Gets ID
     */
    public boolean getID() {
        boolean ret = false;
        // Reset first so that a failed exchange leaves the ID at 0 and updateChipInfo is skipped.
        mChipId = 0;

        sendCommand(COMMAND_GET_ID);
        if (waitACK()) {
            // Reads three reply bytes; bytes 1 and 2 hold the ID decoded below.
            getNextBytes(3);
            if (waitACK()) {
                mChipId = CTools.getUWordFromBytesHf(mGetBuf, 1);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Starts executing code
     */
    public boolean go(int address) {
        boolean ret = false;

        sendCommand(COMMAND_GO);
        if (waitACK()) {
            // Four address bytes plus an XOR checksum make a five-byte frame.
            CTools.setDWORDToBytesHf(mSendBuf, 0, address);
            setCheckSum(mSendBuf, 4);
            sendData(mSendBuf, 5);

            if (waitACK()) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Erases whole flash memory
     */
    public boolean eraseMass() {
        boolean ret = false;
        // Extended erase is used from protocol 0x30 on. The legacy frame sends 0xFF followed by
        // 0x00.
        if (mProtocolVersion >= 0x30) {
            ret = eraseMassEx();
        } else {
            sendCommand(COMMAND_ERASE);
            if (waitACK()) {
                mSendBuf[0] = (byte) 0xff;
                mSendBuf[1] = 0;

                sendData(mSendBuf, 2);

                if (waitACK()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    private boolean eraseMassEx() {
        boolean ret = false;

        sendCommand(COMMAND_ERASE_EXT);
        if (waitACK()) {
            // 0xFF 0xFF requests the whole flash; its XOR checksum is 0x00, giving three bytes.
            mSendBuf[0] = (byte) 0xff;
            mSendBuf[1] = (byte) 0xff;
            setCheckSum(mSendBuf, 2);
            sendData(mSendBuf, 3);
            if (waitACK()) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Erases pages in flash memory
     */
    public boolean erasePages(ArrayList<Integer> pages) {
        boolean ret = false;

        if (mProtocolVersion >= 0x30) {
            ret = erasePagesEx(pages);
        } else {
            sendCommand(COMMAND_ERASE);
            if (waitACK()) {
                int n = pages.size();
                // The frame is count-1 followed by one byte per page, so page numbers above 255
                // are truncated by byteValue. Pages [3,4] give 01 03 04 and checksum 06.
                mSendBuf[0] = (byte) (n - 1);
                for (int i = 0; i < n; i++) {
                    mSendBuf[1 + i] = pages.get(i).byteValue();
                }
                setCheckSum(mSendBuf, 1 + n);
                sendData(mSendBuf, 2 + n);
                ret = waitACK();
            }
        }

        return ret;
    }

    public boolean erasePagesEx(ArrayList<Integer> pages) {
        boolean ret = false;

        sendCommand(COMMAND_ERASE_EXT);
        if (!waitACK()) {

        } else {
            int n = pages.size();
            // The two-byte count-1 is followed by two bytes per page. The frame is 3+2n bytes, so
            // mSendBuf's 512 bytes limit one call to 254 pages.
            CTools.setUWordToBytesHf(n - 1, mSendBuf, 0);

            int pos = 2;
            for (int i = 0; i < n; i++) {
                CTools.setUWordToBytesHf(pages.get(i), mSendBuf, pos);
                pos += 2;
            }

            setCheckSum(mSendBuf, 2 + n * 2);
            sendData(mSendBuf, 3 + n * 2);

            ret = waitACK();
        }

        return ret;
    }

    /**
     * Gets bootloader version
     */
    private void getVersion() {
        sendCommand(COMMAND_GET_VER_ROPS);
        if (waitACK()) {
            // The first of the three bytes is the version, and the trailing ACK is consumed so the
            // next command starts on a clean reply.
            getNextBytes(3);
            mProtocolVersion = mGetBuf[0];
            if (!waitACK()) {

            }
        }
    }

    //// FLASH

    /**
     * Loads page of memory
     */
    public boolean loadMemPage(CMemPage page) {
        boolean ret = false;

        sendCommand(COMMAND_WRITE);
        if (waitACK()) {
            CTools.setDWORDToBytesHf(mSendBuf, 0, page.Address);
            setCheckSum(mSendBuf, 4);
            sendData(mSendBuf, 5);

            if (waitACK()) {
                int len = page.Length;
                // Rounds the length up to a multiple of 4, for example 13 to 16. page.Data must
                // hold the rounded length or arraycopy throws.
                while ((len & 0x03) != 0) {
                    len++;
                }

                // The count byte is len-1, so a 256-byte page is sent as 0xFF plus 256 data bytes
                // plus the checksum, 258 bytes in all.
                mSendBuf[0] = (byte) (len - 1);
                System.arraycopy(page.Data, 0, mSendBuf, 1, len);
                setCheckSum(mSendBuf, 1 + len);
                sendData(mSendBuf, 2 + len);

                if (waitACK()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Any byte other than ACK, or a read exception, yields false. Callers treat that as failure of
     * the whole command.
     */
    private boolean waitACK() {
        boolean ret = false;
        System.out.println("  waitACK");

        try {
            mInputStream.read(mGetBuf, 0, 1);
            if (mGetBuf[0] == ACK_VALUE) {
                ret = true;
            } else if (mGetBuf[0] == NACK_VALUE) {
                System.out.println("  NACK is got");
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Returns the number of bytes actually read, which may be fewer than len, or 0 after an
     * exception. Replies always land at mGetBuf[0].
     */
    private int getNextBytes(int len) {
        int ret = 0;
        try {
            ret = mInputStream.read(mGetBuf, 0, len);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Sets check sum
     */
    private void setCheckSum(byte[] data, int len) {
        // XORs the first len bytes and stores the result at data[len], so the buffer needs len+1
        // bytes. For example, address 0x08000000 gives 0x08.
        byte cs = 0;
        for (int i = 0; i < len; i++) {
            cs = (byte) (cs ^ data[i]);
        }
        data[len] = cs;
    }

    private void delay(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {

        }
    }

    public byte getProtocolVersion() {
        return mProtocolVersion;
    }

    public int getPageNoByAddress(int addr) {
        int ret = -1;

        // offset from the start of flash memory
        addr -= 0x08000000;
        if (addr < 0) {
            return ret;
        }

        // Type 3 uses sectors: four of 16 KB, one of 64 KB, then 128 KB each. An offset of 0x10000
        // is sector 4, and offsets at or above 0x80000 return -1.
        if (mFlashType == 3) {
            if (addr < 0x4000) {
                ret = 0;
            } else if (addr < 0x8000) {
                ret = 1;
            } else if (addr < 0xc000) {
                ret = 2;
            } else if (addr < 0x10000) {
                ret = 3;
            } else if (addr < 0x20000) {
                ret = 4;
            } else if (addr < 0x40000) {
                ret = 5;
            } else if (addr < 0x60000) {
                ret = 6;
            } else if (addr < 0x80000) {
                ret = 7;
            }
        } else {
            // Uniform pages: with 2048-byte pages, address 0x08000800 is page 1.
            ret = addr / mFlashPageSize;
        }

        return ret;
    }

    public boolean loadFile(String path) {
        System.out.println("loadFile " + path);

        CHexFile file = new CHexFile(path);
        if (!file.Open()) {
            logStr("Failed to open file. " + file.getLastErrorStr());
            return false;
        }

        ArrayList<CMemPage> arrPages = new ArrayList<CMemPage>();
        CMemPage memPage = new CMemPage(256);
        // A fresh CMemPage is allocated after each add because the list keeps the reference.
        // Reusing one object would make every entry the same page.
        while (file.getNextMemPage(memPage)) {
            arrPages.add(memPage);
            memPage = new CMemPage(256);
        }

        if (arrPages.size() == 0) {
            logStr("Data is not found in hex file");
            return false;
        }

        logStr("Page count is " + arrPages.size());
        logStr("Erase needed pages");

        ArrayList<Integer> arrEraseNos = new ArrayList<Integer>();
        int pn;
        // Collects each page number once and skips addresses below flash or outside the sector
        // table.
        for (int i = 0; i < arrPages.size(); i++) {
            pn = getPageNoByAddress(arrPages.get(i).Address);
            if (pn >= 0) {
                if (!arrEraseNos.contains(pn)) {
                    arrEraseNos.add(pn);
                    logStr("Page " + pn + " is added for erasing");
                }
            }
        }

        // All erasing happens before any write. Writing then stops at the first page that fails,
        // leaving the later pages unwritten.
        if (erasePages(arrEraseNos)) {
            for (int i = 0; i < arrPages.size(); i++) {
                logStr("Load page number " + i);
                if (!loadMemPage(arrPages.get(i))) {
                    return false;
                }
            }
        } else {
            logStr("Erase is failed");
            return false;
        }

        return true;
    }
}
