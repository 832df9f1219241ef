/*
 * Runs the background diagnostic threads that talk to two CAN buses, a TCP client and an FTP
 * upload. They store what they read as status bytes in the shared data sources. CDiagThreads is a
 * lazily created singleton. Configuration strings passed to addThread build its list of threads,
 * and startAllThreads starts them all once. The two CAN receiver threads (channel 0 and channel 1)
 * each create a CCanFreeInterface and publish it in a static field. A CGetFrame callback copies
 * every received frame into the data source and hands it to processFrame, and every 200 ms the
 * receivers flag any expected frame that did not arrive. The sender thread has no port of its own:
 * every 200 ms it transmits parameter, fan and speed frames through the two published interfaces.
 * sLocalLead, which the channel-1 thread computes, decides whether this cabin broadcasts
 * parameters or applies the ones received from the opposite cabin.
 */
package com.dorlavia.lilliput;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorlavia.lilliput.CArchiveWriter.CDayArchiveFileInfo;
import com.dorlavia.lilliput.CCanFreeInterface.CCanFrame;
import com.dorlavia.lilliput.CCanFreeInterface.CCanSettings;
import com.dorlavia.lilliput.CCanFreeInterface.ICanGetFrame;
import com.dorlavia.lilliput.CConCanHolder.CConCanInfo;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

public class CDiagThreads {
	/**
	 * Lead-cabin code for the first unit, rebuilt from the cabin frames: 1 when only cabin A
	 * reports lead, 2 when only B does, 3 when both do, 0 when both frames are valid and neither
	 * leads, and -1 otherwise (set only after 9 consecutive undecided cycles).
	 */
	public  static int sGolCabin = -1;
	/**
	 * Same lead-cabin code for the second unit, used only while two units work together.
	 */
	public  static int sGolCabin2 = -1;
	/**
	 * Guards startAllThreads so the threads start once, and keeps the sender loop running; nothing
	 * shown here sets it back to false.
	 */
	public  static boolean sWork = false;
	/**
	 * Written by the sender from CGeneral.CabinMarker (0x140 when the marker is above 0, else
	 * 0x540), so it selects the ID range of the opposite cabin. Example: marker 1 sends on
	 * 0x540..0x547, so frames 0x140..0x147 match.
	 */
	public  static int sBuranOppositeDLMask;
	/**
	 * Port numbers for the channel-0 and channel-1 receivers; checkForReset stores the reset count
	 * at service byte 14 + (port - 1), so port 1 goes to byte 14 and port 2 to byte 15.
	 */
	public  static int CanChannel1;
	public  static int CanChannel2;
	/**
	 * Published by the receiver threads when their run starts; they stay null until then, which is
	 * why the sender checks each one before sending.
	 */
	protected static CCanFreeInterface sBuranKontrollerCFI = null;
	protected static CCanFreeInterface sBuranAurtCFI = null;
	
	public static final boolean isDemoVersion = false;
	
	/**
	 * Offsets of service bytes in the input area of mDataSource, filled by the threads below.
	 */
	public static final int BURAN_SERVICE_BYTE_IMP_VALUE = 1;
	public static final int BURAN_SERVICE_BYTE_KABIN = 2;
	public static final int BURAN_SERVICE_BYTE_MODE = 3;
	public static final int BURAN_SERVICE_BYTE_POSITION = 4;
	public static final int BURAN_SERVICE_BYTE_BATTERY = 6;
	public static final int BURAN_SERVICE_BYTE_CAN_REBOOT_CNT = 13;
	public static final int BURAN_SERVICE_BYTE_CAN_WRITEERR_1 = 14;
	public static final int BURAN_SERVICE_BYTE_CAN_WRITEERR_2 = 15;
	public static final int BURAN_SERVICE_BYTE_CAN_GENSTATE = 16;
	public static final int BURAN_SERVICE_BYTE_CAN_SEND_CNT = 17;
	public static final int BURAN_SERVICE_BYTE_CAN_STATE_KONTR = 18;
	public static final int BURAN_SERVICE_BYTE_CAN_STATE_AURT = 19;
	
	/**
	 * Threads created by addThread, in configuration order; startAllThreads starts them in that
	 * order.
	 */
	private ArrayList<CBaseDiagThread> mThreadList = new ArrayList<CBaseDiagThread>();
	/**
	 * Created on the first get call and reused afterwards; the inner thread classes are
	 * non-static, so every thread belongs to this single instance.
	 */
	private static CDiagThreads sDiagThreads;
	/**
	 * True when the lead cabin is this cabin (lead cabin number equals CabinMarker + 1). Written
	 * by the channel-1 thread; the sender and both receivers read it.
	 */
	public boolean sLocalLead = false;
	public boolean sLeadKabinSet = false;
	public boolean sLeadKabinSet2 = false;
	
	private CDiagThreads(){
	}
	
	public static CDiagThreads get(){
		if (sDiagThreads == null)
			sDiagThreads = new CDiagThreads();
		
		return sDiagThreads;
	}
	
	/**
	 * Parses "baseAddress;dataLength;type", for example "100;20;16" gives a CThreadBuranKontroller
	 * with base 100 and length 20. Strings with fewer than three fields are ignored. Unparsable
	 * numbers fall back to 0 for base and length, and to -1 for the type.
	 */
	public void addThread(String parStr){
		String[] param = parStr.split(";");
		
		if (param.length >= 3){
			int baseAddress = CTools.strToInt(param[0], 0);
			int dataLength = CTools.strToInt(param[1], 0);
			int threadType = CTools.strToInt(param[2], -1);
			
			CBaseDiagThread newThread = null;
			// Types 15 to 18 are built here. Any other type goes to CAppDiagThreadGetter, and a
			// null result drops the entry without notice.
			switch(threadType){
				case 15: newThread = new CThreadVl11Kontroller(); break;
				case 16: newThread = new CThreadBuranKontroller(); break;
				case 17: newThread = new CThreadBuranAurt(); break;
				case 18: newThread = new CThreadBuranSender(); break;
			}
			
			if (newThread == null)
				newThread = CAppDiagThreadGetter.getThreadByNumber(threadType);
			
			if (newThread != null){
				newThread.mBaseAddress = baseAddress;
				newThread.mDataLen = dataLength;
				mThreadList.add(newThread);
			}
		}
	}
	
	/**
	 * Works only on the first call: threads added after that call are never started, and a second
	 * call does nothing.
	 */
	public void startAllThreads(){
		if (!sWork){
			sWork = true;
			for(int i=0; i<mThreadList.size(); i++)
				mThreadList.get(i).start();
		}
	}

	/**
	 * Receiver for CAN channel 0. It applies the auto-fan parameters sent by the opposite cabin
	 * and checks frame arrival every 200 ms.
	 */
	public class CThreadBuranKontroller extends CCanBaseDiagThread{

		CBuranMAutoFanParam mAutoFanParam;
		
		@Override
		protected void processFrame(CCanFrame frame) {
			// Masking with 0x0FF8 clears the low three ID bits, so all eight IDs 0x140..0x147 (or
			// 0x540..0x547) of the opposite cabin pass the test.
			if ((frame.ID & 0x0FF8) == sBuranOppositeDLMask){
				// Dropping the cabin bit 0x400 makes both cabins' frames compare equal, for
				// example 0x541 becomes 0x141.
				int frameId = frame.ID & 0x003FF;
				
				// Parameters are taken over only when a lead cabin is known and it is not this
				// one. The lead cabin itself is the source and must not overwrite its own
				// settings.
				if (sLeadKabinSet && !sLocalLead){
					switch(frameId){
						// 321 is 0x141, the frame the other cabin builds in
						// formateAutoFanParamFrame. Decoding mirrors it: bit 0x10 of byte 1 is the
						// auto mode, bytes 2 and 3 are taken as they are, and byte 4 is in units
						// of 100 ms (10 gives 1000).
						case 321:
							mAutoFanParam.mapParamDat();
							CGeneral.isAutoFanMode = (frame.Data[1] & 0x10) > 0;
							if (mAutoFanParam.EDatAutoFanMode != null)
								mAutoFanParam.EDatAutoFanMode.SetValue(CGeneral.isAutoFanMode);
							
							if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
								mAutoFanParam.EDatAutoFanDeltaTempMax.SetValue(CTools.ByteToUInt(frame.Data[2]));
							
							if (mAutoFanParam.EDatAutoFanGist != null)
								mAutoFanParam.EDatAutoFanGist.SetValue(CTools.ByteToUInt(frame.Data[3]));
							
							if (mAutoFanParam.EDatAutoFanPauseTime != null)
								mAutoFanParam.EDatAutoFanPauseTime.SetValue(CTools.ByteToUInt(frame.Data[4])*100);
							
							break;
					}
				}
			}
		}

