/*
 * Builds a set of background diagnostic threads from configuration strings and runs them, each
 * thread writing status and received bytes into the shared data source at addresses offset from
 * its configured base address. CDiagThreads is a lazily created singleton: addThread parses
 * "base;length;type" entries, picks a thread class and queues it, and startAllThreads starts the
 * queue once. The CAN threads share state through the singleton and static fields: the AURT
 * receiver derives the lead cabin (sGolCabin, sLeadKabinSet, sLocalLead), the controller receiver
 * and the sender read it, the receivers publish their CCanFreeInterface for the sender, and the
 * sender sets sBuranOppositeDLMask, which the receivers filter on. The VECTOR threads pass CP23
 * readings through CVectorValues to a CAN sender, while other threads upload trip and daily
 * archive files by FTP, accept controller data over TCP and decode GPS RMC messages.
 */
package com.dorlavia.lilliput;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorlavia.lilliput.CArchiveWriter.CExtWriteRequest;
import com.dorlavia.lilliput.CCanFreeInterface.CCanFrame;
import com.dorlavia.lilliput.CCanFreeInterface.CCanSettings;
import com.dorlavia.lilliput.CConCanHolder.CConCanInfo;
import com.dorlavia.lilliput.CDatHolder.CDatAnalog;
import com.dorlavia.lilliput.CDatHolder.CDatDiskr;
import com.dorlavia.lilliput.CEditedDatHolder.CEditedDat;
import com.dorlavia.lilliput.CFrameHolderUutep.CFrameInfo;
import com.dorlavia.lilliput.CGpsInterface.CCoordinates;
import com.dorlavia.lilliput.CGpsInterface.CMessageRMC;
import com.dorlavia.lilliput.CGpsInterface.IGetData;
import com.dorlavia.lilliput.CVectorSerialInterface.CFrame;
import com.dorlavia.lilliput.CVectorSerialInterface.CSettings;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Thread classes are inner (non-static) classes, so they read and write the singleton's instance
 * fields sLocalLead, sLeadKabinSet and sLeadKabinSet2 through the CDiagThreads object that created
 * them in addThread.
 */
public class CDiagThreads {
    public static final boolean isDemoVersion = false;
    
    /**
     * Set to true by the first startAllThreads call and guards against starting the list twice;
     * CThreadBuranSender loops on this flag instead of its own mIsWork.
     */
    public static boolean sWork = false;
    /**
     * Created on the first get() call and reused afterwards.
     */
    private static CDiagThreads sDiagThreads = null;
    /**
     * Threads in the order addThread accepted them; startAllThreads starts them in this order.
     */
    private ArrayList<CBaseDiagThread> mThreadList;

    // BURAN >>>
    public static final int BURAN_SERVICE_BYTE_IMP_VALUE = 1; // 2.Значение сигналов
    /**
     * Cabin mask written by the AURT thread: bit 7 is kept from the previous value, bits 0–1 show
     * the local cabin marker, bits 2–3 the lead cabin code, 16 and 32 flag codes 0 and 3, and 64
     * means no single lead cabin.
     */
    public static final int BURAN_SERVICE_BYTE_KABIN = 2;
    /**
     * Written by the AURT thread from the lead cabin's frame; stays 0 when no lead cabin is set.
     */
    public static final int BURAN_SERVICE_BYTE_MODE = 3; // 4.Параметры работы
    /**
     * Written by the controller thread with the low six bits of the lead cabin's data byte 3, or 0
     * without a lead cabin.
     */
    public static final int BURAN_SERVICE_BYTE_POSITION = 4; // 5.Установленные положения контроллера
    public static final int BURAN_SERVICE_BYTE_BATTERY = 6;
    // КАНы - переменные
    public static final int BURAN_SERVICE_BYTE_CAN_REBOOT_CNT = 13; // количество рестартов каналов CAN
    /**
     * The shared checkForReset writes the interface reset count at port number − 1 + 14, so port 1
     * lands on this address and port 2 on the next one.
     */
    public static final int BURAN_SERVICE_BYTE_CAN_WRITEERR_1 = 14; // состояние Write error для 1 канала CAN
    public static final int BURAN_SERVICE_BYTE_CAN_WRITEERR_2 = 15; // состояние Write error для 2 канала CAN
    public static final int BURAN_SERVICE_BYTE_CAN_GENSTATE = 16; // состояние данных на каналах CAN
    public static final int BURAN_SERVICE_BYTE_CAN_SEND_CNT = 17; // счетчик отправленных кадров
    /**
     * Cycle counter of the controller thread, incremented every 200 ms loop and cast to a byte, so
     * it wraps from 255 to 0.
     */
    public static final int BURAN_SERVICE_BYTE_CAN_STATE_KONTR = 18;
    /**
     * Incremented by the AURT thread each loop with the same byte wrap.
     */
    public static final int BURAN_SERVICE_BYTE_CAN_STATE_AURT = 19; // статус кадров для АУРТ
    // Параметры тепловоза
    public static final int VECTOR_SERVICE_BYTE_VALUE_FLAG = 3;
    // VECTOR >>>
    public static final int VECTOR_SERVICE_BYTE_SPEED = 4;
    /**
     * Distance word, rewritten every cycle from CVectorValues.getDistance().
     */
    public static final int VECTOR_SERVICE_BYTE_DISTANCE = 7;
    /**
     * Speed limit byte: the configured maximum speed, replaced by the red/red-yellow or yellow
     * limit when ALSN is enabled and the matching light signal is set.
     */
    public static final int VECTOR_SERVICE_BYTE_SPEED_LIMIT = 9;
    // <<< VECTOR

    protected static CCanFreeInterface sBuranKontrollerCFI = null;
    protected static CCanFreeInterface sBuranAurtCFI = null;

    /**
     * Port numbers assigned outside these classes; channel 1 serves the controller thread, channel
     * 2 the AURT and VectorCAN threads.
     */
    public static int CanChannel1;
    public static int CanChannel2;
    /**
     * Lead cabin code from the AURT classification: 1 or 2 for a single lead cabin, 3 when both
     * flag lead, 0 when both frames are usable without a flag, -1 when undetermined.
     */
    public static int sGolCabin = -1; // Головная кабина
    /**
     * Same code for the second unit, only maintained in two-unit mode.
     */
    public static int sGolCabin2 = -1; // Головная кабина второго состава

    /**
     * True when this cabin is the lead one: a lead cabin is set and its code equals
     * CGeneral.CabinMarker + 1, e.g. marker 0 with code 1.
     */
    public boolean sLocalLead = false;
    /**
     * True only for lead codes 1 and 2; in two-unit mode both flags are cleared when both units
     * report a lead cabin.
     */
    public boolean sLeadKabinSet = false;
    public boolean sLeadKabinSet2 = false;

    /**
     * Set by the sender from the cabin marker: 0x140 for a marker above 0, otherwise 0x540, i.e.
     * the ID family the opposite cabin transmits. Receivers compare ID & 0xFF8 with it: with
     * marker 0, ID 0x541 gives 0x540, a match, and ID & 1023 gives 321.
     */
    public static int sBuranOppositeDLMask; // маска получения данных от ДКБ и скорости


    /**
     * Private so the single instance comes only from get().
     */
    private CDiagThreads() {
        mThreadList = new ArrayList<CBaseDiagThread>();
    }

    /**
     * Lazily creates the instance on the first call.
     */
    public static CDiagThreads get() {
        if (sDiagThreads == null) {
            sDiagThreads = new CDiagThreads();
        }
        return sDiagThreads;
    }


    /**
     * Parses an entry of at least three ';'-separated fields: base address, data length and thread
     * type. For "100;20;16" the entry becomes a CThreadBuranKontroller with base 100 and length
     * 20; entries with fewer fields are ignored.
     */
    public void addThread(String parStr) {
        String[] param = parStr.split(";");
        if (param.length >= 3) {
            int baseAddress = CTools.strToInt(param[0], 0);
            int dataLength = CTools.strToInt(param[1], 0);
            int threadType = CTools.strToInt(param[2], -1);
            CBaseDiagThread thread = null;
            // Types 15–18 and 20–23 are handled here; 19 and every other type fall through with
            // thread still null.
            switch (threadType) {
                // BURAN >>>
                case 15:
                    thread = new CThreadVl11Kontroller();
                    break;
                case 16:
                    thread = new CThreadBuranKontroller();
                    break;
                case 17:
                    thread = new CThreadBuranAurt();
                    break;
                case 18:
                    thread = new CThreadBuranSender();
                    break;
                case 20:
                    thread = new CThreadVectorCP23Com(); // ЦП23 , подключенный через отдельный COM-порт
                    break;
                case 21:
                    thread = new CThreadVectorCAN();
                    break;
                case 22:
                    thread = new CThreadGPS(); // -*-*-*- GPS -*-*-*-
                    break;
                case 23:
                    thread = new CThreadVectorTripDownload(); // -*-*-*- Download trips -*-*-*-
                    break;
                // <<< VECTOR
            }

            // Other types are resolved by CAppDiagThreadGetter; when it also returns null the
            // entry is dropped without notice.
            if (thread == null) {
                thread = CAppDiagThreadGetter.getThreadByNumber(threadType);
            }
            if (thread != null) {
                // Base address and length must be set before start, since each run reads
                // mBaseAddress to place its bytes.
                thread.mBaseAddress = baseAddress;
                thread.mDataLen = dataLength;
                mThreadList.add(thread);
            }
        }
    }

    /**
     * Starts every queued thread once; calls after the first, and threads added after it, are not
     * started here.
     */
    public void startAllThreads() {
        if (!sWork) {
            sWork = true;
            for (int i = 0; i < mThreadList.size(); i++) {
                mThreadList.get(i).start();
            }
        }
    }



//////////////////////////////////////////////////////////////////////////////////////////
// >>>   VECTOR
//////////////////////////////////////////////////////////////////////////////////////////

    public class CThreadVectorTripDownload extends CBaseDiagThread {
        /**
         * Supplies paths of trip files waiting for upload.
         */
        private CTripDownloadStack mTripStack;
        private CFtpManager mFtpMan;
        private String mRemoteDir;
        /**
         * Path being uploaded; kept after a failed upload so the same file is retried.
         */
        private String mCurrentFile;
        /**
         * True from starting an upload until the FTP manager stops being busy.
         */
        private boolean mWaitForUploadResult;

        public CThreadVectorTripDownload() {
            super();
            mTripStack = CTripDownloadStack.getInstance();
            mCurrentFile = null;
            mWaitForUploadResult = false;
        }
        /**
         * Polls every 200 ms: once an upload finishes, a success frees the slot and a failure
         * keeps the file; when the slot is empty the next trip is taken from the stack and
         * uploaded, and with no trip waiting the loop sleeps an extra 5 s. Only one upload is in
         * flight at a time.
         */
        @Override
        public void run() {
            super.run();
            // The FTP settings are filled before the loop; the host comes from a system property
            // with a built-in fallback.
            mFtpMan = new CFtpManager();
            mFtpMan.settings.login = "ftpuser";
            mFtpMan.settings.password = "FTP_PASSWORD";
            mFtpMan.settings.host = System.getProperty("lilliput.ftp.host", "203.0.113.10"); // "host" или "host:port"
            // Remote directory is the skorostemer number zero-padded to four digits, e.g. 7 gives
            // "vector/0007".
            mRemoteDir = String.format("vector/%1$04d", CTechnologicParams.get().getSkorostemerNumber());

            while (mIsWork) {
                SystemClock.sleep(200);

                // The result is read only once the manager is idle, so a pending transfer is never
                // judged early.
                if (mWaitForUploadResult) {
                    if (!mFtpMan.isBusy()) {
                        if (mFtpMan.isUploadFileSuccess())
                            mCurrentFile = null;
                        mWaitForUploadResult = false;
                    }
                }

                // A new trip is taken only when no file is pending, which keeps the retry of a
                // failed one.
                if (mCurrentFile == null)
                    mCurrentFile = mTripStack.getTrip();

                if (!mWaitForUploadResult) {
                    if (mCurrentFile != null) {
                        // Only the file name goes to the server: "/data/t1.bin" becomes
                        // "vector/0007/t1.bin".
                        mFtpMan.uploadFile(mCurrentFile, mRemoteDir + "/" + (new File(mCurrentFile)).getName());
                        mWaitForUploadResult = true;
                    }
                    else
                        SystemClock.sleep(5000);  // Ни чего не загружаем - поэтому ждем подольше
                }
            }
        }
    }


    /**
     * Uploads daily archive files by FTP, walking the archive day list toward index 0 from the
     * position of the last uploaded day stored in preferences, and stops after five successful
     * uploads per run.
     */
    public class CThreadGPRS extends CBaseDiagThread {
        /**
         * Preferences key holding the id of the last uploaded day.
         */
        private final String PAR_LAST_UPLOAD_FILE = "lastUploadFileId";

        private int mPrevDayId;
        /**
         * Day ids filled by CArchiveWriter.fillDayList; indices below mLastSavedIndex are still to
         * be sent.
         */
        private ArrayList<Integer> mArchDayList;


