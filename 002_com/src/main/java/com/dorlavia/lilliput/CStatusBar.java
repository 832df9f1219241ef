/*
 * Builds the status-bar text from a locomotive label plus the current date and time, and keeps it
 * in one shared instance that is created on first use. Call init before updateString, because the
 * label stays empty until init runs and init sets it only for system versions 3, 8 and 9. Each
 * updateString call rebuilds the text, adds the archive-writing note while manual writing is on,
 * and records whether the text changed. Callers can then poll isChanged and read getStatusString
 * only when something new is there.
 */
package com.dorlavia.lilliput;

import java.util.Calendar;

public class CStatusBar {

	private static CStatusBar sStatusBar = null;
	
	private String   mString = "";				// полная строка статус-бара
	private String   mLokoStr = "";				// номер локомотива
	private boolean  mIsChanged = false;		// флаг изменения стр-цы
	private int      mTemp = 0;
	/**
	 * Resolved when the instance is constructed, so CGeneral.resources must already be set before
	 * the first get call.
	 */
	private String   mStrArchWriting = " " + CGeneral.resources.getString(R.string.str_archive_writing); 
	
	private CStatusBar() {		
	}
	
	public static CStatusBar get() {
		
		// Created lazily on the first call; every later call returns the same instance.
		if (sStatusBar==null) 
			sStatusBar = new CStatusBar();
		return sStatusBar;
	}
	
	// получить текущую строку статус-бара
	public String getStatusString() {
		return mString;
	}
	
	// признак изменения стр-цы
	public boolean isChanged() {
		return mIsChanged;
	}
	
	// обновить стр-цу
	public void updateString() {
		
		mTemp++;
		
		Calendar cal = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, hence the +1; day, month and time fields are padded to two
		// digits and the year to four.
		String S = String.format("%1$s %2$02d.%3$02d.%4$04d %5$02d:%6$02d:%7$02d",
				mLokoStr,
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.MONTH)+1,
				cal.get(Calendar.YEAR),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND)
				
				); 
		
		if (CArchiveWriter.get().IsManualWriting)
			S = S + mStrArchWriting;
		
		// для вектора на домашнем кадре строка не выводится
		if (CIsdInfo.get().SysVersion==CIsdInfo.ISDVER_VECTOR_A && CKadres.mIsHomeKadrActive)
			S = "";
		
		// установим флаг изменения
		if ( S.equals(mString) )
			mIsChanged = false;
		else 
			mIsChanged = true;
		
		// запишем полученную стр-цу
		if (mIsChanged)
		  mString = S;
	}
	
	
	// ----------------------------------------------------
	//               инициализация
	// ----------------------------------------------------
	public void init() {
		
		// Other version numbers leave mLokoStr as it was, which is empty unless an earlier init
		// set it.
		switch (CIsdInfo.get().SysVersion) {
		case 8:
		case 9:
			
			mLokoStr = String.format(
					CGeneral.resources.getString(R.string.str_statusbar_pattern_buran),					
					CIsdInfo.get().LocoSN,
					// раздел
					CGeneral.CabinMarker==0 ? CGeneral.resources.getString(R.string.str_section_A) : CGeneral.resources.getString(R.string.str_section_B)
					);
			break;
		
		case 3:
					
			mLokoStr = String.format(
					CGeneral.resources.getString(R.string.str_statusbar_pattern_nitka17),					
					CIsdInfo.get().LocoSN,
					// кабина
					CAppConfig.cabinMarkerToString(CGeneral.CabinMarker)
					);
			break;
		}
		
	}
	
}