		@Override
		public void run() {
			super.run();
			mChannel = 0;
			// The per-frame channel entries start 10 bytes above the thread's own base address;
			// the first 10 hold the service bytes.
			mDataBaseAddress = mBaseAddress + 10;
			mAutoFanParam = new CBuranMAutoFanParam();
			
			mCFI = new CCanFreeInterface();
			// Published before the loop so the sender thread can transmit on this bus.
			sBuranKontrollerCFI = mCFI;
			mPortNo = CanChannel1;
			mCFI.init(mPortNo, 0);
			
			CGetFrame canGetFrame = new CGetFrame();
			CCanSettings settings = mCFI.getSettings();
			// The settings are changed on the object returned after init. getFrameIntf installs
			// the callback that copies received frames into the data source and calls
			// processFrame.
			settings.ReadInterval = 5;
			settings.WriteErrorReset = 10;
			settings.getFrameIntf = canGetFrame;
			mDataSource.setChanGood(mBaseAddress);
			
			CConCanHolder canHolder = CConCanHolder.get();
			canHolder.normalizeOffset(mChannel, mDataBaseAddress);
			int frameNumber = canHolder.getCount(mChannel);
			int CycleCnt = 0;
			
			while(mIsWork){
				// One watchdog cycle every 200 ms. A frame that does not arrive at least once per
				// cycle is flagged with error code 14.
				SystemClock.sleep(200);
				
				// CGetFrame sets Enable when the frame arrives. Here it is checked and then
				// cleared, so each cycle judges only what arrived since the previous one.
				for(int i=0; i< frameNumber; i++){
					CConCanInfo canInfo = canHolder.getInfo(mChannel, i);
					
					if (!canInfo.Enable)
						mDataSource.setChanError(canInfo.Offset, 14);
					
					canInfo.Enable = false;
					
					// KadrEnable is true only when the low nibble of the state byte at Offset is
					// between 1 and 14. For example 0x0E counts as valid, while 0x00 and 0x0F do
					// not.
					int Buf = (mDataSource.getByte(canInfo.Offset) & 0x0F);
					if ((Buf == 0) || (Buf >= 15))
						canInfo.KadrEnable = false;
					else
						canInfo.KadrEnable = true;
					
					// In two-unit work the same check runs on the second unit's data source, using
					// Enable2 and KadrEnable2.
					if (CGeneral.isTwoUnitsWork){
						if (!canInfo.Enable2)
							mDataSource2.setChanError(canInfo.Offset, 14);
						
						canInfo.Enable2 = false;
						
						Buf = (mDataSource2.getByte(canInfo.Offset) & 0x0F);
						if ((Buf == 0) || (Buf >= 15))
							canInfo.KadrEnable2 = false;
						else
							canInfo.KadrEnable2 = true;
					}
				}
				
				// Runs after the KadrEnable update so the lead-cabin logic sees this cycle's frame
				// validity.
				setCabinLead();
				checkForReset();
				
				CycleCnt++;
				// The cycle counter is truncated to a byte, so it wraps after 255; a changing
				// value shows the loop is alive.
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_STATE_KONTR, (byte)CycleCnt);
			}
		}