        /**
         * Index of the last uploaded day, or the list size when none is known.
         */
        private int mLastSavedIndex;
        /**
         * Index of the day currently being uploaded; copied into mLastSavedIndex only on success.
         */
        private int mSendIndex;
        private CFtpManager mFtpMan;
        private boolean mWaitForUploadResult = false;
        private CArchiveWriter mArchiveWriter;
        private String mRemoteDir;


        public CThreadGPRS() {
            super();
        }


        /**
         * Persists the id at mLastSavedIndex; commit writes synchronously, so the position
         * survives a restart.
         */
        private void saveLastUploadFile() {
            int id = mArchDayList.get(mLastSavedIndex);
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit();
            ed.putInt(PAR_LAST_UPLOAD_FILE, id);
            ed.commit();
        }

        /**
         * Finds the first list entry not greater than the stored id. With list [30, 20, 10]:
         * stored 20 gives index 1, stored 25 also gives 1, stored 5 gives 3, the size; a missing
         * or zero id also gives the size, so every day is pending.
         */
        private void setLastUploadFile() {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity);
            int id = sp.getInt(PAR_LAST_UPLOAD_FILE, 0);
            if (id > 0) {
                for (int i = 0; i < mArchDayList.size(); i++) {
                    if (id >= mArchDayList.get(i)) {
                        mLastSavedIndex = i;
                        return;
                    }
                }
                mLastSavedIndex = mArchDayList.size();
                return;
            }

            mLastSavedIndex = mArchDayList.size();
        }