		/**
		 * Writes POSITION from the lead cabin's frame entry (index sGolCabin - 1, so cabin 1 is
		 * entry 0) as the low 6 bits of its byte at Offset + 4. When no lead cabin is set it
		 * writes 0.
		 */
		private void setCabinLead(){
			byte Mask = 0;
			
			if (sLeadKabinSet){
				CConCanInfo canInfo = CConCanHolder.get().getInfo(mChannel, sGolCabin - 1);
				int Buf = (int)mDataSource.getByte(canInfo.Offset + 4) & 0x3F;
				Mask = (byte)Buf;
			}
			
			mDataSource.setInputByte(BURAN_SERVICE_BYTE_POSITION, Mask);
		}
	}
	
	/**
	 * Frame ID constants: 0x0400 is the cabin bit and 0x0146 is the second brake-parameter frame.
	 */
	public class CBuranMGeneral{
		public static final int SEC_B_FRAMEID_MASK = 0x0400;
		
		public static final int FRAME_ID_BRAKE_PARAM_2 = 0x0146;
	}
	
	
	/**
	 * Holds the editable brake parameters that are exchanged between cabins in frames 0x140 and
	 * 0x146. Each reference may be null when that parameter id is not defined, so every user
	 * checks for null.
	 */
	public class CBuranMBrakeParam {
		private boolean mBrakeParamDatIsMapped = false;
		
		
		public CEditedDatHolder.CEditedDat EDatIzbMax = null;
		public CEditedDatHolder.CEditedDat EDatIykMax = null;
		public CEditedDatHolder.CEditedDat EDatIyI_p = null;
		public CEditedDatHolder.CEditedDat EDatIyI_p2 = null;
		public CEditedDatHolder.CEditedDat EDatdIvY = null;
		public CEditedDatHolder.CEditedDat EDatdIvY2 = null;
		public CEditedDatHolder.CEditedDat EDatdo_u = null;
		public CEditedDatHolder.CEditedDat EDatUtedMax = null;
		
		/**
		 * Only the first call performs the lookups. A parameter missing at that moment stays null
		 * for the life of this object.
		 */
		private void mapParamDat(){
			if (!mBrakeParamDatIsMapped){
				CEditedDatHolder datHolder = CEditedDatHolder.get();
				
				EDatIykMax = datHolder.getDatById("MaxIya");
				EDatIzbMax = datHolder.getDatById("MaxIzb");
				EDatUtedMax = datHolder.getDatById("MaxUted");
				EDatIyI_p = datHolder.getDatById("IyI_p");
				EDatIyI_p2 = datHolder.getDatById("IyI_p2");
				EDatdIvY = datHolder.getDatById("dIvY");
				EDatdIvY2 = datHolder.getDatById("dIvY2");
				EDatdo_u = datHolder.getDatById("do_u");
				
				mBrakeParamDatIsMapped = true;
			}
		}
	}
	
	/**
	 * Editable auto-fan parameters shared by the sender and the channel-0 receiver. They are
	 * looked up once, the same way as the brake parameters.
	 */
	public class CBuranMAutoFanParam{
		private boolean mDatIsMapped = false;
		public CEditedDatHolder.CEditedDat EDatAutoFanMode = null;
		public CEditedDatHolder.CEditedDat EDatAutoFanPauseTime = null;
		public CEditedDatHolder.CEditedDat EDatAutoFanDeltaTempMax = null;
		public CEditedDatHolder.CEditedDat EDatAutoFanGist = null;
		
		private void mapParamDat(){
			if (!mDatIsMapped){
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
	 * Transmit-only thread. Every SEND_PERIOD it builds frames and sends them through the
	 * interfaces published by the two receiver threads, and it runs the auto-fan switching logic
	 * while this cabin leads.
	 */
	public class CThreadBuranSender extends CCanBaseDiagThread{
		
		private static final int SEND_FRAME_NUMBER = 4;
		
		private static final int SEND_PERIOD = 200;
		
		/**
		 * Four frames with IDs 0x140 + i, plus the cabin bit. Index 0 carries the brake parameters
		 * and index 1 the auto-fan parameters.
		 */
		private CCanFrame[] SendFrame;
		/**
		 * One frame per section, with ID 0x144 for section A and 0x544 for section B, independent
		 * of the cabin marker.
		 */
		private CCanFrame SendFrameUso[];
		private CCanFrame[] SendFrameSetWheels;
		private CCanFrame SendFrameBrakePar2;
		private CBuranMBrakeParam mBrakeParam;
		CBuranMAutoFanParam mAutoFanParam;
		private boolean mUsoDatIsMapped = false;
		
		CEditedDatHolder.CEditedDat EDatSand1[];
		CEditedDatHolder.CEditedDat EDatSand2[];
		CEditedDatHolder.CEditedDat EDatDkb1[];
		CEditedDatHolder.CEditedDat EDatDkb2[];
		CEditedDatHolder.CEditedDat EDatIndRb[];
		CEditedDatHolder.CEditedDat EDatK1K4[];
		CEditedDatHolder.CEditedDat EDatAutoSS[];
		CEditedDatHolder.CEditedDat EDatAutoHS[];
		CEditedDatHolder.CEditedDat EDatAutoFan[];
		
		int mDeltaTempValue;
		CDatHolder.CDatAnalog mDeltaTempDat;
		CDatHolder.CDatDiskr mRekupDat;
		CDatHolder.CDatDiskr[] mAutoDat;
		CDatHolder.CDatDiskr[] mAutoSpeedHiDat;
		CDatHolder.CDatDiskr[] mAutoSpeedLoDat;
		/**
		 * While true, a pause runs after a fan state change, and both speed outputs stay off until
		 * it ends.
		 */
		private boolean mAutoFanWaitState = false;
		private long mAutoFanWaitStartTime = 0;
		private boolean mAutoFanOn = false;
		private boolean mAutoFanLowSpeed = false;
		private boolean mAutoFanHiSpeed = false;
		/**
		 * Target speed chosen by the temperature hysteresis or the recuperation flag.
		 * mAutoFanHiSpeed and mAutoFanLowSpeed are the outputs actually sent, copied from it once
		 * the pause ends.
		 */
		private boolean mAutoFanHiSpeedOn = false;
		private boolean mIsAutoFanInited = false;
		/**
		 * Counts send cycles so the auto-fan parameter frame goes out on every sixth cycle, about
		 * every 1.2 s.
		 */
		int mSendAutoFanParamCnt;
		
		public CThreadBuranSender() {
			mDeltaTempValue = 0;
		}

		/**
		 * Inverse of the decode in CThreadBuranKontroller.processFrame. Values are cut to one
		 * byte, and the pause is sent in units of 100 ms (1500 ms gives 15).
		 */
		private void formateAutoFanParamFrame(){
			mAutoFanParam.mapParamDat();
			
			if (CGeneral.isAutoFanMode)
				SendFrame[1].Data[1] |= 0x10;
			else
				SendFrame[1].Data[1] &= ~0x10;
			
			if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
				SendFrame[1].Data[2] = (byte)mAutoFanParam.EDatAutoFanDeltaTempMax.getValue();
			
			if (mAutoFanParam.EDatAutoFanGist != null)
				SendFrame[1].Data[3] = (byte)mAutoFanParam.EDatAutoFanGist.getValue();
			
			if (mAutoFanParam.EDatAutoFanPauseTime != null)
				SendFrame[1].Data[4] = (byte)(mAutoFanParam.EDatAutoFanPauseTime.getValue() / 100);
		}
		
		/**
		 * Sends unless the section's feedback discretes already match the commanded on, high and
		 * low states. When the feedback has no data, it always sends.
		 */
		private boolean isNeedSendAutoFanFrame(int secN){
			boolean needSend = true;
			if (!mAutoDat[secN].isAbsentData()){
				boolean autoSet = mAutoDat[secN].isSet();
				boolean HiSpeedSet = mAutoSpeedHiDat[secN].isSet();
				boolean LowSpeedSet = mAutoSpeedLoDat[secN].isSet();
				
				if ((mAutoFanOn == autoSet) && (mAutoFanHiSpeed == HiSpeedSet) && (mAutoFanLowSpeed == LowSpeedSet))
					needSend = false;
			}
			
			return needSend;
		}
		
		/**
		 * Gets the feedback discretes for both sections; for section secN each id is offset by
		 * secN.
		 */
		private void initAutoFan(){
			mAutoFanParam.mapParamDat();
			
			mDeltaTempDat = CDatHolder.get().getAnalog(94);
			mRekupDat = CDatHolder.get().getDiskr(8);
			mAutoDat = new CDatHolder.CDatDiskr[2];
			mAutoSpeedHiDat = new CDatHolder.CDatDiskr[2];
			mAutoSpeedLoDat = new CDatHolder.CDatDiskr[2];
			for(int secN=0; secN<2; secN++){
				mAutoDat[secN] = CDatHolder.get().getDiskr(secN + 137);
				mAutoSpeedLoDat[secN] = CDatHolder.get().getDiskr(secN + 125);
				mAutoSpeedHiDat[secN] = CDatHolder.get().getDiskr(secN + 131);
			}
			
			mIsAutoFanInited = true;
		}
		
		/**
		 * Fan state machine. Turning auto mode on or off writes 0x02 or 0x01. With auto on, the
		 * recuperation discrete forces high speed; otherwise hysteresis applies. With the defaults
		 * (max 30, gist 5), high speed turns on at a delta of 30 or more and off at 25 or less,
		 * which adds 0x08 or 0x04. A change starts the pause. After the pause, the outputs follow
		 * mAutoFanHiSpeedOn.
		 */
		private void setAutoFan(boolean afterWait){
			boolean isFanStateChanged = false;
			byte DiagByte = 0x00;
			
			
			if (mAutoFanOn != CGeneral.isAutoFanMode){
				mAutoFanOn = CGeneral.isAutoFanMode;
				DiagByte = mAutoFanOn ? (byte)0x02 : 0x01;
				isFanStateChanged = true;
			}
			
			if (mAutoFanOn){
				// Once the pause ends, exactly one of the two speed outputs is turned on,
				// following the chosen target.
				if (afterWait){
					mAutoFanHiSpeed = mAutoFanHiSpeedOn;
					mAutoFanLowSpeed = !mAutoFanHiSpeedOn;
				}
				else
				if (mRekupDat.isSet()){
					if (!mAutoFanHiSpeedOn){
						mAutoFanHiSpeedOn = true;
						isFanStateChanged = true;
						DiagByte |= 0x08;
					}
				} else {
					mDeltaTempValue = mDeltaTempDat.iValue;
					
					int MaxTemp = 30;
					
					if (mAutoFanParam.EDatAutoFanDeltaTempMax != null)
						MaxTemp = mAutoFanParam.EDatAutoFanDeltaTempMax.getValue();
					
					int MinTemp;
					if (mAutoFanParam.EDatAutoFanGist != null)
						MinTemp = MaxTemp - mAutoFanParam.EDatAutoFanGist.getValue();
					else
						MinTemp = MaxTemp - 5;
					
					if (mAutoFanHiSpeedOn){
						if (mDeltaTempValue <= MinTemp){
							mAutoFanHiSpeedOn = false;
							isFanStateChanged = true;
							DiagByte |= 0x04;
						}
					} else {
						if (mDeltaTempValue >= MaxTemp){
							mAutoFanHiSpeedOn = true;
							isFanStateChanged = true;
							DiagByte |= 0x08;
						}
					}
				}
			}

			
			// A change outside the pause restarts it and turns both speed outputs off.
			if (isFanStateChanged && !afterWait){
				mAutoFanWaitStartTime = System.currentTimeMillis();
				mAutoFanWaitState = true;
				mAutoFanLowSpeed = false;
				mAutoFanHiSpeed = false;
			}
			
			// The diagnostic byte at base + 1 is written on every change and once when the pause
			// ends. At the end of the pause it is usually 0, which clears the previous change
			// code.
			if (isFanStateChanged || afterWait){
				mDataSource.setInputByte(mBaseAddress + 1, DiagByte);
			}
		}
		
		/**
		 * Initialises on the first call. Then it either waits out the pause (1000 ms by default,
		 * or the FanPause parameter in ms) or evaluates the fan state. Example: with a 1500 ms
		 * pause, a change at t=0 keeps both speeds off until the first call after 1500 ms.
		 */
		private void updateAutoFan(){
			if (!mIsAutoFanInited)
				initAutoFan();
			
			if (mAutoFanWaitState){
				int WaitPeriod = 1000;
				
				if (mAutoFanParam.EDatAutoFanPauseTime != null)
					WaitPeriod = mAutoFanParam.EDatAutoFanPauseTime.getValue();
				
				long CurrentMs = System.currentTimeMillis();
					
				if (CurrentMs - mAutoFanWaitStartTime > WaitPeriod){
					mAutoFanWaitState = false;
					setAutoFan(true);
				}
			}
			else
			{
				setAutoFan(false);
			}
		}

		/**
		 * Sets the cabin bit when the marker is above 0, for example 0x146 becomes 0x546;
		 * otherwise it clears the bit.
		 */
		private void setCabinMaskInFrame(CCanFrame CANFrame){
			if (CGeneral.CabinMarker > 0)
				CANFrame.ID |= CBuranMGeneral.SEC_B_FRAMEID_MASK;
			else
				CANFrame.ID &= ~CBuranMGeneral.SEC_B_FRAMEID_MASK;
		}
		
		/**
		 * Writes the loco number little-endian into bytes 0 and 1, so 0x1234 gives 0x34 and 0x12.
		 * Receivers keep only 10 bits of it, which leaves the upper bits of byte 1 free for flags.
		 */
		private void setLokoNoInFrame(CCanFrame CANFrame, boolean isSecondUnit){
			
			int LokoNo;
			if (!isSecondUnit)
				LokoNo = CIsdInfo.get().LocoSN;
			else
				LokoNo = CGeneral.lokoNoUnit2;
			
			CANFrame.Data[0] = (byte)(LokoNo & 0xFF);
			CANFrame.Data[1] = (byte)((LokoNo >> 8) & 0xFF);
		}
		
		/**
		 * Looks up the nine manual output parameters for sections A and B by name plus suffix. Any
		 * of them may be null.
		 */
		private void mapUsoDat(){
			EDatSand1 = new CEditedDatHolder.CEditedDat[2];
			EDatSand2 = new CEditedDatHolder.CEditedDat[2];
			EDatDkb1 = new CEditedDatHolder.CEditedDat[2];
			EDatDkb2 = new CEditedDatHolder.CEditedDat[2];
			EDatIndRb = new CEditedDatHolder.CEditedDat[2];
			EDatK1K4 = new CEditedDatHolder.CEditedDat[2];
			EDatAutoSS = new CEditedDatHolder.CEditedDat[2];
			EDatAutoHS = new CEditedDatHolder.CEditedDat[2];
			EDatAutoFan = new CEditedDatHolder.CEditedDat[2];
			
			String Name, Suf;
			CEditedDatHolder holder = CEditedDatHolder.get();
			
			for(int secN=0;secN<2;secN++){
				if (secN == 0)
					Suf = "A";
				else
					Suf = "B";
				
				Name = "Sand1" + Suf;
				EDatSand1[secN] = holder.getDatById(Name);
				
				Name = "Sand2" + Suf;
				EDatSand2[secN] = holder.getDatById(Name);
				
				Name = "Dkb1" + Suf;
				EDatDkb1[secN] = holder.getDatById(Name);
				
				Name = "Dkb2" + Suf;
				EDatDkb2[secN] = holder.getDatById(Name);
				
				Name = "IndRb" + Suf;
				EDatIndRb[secN] = holder.getDatById(Name);
				
				Name = "K1K4" + Suf;
				EDatK1K4[secN] = holder.getDatById(Name);
				
				Name = "AutoSS" + Suf;
				EDatAutoSS[secN] = holder.getDatById(Name);
				
				Name = "AutoHS" + Suf;
				EDatAutoHS[secN] = holder.getDatById(Name);
				
				Name = "AutoFan" + Suf;
				EDatAutoFan[secN] = holder.getDatById(Name);
			}
			
			mUsoDatIsMapped = true;
		}
		
		/**
		 * Frames are created once: even indexes get ID 0x142 and odd indexes 0x542. Each section's
		 * four 12-bit values are packed into bytes 2 to 7. Example: d0=0x123 and d1=0x456 give
		 * bytes 0x12, 0x34, 0x56.
		 */
		private void formateSendSetWheelFrame(){
			if (SendFrameSetWheels == null){
				SendFrameSetWheels = new CCanFrame[4];
				for(int i=0; i<4; i++){
					SendFrameSetWheels[i] = new CCanFrame();
					SendFrameSetWheels[i].ID = 0x0142 + ((i%2 == 1) ? 0x0400 : 0);
					SendFrameSetWheels[i].Len = 8;
					SendFrameSetWheels[i].RTR = false;
				}
			}
			
			CWheelsParams params = CWheelsParams.get();
			
			for(int sec=0; sec < 2; sec++){
				// Writing the loco number resets byte 1 every cycle, so flag 0x10 is set again for
				// the section being programmed and cleared for the other.
				setLokoNoInFrame(SendFrameSetWheels[sec], sec >= 2);
				
				if (CGeneral.setWheelProgrammSection == sec){
					SendFrameSetWheels[sec].Data[1] |= 0x10;
					
					int d[] = new int[4];
					for(int i=0; i < 4; i++)
						d[i] = params.getNewValue(sec, i);
						
					SendFrameSetWheels[sec].Data[2] = (byte)(d[0] >> 4);
					SendFrameSetWheels[sec].Data[3] = (byte)(((d[0] & 0x0F) << 4) | ((d[1] & 0x0F00) >> 8));
					SendFrameSetWheels[sec].Data[4] = (byte)(d[1] & 0xFF);
					SendFrameSetWheels[sec].Data[5] = (byte)(d[2] >> 4);
					SendFrameSetWheels[sec].Data[6] = (byte)(((d[2] & 0x0F) << 4) | ((d[3] & 0x0F00) >> 8));
					SendFrameSetWheels[sec].Data[7] = (byte)(d[3] & 0xFF);
				} else
					SendFrameSetWheels[sec].Data[1] &= 0x0EF;
			}
		}
		
		/**
		 * Fills SendFrame[0] and SendFrameBrakePar2 for the opposite cabin, which applies the
		 * reverse scaling. IykMax is divided by 5 (600 gives 120). UtedMax is sent as (value -
		 * 3000) / 10 (3500 gives 50), and anything below 3000 is sent as 0.
		 */
		private void formateSendBrakeParamFrame(){
			mBrakeParam.mapParamDat();
			
			// Bit 0x40 sits in byte 1 next to the two high bits of the loco number.
			if (CGeneral.isThreeSections)
				SendFrame[0].Data[1] |= 0x40;
			else
				SendFrame[0].Data[1] &= ~0x40;
			
			if (mBrakeParam.EDatIykMax != null)			
				SendFrame[0].Data[2] = (byte)(mBrakeParam.EDatIykMax.getValue() / 5);
			
			if (mBrakeParam.EDatdIvY2 != null)
				SendFrame[0].Data[3] = (byte)mBrakeParam.EDatdIvY2.getValue();
			
			if (mBrakeParam.EDatIyI_p != null)
				SendFrame[0].Data[4] = (byte)mBrakeParam.EDatIyI_p.getValue();
			
			if (mBrakeParam.EDatdIvY != null)
				SendFrame[0].Data[5] = (byte)mBrakeParam.EDatdIvY.getValue();
			
			if (mBrakeParam.EDatdo_u != null)
				SendFrame[0].Data[6] = (byte)mBrakeParam.EDatdo_u.getValue();
			
			if (mBrakeParam.EDatIyI_p2 != null)
				SendFrame[0].Data[7] = (byte)mBrakeParam.EDatIyI_p2.getValue();
			
			if (mBrakeParam.EDatUtedMax != null)
			{
				int UtedValue = mBrakeParam.EDatUtedMax.getValue();
				byte Buf;
				if (UtedValue < 3000)
					Buf = 0;
				else
					Buf = (byte)((UtedValue - 3000) / 10);
				
				SendFrameBrakePar2.Data[2] = Buf;
			}
		}
		
		/**
		 * Puts the commanded fan state into both section frames using the same bits as the manual
		 * outputs: 0x20 low speed, 0x40 high speed and 0x80 auto on. Byte 2 is cleared.
		 */
		private void formateAutoFanFrame(){
			byte FanB0 = 0;
			byte FanB1 = 0;
			
			for(int secN=0;secN<2;secN++){
				
				if (mAutoFanLowSpeed)
					FanB1 |= 0x20;
				
				if (mAutoFanHiSpeed)
					FanB1 |= 0x40;
				
				if (mAutoFanOn)
					FanB1 |= 0x80;
				
				SendFrameUso[secN].Data[2] = FanB0;
				SendFrameUso[secN].Data[3] = FanB1;
			}
		}
		
		/**
		 * In switch mode, builds each section's bytes 2 and 3 from the manual parameters.
		 * Otherwise it zeroes them, which produces the single all-off frame sent when switch mode
		 * ends.
		 */
		private void formateSendUsoFrame(){
			if (!mUsoDatIsMapped)
				mapUsoDat();
			
			if (CVisualDat.IsSwitchMode){
				for(int secN = 0; secN < 2; secN++){
					byte B2, B3;
					B2 = 0;
					B3 = 0;
					
					if ((EDatSand1[secN] != null) && (EDatSand1[secN].getValue() != 0))
						B2 = 0x01;
					
					// The Sand2 bit goes to byte 3 on ISDVER_BURAN_M and to byte 2 on other
					// versions. The plain assignment is safe because it comes before every OR into
					// B3.
					if ((EDatSand2[secN] != null) && (EDatSand2[secN].getValue() != 0))
						if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M)
							B3 = 0x02;
						else
							B2 |= 0x02;
					
					if ((EDatDkb1[secN] != null) && (EDatDkb1[secN].getValue() != 0))
						B2 |= 0x54;

					if ((EDatDkb2[secN] != null) && (EDatDkb2[secN].getValue() != 0))
						B2 |= 0xA8;
					
					if ((EDatIndRb[secN] != null) && (EDatIndRb[secN].getValue() != 0))
						B3 |= 0x01;
					
					if ((EDatK1K4[secN] != null) && (EDatK1K4[secN].getValue() != 0))
						B3 |= 0x10;
					
					if ((EDatAutoSS[secN] != null) && (EDatAutoSS[secN].getValue() != 0))
						B3 |= 0x20;
					
					if ((EDatAutoHS[secN] != null) && (EDatAutoHS[secN].getValue() != 0))
						B3 |= 0x40;
					
					if ((EDatAutoFan[secN] != null) && (EDatAutoFan[secN].getValue() != 0))
						B3 |= 0x80;
					
					SendFrameUso[secN].Data[2] = B2;
					SendFrameUso[secN].Data[3] = B3;
				}
			} else {
				for(int secN = 0; secN < 2; secN++){
					SendFrameUso[secN].Data[2] = 0;
					SendFrameUso[secN].Data[3] = 0;
				}
			}
		}
		
		@Override
		public void run() {
			super.run();
			
			mDataSource.setChanGood(mBaseAddress);
			
			int WorkCabinMarker = CGeneral.CabinMarker;
			// Sets the opposite-cabin mask before the receivers need it; it is updated again if
			// the marker changes.
			sBuranOppositeDLMask = WorkCabinMarker > 0 ? 0x140 : 0x540;
			int WorkLokoNo = CIsdInfo.get().LocoSN;
			mBrakeParam = new CBuranMBrakeParam();
			mAutoFanParam = new CBuranMAutoFanParam();
			
			SendFrame = new CCanFrame[4];
			for(int i=0; i<4; i++){
				SendFrame[i] = new CCanFrame();
				// Marker 0 gives IDs 0x140..0x143 and marker 1 gives 0x540..0x543; the marker is
				// used as a 0 or 1 multiplier.
				SendFrame[i].ID = (WorkCabinMarker*0x400) + 0x140 + i;
				SendFrame[i].Len = 8;
				SendFrame[i].RTR = false;

				for(int j=0; j<8; j++)
					SendFrame[i].Data[j] = 0;
					
				SendFrame[i].Data[0] = (byte)(WorkLokoNo & 0xFF);
				SendFrame[i].Data[1] = (byte)((WorkLokoNo >> 8) & 0xFF);
			}
			
			SendFrameUso = new CCanFrame[2];
			for(int i=0; i<2; i++){
				SendFrameUso[i] = new CCanFrame();
				SendFrameUso[i].ID = (i*0x400) + 0x144;
				SendFrameUso[i].Len = 8;
				SendFrameUso[i].RTR = false;
				
				for(int j=0; j<8; j++)
					SendFrameUso[i].Data[j] = 0;
					
				SendFrameUso[i].Data[0] = (byte)(WorkLokoNo & 0xFF);
				SendFrameUso[i].Data[1] = (byte)((WorkLokoNo >> 8) & 0xFF);
			}
			
			// Makes the switch-mode branch run one extra cycle after switch mode ends. That cycle
			// sends zeroed section frames and clears the flag, and the normal auto-fan handling
			// resumes after it.
			boolean SendUsoOff = false;
			// Frame 0x145, plus the cabin bit, carries the filtered speed in bytes 6 and 7 and is
			// sent every cycle on both buses.
			CCanFrame SendFrameDL = new CCanFrame();
			SendFrameDL.ID = (WorkCabinMarker*0x0400) + 0x145;
			SendFrameDL.Len = 8;
			SendFrameDL.RTR = false;
			
			for(int j=0; j<8; j++)
				SendFrameDL.Data[j] = 0;
				
			SendFrameDL.Data[0] = (byte)(WorkLokoNo & 0xFF);
			SendFrameDL.Data[1] = (byte)((WorkLokoNo >> 8) & 0xFF);

			SendFrameBrakePar2 = new CCanFrame();
			SendFrameBrakePar2.ID = CBuranMGeneral.FRAME_ID_BRAKE_PARAM_2;
			setCabinMaskInFrame(SendFrameBrakePar2);
			setLokoNoInFrame(SendFrameBrakePar2, false);
			
			int CycleCnt = 0;
			
			while(sWork){
				long sTime = System.currentTimeMillis();				
				// The cabin marker may change while running, so all cabin-dependent IDs and the
				// opposite-cabin mask are rebuilt.
				if (WorkCabinMarker != CGeneral.CabinMarker){
					WorkCabinMarker = CGeneral.CabinMarker;
					sBuranOppositeDLMask = WorkCabinMarker > 0 ? 0x140 : 0x540;
					
					for(int i=0; i<4; i++)
						SendFrame[i].ID = (WorkCabinMarker*0x400) + 0x140 + i;

					SendFrameDL.ID = (WorkCabinMarker*0x400) + 0x145;
					
					setCabinMaskInFrame(SendFrameBrakePar2);
				}
			
				// Only the four SendFrame entries get the new loco number here.
				if (WorkLokoNo != CIsdInfo.get().LocoSN){
					WorkLokoNo = CIsdInfo.get().LocoSN;
					for(int i=0; i<4; i++)
					{
						SendFrame[i].Data[0] = (byte)(WorkLokoNo & 0xFF);
						SendFrame[i].Data[1] = (byte)((WorkLokoNo >> 8) & 0xFF);
					}
				}
				
				
				// Only the lead cabin broadcasts its brake parameters. The other cabin applies
				// them in CThreadBuranAurt.processFrame, cases 0x140 and 0x146.
				if (sLocalLead){
					formateSendBrakeParamFrame();
					
					if (sBuranKontrollerCFI != null){
						sBuranKontrollerCFI.sendFrame(SendFrame[0]);
						sBuranKontrollerCFI.sendFrame(SendFrameBrakePar2);
					}
					
					if (sBuranAurtCFI != null){
						sBuranAurtCFI.sendFrame(SendFrame[0]);
						sBuranAurtCFI.sendFrame(SendFrameBrakePar2);
					}
				}
				
				if (!CVisualDat.IsSwitchMode && !SendUsoOff){
					if (sLocalLead){
						updateAutoFan();
						formateAutoFanFrame();
						
						
						// Section fan frames go only to the channel-0 bus, and only when that
						// section's feedback differs from the command.
						for(int secN=0; secN<2; secN++){
							if (isNeedSendAutoFanFrame(secN)){
								if (sBuranKontrollerCFI != null)
									sBuranKontrollerCFI.sendFrame(SendFrameUso[secN]);
							}
						}
						
						mSendAutoFanParamCnt ++;
						// The counter must exceed 5, so the parameter frame goes out on every
						// sixth cycle.
						if (mSendAutoFanParamCnt > 5){
							formateAutoFanParamFrame();
							if (sBuranKontrollerCFI != null)
								sBuranKontrollerCFI.sendFrame(SendFrame[1]);
							mSendAutoFanParamCnt = 0;
						}
					}
					
				} else {
					formateSendUsoFrame();
					
					SendUsoOff = CVisualDat.IsSwitchMode;
					if (sBuranKontrollerCFI != null)
						sBuranKontrollerCFI.sendFrameArr(SendFrameUso, 2);
					
					if (sBuranAurtCFI != null)
						sBuranAurtCFI.sendFrameArr(SendFrameUso, 2);
				}
				
				CDatHolder.CDatAnalog datSpeed;
				
				// The speed signal id depends on the system version.
				if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN){
					datSpeed = CDatHolder.get().getAnalog(89);
				} else {
					datSpeed = CDatHolder.get().getAnalog(54);
				}
				
				// Speed is 0 when the signal state is 0, and readings below 20 are forced to 0.
				// For example 15 gives 0 and 25 gives 25.
				int speed = 0;
				if (datSpeed.State != 0){
					speed = datSpeed.iValue;
					if (speed < 20)
						speed = 0;
				}
				
				CTools.setUWordToBytes(speed, SendFrameDL.Data, 6);
				

				if (sBuranKontrollerCFI != null)
					sBuranKontrollerCFI.sendFrame(SendFrameDL);
				
				if (sBuranAurtCFI != null)
					sBuranAurtCFI.sendFrame(SendFrameDL);
				
				// In set-wheel mode only the first two set-wheel frames are sent, and only on the
				// channel-1 bus.
				if (CGeneral.isSetWheelMode){
					formateSendSetWheelFrame();
					if (sBuranAurtCFI != null){
						sBuranAurtCFI.sendFrameArr(SendFrameSetWheels, 2);
					}
				}
				
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_GENSTATE, (byte)CCanFreeInterface.getIsDataOnChannels());
				CycleCnt++;
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_SEND_CNT, (byte)CycleCnt);
				
				// Keeps a fixed 200 ms period: a cycle that took 50 ms sleeps 150 ms, and one that
				// took longer than 200 ms does not sleep.
				long sleepTime = SEND_PERIOD - (System.currentTimeMillis() - sTime);
				if (sleepTime > 0)
					SystemClock.sleep(sleepTime);
				
			}
		}
	}
	
	/**
	 * Receiver for CAN channel 1. It applies brake parameters from the opposite cabin, stores
	 * frame 0x287 data and wheel data, works out the lead cabin and the recuperation flag, and
	 * checks frame arrival every 200 ms.
	 */
	public class CThreadBuranAurt extends CCanBaseDiagThread{
		private int mTestCnt = 0;

		private CBuranMBrakeParam mBrakeParam;
		
		public int getLokoNoByFrame(CCanFrame frame){
			// Takes 10 bits: the low two bits of byte 1 above byte 0. Data 0x34, 0x52 gives 0x234;
			// the flag bits in byte 1 are ignored.
			int LokoNo = ((CTools.ByteToUInt(frame.Data[1]) & 0x03) << 8) | CTools.ByteToUInt(frame.Data[0]);
			return LokoNo;
		}

		/**
		 * One unit gives section 0 or 1 from the cabin bit. Two units give 0 or 1 for the own
		 * loco, 2 or 3 for the second unit, and -1 for any other loco number.
		 */
		public int getSectionIndexByFrame(CCanFrame frame){
			int SectInd = -1;
			if (!CGeneral.isTwoUnitsWork)
				SectInd = (frame.ID & 0x400) != 0 ? 1 : 0;
			else {
				int LokoNo = getLokoNoByFrame(frame);
				if (LokoNo == CIsdInfo.get().LocoSN)
					SectInd = (frame.ID & 0x400) != 0 ? 1 : 0;
				else if (LokoNo == CGeneral.lokoNoUnit2){
					SectInd = (frame.ID & 0x400) != 0 ? 3 : 2;
				}
			}
			
			return SectInd;
		}
		
		@Override
		protected void processFrame(CCanFrame frame) {
			if ((frame.ID & 0x0FF8) == sBuranOppositeDLMask){
				int frameId = frame.ID & 0x003FF;
				
				if (sLeadKabinSet && !sLocalLead){
					switch(frameId){
						// Reverses formateSendBrakeParamFrame: byte 2 times 5 gives IykMax, and
						// the other bytes are taken as they are.
						case 0x0140:{
							mBrakeParam.mapParamDat();
							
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
						}
						break;
						
						// UtedMax is byte 2 times 10 plus 3000, so 50 gives 3500. mapParamDat is
						// not called in this case, so the frame is ignored until a 0x140 frame has
						// done the lookup.
						case 0x0146:
							if (mBrakeParam.EDatUtedMax != null)
								mBrakeParam.EDatUtedMax.SetValue(CTools.ByteToUInt(frame.Data[2]) * 10 + 3000);
							
						break;
					}
				}
			}
			
			// Frames 0x287 and 0x687 are routed to the data source of their loco. When byte 2 is
			// 0, bytes 5 and 6 are stored at base + 2 for section A or base + 6 for section B;
			// other values of byte 2 are ignored.
			if ((frame.ID & 0x03FF) == 0x0287){
				CDataSource dataSource = getSourceByFrame(frame);
				if (dataSource != null){
					boolean isSecA = (frame.ID & 0x0400) == 0;
					int mask = 0;
					
					if (!isSecA)
						mask = 4;
					
					switch(frame.Data[2]){
						case 0x00:
							dataSource.setInputData(mBaseAddress + 2 + mask, frame.Data, 5, 2);
							break;
					}
				}
			}
			
			// In set-wheel mode, a wheel report gives the section from the cabin bit alone, even
			// in two-unit work.
			if (((frame.ID & 0x03FF) == 0x0291) && CGeneral.isSetWheelMode){
				int SectInd = ((frame.ID & 0x0400) != 0) ? 1 : 0;
				boolean needSendIntent = false;
				
				CWheelsParams params = CWheelsParams.get();
				int d1Ind=0, d2Ind=0;
				// Unpacks four 12-bit values with the layout formateSendSetWheelFrame uses. Bytes
				// 0x12, 0x34, 0x56 in positions 2 to 4 give 0x123 and 0x456.
				for(int cabN=0; cabN < 4; cabN++){
					switch(cabN){
						case 0:
							d1Ind = 2;
							d2Ind = 3;
							break;
						case 1:
							d1Ind = 3;
							d2Ind = 4;
							break;
						case 2:
							d1Ind = 5;
							d2Ind = 6;
							break;
						case 3:
							d1Ind = 6;
							d2Ind = 7;
							break;
					}
					
					int d1 = CTools.ByteToUInt(frame.Data[d1Ind]);
					int d2 = CTools.ByteToUInt(frame.Data[d2Ind]);
					int value;
					if (cabN%2 == 0)
						value = (d1 << 4) + ((d2 & 0xF0) >> 4);
					else
						value = ((d1 & 0x0F) << 8) + d2;
					
					if (params.setValue(SectInd, cabN, value))
						needSendIntent = true;
				}
				
				int Section = -1;
				boolean isProgramm = false;
				boolean setProgrammResult = false;
				// The programming result counts only for the section being programmed. Here the
				// section comes from getSectionIndexByFrame, so in two-unit work it can be 2 or 3.
				// Bit 0x20 of byte 1 marks programming done and bit 0x40 its result.
				if (CGeneral.setWheelProgrammSection != -1){
					Section = getSectionIndexByFrame(frame);
					
					if (Section == CGeneral.setWheelProgrammSection){
						
						isProgramm = (frame.Data[1] & 0x20) != 0;
						if (isProgramm){
							needSendIntent = true;
					
							setProgrammResult = (frame.Data[1] & 0x40) != 0;
						}
					}
				}

				// A broadcast goes out when any value changed or a programming report arrived. The
				// section and result extras are added only in the second case.
				if (needSendIntent){
					Intent intent = new Intent(CWheelsParams.ACTION_GET_DATA);
					
					if (isProgramm){
						intent.putExtra(CWheelsParams.EXTRA_SECTION, Section);
						intent.putExtra(CWheelsParams.EXTRA_PROG_MADE, isProgramm);
						intent.putExtra(CWheelsParams.EXTRA_PROG_RESULT, setProgrammResult);
					}
					
					CGeneral.context.sendBroadcast(intent);
				}
			}
		}
		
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
			
			CGetFrame canGetFrame = new CGetFrame();
			CCanSettings settings = mCFI.getSettings();
			settings.ReadInterval = 5;
			settings.WriteErrorReset = 10;
			settings.getFrameIntf = canGetFrame;
			mDataSource.setChanGood(mBaseAddress);
			
			CConCanHolder canHolder = CConCanHolder.get();
			canHolder.normalizeOffset(mChannel, mDataBaseAddress);
			int frameNumber = canHolder.getCount(mChannel);
			int CycleCnt = 0;
			
			CDatHolder datHolder = CDatHolder.get();
		
			CDatHolder.CDatDiskr recBrakeDat1, recBrakeDat2;
			
			// The two recuperation discretes are chosen by system version.
			if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN){
				recBrakeDat1 = datHolder.getDiskr(402);
				recBrakeDat2 = datHolder.getDiskr(403);
			}
			else {
				recBrakeDat1 = datHolder.getDiskr(101);
				recBrakeDat2 = datHolder.getDiskr(102);
			}
			
			CArchiveWriter arch = CArchiveWriter.get();
			// One archive request object is reused. Each cycle sets it while recuperation is
			// active and unsets it otherwise.
			CArchiveWriter.CExtWriteRequest recupWriteRequest = arch.getNewExtWriteRequest();
			
			while(mIsWork){
				SystemClock.sleep(200);
				
				for(int i=0; i< frameNumber; i++){
					CConCanInfo canInfo = canHolder.getInfo(mChannel, i);
					
					if (!canInfo.Enable)
						mDataSource.setChanError(canInfo.Offset, 14);
					
					canInfo.Enable = false;
					
					int Buf = (mDataSource.getByte(canInfo.Offset) & 0x0F);
					if ((Buf == 0) || (Buf >= 15))
						canInfo.KadrEnable = false;
					else
						canInfo.KadrEnable = true;
					
					if (CGeneral.isTwoUnitsWork){
						if (!canInfo.Enable2)
							mDataSource2.setChanError(canInfo.Offset, 14);
						
						canInfo.Enable2 = false;
						
						Buf = (mDataSource2.getByte(canInfo.Offset) & 0x0F);
						if ((Buf == 0) || (Buf >= 15))
							canInfo.KadrEnable2 = false;
						else
							canInfo.KadrEnable2 = true;
					}
				}
				
				// Must follow the KadrEnable update, because the lead-cabin logic reads this
				// cycle's frame validity.
				setCabinLead();

				CGeneral.isRecuperation = recBrakeDat1.isSet() || recBrakeDat2.isSet();
				if (CGeneral.isRecuperation)
					arch.setExtWriteRequest(recupWriteRequest);
				else
					arch.unsetExtWriteRequest(recupWriteRequest);
				
				checkForReset();
				
				CycleCnt++;
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_CAN_STATE_AURT, (byte)CycleCnt);
			}
		}

		/**
		 * Two-unit lead-cabin logic, active only on ISDVER_BURAN_M. Channel entries 22 and 23 are
		 * the two cabins' status frames, and bit 0x40 of byte 4 marks a cabin as lead. Each unit
		 * gets a code from 0 to 3, or -1 after 9 consecutive undecided cycles. The KABIN bytes of
		 * both units are then written, and MODE is taken from a lead unit.
		 */
		private void setCabinLeadTwoUnits(){
			if (CIsdInfo.get().SysVersion != CIsdInfo.ISDVER_BURAN_M)
				return;
			
			int[] GolKab = new int[]{-1, -1};
			
			CConCanInfo canInfoA= CConCanHolder.get().getInfo(mChannel, 22);
			CConCanInfo canInfoB= CConCanHolder.get().getInfo(mChannel, 23);
			
			for(int UnitN = 0; UnitN < 2; UnitN++){
				boolean StateGolA, StateGolB, GolA, GolB;
				
				if (UnitN == 0){
					StateGolA = canInfoA.KadrEnable;
					StateGolB = canInfoB.KadrEnable;
					
					GolA = (mDataSource.getByte(canInfoA.Offset + 4) & 0x40) > 0;
					GolB = (mDataSource.getByte(canInfoB.Offset + 4) & 0x40) > 0;
				}
				else
				{
					StateGolA = canInfoA.KadrEnable2;
					StateGolB = canInfoB.KadrEnable2;
					
					GolA = (mDataSource2.getByte(canInfoA.Offset + 4) & 0x40) > 0;
					GolB = (mDataSource2.getByte(canInfoB.Offset + 4) & 0x40) > 0;
				}
				
				// Valid means the frame's KadrEnable is set. Example: A valid and leading while B
				// is missing gives 1. Both valid with neither leading gives 0. A missing while B
				// is valid but not leading stays undecided (-1).
				if (StateGolA && GolA && (!StateGolB || !GolB))
					GolKab[UnitN] = 1;
				else if (StateGolB && GolB && (!StateGolA || !GolA))
					GolKab[UnitN] = 2;
				else if (StateGolA && GolA && StateGolB && GolB)
					GolKab[UnitN] = 3;
				else if (StateGolA && StateGolB && !GolA && !GolB)
					GolKab[UnitN] = 0;
				
				// The previous code is kept until the undecided count passes 8, so short frame
				// gaps of up to about 1.6 s do not reset it.
				if (UnitN == 0){
					if (GolKab[UnitN] != -1){
						mGolKabAbsentCnt = 0;
						sGolCabin = GolKab[UnitN];
					}
					else {
						mGolKabAbsentCnt++;
						if (mGolKabAbsentCnt > 8)
							sGolCabin = GolKab[UnitN];
					}
				} else {
					if (GolKab[UnitN] != -1){
						mGolKabAbsentCnt2 = 0;
						sGolCabin2 = GolKab[UnitN];
					}
					else {
						mGolKabAbsentCnt2++;
						if (mGolKabAbsentCnt2 > 8)
							sGolCabin2 = GolKab[UnitN];
					}
				}
			}
			
			sLeadKabinSet = (sGolCabin == 1) || (sGolCabin == 2);
			sLeadKabinSet2 = (sGolCabin2 == 1) || (sGolCabin2 == 2);
			
			// If both units report a single lead cabin, neither lead flag is accepted.
			if (sLeadKabinSet && sLeadKabinSet2){
				sLeadKabinSet = false;
				sLeadKabinSet2 = false;
			}
			
			
			// KABIN byte layout: 0x80 is preserved, 0x01 or 0x02 is the own cabin, bits 2 and 3
			// hold the lead code (2 gives 0x08), 0x10 means no lead, 0x20 means both lead, and
			// 0x40 means no lead cabin is set. Example: marker 0 with cabin 2 leading gives 0x09.
			byte Mask = (byte)mDataSource.getByte(BURAN_SERVICE_BYTE_KABIN);
			Mask &= 0x80;
			
			if (CGeneral.CabinMarker > 0) Mask |= 0x02;
			else						  Mask |= 0x01;
			
			if (sGolCabin != -1) Mask |= (byte)(sGolCabin << 2);
			
			if (sGolCabin == 0) Mask |= 0x10;
			else if (sGolCabin == 3) Mask |= 0x20;
			
			if (!sLeadKabinSet) Mask |= 0x40;
			
			
			mDataSource.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);

			// The second unit's KABIN byte has no own-cabin bits, because CabinMarker describes
			// the first unit.
			Mask = (byte)mDataSource2.getByte(BURAN_SERVICE_BYTE_KABIN);
			Mask &= 0x80;
			
			if (sGolCabin2 != -1) Mask |= (byte)(sGolCabin2 << 2);
			
			if (sGolCabin2 == 0) Mask |= 0x10;
			else if (sGolCabin2 == 3) Mask |= 0x20;
			
			if (!sLeadKabinSet2) Mask |= 0x40;
			
			mDataSource2.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);
			
			// Marker 0 pairs with cabin 1 and marker 1 with cabin 2. Only the first unit's lead
			// code decides local lead.
			sLocalLead = sLeadKabinSet && (sGolCabin == CGeneral.CabinMarker + 1);
			
			Mask = 0;
			
			// Mode byte is taken from the first unit that has a lead cabin
			for(int UnitN=0; UnitN < 2; UnitN++){
			// Lead code 1 reads channel entry 22 and code 2 reads entry 23.
			if ((UnitN == 0) && sLeadKabinSet || (UnitN == 1) && sLeadKabinSet2){
				int Offset;
				CDataSource dataSource;
				if (UnitN == 0){
					Offset = CConCanHolder.get().getInfo(mChannel, sGolCabin + 22 - 1).Offset;
					dataSource = mDataSource;
				} else
				{
					Offset = CConCanHolder.get().getInfo(mChannel, sGolCabin2 + 22 - 1).Offset;
					dataSource = mDataSource2;
				}
				
				byte lampr = dataSource.getByte(Offset + 4);
				
				// MODE bits: 0x02 or 0x01 from bit 0x02 of byte 4, and 0x04 or 0x08 from bit 0x08.
				// Bits 0x10 and 0x08 of byte 3 select 0x30, 0x10 or 0x20, and nothing when both
				// are set. Example: byte 4 = 0x0A and byte 3 = 0x10 give 0x36.
				if ((lampr & 0x02) > 0) Mask = (byte)0x02; else Mask = 0x01;

				if ((lampr & 0x08) > 0) Mask |= 0x04; else Mask |= 0x08;

				lampr = dataSource.getByte(Offset + 3);


				boolean isCONSi = (lampr & 0x10) > 0;
				boolean isHalfPnom = (lampr & 0x08) > 0;
				
				if (isCONSi && isHalfPnom){
				} else
				{
					if (isCONSi)
						Mask |= 0x30;
					else if (isHalfPnom)
						Mask |= 0x10;
					else 
						Mask |= 0x20;
				}
				
				break;
				}
			}
			
			// MODE is written only to the first unit's data source, and it is 0 when neither unit
			// has a lead cabin.
			mDataSource.setInputByte(BURAN_SERVICE_BYTE_MODE, Mask);
			
		}

		/**
		 * Two-unit work uses setCabinLeadTwoUnits. A single ISDVER_BURAN_M unit uses the same
		 * decision table inline. On other versions nothing is updated, so the lead flags keep
		 * their last values.
		 */
		private void setCabinLead(){
			if (CGeneral.isTwoUnitsWork){
				setCabinLeadTwoUnits();
			}
			else if (CIsdInfo.get().SysVersion == CIsdInfo.ISDVER_BURAN_M){
				int GolKab = -1;
				
				CConCanInfo canInfoA= CConCanHolder.get().getInfo(mChannel, 22);
				CConCanInfo canInfoB= CConCanHolder.get().getInfo(mChannel, 23);
				
				boolean StateGolA = canInfoA.KadrEnable;
				boolean StateGolB = canInfoB.KadrEnable;
				
				boolean GolA = (mDataSource.getByte(canInfoA.Offset + 4) & 0x40) > 0;
				boolean GolB = (mDataSource.getByte(canInfoB.Offset + 4) & 0x40) > 0;
				
				if (StateGolA && GolA && (!StateGolB || !GolB))
					GolKab = 1;
				else if (StateGolB && GolB && (!StateGolA || !GolA))
					GolKab = 2;
				else if (StateGolA && GolA && StateGolB && GolB)
					GolKab = 3;
				else if (StateGolA && StateGolB && !GolA && !GolB)
					GolKab = 0;

				if (GolKab != -1){
					mGolKabAbsentCnt = 0;
					sGolCabin = GolKab;
				} else {
					mGolKabAbsentCnt ++;
					
					if (mGolKabAbsentCnt > 8)
					{
						sGolCabin = GolKab;
					}
				}
				
				byte Mask = (byte)mDataSource.getByte(BURAN_SERVICE_BYTE_KABIN);
				Mask &= 0x80;
				
				if (CGeneral.CabinMarker > 0) Mask |= 0x02;
				else						  Mask |= 0x01;
				
				if (sGolCabin != -1) Mask |= (byte)(sGolCabin << 2);
				
				if (sGolCabin == 0) Mask |= 0x10;
				else if (sGolCabin == 3) Mask |= 0x20;
				
				sLeadKabinSet = (sGolCabin == 1) || (sGolCabin == 2);
				if (!sLeadKabinSet) Mask |= 0x40;
				
				
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_KABIN, Mask);

				sLocalLead = sLeadKabinSet && (sGolCabin == CGeneral.CabinMarker + 1);

				int Offset;
				byte Buf = 0;
				Mask = 0;
				Offset = CConCanHolder.get().getInfo(mChannel, sGolCabin + 22 - 1).Offset;
				// The MODE bits are built only when a lead cabin is set; otherwise MODE is written
				// as 0.
				if (sLeadKabinSet)
				{
					Buf = (byte)mDataSource.getByte(Offset + 4);

					if ((Buf & 0x02) > 0) Mask = (byte)0x02; else Mask = 0x01;
					if ((Buf & 0x08) > 0) Mask |= 0x04; else Mask |= 0x08;

					Buf = (byte)mDataSource.getByte(Offset + 3);

					boolean isCONSi = (Buf & 0x10) > 0;
					boolean isRREN = (Buf & 0x08) > 0;
				    
					if (isCONSi && isRREN)
					{
					}
					else
					{
						if (isCONSi)
							Mask |= 0x30;
						else if (isRREN)
							Mask |= 0x10;	
						else
							Mask |= 0x20;
					}					
				}
			
				mDataSource.setInputByte(BURAN_SERVICE_BYTE_MODE, Mask);
			}
		}
	}
	

	/**
	 * Shared base for the CAN receiver threads. It holds the port, interface and channel, routes
	 * received frames into the data sources through CGetFrame, and resets a silent bus.
	 */
	public class CCanBaseDiagThread extends CBaseDiagThread{
		protected int mPortNo;
		protected CCanFreeInterface mCFI;
		protected int mChannel;
		protected int mDataBaseAddress;
		private int WaitResetCnt = 0;
		
		/**
		 * Returns null for a null frame or one shorter than 2 bytes. In two-unit work it also
		 * returns null when the 10-bit loco number in bytes 0 and 1 matches neither unit.
		 */
		protected CDataSource getSourceByFrame(CCanFrame frame){
			CDataSource dataSource = null;
			
			if ((frame != null) && (frame.Len >= 2)) {
				if (!CGeneral.isTwoUnitsWork)
					dataSource = mDataSource;
				else {
					int LocoSN = CTools.getUWordFromBytes(frame.Data, 0);
					LocoSN &= 0x03FF;
					
					if (LocoSN == CIsdInfo.get().LocoSN)
						dataSource = mDataSource;
					else if (LocoSN == CGeneral.lokoNoUnit2)
						dataSource = mDataSource2;
				}
			}
			
			return dataSource;
		}
		
		/**
		 * Receive callback. It returns 1 for any non-null frame and 0 for null. RTR frames are
		 * skipped entirely. Payload is stored from Offset + 1, because the byte at Offset is the
		 * channel state. Frames without a channel entry still reach processFrame.
		 */
		protected class CGetFrame implements ICanGetFrame{

			@Override
			public int getFrame(CCanFrame frame) {
				int res = 0;
				if (frame != null){
					res = 1;
					
					if (!frame.RTR){

						CConCanInfo canInfo = CConCanHolder.get().getInfoById(mChannel, frame.ID);
						if (canInfo != null){
							if (!CGeneral.isTwoUnitsWork){
								// In single-unit work an empty frame is marked with error code 3
								// but still counts as arrived.
								if (frame.Len > 0)
									mDataSource.setChanGood(canInfo.Offset);
								else
									mDataSource.setChanError(canInfo.Offset, 3);
								
								mDataSource.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
								canInfo.Enable = true;
							} else if (frame.Len > 2) {
								int LocoSN = CTools.getUWordFromBytes(frame.Data, 0);
								
								LocoSN &= 0x03FF;
								if (LocoSN == CIsdInfo.get().LocoSN){
									mDataSource.setChanGood(canInfo.Offset);
									mDataSource.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
									canInfo.Enable = true;
								}
								else if (LocoSN == CGeneral.lokoNoUnit2){
									mDataSource2.setChanGood(canInfo.Offset);
									mDataSource2.setInputData(canInfo.Offset + 1, frame.Data, 0, frame.Len);
									canInfo.Enable2 = true;
								}
							}
						}
						
						processFrame(frame);
					}
				}
				
				return res;
			}
			
		}

		/**
		 * Hook for frame-specific decoding; it does nothing unless a subclass overrides it.
		 */
		protected void processFrame(CCanFrame frame){
		}

		/**
		 * Called once per 200 ms cycle. When getRxCount(true) reports no frames, it resets the
		 * interface and stores the reset count at service byte 14 + (port - 1). It then waits 50
		 * silent cycles (about 10 s) before the next reset, and any received frame clears the
		 * wait.
		 */
		protected void checkForReset(){
			int frameCnt = mCFI.getRxCount(true);
			
			if (frameCnt == 0){
				if (WaitResetCnt <= 0){
					mCFI.reset();
					mDataSource.setInputByte((mPortNo - 1) + BURAN_SERVICE_BYTE_CAN_WRITEERR_1, (byte)mCFI.getResetCount());
					WaitResetCnt = 50;
				} else
					WaitResetCnt--;
			} else {
				WaitResetCnt = 0;
			}
		}
		
	}
	
	/**
	 * Runs a TCP server on port 6789. An inner thread accepts one client at a time and polls it
	 * every 100 ms for up to 32 bytes, copying them into the data source. The outer loop publishes
	 * the connection and data status every second.
	 */
	public class CThreadVl11Kontroller extends CBaseDiagThread{
		private static final int GET_DATA_LEN = 32;
		private static final int TCP_PORT_NO = 6789;

		private static final int VL11_KONTR_BYTE1 = 1;
		private static final int VL11_KONTR_BYTE2 = 2;
		private static final int VL11_KONTR_BYTE_DATASTATE = 3;
		private static final int VL11_KONTR_BYTE_THREAD_RESTART_CNT = 4;
		
		private boolean KontrDataEnable;
		
		
		public class CExchangeThread extends Thread{
			private ServerSocket mServerSocket;
			private Socket mConnectedSocket;
			private int absentDataCnt;
			
			/**
			 * When not connected, it closes any previous socket and blocks in accept. A failed
			 * accept leaves isConnected false, so the next pass tries again.
			 */
			private void waitForConnection(){
				if (!isConnected){
					if (mConnectedSocket != null){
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
			
			@Override
			public void run() {
				super.run();
				
				// If the server socket cannot be created, the exchange thread ends at once and
				// isConnected stays false.
				boolean errFl = false;
				byte getBuf[] = new byte[GET_DATA_LEN];
				
				try {
					mServerSocket = new ServerSocket(TCP_PORT_NO);
				} catch(IOException e){
					errFl = true;
				}
				
				if (!errFl){
					isConnected = false;
					while(mIsWork){
						waitForConnection();
						
						// Reads at most once per pass, and only when bytes are already available,
						// so the loop never blocks on read.
						int mReadCnt = 0;
						
						if (mReadCnt < GET_DATA_LEN){
							try {
								if (mConnectedSocket.getInputStream().available() > 0){
									int readCnt = mConnectedSocket.getInputStream().read(getBuf, mReadCnt, GET_DATA_LEN);
									mReadCnt += readCnt;
									
									if (mReadCnt < GET_DATA_LEN)
										SystemClock.sleep(1);
								}
								
							} catch (IOException e) {
								Log.d("CThreadVl11Kontroller", e.getMessage());
								isConnected = false;
							}
						}
									
						if (mReadCnt > 0){
							Log.d("VL11KontrollerThread:", "ReadCnt = " + mReadCnt);

							// The first byte is the length. The packet is accepted when the bytes
							// read plus 2 reach it (Len 20 with 18 bytes read passes), and Len
							// bytes are stored starting with the length byte itself. A length byte
							// above 127 reads as negative and gives error 2.
							int Len = getBuf[0];
							if ((Len >= 0) && ((mReadCnt + 2) >= Len)){
								mDataSource.setChanGood(mDataBaseAddress);
								mDataSource.setInputData(mDataBaseAddress+1, getBuf, 0, Len);
							}
							else
								mDataSource.setChanError(mDataBaseAddress, 2);
							
							// Any received bytes count as data present for the status mask, even
							// when the length check failed.
							KontrDataEnable = true;
							absentDataCnt = 0;
							
						} else {
							// Ten empty passes, about 1 s, mark the client as lost; the next pass
							// closes the socket and accepts a new one.
							absentDataCnt++;
							
							if (absentDataCnt >= 10){
								isConnected = false;
								Log.d("CExchangeThread", "isConnected = false");
							}
						}
						
						SystemClock.sleep(100);
					}
				}
			}
		};
		
		/**
		 * Written by the exchange thread and read by the outer status loop.
		 */
		private boolean isConnected;
		private int mDataBaseAddress;
		
		@Override
		public void run() {
			super.run();
			mDataBaseAddress = mBaseAddress + 10;
			
			CExchangeThread exThread = new CExchangeThread();
			exThread.start();
			
			// Every second: bit 0 is set when a client is connected and bit 1 when data arrived
			// since the last tick. If no data arrived, the data channel gets error 15, and the
			// data flag is then cleared for the next second.
			while(mIsWork){
				SystemClock.sleep(1000);
				byte Mask = 0;
				
				if (isConnected)
					Mask |= 1;
				
				if (KontrDataEnable)
					Mask |= 2;
				
				mDataSource.setChanGood(mBaseAddress);
				mDataSource.setInputByte(mBaseAddress + VL11_KONTR_BYTE1, Mask);
				if (!KontrDataEnable)
					mDataSource.setChanError(mDataBaseAddress, 15);
				
				KontrDataEnable = false;
			}
		}
	}
	
    /**
     * Uploads archived day files by FTP. It starts from the last index saved in preferences and
     * moves toward index 0 one file at a time. Each success is stored, so a restart resumes where
     * it stopped. The thread stops after 5 successful uploads.
     */
    public class CThreadGPRS extends CBaseDiagThread{
    	private final String PAR_LAST_UPLOAD_FILE = "lastUploadFileId";
    	private boolean mWaitForUploadResult = false;
    	private CFtpManager mFtpMan;
    	private ArrayList<Integer> mArchDayList;
    	private CArchiveWriter mArchiveWriter;
    	private int mPrevDayId;
    	private int mLastSavedIndex;
    	private String mRemoteDir;
    	private int mSendIndex;
    	
		@Override
		public void run() {
			super.run();
			
			mDataSource.setChanGood(mBaseAddress);
			mArchiveWriter = CArchiveWriter.get();
			mFtpMan = new CFtpManager();
			mFtpMan.settings.login = "FTP_LOGIN";
			mFtpMan.settings.password = "FTP_PASSWORD";
			mFtpMan.settings.host = "203.0.113.10";
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			mPrevDayId = CArchiveWriter.dateToId(cal);
			
			mArchDayList = new ArrayList<Integer>();
			mArchiveWriter.fillDayList(mArchDayList);

			setLastUploadFile();
			
			// The remote folder uses the loco number zero-padded to 4 digits and the cabin letter;
			// for example LocoSN 12 with cabin 0 gives vl11/0012/A.
			mRemoteDir = String.format("vl11/%1$04d/%2$s", 
					CIsdInfo.get().LocoSN,
					CIsdInfo.get().Cabin == 0 ? "A" : "B");

			int SendCnt = 0;
			while(mIsWork){
				SystemClock.sleep(200);
				
				// The result is checked only after the FTP manager is idle. A failed upload keeps
				// mLastSavedIndex, so the same day is tried again on the next cycle.
				if (mWaitForUploadResult && !mFtpMan.isBusy()){
					if (mFtpMan.isUploadFileSuccess()){
						mLastSavedIndex = mSendIndex;
						
						saveLastUploadFile();
						SendCnt ++;
					}
					
					mWaitForUploadResult = false;
				}
				
				if (SendCnt >= 5)
					break;
				
				// The next file is the one just before the last saved index; nothing more is sent
				// once index 0 has been uploaded.
				if (!mWaitForUploadResult && (mLastSavedIndex > 0)){
					mSendIndex = mLastSavedIndex - 1;
					int dayId = mArchDayList.get(mSendIndex);
					CDayArchiveFileInfo fileInfo = mArchiveWriter.createArchiveFile(dayId);
					mFtpMan.uploadFile(fileInfo.FilePath, mRemoteDir + "/" + new File(fileInfo.FilePath).getName());
					mWaitForUploadResult = true;
				}
			}
		}
		
		/**
		 * Stores the day id of the last uploaded file, not its index, so the position survives
		 * changes in the list.
		 */
		private void saveLastUploadFile(){
			int fileId = mArchDayList.get(mLastSavedIndex);
			SharedPreferences.Editor appPrefsEditor = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).edit();
			appPrefsEditor.putInt(PAR_LAST_UPLOAD_FILE, fileId);
			appPrefsEditor.commit();
		}
		
		/**
		 * With a saved id, it picks the first index whose day id is at or below it; if none
		 * qualifies, the index stays 0 and nothing is sent. Without a saved id, it starts past the
		 * end, so the last list entry goes first. Example: list [30, 20, 10] with saved 20 gives
		 * index 1, so day 30 is sent next.
		 */
		private void setLastUploadFile(){
			int fileId = PreferenceManager.getDefaultSharedPreferences(MainActivity.sMainActivity).getInt(PAR_LAST_UPLOAD_FILE, 0);
			if (fileId > 0){
				for(int i=0; i<mArchDayList.size(); i++){
					if (fileId >= mArchDayList.get(i)){
						mLastSavedIndex = i;
						break;
					}
				}
			} else
				mLastSavedIndex = mArchDayList.size();
		}
    }
}