        /**
         * Sets up FTP, the day list and the starting position, then loops every 200 ms: a finished
         * successful upload advances and saves the position, and when idle the next day below it
         * is packed into an archive file and uploaded.
         */
        @Override
        public void run() {
            super.run();
            mDataSource.setChanGood(mBaseAddress);

            mArchiveWriter = CArchiveWriter.get();

            mFtpMan = new CFtpManager();
            mFtpMan.settings.login = "ftpuser";
            mFtpMan.settings.password = "FTP_PASSWORD";
            mFtpMan.settings.host = System.getProperty("lilliput.ftp.host", "203.0.113.10"); // "host" или "host:port"

            // mPrevDayId holds yesterday's id from CArchiveWriter.dateToId.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            mPrevDayId = CArchiveWriter.dateToId(calendar);

            mArchDayList = new ArrayList<Integer>();
            mArchiveWriter.fillDayList(mArchDayList);

            // Needs mArchDayList filled first.
            setLastUploadFile();

            // Directory from loco serial and cabin: serial 12 with cabin 0 gives "vl11/0012/A",
            // any other cabin gives "B".
            mRemoteDir = String.format("vl11/%1$04d/%2$s",
                    CIsdInfo.get().LocoSN, CIsdInfo.get().Cabin == 0 ? "A" : "B");

            int uploadCnt = 0;
            while (mIsWork) {
                SystemClock.sleep(200);
                if (mWaitForUploadResult) {
                    if (!mFtpMan.isBusy()) {
                        // A failed upload leaves the position unchanged, so the same day is
                        // retried on the next idle pass.
                        if (mFtpMan.isUploadFileSuccess()) {
                            mLastSavedIndex = mSendIndex;
                            saveLastUploadFile();
                            uploadCnt++;
                        }

                        mWaitForUploadResult = false;
                    }
                }

                // After five successes run returns and the thread ends.
                if (uploadCnt >= 5) // не отправляем более 5 файлов за сессию
                    break;

                // At index 0 nothing remains and the loop only polls; from position 3 the days at
                // indices 2, 1 and 0 are sent in turn.
                if (!mWaitForUploadResult && mLastSavedIndex > 0) {
                    mSendIndex = mLastSavedIndex - 1;
                    int id = mArchDayList.get(mSendIndex);

                    // Builds the archive file for the day id; its path is uploaded under the same
                    // file name.
                    CArchiveWriter.CDayArchiveFileInfo info = mArchiveWriter.createArchiveFile(id);
                    mFtpMan.uploadFile(info.FilePath, mRemoteDir + "/" + (new File(info.FilePath)).getName());
                    mWaitForUploadResult = true;
                }
            }
        }
    }



    /**
     * Base for the CAN receiving threads: subclasses set mChannel, mPortNo and mCFI and register
     * CGetFrame, which stores frames listed in CConCanHolder into the data source and passes each
     * non-RTR frame to processFrame.
     */
    public class CCanBaseDiagThread extends CBaseDiagThread {
        /**
         * Channel index in the CConCanHolder tables: 0 for the controller thread, 1 for the AURT
         * thread.
         */
        protected int mChannel;
        /**
         * Base address of the frame table, set by subclasses to mBaseAddress + 10.
         */
        protected int mDataBaseAddress;
        protected CCanFreeInterface mCFI;
        /**
         * Port number of the interface; also selects the service byte checkForReset writes.
         */
        protected int mPortNo;
        /**
         * Cycles left before another reset is allowed.
         */
        private int WaitResetCnt = 0;


        /**
         * Returns the data source of the unit a frame belongs to, or null for frames shorter than
         * two bytes or from an unknown loco. In two-unit mode the first data word is masked with
         * 1023, keeping ten bits, so a word of 1029 gives loco 5.
         */
        protected CDataSource getSourceByFrame(CCanFreeInterface.CCanFrame frame) {
            CDataSource source = null;
            if (frame != null && frame.Len >= 2) {
                if (!CGeneral.isTwoUnitsWork)
                    source = mDataSource;
                else {
                    int lokoNo = CTools.getUWordFromBytes(frame.Data, 0);
                    lokoNo &= 1023;
                    if (lokoNo == CIsdInfo.get().LocoSN)
                        source = mDataSource;
                    else if (lokoNo == CGeneral.lokoNoUnit2) {
                        source = mDataSource2;
                    }
                }
            }
            return source;
        }


        /**
         * Hook for subclasses; the base version ignores frames.
         */
        protected void processFrame(CCanFreeInterface.CCanFrame frame) {
        }


        /**
         * Called once per 200 ms loop. If no frame arrived since the last call the interface is
         * reset and the reset count stored, then 50 further silent calls (about 10 s) pass before
         * the next reset; any received frame clears the wait, so a new silence resets at once.
         */
        protected void checkForReset() {
            int frameCnt = mCFI.getRxCount(true);
            if (frameCnt == 0) {
                if (WaitResetCnt <= 0) {
                    mCFI.reset();
                    // Port 1 stores the count at address 14, port 2 at 15.
                    mDataSource.setInputByte(mPortNo - 1 + 14, (byte) mCFI.getResetCount());
                    WaitResetCnt = 50;
                } else
                    WaitResetCnt--;
            } else
                WaitResetCnt = 0;
        }


        /**
         * Receive callback; returns 1 for every non-null frame and 0 for null.
         */
        protected class CGetFrame implements CCanFreeInterface.ICanGetFrame {
            @Override
            public int getFrame(CCanFreeInterface.CCanFrame frame) {
                int RsltCode = 0;
                if (frame != null) {
                    RsltCode = 1; // всё хорошо
                    if (!frame.RTR) {
                        // Unknown IDs skip the table update but still reach processFrame.
                        CConCanInfo canInfo = CConCanHolder.get().getInfoById(mChannel, frame.ID);
                        if (canInfo != null) {
                            // A frame's state byte is at Offset and its data from Offset + 1; an
                            // empty frame marks error 3. Setting Enable tells the 200 ms watchdog
                            // the frame arrived.
                            if (!CGeneral.isTwoUnitsWork) {
                                if (frame.Len > 0)
                                    mDataSource.setChanGood(canInfo.Offset);
                                else
                                    mDataSource.setChanError(canInfo.Offset, 3);
                                mDataSource.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
                                canInfo.Enable = true;
                            } else {
                                // In two-unit mode frames need more than two bytes; the ten-bit
                                // loco number picks the unit and its Enable flag, other numbers
                                // are dropped.
                                if (frame.Len > 2) {
                                    int lokoNo = CTools.getUWordFromBytes(frame.Data, 0);
                                    lokoNo &= 1023;
                                    if (lokoNo == CIsdInfo.get().LocoSN) {
                                        mDataSource.setChanGood(canInfo.Offset);
                                        mDataSource.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
                                        canInfo.Enable = true;
                                    } else if (lokoNo == CGeneral.lokoNoUnit2) {
                                        mDataSource2.setChanGood(canInfo.Offset);
                                        mDataSource2.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
                                        canInfo.Enable2 = true;
                                    }
                                }
                            }
                        }
                        // Runs for every non-RTR frame whether or not it was found in the table.
                        processFrame(frame);
                    }
                }
                return RsltCode;
            }
        }
    }


    /**
     * Receives the AURT bus (table channel 1, port CanChannel2), decodes brake parameters, service
     * values and wheel data, and every 200 ms rebuilds the lead cabin state that the other CAN
     * threads read.
     */
    public class CThreadBuranAurt extends CCanBaseDiagThread {
        private CBuranMBrakeParam mBrakeParam;
        private int mTestCnt = 0;


        /**
         * Ten-bit loco number: the low two bits of data byte 1 above data byte 0. Bytes 0x05 and
         * 0x0E give (2 << 8) | 5 = 517.
         */
        public int getLokoNoByFrame(CCanFreeInterface.CCanFrame frame) {
            int res = (CTools.ByteToUInt(frame.Data[1]) & 3) << 8;
            res |= CTools.ByteToUInt(frame.Data[0]);
            return res;
        }

        // Индекс секции по кадру: 0/1 - секции А/Б своего состава, 2/3 - секции второго состава, -1 - чужой кадр
        public int getSectionIndexByFrame(CCanFreeInterface.CCanFrame frame) {
            // Section B is recognised by bit 10 of the ID (SEC_B_FRAMEID_MASK, 1024); in
            // single-unit mode the loco number is not checked.
            int res;
            if (!CGeneral.isTwoUnitsWork) {
                if ((frame.ID & CBuranMGeneral.SEC_B_FRAMEID_MASK) != 0)
                    res = 1;
                else
                    res = 0;
            } else {
                int lokoNo = getLokoNoByFrame(frame);
                if (lokoNo == CIsdInfo.get().LocoSN) {
                    if ((frame.ID & CBuranMGeneral.SEC_B_FRAMEID_MASK) != 0)
                        res = 1;
                    else
                        res = 0;
                } else if (lokoNo == CGeneral.lokoNoUnit2) {
                    if ((frame.ID & CBuranMGeneral.SEC_B_FRAMEID_MASK) == 0) {
                        res = 2;
                    }
                    else
                        res = 3;
                }
                else
                    res = -1;
            }
            return res;
        }


        /**
         * Applies three independent checks to each frame: opposite-cabin parameter frames, 0x28f
         * service frames and 0x291 wheel frames.
         */
        @Override
        protected void processFrame(CCanFreeInterface.CCanFrame frame) {
            int Cnt;
            CDataSource source;
            boolean isA;
            int offs;

            // Frames from the opposite cabin's family; only a non-lead cabin of a train with a
            // lead cabin set applies them to its edited values.
            if ((frame.ID & 0xFF8) == sBuranOppositeDLMask) {
                Cnt = frame.ID & 1023;
                if (sLeadKabinSet && !sLocalLead) { // нулевому поезду не нужны эти параметры
                    switch (Cnt) {
                        case 320:
                            // Maps the brake fields on first use; in this thread they are mapped
                            // only here, so a FRAME_ID_BRAKE_PARAM_2 frame seen before any 320
                            // frame finds them null and is skipped by the null checks.
                            mBrakeParam.mapParamDat();
                            // Data byte 2 is scaled by 5, the inverse of the sender's division: 40
                            // gives 200.
                            if (mBrakeParam.EDatIykMax != null)
                                mBrakeParam.EDatIykMax.SetValue(CTools.ByteToUInt(frame.Data[2]) * 5);
                            if (mBrakeParam.EDatdIvY2 != null)
                                mBrakeParam.EDatdIvY2.SetValue(CTools.ByteToUInt(frame.Data[3]));
                            if (mBrakeParam.EDatIyI_p != null)
                                mBrakeParam.EDatIyI_p.SetValue(CTools.ByteToUInt(frame.Data[4]));
                            if (mBrakeParam.EDatdIvY != null)
                                mBrakeParam.EDatdIvY.SetValue(CTools.ByteToUInt(frame.Data[5]));
                            if (mBrakeParam.EDatdo_u != null)
                                mBrakeParam.EDatdo_u.SetValue(CTools.ByteToUInt(frame.Data[6]));
                            if (mBrakeParam.EDatIyI_p2 != null)
                                mBrakeParam.EDatIyI_p2.SetValue(CTools.ByteToUInt(frame.Data[7]));
                            break;
                        case CBuranMGeneral.FRAME_ID_BRAKE_PARAM_2:
                            // The sender stores (value − 3000) / 10, so byte 50 restores 50 × 10 +
                            // 3000 = 3500.
                            if (mBrakeParam.EDatUtedMax != null)
                                mBrakeParam.EDatUtedMax.SetValue(CTools.ByteToUInt(frame.Data[2]) * 10 + 3000);
                            break;
                    }
                }
            }

            // Only subtype 0 in data byte 2 is stored: data bytes 5–6 go to base + 2 for section A
            // and base + 6 for section B, in the unit chosen by loco number.
            if ((frame.ID & 1023) == 0x28f) {
                source = getSourceByFrame(frame);
                if (source != null) {
                    if ((frame.ID & CBuranMGeneral.SEC_B_FRAMEID_MASK) == 0)
                        isA = true;
                    else
                        isA = false;
                    offs = 0;
                    if (!isA)
                        offs = 4;
                    switch (frame.Data[2]) {
                        case 0:
                            source.setInputData(mBaseAddress + BURAN_SERVICE_BYTE_IMP_VALUE + 1 + offs, frame.Data, 5, 2);
                            break;
                    }
                }
            }

            // Wheel frames are decoded only while wheel setup mode is on.
            if ((frame.ID & 1023) == 0x291 && CGeneral.isSetWheelMode) {
                boolean isNeedSendNotification = false;

                // определям номер секции
                int m;
                int SectInd;
                // The section index here comes from ID bit 10 only, 0 or 1, regardless of unit.
                if ((frame.ID & CBuranMGeneral.SEC_B_FRAMEID_MASK) != 0)
                    SectInd = 1;
                else
                    SectInd = 0;

                // вытаскиваем параметры
                CWheelsParams params = CWheelsParams.get();
                int d1 = 0;
                int d2 = 0;
                // Unpacks four 12-bit values from data bytes 2–7, two per three bytes. With bytes
                // 2–4 = 0x4B, 0x2C, 0x1F: value 0 = (0x4B << 4) + 0x2 = 1202 and value 1 = (0xC <<
                // 8) + 0x1F = 3103.
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            d1 = 2;
                            d2 = 3;
                            break;
                        case 1:
                            d1 = 3;
                            d2 = 4;
                            break;
                        case 2:
                            d1 = 5;
                            d2 = 6;
                            break;
                        case 3:
                            d1 = 6;
                            d2 = 7;
                            break;
                    }

                    m = CTools.ByteToUInt(frame.Data[d1]);
                    int v2 = CTools.ByteToUInt(frame.Data[d2]);
                    int val;
                    if (i % 2 == 0)
                        val = (m << 4) + ((v2 & 0xF0) >> 4);
                    else
                        val = ((m & 0xF) << 8) + v2;
                    // Any true result from setValue triggers a broadcast.
                    if (params.setValue(SectInd, i, val))
                        isNeedSendNotification = true;
                }

                int sect = -1;
                boolean progMade = false;
                boolean progRes = false;

                // A programming result is read only for the section being programmed: bit 0x20 of
                // data byte 1 means programming done and bit 0x40 carries the result.
                if (CGeneral.setWheelProgrammSection != -1) {
                    sect = getSectionIndexByFrame(frame);
                    if (sect == CGeneral.setWheelProgrammSection) {
                        m = (frame.Data[1] & 0x20);
                        if (m != 0)
                            progMade = true;
                        else
                            progMade = false;
                        if (progMade) {
                            m = (frame.Data[1] & 0x40);
                            if (m != 0)
                                progRes = true;
                            else
                                progRes = false;

                            isNeedSendNotification = true;
                        }
                    }
                }

                // The broadcast carries section and result extras only when programming is done;
                // otherwise it just signals new data.
                if (isNeedSendNotification) {
                    Intent i = new Intent(CWheelsParams.ACTION_GET_DATA);
                    if (progMade) {
                        i.putExtra(CWheelsParams.EXTRA_SECTION, sect);
                        i.putExtra(CWheelsParams.EXTRA_PROG_MADE, progMade);
                        i.putExtra(CWheelsParams.EXTRA_PROG_RESULT, progRes);
                    }
                    CGeneral.context.sendBroadcast(i);
                }
            }
        }


        /**
         * Takes channel 1 and CanChannel2, publishes the interface in sBuranAurtCFI, registers the
         * callback, then every 200 ms checks frame timeouts, updates lead cabin and recuperation
         * state, resets a silent bus and counts cycles.
         */
        @Override
        public void run() {
            super.run();
            mChannel = 1;
            mDataBaseAddress = mBaseAddress + 10;
            mBrakeParam = new CBuranMBrakeParam();
            mCFI = new CCanFreeInterface();
            sBuranAurtCFI = mCFI;
            mPortNo = CanChannel2;
            mCFI.init(mPortNo, 0);

            CGetFrame getFrame = new CGetFrame();
            CCanSettings canSettings = mCFI.getSettings();
            canSettings.ReadInterval = 5;
            canSettings.WriteErrorReset = 10; // сброс WriteError через каждые 2 сек
            canSettings.getFrameIntf = getFrame;

            mDataSource.setChanGood(mBaseAddress);

            CConCanHolder canHolder = CConCanHolder.get();
            // Passes the table base to CConCanHolder before the frame count and entries are read
            // for this channel.
            canHolder.normalizeOffset(mChannel, mDataBaseAddress);
            int frameNumber = canHolder.getCount(mChannel);

            int CycleCnt = 0;
            CDatDiskr recBrakeDat1;
            CDatDiskr recBrakeDat2;
            CDatHolder datHolder = CDatHolder.get();
            // The two recuperation signals come from different discrete ids depending on the
            // system version.
            if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN) {
                recBrakeDat1 = datHolder.getDiskr(402);
                recBrakeDat2 = datHolder.getDiskr(403);
            } else {
                recBrakeDat1 = datHolder.getDiskr(101);
                recBrakeDat2 = datHolder.getDiskr(102);
            }
            CArchiveWriter archiveWriter = CArchiveWriter.get();
            // One request object is reused, set while recuperation is on and unset otherwise.
            CExtWriteRequest recupWriteRequest = archiveWriter.getNewExtWriteRequest();
            while (mIsWork) {
                SystemClock.sleep(200);

                // Frame watchdog: an entry not received since the last cycle gets error 14, and
                // Enable is cleared so each cycle needs a fresh frame. KadrEnable follows the low
                // nibble of the state byte: 0 or 15 means not usable, so 0x1E (nibble 14) is
                // usable and 0x0F is not.
                for (int i = 0; i < frameNumber; i++) {
                    CConCanInfo canInfo = canHolder.getInfo(mChannel, i);

                    if (!canInfo.Enable)
                        mDataSource.setChanError(canInfo.Offset, 14); // Not received
                    canInfo.Enable = false;

                    int value = mDataSource.getByte(canInfo.Offset) & 15;
                    if (value == 0 || value == 15)
                        canInfo.KadrEnable = false;
                    else
                        canInfo.KadrEnable = true;

                    // In two-unit mode the second unit's flags and source get the same treatment.
                    if (CGeneral.isTwoUnitsWork) {
                        if (!canInfo.Enable2)
                            mDataSource2.setChanError(canInfo.Offset, 14); // Not received
                        canInfo.Enable2 = false;

                        value = mDataSource2.getByte(canInfo.Offset) & 15;
                        if (value == 0 || value == 15)
                            canInfo.KadrEnable2 = false;
                        else
                            canInfo.KadrEnable2 = true;
                    }
                }

                // Must follow the watchdog so the lead cabin uses this cycle's KadrEnable flags.
                setCabinLead();

                CGeneral.isRecuperation = recBrakeDat1.isSet() || recBrakeDat2.isSet();
                if (CGeneral.isRecuperation)
                    archiveWriter.setExtWriteRequest(recupWriteRequest);
                else
                    archiveWriter.unsetExtWriteRequest(recupWriteRequest);

                checkForReset();

                CycleCnt++;
                // The cast to byte makes the counter wrap from 255 to 0.
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_STATE_AURT, (byte) CycleCnt);
            }
        }

        /**
         * Two-unit variant of setCabinLead: classifies the lead cabin for each unit from table
         * entries 22 and 23 (19 + 3 and 19 + 4), clears both lead flags when both units claim one,
         * writes the cabin masks of both units and the mode mask from the first unit with a lead.
         * Acts only for ISDVER_BURAN_M.
         */
        private void setCabinLeadTwoUnits() {
            if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M) {
                boolean StateGolA, StateGolB, GolA, GolB;
                int[] GolKab = new int[]{-1, -1};
                int KadrInd;
                CConCanHolder canHolder = CConCanHolder.get();
                CConCanInfo canInfo1 = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + 3);
                CConCanInfo canInfo2 = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + 4);

                for (int i = 0; i < 2; i++) {
                    if (i == 0) {
                        StateGolA = canInfo1.KadrEnable;
                        StateGolB = canInfo2.KadrEnable;
                        // The lead flag is bit 6 (64) of data byte 3, since Offset + 1 is data
                        // byte 0.
                        GolA = (mDataSource.getByte(canInfo1.Offset + 3 + 1) & 64) > 0;
                        GolB = (mDataSource.getByte(canInfo2.Offset + 3 + 1) & 64) > 0;
                    } else {
                        StateGolA = canInfo1.KadrEnable2;
                        StateGolB = canInfo2.KadrEnable2;
                        GolA = (mDataSource2.getByte(canInfo1.Offset + 3 + 1) & 64) > 0;
                        GolB = (mDataSource2.getByte(canInfo2.Offset + 3 + 1) & 64) > 0;
                    }

                    // A usable frame with the flag in only one cabin gives 1 or 2, flags in both
                    // give 3, both frames usable without flags give 0; anything else leaves -1.
                    if ((StateGolA) && (GolA) && (!((StateGolB) && (GolB))))
                        GolKab[i] = 1;
                    else if ((StateGolB) && (GolB) && (!((StateGolA) && (GolA))))
                        GolKab[i] = 2;
                    else if ((StateGolA) && (GolA) && (StateGolB) && (GolB))
                        GolKab[i] = 3;
                    else if ((StateGolA) && (StateGolB) && (!GolA) && (!GolB))
                        GolKab[i] = 0;

                    // An undetermined result is accepted only after more than 8 consecutive
                    // cycles, so short gaps keep the last known cabin.
                    if (i == 0) {
                        if (GolKab[i] != -1) {
                            mGolKabAbsentCnt = 0;
                            sGolCabin = GolKab[i];
                        } else {
                            mGolKabAbsentCnt++;
                            if (mGolKabAbsentCnt > 8)
                                sGolCabin = GolKab[i];
                        }
                    } else {
                        if (GolKab[i] != -1) {
                            mGolKabAbsentCnt2 = 0;
                            sGolCabin2 = GolKab[i];
                        } else {
                            mGolKabAbsentCnt2++;
                            if (mGolKabAbsentCnt2 > 8)
                                sGolCabin2 = GolKab[i];
                        }
                    }
                }

                sLeadKabinSet = ((sGolCabin == 1) || (sGolCabin == 2));
                sLeadKabinSet2 = ((sGolCabin2 == 1) || (sGolCabin2 == 2));

                // Two units each with a lead cabin count as no lead for either.
                if (sLeadKabinSet && sLeadKabinSet2) {
                    sLeadKabinSet = false;
                    sLeadKabinSet2 = false;
                }

                int i;
                // Example: marker 1, code 2 and bit 7 previously set give 128 | 2 | (2 << 2) =
                // 138, with no 64 since a lead is set.
                byte Mask = mDataSource.getByte(BURAN_SERVICE_BYTE_KABIN);
                Mask = (byte) (Mask & 128);
                if (CGeneral.CabinMarker > 0)
                    Mask = (byte) (Mask | 2);
                else
                    Mask = (byte) (Mask | 1);
                if (sGolCabin != -1)
                    Mask = (byte) (Mask | (byte) (sGolCabin << 2));
                if (sGolCabin == 0)
                    Mask = (byte) (Mask | 16);
                else if (sGolCabin == 3)
                    Mask = (byte) (Mask | 32);
                if (!sLeadKabinSet)
                    Mask = (byte) (Mask | 64);
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);

                // The second unit's mask keeps bit 7 but gets no cabin-marker bits.
                Mask = (byte) (mDataSource2.getByte(BURAN_SERVICE_BYTE_KABIN) & 128);
                if (sGolCabin2 != -1)
                    Mask = (byte) (Mask | (byte) (sGolCabin2 << 2));
                if (sGolCabin2 == 0)
                    Mask = (byte) (Mask | 16);
                else if (sGolCabin2 == 3)
                    Mask = (byte) (Mask | 32);
                if (!sLeadKabinSet2) // 2-Сброс бита если нет головной кабины
                    Mask = (byte) (Mask | 64);
                mDataSource2.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);

                // sLocalLead considers only the first unit.
                sLocalLead = (sLeadKabinSet && (sGolCabin == (CGeneral.CabinMarker + 1)));

                // The mode mask comes from the first unit that has a lead cabin; the break stops
                // there, and 0 is written when neither has one.
                Mask = 0;
                for (i = 0; i < 2; i++) {
                    if (((i == 0) && sLeadKabinSet) || ((i == 1) && sLeadKabinSet2)) {
                        CDataSource dataSource;
                        if (i == 0) {
                            // Cabin 1 maps to table entry 22 and cabin 2 to 23, the same entries
                            // used for the classification.
                            KadrInd = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + sGolCabin - 1 +
                                    3).Offset;
                            dataSource = mDataSource;
                        } else {
                            KadrInd = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + sGolCabin2 - 1 +
                                    3).Offset;
                            dataSource = mDataSource2;
                        }
                        byte Value = dataSource.getByte(KadrInd + 3 + 1);

                        // Data byte 3 bit 1 selects 2 or 1 and bit 3 selects 4 or 8; data byte 2
                        // then adds 48 for S only, 16 for P only, 32 for neither and nothing for
                        // both. Bytes 0x0A and 0x10 give 2 | 4 | 48 = 54.
                        if ((Value & 2) > 0)
                            Mask = 2;
                        else
                            Mask = 1;
                        if ((Value & 8) > 0)
                            Mask = (byte) (Mask | 4);
                        else
                            Mask = (byte) (Mask | 8);
                        Value = dataSource.getByte(KadrInd + 3);

                        boolean SetS;
                        boolean SetP;
                        SetS = (Value & 16) > 0;
                        SetP = (Value & 8) > 0;

                        if (!(SetS && SetP))
                            if (SetS)
                                Mask = (byte) (Mask | 48);
                            else if (SetP)
                                Mask = (byte) (Mask | 16);
                            else
                                Mask = (byte) (Mask | 32);
                        break;
                    }
                }
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_MODE, Mask);
            }
        }

        /**
         * Single-unit lead cabin update; two-unit work is delegated. Only ISDVER_BURAN_M systems
         * are handled; others leave the cabin and mode bytes untouched.
         */
        private void setCabinLead() {
            if (CGeneral.isTwoUnitsWork) {
                setCabinLeadTwoUnits();
                return;
            }

            if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M) {
                boolean StateGolA, StateGolB, GolA, GolB;
                int GolKab = -1;
                CConCanHolder canHolder = CConCanHolder.get();
                CConCanInfo canInfo1 = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + 3);
                CConCanInfo canInfo2 = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + 4);
                StateGolA = canInfo1.KadrEnable;
                StateGolB = canInfo2.KadrEnable;
                GolA = (mDataSource.getByte(canInfo1.Offset + 3 + 1) & 64) > 0;
                GolB = (mDataSource.getByte(canInfo2.Offset + 3 + 1) & 64) > 0;

                if ((StateGolA) && (GolA) && (!((StateGolB) && (GolB))))
                    GolKab = 1;
                else if ((StateGolB) && (GolB) && (!((StateGolA) && (GolA))))
                    GolKab = 2;
                else if ((StateGolA) && (GolA) && (StateGolB) && (GolB))
                    GolKab = 3;
                else if ((StateGolA) && (StateGolB) && (!GolA) && (!GolB))
                    GolKab = 0;

                // Same hold of more than 8 cycles as the two-unit variant before -1 is accepted.
                if (GolKab != -1) {
                    mGolKabAbsentCnt = 0;
                    sGolCabin = GolKab;
                } else {
                    mGolKabAbsentCnt++;
                    if (mGolKabAbsentCnt > 8)
                        sGolCabin = GolKab;
                }

                byte Mask = mDataSource.getByte(BURAN_SERVICE_BYTE_KABIN);
                Mask = (byte) (Mask & 128);
                if (CGeneral.CabinMarker > 0)
                    Mask = (byte) (Mask | 2);
                else
                    Mask = (byte) (Mask | 1);
                if (sGolCabin != -1)
                    Mask = (byte) (Mask | (byte) (sGolCabin << 2));
                if (sGolCabin == 0)
                    Mask = (byte) (Mask | 16);
                else if (sGolCabin == 3)
                    Mask = (byte) (Mask | 32);

                // Computed before the 64 bit is added and before sLocalLead, which both depend on
                // it.
                sLeadKabinSet = ((sGolCabin == 1) || (sGolCabin == 2));
                if (!sLeadKabinSet)
                    Mask = (byte) (Mask | 64);
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);

                sLocalLead = (sLeadKabinSet && (sGolCabin == (CGeneral.CabinMarker + 1)));

                Mask = 0;
                // The entry is looked up before the lead check; for codes -1 and 0 the index is 20
                // or 21, but its offset is only used when a lead cabin is set.
                int KadrInd = canHolder.getInfo(mChannel, BURAN_SERVICE_BYTE_CAN_STATE_AURT + sGolCabin - 1 +
                        3).Offset;
                if (sLeadKabinSet) {
                    byte Value = mDataSource.getByte(KadrInd + 3 + 1);
                    if ((Value & 2) > 0)
                        Mask = 2;
                    else
                        Mask = 1;
                    if ((Value & 8) > 0)
                        Mask = (byte) (Mask | 4);
                    else
                        Mask = (byte) (Mask | 8);

                    Value = mDataSource.getByte(KadrInd + 3);
                    boolean SetS;
                    boolean SetP;
                    SetS = (Value & 16) > 0;
                    SetP = (Value & 8) > 0;

                    if (!(SetS && SetP))
                        if (SetS)
                            Mask = (byte) (Mask | 48);
                        else if (SetP)
                            Mask = (byte) (Mask | 16);
                        else
                            Mask = (byte) (Mask | 32);
                }
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_MODE, Mask);
            }
        }
    }


    /**
     * Frame ID constants shared by the AURT, controller and sender threads.
     */
    public class CBuranMGeneral {
        public static final int SEC_B_FRAMEID_MASK = 1024; // в ИД кадра если стоит эта маска, то это Секция Б
        /**
         * 326 is 0x146, matched against ID & 1023 on receive and sent by CThreadBuranSender with
         * bit 10 set from the cabin marker.
         */
        public static final int FRAME_ID_BRAKE_PARAM_2 = 326;
    }


    /**
     * Receives the controller bus (table channel 0, port CanChannel1), applies the opposite
     * cabin's auto-fan settings, watches frame timeouts and writes the lead cabin's controller
     * position.
     */
    public class CThreadBuranKontroller extends CCanBaseDiagThread {
        CBuranMAutoFanParam mAutoFanParam;


        /**
         * Frame 321 from the opposite cabin carries the auto-fan settings; as with the brake
         * frames, only a non-lead cabin with a lead cabin set applies them.
         */
        @Override
        protected void processFrame(CCanFreeInterface.CCanFrame frame) {
            int Cnt;
            if ((frame.ID & 0xFF8) == sBuranOppositeDLMask) {
                Cnt = frame.ID & 1023;
                if (sLeadKabinSet && !sLocalLead) { // нулевому поезду не нужны эти параметры
                    switch (Cnt) {
                        case 321:
                            mAutoFanParam.mapParamDat();
                            // Bit 4 of data byte 1 sets the shared auto-fan mode, which
                            // CThreadBuranSender then follows.
                            CGeneral.isAutoFanMode = (frame.Data[1] & 0x10) > 0;
                            if (mAutoFanParam.EDatAutoFanMode != null)
                                mAutoFanParam.EDatAutoFanMode.SetValue(CGeneral.isAutoFanMode);
                            if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
                                mAutoFanParam.EDatAutoFanDeltaTempMax.SetValue(CTools.ByteToUInt(frame.Data[2]));
                            if (mAutoFanParam.EDatAutoFanGist != null)
                                mAutoFanParam.EDatAutoFanGist.SetValue(CTools.ByteToUInt(frame.Data[3]));
                            // Scaled by 100, the inverse of the sender: byte 15 gives 1500, used
                            // by the sender as a pause in milliseconds.
                            if (mAutoFanParam.EDatAutoFanPauseTime != null)
                                mAutoFanParam.EDatAutoFanPauseTime.SetValue(CTools.ByteToUInt(frame.Data[4]) * 100);
                            break;
                    }
                }
            }
        }


        /**
         * Same loop as the AURT thread but on channel 0 and CanChannel1, publishing
         * sBuranKontrollerCFI, without recuperation handling.
         */
        @Override
        public void run() {
            super.run();

            mChannel = 0;
            mDataBaseAddress = mBaseAddress + 10;
            mAutoFanParam = new CBuranMAutoFanParam();
            mCFI = new CCanFreeInterface();
            sBuranKontrollerCFI = mCFI;
            mPortNo = CanChannel1;
            mCFI.init(mPortNo, 0);

            CGetFrame getFrame = new CGetFrame();
            CCanSettings canSettings = mCFI.getSettings();
            canSettings.ReadInterval = 5;
            canSettings.WriteErrorReset = 10; // сброс WriteError через каждые 2 сек
            canSettings.getFrameIntf = getFrame;

            mDataSource.setChanGood(mBaseAddress);

            CConCanHolder canHolder = CConCanHolder.get();
            canHolder.normalizeOffset(mChannel, mDataBaseAddress);
            int frameNumber = canHolder.getCount(mChannel);

            int CycleCnt = 0;
            while (mIsWork) {
                SystemClock.sleep(200);

                for (int i = 0; i < frameNumber; i++) {
                    CConCanInfo canInfo = canHolder.getInfo(mChannel, i);

                    if (!canInfo.Enable)
                        mDataSource.setChanError(canInfo.Offset, 14); // Not received
                    canInfo.Enable = false;

                    int value = mDataSource.getByte(canInfo.Offset) & 15;
                    if (value == 0 || value == 15)
                        canInfo.KadrEnable = false;
                    else
                        canInfo.KadrEnable = true;

                    if (CGeneral.isTwoUnitsWork) {
                        if (!canInfo.Enable2)
                            mDataSource2.setChanError(canInfo.Offset, 14); // Not received
                        canInfo.Enable2 = false;

                        value = mDataSource2.getByte(canInfo.Offset) & 15;
                        if (value == 0 || value == 15)
                            canInfo.KadrEnable2 = false;
                        else
                            canInfo.KadrEnable2 = true;
                    }
                }


                setCabinLead();
                checkForReset();

                CycleCnt++;
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_STATE_KONTR, (byte) CycleCnt);
            }
        }

        /**
         * Uses the lead state computed by the AURT thread; lead cabin code 1 or 2 selects table
         * entry 0 or 1 of channel 0.
         */
        private void setCabinLead() {
            byte Mask = 0;
            if (sLeadKabinSet) {
                CConCanInfo canInfo = CConCanHolder.get().getInfo(mChannel, sGolCabin - 1);
                Mask = (byte) (mDataSource.getByte(canInfo.Offset + 3 + 1) & 63);
            }
            mDataSource.setInputByte(BURAN_SERVICE_BYTE_POSITION, Mask);
        }
    }


    /**
     * Transmits on both CAN buses every 200 ms while sWork is set: the lead cabin sends brake
     * parameters and auto-fan state and settings, switch mode sends edited signal frames, every
     * cabin sends speed, and wheel frames go out in wheel setup mode. Frame IDs follow the cabin
     * marker, and the loop keeps sBuranOppositeDLMask in step with it.
     */
    public class CThreadBuranSender extends CCanBaseDiagThread {
        /**
         * mapUsoDat runs once, on the first switch-mode frame.
         */
        private boolean mUsoDatIsMapped = false;

        /**
         * Per-section discrete signals (index 0 and 1) compared with the local auto-fan state.
         */
        CDatDiskr[] mAutoDat, mAutoSpeedHiDat, mAutoSpeedLoDat;
        CEditedDat[] EDatSand1;
        CEditedDat[] EDatSand2;
        CEditedDat[] EDatDkb1;
        CEditedDat[] EDatDkb2;
        CEditedDat[] EDatIndRb;
        CEditedDat[] EDatK1K4;
        CEditedDat[] EDatAutoSS;
        CEditedDat[] EDatAutoHS;
        CEditedDat[] EDatAutoFan;
        CDatAnalog mDeltaTempDat;
        CDatDiskr mRekupDat;
        /**
         * Counts lead cycles between auto-fan settings frames.
         */
        int mSendAutoFanParamCnt;
        private CCanFrame[] SendFrameUso;
        private CCanFrame SendFrameBrakePar2;
        private CCanFrame[] SendFrameSetWheels;
        private CBuranMBrakeParam mBrakeParam;


        // -*-*-*-    Автоматческий вентилятор    -*-*-*-
        private boolean mAutoFanWaitState = false;
        /**
         * Wall-clock start of the pause after an auto-fan change.
         */
        private long mAutoFanWaitStartTime = 0;
        private boolean mAutoFanOn = false;
        private boolean mAutoFanLowSpeed = false;
        private boolean mAutoFanHiSpeed = false;
        /**
         * Target high-speed state; mAutoFanHiSpeed and mAutoFanLowSpeed report the applied state,
         * which changes only after the pause.
         */
        private boolean mAutoFanHiSpeedOn = false;
        private boolean mIsAutoFanInited = false;
        CBuranMAutoFanParam mAutoFanParam;
        int mDeltaTempValue = 0;

        /**
         * Loop period in ms; the sleep subtracts the time spent sending.
         */
        private static final int SEND_PERIOD = 200;
        private static final int SEND_FRAME_NUMBER = 4;
        /**
         * Frames 0x140–0x143 plus 1024 × cabin marker: entry 0 carries brake parameters, entry 1
         * auto-fan settings.
         */
        private CCanFrame[] SendFrame;


        public CThreadBuranSender() {
            super();
        }

        // ********************** Автоматический вентилятор>>>  ***********************/
        private void formateAutoFanParamFrame() {
            // Fills SendFrame[1], which the opposite cabin's controller thread decodes as frame
            // 321; the pause is divided by 100, so 1500 becomes 15.
            mAutoFanParam.mapParamDat();

            // Bit 4 of data byte 1 carries the mode; the other bits keep the loco number's high
            // byte.
            if (CGeneral.isAutoFanMode)
                SendFrame[1].Data[1] |= 0x10;
            else
                SendFrame[1].Data[1] &= 0xef;

            if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
                SendFrame[1].Data[2] = (byte) mAutoFanParam.EDatAutoFanDeltaTempMax.getValue();

            if (mAutoFanParam.EDatAutoFanGist != null)
                SendFrame[1].Data[3] = (byte) mAutoFanParam.EDatAutoFanGist.getValue();

            if (mAutoFanParam.EDatAutoFanPauseTime != null)
                SendFrame[1].Data[4] = (byte) (mAutoFanParam.EDatAutoFanPauseTime.getValue() / 100);
        }

        /**
         * True when section secN reports no data or its on/high/low signals differ from the local
         * state; with local on and high but the section reporting on and low, the frame is sent.
         */
        private boolean isNeedSendAutoFanFrame(int secN) {
            boolean res;
            if (!mAutoDat[secN].isAbsentData()) {
                boolean lOn = mAutoDat[secN].isSet();
                boolean hiSpeed = mAutoSpeedHiDat[secN].isSet();
                boolean loSpeed = mAutoSpeedLoDat[secN].isSet();
                res = !(mAutoFanOn == lOn && mAutoFanHiSpeed == hiSpeed && mAutoFanLowSpeed == loSpeed);
            } else
                res = true;
            return res;
        }

        /**
         * Maps the edited settings and looks up mDeltaTempDat, mRekupDat and the per-section
         * signal objects once, on the first updateAutoFan call.
         */
        private void initAutoFan() {
            mAutoFanParam.mapParamDat();

            mDeltaTempDat = CDatHolder.get().getAnalog(94);
            mRekupDat = CDatHolder.get().getDiskr(8);

            mAutoDat = new CDatDiskr[2];
            mAutoSpeedHiDat = new CDatDiskr[2];
            mAutoSpeedLoDat = new CDatDiskr[2];

            for (int i = 0; i < 2; i++) {
                mAutoDat[i] = CDatHolder.get().getDiskr(137 + i);
                mAutoSpeedLoDat[i] = CDatHolder.get().getDiskr(125 + i);
                mAutoSpeedHiDat[i] = CDatHolder.get().getDiskr(131 + i);
            }

            mIsAutoFanInited = true;
        }

        /**
         * Decides the auto-fan state and writes a change byte at base + 1: 2 for switched on, 1
         * for off, plus 0x08 for high speed and 0x04 for leaving it. Any change starts the pause
         * with both speeds reported off; the call after the pause applies the target speed and
         * writes 0 unless the mode changed at that moment.
         */
        private void setAutoFan(boolean isAfterDelay) {
            boolean isChanged = false;
            byte signalByte = 0;

            if (mAutoFanOn != CGeneral.isAutoFanMode) {
                mAutoFanOn = CGeneral.isAutoFanMode;
                if (mAutoFanOn)
                    signalByte = 2;
                else
                    signalByte = 1;
                isChanged = true;
            }

            if (mAutoFanOn)
            {
                if (isAfterDelay)
                {
                    // завершение задерки
                    mAutoFanHiSpeed = mAutoFanHiSpeedOn;
                    // Low speed is reported whenever high speed is not the target.
                    mAutoFanLowSpeed = !mAutoFanHiSpeedOn;
                } else {
                    // While mRekupDat is set high speed is forced and the temperature difference
                    // is ignored.
                    if (mRekupDat.isSet())
                    {
                        // включить повышенную скорость при рекуперации
                        if (!mAutoFanHiSpeedOn) {
                            mAutoFanHiSpeedOn = true;
                            signalByte |= 0x08; isChanged = true;
                        }
                    } else {
                        mDeltaTempValue = mDeltaTempDat.iValue;
                        int deltaToHi = 30;
                        if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
                            deltaToHi = mAutoFanParam.EDatAutoFanDeltaTempMax.getValue();

                        int deltaToLo;
                        // With FanTemp 30 and FanGist 5 high speed starts at 30 or more and stops
                        // at 25 or less; without those values 30 and 25 are used.
                        if (mAutoFanParam.EDatAutoFanGist != null)
                            deltaToLo = deltaToHi - mAutoFanParam.EDatAutoFanGist.getValue(); // гистерезис
                        else
                            deltaToLo = deltaToHi - 5; // гистерезис

                        if (mAutoFanHiSpeedOn) {
                            if (mDeltaTempValue <= deltaToLo) {
                                mAutoFanHiSpeedOn = false;
                                signalByte |= 0x04;
                                isChanged = true;
                            }
                        } else
                        {
                            if (mDeltaTempValue >= deltaToHi) {
                                mAutoFanHiSpeedOn = true;
                                signalByte |= 0x08;
                                isChanged = true;
                            }
                        }
                    }
                }
            }
            // Only changes found in a normal call start a pause, so the delayed call cannot
            // restart it.
            if (isChanged && !isAfterDelay) {
                mAutoFanWaitStartTime = System.currentTimeMillis();
                mAutoFanWaitState = true;
                mAutoFanLowSpeed = false;
                mAutoFanHiSpeed = false;
            }

            if (isChanged || isAfterDelay)
                mDataSource.setInputByte(mBaseAddress + 1, signalByte);
        }


        /**
         * Runs once per lead cycle: while a pause is running it waits for FanPause ms (1000 ms by
         * default) to pass, then applies the delayed state; otherwise it checks for changes.
         */
        private void updateAutoFan() {
            if (!mIsAutoFanInited) {
                initAutoFan();
            }

            if (mAutoFanWaitState) {
                int waitTime = 1000; //ms
                if (mAutoFanParam.EDatAutoFanPauseTime != null)
                    waitTime = mAutoFanParam.EDatAutoFanPauseTime.getValue();

                if ((System.currentTimeMillis() - mAutoFanWaitStartTime) > waitTime) {
                    mAutoFanWaitState = false;
                    setAutoFan(true);
                }
            } else {
                setAutoFan(false);
            }
        }
        // <<< Автоматический вентилятор


        private void setCabinMaskInFrame(CCanFrame frame) {
            // Bit 10 of the ID follows the cabin marker: ID 326 becomes 1350 (0x546) for marker 1
            // and stays 326 for marker 0.
            if (CGeneral.CabinMarker > 0)
                frame.ID |= 1 << 10;
            else
                frame.ID &= ~(1 << 10);
        }

        /**
         * Writes the loco number low byte first, overwriting all of data byte 1: 517 gives 0x05
         * and 0x02.
         */
        private void setLokoNoInFrame(CCanFrame frame, boolean isSecondUnit) {
            int lokoNo;
            if (!isSecondUnit)
                lokoNo = CIsdInfo.get().LocoSN;
            else
                lokoNo = CGeneral.lokoNoUnit2;
            frame.Data[0] = (byte) (lokoNo & 0xff);
            frame.Data[1] = (byte) ((lokoNo >> 8) & 0xff);
        }


        /**
         * Builds each name from a prefix and the section letter, e.g. "Sand1A" and "Sand1B";
         * missing entries stay null and are skipped when frames are built.
         */
        private void mapUsoDat() {
            EDatSand1 = new CEditedDat[2];
            EDatSand2 = new CEditedDat[2];
            EDatDkb1 = new CEditedDat[2];
            EDatDkb2 = new CEditedDat[2];
            EDatIndRb = new CEditedDat[2];
            EDatK1K4 = new CEditedDat[2];
            EDatAutoSS = new CEditedDat[2];
            EDatAutoHS = new CEditedDat[2];
            EDatAutoFan = new CEditedDat[2];

            CEditedDatHolder holder = CEditedDatHolder.get();
            String S;
            for (int i = 0; i < 2; i++) {
                if (i == 0)
                    S = "A";
                else
                    S = "B";


                String Name = "Sand1" + S;
                EDatSand1[i] = holder.getDatById(Name);

                Name = "Sand2" + S;
                EDatSand2[i] = holder.getDatById(Name);
                Name = "Dkb1" + S;
                EDatDkb1[i] = holder.getDatById(Name);
                Name = "Dkb2" + S;
                EDatDkb2[i] = holder.getDatById(Name);
                Name = "IndRb" + S;
                EDatIndRb[i] = holder.getDatById(Name);
                Name = "K1K4" + S;
                EDatK1K4[i] = holder.getDatById(Name);
                Name = "AutoSS" + S;
                EDatAutoSS[i] = holder.getDatById(Name);
                Name = "AutoHS" + S;
                EDatAutoHS[i] = holder.getDatById(Name);
                Name = "AutoFan" + S;
                EDatAutoFan[i] = holder.getDatById(Name);
            }
            mUsoDatIsMapped = true;
        }


        private void formateSendSetWheelFrame() { // секция А 0x142, секция Б 0x542
            // The four frames are built once; odd indices carry section B's bit 10.
            if (SendFrameSetWheels == null) {
                SendFrameSetWheels = new CCanFrame[4];
                for (int i = 0; i < 4; i++) {
                    SendFrameSetWheels[i] = new CCanFrame();
                    SendFrameSetWheels[i].ID = (i % 2 == 1 ? CBuranMGeneral.SEC_B_FRAMEID_MASK : 0) + 0x142;
                    SendFrameSetWheels[i].Len = 8;
                    SendFrameSetWheels[i].RTR = false;
                }
            }

            CWheelsParams wheelsParams = CWheelsParams.get();
            for (int i = 0; i < 2; i++) {
                // Only the first two frames are filled here and sent; writing the loco number
                // rewrites data byte 1 before the flag is set.
                setLokoNoInFrame(SendFrameSetWheels[i], i >= 2);

                // The section being programmed gets bit 4 of data byte 1 and its four new values
                // packed as 12 bits each, the inverse of the AURT decoding: 1202 and 3103 give
                // bytes 0x4B, 0x2C, 0x1F.
                if (CGeneral.setWheelProgrammSection == i) {
                    SendFrameSetWheels[i].Data[1] |= 0x10;

                    int[] d = new int[4];
                    for (int j = 0; j < 4; j++) {
                        d[j] = wheelsParams.getNewValue(i, j);
                    }
                    SendFrameSetWheels[i].Data[2] = (byte) (d[0] >> 4);
                    SendFrameSetWheels[i].Data[3] = (byte) (((d[0] & 0xF) << 4) | ((d[1] & 0xF00) >> 8));
                    SendFrameSetWheels[i].Data[4] = (byte) (d[1] & 0xFF);

                    SendFrameSetWheels[i].Data[5] = (byte) (d[2] >> 4);
                    SendFrameSetWheels[i].Data[6] = (byte) (((d[2] & 0xF) << 4) | ((d[3] & 0xF00) >> 8));
                    SendFrameSetWheels[i].Data[7] = (byte) (d[3] & 0xFF);
                } else
                    SendFrameSetWheels[i].Data[1] &= 0xEF;
            }
        }

        /**
         * Fills SendFrame[0] and SendFrameBrakePar2 from the edited brake values, mapping them on
         * first use.
         */
        private void formateSendBrakeParamFrame() {
            mBrakeParam.mapParamDat();

            // Bit 6 of data byte 1 flags a three-section train; the low bits keep the loco number.
            if (CGeneral.isThreeSections)
                SendFrame[0].Data[1] |= 0x40;
            else
                SendFrame[0].Data[1] &= 0xbf;

            // Divided by 5 so a value of 200 fits a byte as 40.
            if (mBrakeParam.EDatIykMax != null)
                SendFrame[0].Data[2] = (byte) (mBrakeParam.EDatIykMax.getValue() / 5);
            if (mBrakeParam.EDatdIvY2 != null)
                SendFrame[0].Data[3] = (byte) mBrakeParam.EDatdIvY2.getValue();
            if (mBrakeParam.EDatIyI_p != null)
                SendFrame[0].Data[4] = (byte) mBrakeParam.EDatIyI_p.getValue();
            if (mBrakeParam.EDatdIvY != null)
                SendFrame[0].Data[5] = (byte) mBrakeParam.EDatdIvY.getValue();
            if (mBrakeParam.EDatdo_u != null)
                SendFrame[0].Data[6] = (byte) mBrakeParam.EDatdo_u.getValue();
            if (mBrakeParam.EDatIyI_p2 != null)
                SendFrame[0].Data[7] = (byte) mBrakeParam.EDatIyI_p2.getValue();

            if (mBrakeParam.EDatUtedMax != null) {
                byte val;
                int i = mBrakeParam.EDatUtedMax.getValue();
                // Values below 3000 are sent as 0; 3500 becomes (3500 − 3000) / 10 = 50.
                if (i < 3000)
                    val = 0;
                else
                    val = (byte) ((i - 3000) / 10);
                SendFrameBrakePar2.Data[2] = val;
            }
        }

        /**
         * Both sections get the same state byte: 32 for low speed, 64 for high, 128 for on, so on
         * at low speed gives 160; data byte 2 is always 0.
         */
        private void formateAutoFanFrame() { // данные УСО автоматического вентилятора
            byte HS;
            byte LS;
            for (int i = 0; i < 2; i++) {
                LS = 0;
                HS = 0;
                if (mAutoFanLowSpeed)
                    LS = (byte) 32;
                if (mAutoFanHiSpeed)
                    LS |= 64;
                if (mAutoFanOn)
                    LS |= 128;
                SendFrameUso[i].Data[2] = HS;
                SendFrameUso[i].Data[3] = LS;
            }
        }

        /**
         * In switch mode each section's edited signals set bits of data bytes 2 and 3; outside it
         * both bytes are zeroed. Example: Sand1 and Dkb1 set give byte 2 = 1 | 4 | 16 | 64 = 85.
         */
        private void formateSendUsoFrame() { // данные УСО
            if (!mUsoDatIsMapped)
                mapUsoDat();

            byte Mask1;
            byte Mask2;

            if (CVisualDat.IsSwitchMode) {
                for (int i = 0; i < 2; i++) {
                    Mask1 = 0;
                    Mask2 = 0;

                    if (EDatSand1[i] != null && EDatSand1[i].getValue() != 0)
                        Mask1 = 1;
                    // On ISDVER_BURAN_M Sand2 sets bit 1 of the second byte, otherwise bit 1 of
                    // the first.
                    if (EDatSand2[i] != null && EDatSand2[i].getValue() != 0) {
                        if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M)
                            Mask2 = 2;
                        else
                            Mask1 |= 2;
                    }
                    if (EDatDkb1[i] != null && EDatDkb1[i].getValue() != 0)
                        Mask1 |= 4 + 16 + 64;
                    if (EDatDkb2[i] != null && EDatDkb2[i].getValue() != 0)
                        Mask1 |= 8 + 32 + 128;
                    if (EDatIndRb[i] != null && EDatIndRb[i].getValue() != 0)
                        Mask2 |= 1;
                    if (EDatK1K4[i] != null && EDatK1K4[i].getValue() != 0)
                        Mask2 |= 16;
                    if (EDatAutoSS[i] != null && EDatAutoSS[i].getValue() != 0)
                        Mask2 |= 32;
                    if (EDatAutoHS[i] != null && EDatAutoHS[i].getValue() != 0)
                        Mask2 |= 64;
                    if (EDatAutoFan[i] != null && EDatAutoFan[i].getValue() != 0)
                        Mask2 |= 128;
                    SendFrameUso[i].Data[2] = Mask1;
                    SendFrameUso[i].Data[3] = Mask2;
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    SendFrameUso[i].Data[2] = 0;
                    SendFrameUso[i].Data[3] = 0;
                }
            }
        }


        /**
         * Builds all frames, then runs the 200 ms send loop until sWork is cleared, rechecking
         * cabin marker and loco number every pass.
         */
        @Override
        public void run() {
            super.run();
            mDataSource.setChanGood(mBaseAddress);
            int i;
            int j;

            int WorkCabinMarker = CGeneral.CabinMarker;
            // Marker 1 sends on the 0x540 family and listens for 0x140; marker 0 the reverse.
            if(WorkCabinMarker > 0) sBuranOppositeDLMask = 0x140;
            else sBuranOppositeDLMask = 0x540;

            int WorkLokoNo = CIsdInfo.get().LocoSN;

            mBrakeParam = new CBuranMBrakeParam();
            mAutoFanParam = new CBuranMAutoFanParam();
            SendFrame = new CCanFrame[SEND_FRAME_NUMBER];
            for (i = 0; i < SEND_FRAME_NUMBER; i++) // Кадры 0x140 - 0x143
            {
                SendFrame[i] = new CCanFrame();
                // Marker 1 gives IDs 0x540–0x543, marker 0 gives 0x140–0x143.
                SendFrame[i].ID = WorkCabinMarker * 1024 + 0x140 + i;
                SendFrame[i].Len = 8;
                SendFrame[i].RTR = false;
                for (j = 0; j < 8; j++)
                    SendFrame[i].Data[j] = 0;
                // Every frame starts with the loco number in data bytes 0–1, low byte first.
                SendFrame[i].Data[0] = (byte) (WorkLokoNo & 0xff);
                SendFrame[i].Data[1] = (byte) ((WorkLokoNo >> 8) & 0xff);
            }

            SendFrameUso = new CCanFrame[2];
            for (i = 0; i < 2; i++) // Кадр 0x144
            {
                SendFrameUso[i] = new CCanFrame();
                // USO frame IDs follow the section index, 0x144 and 0x544, not the cabin marker.
                SendFrameUso[i].ID = i * 1024 + 0x144;
                SendFrameUso[i].Len = 8;
                SendFrameUso[i].RTR = false;
                for (j = 0; j < 8; j++)
                    SendFrameUso[i].Data[j] = 0;
                SendFrameUso[i].Data[0] = (byte) (WorkLokoNo & 0xff);
                SendFrameUso[i].Data[1] = (byte) ((WorkLokoNo >> 8) & 0xff);
            }

            // Lets one extra pass send zeroed USO frames after switch mode ends before the
            // auto-fan branch takes over.
            boolean SendUsoOff = false;

            // -*-*-*-*-*- >>>   Отправка скорости в СРМК    -*-*-*-*-*-
            CCanFrame SendFrameDL = new CCanFrame();
            // Speed frame 0x145 plus 1024 × cabin marker, with the speed placed in data bytes 6–7.
            SendFrameDL.ID = WorkCabinMarker * 1024 + 0x145;
            SendFrameDL.Len = 8;
            SendFrameDL.RTR = false;
            for (j = 0; j < 8; j++)
                SendFrameDL.Data[j] = 0;
            SendFrameDL.Data[0] = (byte) (WorkLokoNo & 0xff);
            SendFrameDL.Data[1] = (byte) ((WorkLokoNo >> 8) & 0xff);


            // Brake parameter frame 326 with bit 10 from the cabin marker.
            SendFrameBrakePar2 = new CCanFrame();
            SendFrameBrakePar2.ID = CBuranMGeneral.FRAME_ID_BRAKE_PARAM_2;
            setCabinMaskInFrame(SendFrameBrakePar2);
            setLokoNoInFrame(SendFrameBrakePar2, false);

            int CycleCnt = 0;
            while (sWork) {
                long t1 = System.currentTimeMillis();

                // A marker change re-derives the opposite mask and the IDs of SendFrame, the speed
                // frame and the brake frame.
                if (WorkCabinMarker != CGeneral.CabinMarker) {
                    WorkCabinMarker = CGeneral.CabinMarker;
                    if(WorkCabinMarker > 0) sBuranOppositeDLMask = 0x140;
                    else sBuranOppositeDLMask = 0x540;

                    for (i = 0; i < SEND_FRAME_NUMBER; i++) {
                        SendFrame[i].ID = WorkCabinMarker * 1024 + 0x140 + i;
                    }

                    SendFrameDL.ID = WorkCabinMarker * 1024 + 0x145;
                    setCabinMaskInFrame(SendFrameBrakePar2);
                }

                // Only the four SendFrame entries get the new loco number here.
                if (WorkLokoNo != CIsdInfo.get().LocoSN) {
                    WorkLokoNo = CIsdInfo.get().LocoSN;
                    for (i = 0; i < SEND_FRAME_NUMBER; i++) {
                        SendFrame[i].Data[0] = (byte) (WorkLokoNo & 0xff);
                        SendFrame[i].Data[1] = (byte) ((WorkLokoNo >> 8) & 0xff);
                    }
                }

                // Only the local lead cabin sends brake parameters, on both buses; the other
                // cabin's receivers apply them as frames 320 and 326.
                if (sLocalLead)
                {
                    formateSendBrakeParamFrame();
                    if (CDiagThreads.sBuranKontrollerCFI != null) {
                        sBuranKontrollerCFI.sendFrame(SendFrame[0]);
                        sBuranKontrollerCFI.sendFrame(SendFrameBrakePar2);
                    }
                    if (CDiagThreads.sBuranAurtCFI != null) {
                        sBuranAurtCFI.sendFrame(SendFrame[0]);
                        sBuranAurtCFI.sendFrame(SendFrameBrakePar2);
                    }
                }


                // ************* Усо >>>
                if (!CVisualDat.IsSwitchMode && !SendUsoOff)
                {
                    // Auto-fan control runs only in the lead cabin and outside switch mode.
                    if (sLocalLead)
                    {
                        updateAutoFan();
                        // Frame 0x144 for a section goes out on the controller bus only when that
                        // section's reported state differs from the local one.
                        formateAutoFanFrame();

                        // -*-*-*-   Отправка кадров 0x144 автоматическим вентилятором
                        for (i = 0; i < 2; i++)
                            if (isNeedSendAutoFanFrame(i))
                                if (sBuranKontrollerCFI != null)
                                    sBuranKontrollerCFI.sendFrame(SendFrameUso[i]);

                        // -*-*-*-   Отправка параметров автоматического вентилятора   -*-*-*-
                        mSendAutoFanParamCnt++;
                        // Settings frame on the controller bus every sixth lead pass, about every
                        // 1.2 s.
                        if (mSendAutoFanParamCnt > 5) {
                            formateAutoFanParamFrame();
                            if (sBuranKontrollerCFI != null)
                                sBuranKontrollerCFI.sendFrame(SendFrame[1]);
                            mSendAutoFanParamCnt = 0;
                        }
                    }
                }
                else {
                    // Reached in switch mode and on the first pass after it; USO frames go to both
                    // buses on every such pass.
                    formateSendUsoFrame();
                    SendUsoOff = CVisualDat.IsSwitchMode;
                    // -*-*-*-   Отпраавка кадров 0x144 -*-*-*-
                    if (sBuranKontrollerCFI != null)
                        sBuranKontrollerCFI.sendFrameArr(SendFrameUso, 2);
                    if (sBuranAurtCFI != null)
                        sBuranAurtCFI.sendFrameArr(SendFrameUso, 2);
                }

                // -*-*-*-   Отправлеяем скорость в СРМК раз в 200мс  -*-*-*-
                CDatAnalog SpeedDat;
                // The speed object id differs by system version: 94 − 5 for ISDVER_BURAN, 59 − 5
                // otherwise.
                if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN)
                    SpeedDat = CDatHolder.get().getAnalog(94 - 5);
                else
                    SpeedDat = CDatHolder.get().getAnalog(59 - 5);
                int SpeedValue;
                // A speed with state 0 or below 20 is sent as 0: 15 gives 0, 120 stays 120.
                if (SpeedDat.State != 0) {
                    SpeedValue = SpeedDat.iValue;
                    if (SpeedValue < 20) SpeedValue = 0;
                } else {
                    SpeedValue = 0;
                }
                CTools.setUWordToBytes(SpeedValue, SendFrameDL.Data, 6);
                if (sBuranKontrollerCFI != null)
                    sBuranKontrollerCFI.sendFrame(SendFrameDL);
                if (sBuranAurtCFI != null)
                    sBuranAurtCFI.sendFrame(SendFrameDL);
                // <<< Отправлеяем скорость в СРМК -*-*-*-*-*-
                //<<< Усо



                // -*-*-*-   Отправка команды установки размеров бандажей колесных пар Секции         -*-*-*-
                if (CGeneral.isSetWheelMode) {
                    // Wheel frames go only to the AURT bus.
                    formateSendSetWheelFrame();
                    if (sBuranAurtCFI != null)
                        sBuranAurtCFI.sendFrameArr(SendFrameSetWheels, 2);
                }


                // -*-*-*-    Статусы интерфейса   -*-*-*-
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_GENSTATE, (byte) CCanFreeInterface.getIsDataOnChannels());
                // Send counter, wrapping from 255 to 0 as a byte.
                CycleCnt++;
                mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_SEND_CNT, (byte) CycleCnt);

                // Keeps a 200 ms period: 35 ms of work gives a 165 ms sleep, and more than 200 ms
                // gives none.
                long delay = SEND_PERIOD - (System.currentTimeMillis() - t1);
                if (delay > 0)
                    SystemClock.sleep(delay);
            }
        }
    }



    /**
     * Lazily looks up the four auto-fan settings by id on the first mapParamDat call; a field
     * stays null when the holder returns null for its id.
     */
    public class CBuranMAutoFanParam {
        private boolean mDatIsMapped = false;

        public CEditedDat EDatAutoFanMode = null;
        public CEditedDat EDatAutoFanPauseTime = null;
        public CEditedDat EDatAutoFanDeltaTempMax = null;
        public CEditedDat EDatAutoFanGist = null;


        private void mapParamDat() {
            if (!mDatIsMapped) {
                CEditedDatHolder holder = CEditedDatHolder.get();
                EDatAutoFanMode = holder.getDatById("FanMan");
                EDatAutoFanPauseTime = holder.getDatById("FanPause");
                EDatAutoFanDeltaTempMax = holder.getDatById("FanTemp");
                EDatAutoFanGist = holder.getDatById("FanGist");
                mDatIsMapped = true;
            }
        }
    }


    /**
     * Brake settings looked up by id once per instance; the AURT and sender threads each hold
     * their own instance.
     */
    public class CBuranMBrakeParam {
        private boolean mBrakeParamDatIsMapped = false;

        public CEditedDat EDatIzbMax = null;
        public CEditedDat EDatIykMax = null;
        public CEditedDat EDatIyI_p = null;
        public CEditedDat EDatIyI_p2 = null;
        public CEditedDat EDatdIvY = null;
        public CEditedDat EDatdIvY2 = null;
        public CEditedDat EDatdo_u = null;
        public CEditedDat EDatUtedMax = null;


        private void mapParamDat() {
            if (!mBrakeParamDatIsMapped) {
                CEditedDatHolder holder = CEditedDatHolder.get();
                EDatIykMax = holder.getDatById("MaxIya");
                EDatIzbMax = holder.getDatById("MaxIzb");
                EDatUtedMax = holder.getDatById("MaxUted");
                EDatIyI_p = holder.getDatById("IyI_p");
                EDatIyI_p2 = holder.getDatById("IyI_p2");
                EDatdIvY = holder.getDatById("dIvY");
                EDatdIvY2 = holder.getDatById("dIvY2");
                EDatdo_u = holder.getDatById("do_u");
                mBrakeParamDatIsMapped = true;
            }
        }
    }

    /**
     * Receives controller data from a TCP client via CExchangeThread and once a second reports
     * connection and data state.
     */
    public class CThreadVl11Kontroller extends CBaseDiagThread {
        private static final int VL11_KONTR_BYTE1 = 1;
        private static final int VL11_KONTR_BYTE2 = 2;
        private static final int VL11_KONTR_BYTE_DATASTATE = 3;
        private static final int VL11_KONTR_BYTE_THREAD_RESTART_CNT = 4;

        /**
         * Set by the exchange thread when a read returns data, cleared by this loop each second.
         */
        private boolean KontrDataEnable;
        private boolean isConnected;
        private int mDataBaseAddress;

        @Override
        public void run() {
            super.run();
            mDataBaseAddress = mBaseAddress + 10;
            CExchangeThread exThread = new CExchangeThread();
            exThread.start();

            // Writes bit 0 when connected and bit 1 when data arrived this second at base + 1;
            // without data the data block gets error 15.
            while (mIsWork) {
                SystemClock.sleep(1000);

                byte Mask = 0;
                if (isConnected)
                    Mask = 1;
                if (KontrDataEnable)
                    Mask |= 2;
                mDataSource.setChanGood(mBaseAddress);
                mDataSource.setInputByte(mBaseAddress + 1, Mask);

                if (!KontrDataEnable)
                    mDataSource.setChanError(mDataBaseAddress, 15);
                KontrDataEnable = false;
            }
        }

        /**
         * Accepts a TCP client on port 6789, reads up to 32 bytes per 100 ms pass and copies them
         * into the data block.
         */
        public class CExchangeThread extends Thread {
            private static final int GET_DATA_LEN = 32;
            private static final int TCP_PORT_NO = 6789;
            private ServerSocket mServerSocket;
            private Socket mConnectedSocket;
            private int absentDataCnt;

            /**
             * Closes the previous socket, then blocks in accept until a client connects; on an
             * accept error isConnected stays false and the next pass retries.
             */
            private void waitForConnection() {
                if (!isConnected) {
                    if (mConnectedSocket != null) {
                        try {
                            mConnectedSocket.close();
                        } catch (IOException e) {
                            Log.d("CExchangeThread", e.getMessage());
                        }
                    }
                    try {
                        mConnectedSocket = mServerSocket.accept();
                        mConnectedSocket.setKeepAlive(true);
                        isConnected = true;
                        absentDataCnt = 0;
                    } catch (IOException e) {
                    }
                }
            }

            /**
             * When the server socket cannot be opened the thread ends at once.
             */
            @Override
            public void run() {
                super.run();
                int cnt;
                boolean isFailed = false;
                byte[] getBuf = new byte[GET_DATA_LEN];
                try {
                    mServerSocket = new ServerSocket(TCP_PORT_NO);
                } catch (IOException e) {
                    isFailed = true;
                }
                if (!isFailed) {
                    isConnected = false;
                    int readCnt;
                    while (mIsWork) {
                        waitForConnection();
                        // Each pass makes at most one read, and only when bytes are already
                        // available, so the loop does not block on a silent client.
                        readCnt = 0;
                        if (readCnt < GET_DATA_LEN) {
                            try {
                                if (mConnectedSocket.getInputStream().available() > 0) {
                                    cnt = mConnectedSocket.getInputStream().read(getBuf, readCnt, GET_DATA_LEN);
                                    readCnt += cnt;
                                    if (readCnt < GET_DATA_LEN)
                                        SystemClock.sleep(1);
                                }
                            } catch (IOException e) {
                                Log.d("CThreadVl11Kontroller", e.getMessage());
                                isConnected = false;
                            }
                        }
                        if (readCnt > 0) {
                            Log.d("VL11KontrollerThread:", "ReadCnt = " + readCnt);
                            // The first byte is the length; the block is stored when it is
                            // non-negative and readCnt + 2 >= len, copying len bytes from index 0,
                            // length byte included. 10 bytes with length 8 are stored; length 40,
                            // or a byte above 127, gives error 2.
                            int len = getBuf[0];
                            if (len >= 0 && readCnt + 2 >= len) {
                                mDataSource.setChanGood(mDataBaseAddress);
                                mDataSource.setInputData(mDataBaseAddress + 1, getBuf, 0, len);
                            } else
                                mDataSource.setChanError(mDataBaseAddress, 2);
                            // Any data counts for the one-second status, even when it failed the
                            // length check.
                            KontrDataEnable = true;
                            absentDataCnt = 0;
                        } else {
                            // Ten empty passes in a row, about a second, mark the link lost, so
                            // the next pass closes the socket and waits for a new client.
                            absentDataCnt++;
                            if (absentDataCnt >= 10) {
                                isConnected = false;
                                Log.d("CExchangeThread", "isConnected = false");
                            }
                        }
                        SystemClock.sleep(100);
                    }
                }
            }
        }
    }


    //***********************************************************************************************************
    //
    //***********************************************************************************************************
    public class CThreadVectorCAN extends CBaseDiagThread {
        /**
         * Sends date/time with pressure, speed and distance frames every 200 ms on CanChannel2
         * from CVectorValues; no receive callback is registered on this interface.
         */
        private final int SEND_FRAME_NUMBER = 3;
        protected CCanFreeInterface mCFI;
        protected int mPortNo;
        private CCanFrame[] mSendFrame;
        private int mNodeId;
        private int mMode = 0;
        private CVectorValues mVectorValues;
        private byte mPacketId = 0;
        private int mPacketCount = 0;

        private void initSendFrames() {
            // Node 1 gives IDs 0x181, 0x281 and 0x381; node 2 gives 0x182, 0x282 and 0x382.
            mNodeId = CGeneral.CabinMarker == 0 ? 1 : 2; // Номер кабины получаем из CGeneral !!!
            for (int i = 0; i < SEND_FRAME_NUMBER; i++)
                mSendFrame[i] = new CCanFrame();
            mSendFrame[0].ID = 0x180; // 0x180 Дата, время и давление
            mSendFrame[1].ID = 0x280; // 0x280 Скорость
            mSendFrame[2].ID = 0x380; // 0x380 Расстояние
            for (int i = 0; i < SEND_FRAME_NUMBER; i++) {
                mSendFrame[i].ID += mNodeId;
                mSendFrame[i].Len = 8;
                mSendFrame[i].RTR = false;
            }
        }

        /**
         * Shared packet id in data byte 0 of all three frames: mode in bits 5–7, counter in bits
         * 0–4. The counter is incremented first, so count 33 gives id 1 with mode 0.
         */
        private void fillData() {
            mPacketCount++;
            mPacketId = (byte) ((mMode << 5) | (mPacketCount & 0x1F));

            for (int i = 0; i < SEND_FRAME_NUMBER; i++)
                mSendFrame[i].Data[0] = mPacketId;

            // Each date field passes through CDexHexTools.byteToDexHex; Calendar months start at
            // 0, hence + 1, and the year keeps two digits.
            Calendar calendar = Calendar.getInstance();
            mSendFrame[0].Data[1] = CDexHexTools.byteToDexHex((byte) calendar.get(Calendar.DAY_OF_MONTH));
            mSendFrame[0].Data[2] = CDexHexTools.byteToDexHex((byte) (calendar.get(Calendar.MONTH) + 1));
            mSendFrame[0].Data[3] = CDexHexTools.byteToDexHex((byte) (calendar.get(Calendar.YEAR) % 100));
            mSendFrame[0].Data[4] = CDexHexTools.byteToDexHex((byte) calendar.get(Calendar.HOUR_OF_DAY));
            mSendFrame[0].Data[5] = CDexHexTools.byteToDexHex((byte) calendar.get(Calendar.MINUTE));

            // Unset pressure and speed are sent as 0xFF 0xFF; the distance is always sent.
            if (mVectorValues.isPressureSet())
                CDexHexTools.intToDexHexBytes(mVectorValues.getPressure(), mSendFrame[0].Data, 6, 2);
            else {
                mSendFrame[0].Data[6] = (byte) 0xFF;
                mSendFrame[0].Data[7] = (byte) 0xFF;
            }

            if (mVectorValues.isSpeedSet())
                CDexHexTools.intToDexHexBytes(mVectorValues.getSpeed(), mSendFrame[1].Data, 1, 2);
            else {
                mSendFrame[1].Data[1] = (byte) 0xFF;
                mSendFrame[1].Data[2] = (byte) 0xFF;
            }

            CDexHexTools.intToDexHexBytes(mVectorValues.getDistance(), mSendFrame[2].Data, 1, 2);
        }


        /**
         * Initialises the interface and frames, then fills and sends the three frames every 200
         * ms.
         */
        @Override
        public void run() {
            super.run();
            mVectorValues = CVectorValues.getInstance();
            mCFI = new CCanFreeInterface();
            mPortNo = CanChannel2;
            mCFI.init(mPortNo, 0);

            mSendFrame = new CCanFrame[SEND_FRAME_NUMBER];
            initSendFrames();

            while (mIsWork) {
                SystemClock.sleep(200);
                fillData();
                mCFI.sendFrameArr(mSendFrame, SEND_FRAME_NUMBER);
            }
        }


    }


    //***********************************************************************************************************
    //
    //***********************************************************************************************************
    public class CThreadVectorCP23Demo extends CThreadVectorCP23 {
        /**
         * Demo variant: instead of reading hardware it writes fixed sample bytes to the data block
         * every 200 ms; 17 bytes of this buffer are copied each time.
         */
        protected byte[] mGetBuf;

        public CThreadVectorCP23Demo()
        {
            super();
        }

        /**
         * Two sample sets alternate with odd and even seconds; bytes 2–3 and 6–10 are the same in
         * both. Byte 11 gets every bit except bit 1 (0xFD) and byte 12 all bits (0xFF).
         */
        private void fillDemoData(){
            mDataSource.setChanGood(mDataBaseAddress);
            int len = 17;
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat Sec = new SimpleDateFormat("ss");
            int ss = Integer.parseInt(Sec.format(calendar.getTime()));
            if (ss % 2 != 0) {
                mGetBuf[0] = 2;
                mGetBuf[1] = 121;
                mGetBuf[4] = 4;
                mGetBuf[5] = 3;
                mGetBuf[15] = 3;
                mGetBuf[16] = 5;
            } else {
                mGetBuf[0] = 3;
                mGetBuf[1] = 21;
                mGetBuf[4] = 3;
                mGetBuf[5] = 32;
                mGetBuf[15] = 2;
                mGetBuf[16] = 37;
            }
            mGetBuf[2] = 4;
            mGetBuf[3] = 3;
            mGetBuf[6] = 4;
            mGetBuf[7] = 3;
            mGetBuf[8] = 3;
            mGetBuf[9] = 3;
            mGetBuf[10] = 5;
            byte dValue = 0;
            boolean isSet = true;
            dValue |= isSet ? 1 : 0;
            isSet = false;
            dValue |= isSet ? 2 : 0;
            isSet = true;
            dValue |= isSet ? 4 : 0;
            dValue |= isSet ? 8 : 0;
            dValue |= isSet ? 16 : 0;
            dValue |= isSet ? 32 : 0;
            dValue |= isSet ? 64 : 0;
            dValue |= isSet ? 128 : 0;
            mGetBuf[11] = dValue;
            dValue = 0;
            dValue |= isSet ? 1 : 0;
            dValue |= isSet ? 2 : 0;
            dValue |= isSet ? 4 : 0;
            dValue |= isSet ? 8 : 0;
            dValue |= isSet ? 16 : 0;
            dValue |= isSet ? 32 : 0;
            dValue |= isSet ? 64 : 0;
            dValue |= isSet ? 128 : 0;
            mGetBuf[12] = dValue;
            mDataSource.setInputData(mDataBaseAddress + 1, mGetBuf, 0, len);
        }


        /**
         * super.run sets the data base address and the lights, then this loop replaces the serial
         * exchange.
         */
        @Override
        public void run() {
            super.run();
            mDataBaseAddress = mBaseAddress + 10;
            mGetBuf = new byte[256];
            mDataSource.setChanGood(mBaseAddress);
            while (mIsWork) {
                fillDemoData();
                SystemClock.sleep(200);
            }
        }
    }

    //***********************************************************************************************************
    //
    //***********************************************************************************************************
    public class CThreadVectorCP23 extends CBaseDiagThread {
        /**
         * Command codes of CP23 frames; 0 and 1 are received, 2 and 3 are sent.
         */
        public static final int COMMAND_DATA = 0x00;
        public static final int COMMAND_REQUEST_CONST = 0x01;
        public static final int COMMAND_SET_CONST = 0x02; // посылка
        public static final int COMMAND_SYGNALS = 0x03;   // посылка

        /**
         * Offsets from mBaseAddress for service bytes.
         */
        public static final int BYTE_ERROR = 0x02;
        public static final int BYTE_PROG_VER = 0x03;

        public static final int MASK_ERROR_NO_EXCHANGE = 0x01;

        /**
         * Data block starts at mBaseAddress + 10.
         */
        protected int mDataBaseAddress;
        protected int mFrameNumber;
        protected CVectorValues mVectorValues;
        protected int mSpeed;
        protected int mPressure;
        protected int mDiscrSignals;

        protected int mDistance;
        protected boolean mIsDataAbsent = false;
        /**
         * Consecutive 200 ms cycles without a valid data frame.
         */
        protected int mDataAbsentCnt= 0;

        protected CVectorCP23 mCP23;
        protected CTechnologicParams mTechParams;
        protected CFrameHolderUutep mFrameHolder;
        protected CDatDiskr mDatLightYel, mDatLightRedYel, mDatLightRed;


        public CThreadVectorCP23() {
            super();
            mCP23 = CVectorCP23.getInstance();
            mTechParams = CTechnologicParams.get();
            mFrameHolder = new CFrameHolderUutep();
        }

        /**
         * Registers the two expected commands with 0 and 20 as second argument, then caches the
         * count for the per-cycle check.
         */
        protected void fillFrameHolder() {
            mFrameHolder.setBaseAddress(mDataBaseAddress);
            mFrameHolder.add(COMMAND_DATA, 0);
            mFrameHolder.add(COMMAND_REQUEST_CONST, 20);
            mFrameNumber = mFrameHolder.getCount();
        }

        /**
         * Only prepares the shared state and returns; subclasses call it first and run their own
         * loop afterwards.
         */
        @Override
        public void run() {
            super.run();

            mDataBaseAddress = mBaseAddress + 10;
            mVectorValues = CVectorValues.getInstance();
            fillFrameHolder();

            initLights();
        }

        /**
         * More than five bad cycles in a row, so from the sixth, set the no-exchange bit at base +
         * 2 and mark data absent for setValues.
         */
        protected void setErrors() {
            byte SetError = 0;
            mIsDataAbsent = mDataAbsentCnt > 5;
            if (mIsDataAbsent)
                SetError |= MASK_ERROR_NO_EXCHANGE;
            mDataSource.setInputByte(mBaseAddress + BYTE_ERROR, SetError);
        }


        /**
         * Discrete ids 10, 11 and 12 supply the yellow, red-yellow and red light signals.
         */
        protected void initLights() {
            mDatLightYel = CDatHolder.get().getDiskr(10);
            mDatLightRedYel = CDatHolder.get().getDiskr(11);
            mDatLightRed = CDatHolder.get().getDiskr(12);
        }



        /**
         * Must run after setErrors, which sets mIsDataAbsent. When data is absent speed and
         * pressure are marked unset, so the CAN sender transmits 0xFF, and the flag byte becomes
         * 1; the distance is updated every cycle from the last value received.
         */
        protected void setValues() {
            byte valueFlag = 0;
            if (mIsDataAbsent) {
                valueFlag = 1;
                mVectorValues.clearSpeedSet();
                mVectorValues.clearPressureSet();
            } else {
                mVectorValues.setSpeed(mSpeed);
                mDataSource.setInputWordHf(VECTOR_SERVICE_BYTE_SPEED, mSpeed);
                mVectorValues.setPressure(mPressure);
                mVectorValues.setDiscrSignal(mDiscrSignals);
            }

            mVectorValues.updateDistance(mDistance);
            mDataSource.setInputWordHf(VECTOR_SERVICE_BYTE_DISTANCE, mVectorValues.getDistance());

            // Example: with ALSN enabled and the yellow light set the yellow limit replaces the
            // maximum speed; red or red-yellow takes precedence over yellow.
            int limit = mTechParams.getMaxSpeed();
            if (mTechParams.isALSNEnabled()) {

                if (mDatLightRed.isSet() || mDatLightRedYel.isSet())
                    limit = mTechParams.getSpeedLimitRedYel();
                else if (mDatLightYel.isSet())
                    limit = mTechParams.getSpeedLimitYel();
            }
            mDataSource.setInputByte(VECTOR_SERVICE_BYTE_SPEED_LIMIT, (byte) limit);
            mDataSource.setInputByte(VECTOR_SERVICE_BYTE_VALUE_FLAG, valueFlag);
        }
    }

    //***********************************************************************************************************
    //
    //***********************************************************************************************************
    public class CThreadVectorCP23Com extends CThreadVectorCP23 {
        /**
         * Device path handed to init for both the serial and the Bluetooth interface.
         */
        private String mDevPath = "/dev/ttymxc1";
        private CVectorSerialInterface mVSI;
        private CFrame mSendFrameConsts;
        private CFrame mSendFrameSygnals;

        /**
         * Constants frame (command 2) carries 5 bytes, signals frame (command 3) 2 bytes.
         */
        private void initSendFrames() {
            mSendFrameConsts = new CFrame();
            mSendFrameConsts.Command = COMMAND_SET_CONST; // команда 2
            mSendFrameConsts.Length = 5;

            mSendFrameSygnals = new CFrame();
            mSendFrameSygnals.Command = COMMAND_SYGNALS; // команда 3
            mSendFrameSygnals.Length = 2;
        }

        private void fillFrameSygnals() {
            mSendFrameSygnals.Data[0] = 0;
            // Byte 0 is always 0, byte 1 the indicator brightness.
            mSendFrameSygnals.Data[1] = (byte) CGeneral.IndicatorBrightness;
        }

        private void fillFrameConsts() {
            // DPS and DDS coefficients as words at bytes 0 and 2.
            CTools.setUWordToBytesHf(mTechParams.getCoefDatSpeedDPS(), mSendFrameConsts.Data, 0);
            CTools.setUWordToBytesHf(mTechParams.getCoefDatSpeedDDS(), mSendFrameConsts.Data, 2);
        }

        @Override
        public void run() {
            super.run();

            // CP23Channel 1 selects Bluetooth, any other value the serial port.
            if (CGeneral.CP23Channel  == 1)
                mVSI = new CVectorSerialInterfaceBluetooth();
            else
                mVSI = new CVectorSerialInterfaceCom();
            mVSI.init(mDevPath);
            CGetFrame getFrame = new CGetFrame();

            initSendFrames();
            CSettings settings = mVSI.getSettings();
            settings.getFrameIntf = getFrame;
            mDataSource.setChanGood(mBaseAddress);

            // Every 200 ms: checks frame timeouts and errors, sends constants if the CP23 asked
            // for them, sends the signals frame, then updates the error and value bytes.
            while (mIsWork) {
                CFrameInfo frameInfo;
                for (int i = 0; i < mFrameNumber; i++) {
                    frameInfo = mFrameHolder.getInfo(i);

                    // Only the data frame, entry 0, counts toward the absence counter; a missing
                    // or erroneous frame increments it and a good one resets it.
                    if (i == 0) {
                        if (!frameInfo.enable || frameInfo.isError())
                            mDataAbsentCnt++;
                         else
                            mDataAbsentCnt = 0;
                    }

                    if (!frameInfo.enable)
                        mDataSource.setChanError(frameInfo.dataAddress, 14);
                    else if (frameInfo.isError()) {
                        // Error 1 maps to code 4, error 2 to code 2, any other to 14.
                        int SetError = 14;
                        switch (frameInfo.error) {
                            case 1:
                                SetError = 0x0004;
                                break;
                            case 2:
                                SetError = 0x0002;
                                break;
                        }
                        mDataSource.setChanError(frameInfo.dataAddress, SetError);
                    }

                    // Cleared each cycle so a frame must arrive again before the next check;
                    // kadrEnable follows the state byte's low nibble as in the CAN threads.
                    frameInfo.enable = false;
                    int value = mDataSource.getByte(frameInfo.dataAddress) & 15;
                    if (value == 0 || value == 15)
                        frameInfo.kadrEnable = false;
                    else
                        frameInfo.kadrEnable = true;
                }

                // Constants are sent once per request; the callback sets the flag when a command 1
                // frame arrives.
                if (mCP23.isNeedSendConstants()) {
                    fillFrameConsts();
                    mVSI.sendFrame(mSendFrameConsts);
                    mCP23.clearIsNeedSendConstants();
                }

                fillFrameSygnals();
                mVSI.sendFrame(mSendFrameSygnals);

                setErrors();
                setValues();

                SystemClock.sleep(200);
            }
        }

        /**
         * Receive callback: error-free frames are stored at their data address, erroneous ones
         * only record the error; both mark the frame as received.
         */
        protected class CGetFrame implements CVectorSerialInterface.IGetFrame {
            @Override
            public int getFrame(CFrame frame) {
                CFrameInfo frameInfo = CThreadVectorCP23Com.this.mFrameHolder.getInfoByCommand(frame.Command);
                if (frameInfo != null) {
                    if (frame.error == 0) {
                        mDataSource.setChanGood(frameInfo.dataAddress);
                        mDataSource.setInputData(frameInfo.dataAddress + 1, frame.Data, 0, frame.Length);
                        frameInfo.clearError();
                    } else
                        frameInfo.error = frame.error;
                    frameInfo.enable = true;
                }

                // Values are taken only from error-free frames: speed from bytes 0–1, distance
                // 2–3, pressure 8–9 and discrete signals 11–12 of command 0.
                if (frameInfo != null && !frameInfo.isError()) {
                    if (frame.Command == COMMAND_DATA) {
                        mSpeed = CTools.getUWordFromBytesHf(frame.Data, 0);
                        mDistance = CTools.getUWordFromBytesHf(frame.Data, 2);
                        mPressure = CTools.getUWordFromBytesHf(frame.Data, 8);
                        mDiscrSignals = CTools.getUWordFromBytesHf(frame.Data, 11);
                    } else if (frame.Command == COMMAND_REQUEST_CONST) {
                        // A command 1 frame carries the program version in bytes 0–1 and triggers
                        // a constants reply.
                        mCP23.setIsNeedSendConstants();
                        int progVer = CTools.getUWordFromBytesHf(frame.Data, 0);
                        mCP23.setProgVersion(progVer);
                    }
                }



                return 0;
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////////////
// <<< VECTOR
//////////////////////////////////////////////////////////////////////////////////////////

//////////////////////////////////////////////////////////////////////////////////////////
//  GPS >>>>
//////////////////////////////////////////////////////////////////////////////////////////
    public class CThreadGPS extends CBaseDiagThread implements IGetData {
        /**
         * Replaced in run by a path built from CGeneral.GPSChannel.
         */
        private String mDevPath = "/dev/ttymxc1";
        private CGpsInterface mGpsI;
        protected int mDataBaseAddress;
        /**
         * Set by each RMC message and cleared by the one-second check.
         */
        protected boolean mDataEnabled = false;

        /**
         * Writes the GPS channel at base + 1; channel 0 ends the thread without opening a port.
         * Channel n opens /dev/ttymxc(n − 1), so channel 1 uses ttymxc0, and the loop flags error
         * 14 for any second without an RMC message.
         */
        @Override
        public void run() {
            super.run();
            mDataBaseAddress = mBaseAddress + 4;
            mDataSource.setChanGood(mBaseAddress);
            mDataSource.setInputByte(mBaseAddress + 1, (byte) CGeneral.GPSChannel);
            if (CGeneral.GPSChannel == 0) return;

            mDevPath = String.format("/dev/ttymxc%1$d", (CGeneral.GPSChannel - 1));
            mGpsI = new CGpsInterfaceGM23();
            mGpsI.setGetDataInterface(this);
            mGpsI.init(mDevPath);
            while (mIsWork) {
                SystemClock.sleep(1000);
                if (!mDataEnabled) {
                    mDataSource.setChanError(mDataBaseAddress, 14);
                } else {
                    mDataEnabled = false;
                }
            }
        }

        /**
         * Called by the GPS interface per RMC message: coordinates are written only when set, the
         * speed word at + 9 always.
         */
        @Override
        public void getRMC(CMessageRMC message) {
            CCoordinates coor = message.getCoordinates();

            int v;
            mDataSource.setChanGood(mDataBaseAddress);
            if (coor.isSet()) {
                // Hemisphere flags are ORed into the top bits: north 0x80000000, south 0x40000000,
                // east 0x20000000, west 0x10000000; latitude 1000 north gives 0x800003E8.
                v = coor.getLatitude();
                if (coor.getIsNorth())
                    v |= 0x80000000;
                else
                    v |= 0x40000000;
                mDataSource.setInputDWord(mDataBaseAddress + 1, v);

                v = coor.getLongitude();
                if (coor.getIsEast())
                    v |= 0x20000000;
                else
                    v |= 0x10000000;
                mDataSource.setInputDWord(mDataBaseAddress + 5, v);
            }
            mDataSource.setInputWordHf(mDataBaseAddress + 9, message.getSpeed());

            mDataEnabled = true;
        }

    }
//////////////////////////////////////////////////////////////////////////////////////////
// <<< GPS
//////////////////////////////////////////////////////////////////////////////////////////
}
