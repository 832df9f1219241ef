/*
 * Keeps the list of system-information entries, each parsed from a semicolon-separated line into a
 * mode code and a caption. Each CInfoItem maps its mode to an access level and renders its current
 * value as text. It also changes the setting behind that value: switchValue flips on/off flags,
 * nextValue steps through channel choices, and setIntValue stores serial numbers. Items hold no
 * value of their own. They read and write shared static state in CGeneral, CIsdInfo, CDiagThreads,
 * CKadres and CWiFiManager, so what they show is whatever those classes hold at the moment of the
 * call.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;
import java.util.Calendar;

public class CSysInfo {
	
	private static CSysInfo sSysInfo = null;
	
	/**
	 * Filled only by addItem, in call order; duplicate modes are kept as separate entries.
	 */
	public ArrayList<CInfoItem> mList;  // список видимых пунктов системной информации
	
	/**
	 * Ordered levels returned by getAccessLevel; 0 marks modes that have no access.
	 */
	public static int ACCESS_LEVEL_NONE  = 0;
	public static int ACCESS_LEVEL_USER  = 1;
	public static int ACCESS_LEVEL_ADMIN = 2;
	
	private CSysInfo() {
		mList = new ArrayList<CInfoItem>();
	}
	
	// ----------------------------------------------------
	//   конструктор (1-ый вызов)
	// ----------------------------------------------------
	public static CSysInfo get() {
		
		// Created lazily on the first call; later calls return the same instance with its
		// accumulated list.
		if (sSysInfo==null) 
			sSysInfo = new CSysInfo();
		
		return sSysInfo;
	}
	
	// ----------------------------------------------------
	//  добавить новый пункт информации
	// ----------------------------------------------------
	public void addItem(String parStr) {
		
		// подготовить ini-парсер
		CIniParams item = new CIniParams(parStr, ";");
		
		// должно быть минимум 2 значения (режим и название пункта)
		if (item.getCount()>=2) {			
			
			// выделить информацию
			CInfoItem II = new CInfoItem();
			// The first field is read as the mode number; for example, a line starting with "1;"
			// yields Mode 1, which is INFO_MODE_LokoNo.
			II.Mode = item.getParamInt(0); 
			II.Caption = item.getParam();
			
			mList.add(II);
		}
	}
	
	
	// ====================================================
	//               CInfoItem
	// ====================================================
	public class CInfoItem {
		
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
		public static final int INFO_MODE_ZavNoDl53 = 16;    // зав.номер блока ДЛ53
		public static final int INFO_MODE_CanType = 17;      // тип CAN-подключения
		public static final int INFO_MODE_Modification = 18; // модификация
		public static final int INFO_MODE_RekupLog = 19;     // логические данные по рекуперации
		public static final int INFO_MODE_WriteStat = 20;    // статистика записи
		public static final int INFO_MODE_WIFI_HOTSPOT = 21; //  признак создания WiFi-hotspot
		public static final int INFO_MODE_EXIT = 22;         // разрешение / запрет кнопки ВЫХОД
		public static final int INFO_MODE_DATE = 23;         // редактирование даты
		public static final int INFO_MODE_TIME = 24;         // редактирование времени
		public static final int INFO_MODE_TWO_UNITS = 25;    // двухблочная работа
		public static final int INFO_MODE_LOKONO_UNIT2 = 26; // зав.номер 2-го выделенного блока
		public static final int INFO_MODE_THREE_SECTION = 27;// три секции в буране
		public static final int INFO_MODE_CP23_CHANNEL = 28; // канал между ЦП и Конфигуратором
		public static final int INFO_MODE_GPS_CHANNEL = 29;  // GPS канал
		public static final int INFO_MODE_SER_CHANNEL1 = 30; // Serial канал 1
		public static final int INFO_MODE_SER_CHANNEL2 = 31; // Serial канал 2
		public static final int INFO_MODE_ONLY_INDICATION = 32; // режим "только индикация"
		
		
		/**
		 * Expected to match one of the INFO_MODE constants; a mode without a matching case falls
		 * to the default branch of every method below.
		 */
		public int Mode;
		public String Caption;
		
		// ~~~~~~~~~~~~~~~ получить уровень доступа к пункту ~~~~~~~~~~~
		int getAccessLevel() {
			
			int Level;
			// For example, INFO_MODE_VerShell (5) gives ADMIN, INFO_MODE_DATE (23) gives USER, and
			// modes such as INFO_MODE_Disk (7) or INFO_MODE_Work (3) hit default and give NONE.
			switch(Mode) {
			// USER
			case CInfoItem.INFO_MODE_LokoNo:
			case CInfoItem.INFO_MODE_Kabin:
			case CInfoItem.INFO_MODE_CanChannel1:
			case CInfoItem.INFO_MODE_CanChannel2:
			case CInfoItem.INFO_MODE_ZavNoDl53:
			case CInfoItem.INFO_MODE_DATE:
			case CInfoItem.INFO_MODE_TIME:
			case CInfoItem.INFO_MODE_TWO_UNITS:
			case CInfoItem.INFO_MODE_LOKONO_UNIT2:
			case CInfoItem.INFO_MODE_THREE_SECTION:
			case CInfoItem.INFO_MODE_SER_CHANNEL1:
			case CInfoItem.INFO_MODE_SER_CHANNEL2:
			case CInfoItem.INFO_MODE_ONLY_INDICATION:
				Level = CSysInfo.ACCESS_LEVEL_USER;
				break;
			// ADMIN
			case CInfoItem.INFO_MODE_VerShell:
				
			case CInfoItem.INFO_MODE_WIFI_HOTSPOT:
			case CInfoItem.INFO_MODE_EXIT:
				
			case CInfoItem.INFO_MODE_CP23_CHANNEL:
			case CInfoItem.INFO_MODE_GPS_CHANNEL:
				Level = CSysInfo.ACCESS_LEVEL_ADMIN;
				break;
			// недоступно	
			default:
				Level = CSysInfo.ACCESS_LEVEL_NONE;
				break;
			}			
			
			return Level;
		}
		
		
		// ~~~~~~~~ получить строку значения ~~~~~~~~~~~~~~~
		String getValueSting() {
			
			// Returned as-is for modes without a case and for Disk and VerISD, whose cases break
			// without assigning S.
			String S = "value";   // default
			
			switch (Mode) {			
			// An unrecognised version shows the unknown-system text followed by the number, so
			// version 7 becomes that text plus " 7".
			case INFO_MODE_SysName:
				// имя системы
				if (CIsdInfo.get().SysVersion==CIsdInfo.ISDVER_BURAN_M)
					S = CGeneral.resources.getString(R.string.str_sysname_buranM);
				else if (CIsdInfo.get().SysVersion==CIsdInfo.ISDVER_VECTOR_A)
					S = CGeneral.resources.getString(R.string.str_sysname_vectorA);
				else if (CIsdInfo.get().SysVersion==CIsdInfo.ISDVER_NITKA17)
					S = CGeneral.resources.getString(R.string.str_sysname_nitka);
				else
					S = String.format("%1$s %2$d", 
							CGeneral.resources.getString(R.string.str_sysname_unknown),
							CIsdInfo.get().SysVersion
							);
				break;
			case INFO_MODE_LokoNo:
				// зав.номер локо/блока
				S = String.format("%1$04d", CIsdInfo.get().LocoSN);
				break;
			case INFO_MODE_Kabin:
				// кабина
				S = CAppConfig.cabinMarkerToString(CGeneral.CabinMarker);
				break;
			case INFO_MODE_Disk:
				break;
			case INFO_MODE_CanChannel1:
				S = Integer.toString(CDiagThreads.CanChannel1);
				break;
			case INFO_MODE_CanChannel2:
				S = Integer.toString(CDiagThreads.CanChannel2);
				break;	
			case INFO_MODE_ZavNoDl53:
				// зав.номер блока ДЛ53
				S = String.format("%1$03d", CIsdInfo.get().ZavNoDl53);
				break;
			case INFO_MODE_VerISD:
				break;
			case INFO_MODE_VerShell:
				// версия конфигуратора
				S = "0.08";
				break;
			case INFO_MODE_Modification:
				// модификация системы
				S = CAppConfig.getModificationName();
				break;
			case INFO_MODE_WriteStat:
				// статистика записи
				S = CGeneral.resources.getString(R.string.str_turn_on);
				break;
			case INFO_MODE_EXIT:
				// блокировка кнопки 'Выход'
				if (CGeneral.isExitBlocked) 
				  S = CGeneral.resources.getString(R.string.str_block_on);
				else 
				  S = CGeneral.resources.getString(R.string.str_block_off);
				break;
			case INFO_MODE_DATE:
				{
					// дата
					Calendar  now = Calendar.getInstance();	
					S = String.format(
								"%1$02d.%2$02d.%3$04d",							
								now.get(Calendar.DAY_OF_MONTH),
								now.get(Calendar.MONTH)+1,
								now.get(Calendar.YEAR)												
						);
				}
				break;
			case INFO_MODE_TIME:
				{
					// время
					Calendar  now = Calendar.getInstance();	
					S = String.format(
								"%1$02d:%2$02d",							
								now.get(Calendar.HOUR_OF_DAY),									
								now.get(Calendar.MINUTE)								
							);
				}
				break;
			case INFO_MODE_TWO_UNITS:
				// двухблочная рабоыа			
				if (CGeneral.isTwoUnitsWork)
					S = CGeneral.resources.getString(R.string.str_turn_on);
				else
					S = CGeneral.resources.getString(R.string.str_turn_off);
				break;
			case INFO_MODE_LOKONO_UNIT2:
				// зав.номер 2го блока
				S = String.format("%1$04d", CGeneral.lokoNoUnit2);
				break;
			case INFO_MODE_WIFI_HOTSPOT:
				// вкл/выкл WiFi-hotspot
				if ( CWiFiManager.get().isHotspotEnabled() ) 
				  S = CGeneral.resources.getString(R.string.str_turn_on);
				else
				  S = CGeneral.resources.getString(R.string.str_turn_off);
				break;
			case INFO_MODE_THREE_SECTION:
				// три секции С/Н
				if (CGeneral.isThreeSections)
				  S = CGeneral.resources.getString(R.string.str_yes);
				else 
				  S = CGeneral.resources.getString(R.string.str_no);
				break;
			case INFO_MODE_CP23_CHANNEL:
				// канал между ЦП и СП
				if (CGeneral.CP23Channel==0)
				  S = "RS-232";
				else if (CGeneral.CP23Channel==1)
				  S = "Bluetooth";
				else 
				  S = "?";
				break;
			case INFO_MODE_GPS_CHANNEL:
				// GPS канал
				if (CGeneral.GPSChannel==0)
				  S = CGeneral.resources.getString(R.string.str_turn_off);
				else
				  S = String.format("COM%1$d", CGeneral.GPSChannel);
				break;
			case INFO_MODE_SER_CHANNEL1:
			case INFO_MODE_SER_CHANNEL2:
				// Serial-каналы
				int ch = CGeneral.SerialChannel[Mode-INFO_MODE_SER_CHANNEL1];					
				if (ch>=1 && ch<=4)  
					S = Integer.toString(ch);
				else if (ch==5)
					S = "Bluetooth";
				else 
					S = CGeneral.resources.getString(R.string.str_turn_off);
				break;
			case INFO_MODE_ONLY_INDICATION:
				// только индикация
				if (CGeneral.isOnlyIndicationMode)
				  S = CGeneral.resources.getString(R.string.str_turn_on);
				else 
				  S = CGeneral.resources.getString(R.string.str_turn_off);
				break;
			}
			return S;
		}
		
		// ==================================================
		//               переключить значение
		// ==================================================
		public void switchValue() {
			
			// Modes without a case are ignored, so calling this on a non-toggle item does nothing.
			switch(Mode) {
			case INFO_MODE_WIFI_HOTSPOT:
				// перекл-ть WiFi-hotspot
				CWiFiManager.get().switchHotspotEnabled();
				break;
			case INFO_MODE_TWO_UNITS:
				// перекл-ть признак двухблочной работы	
				CGeneral.isTwoUnitsWork = !CGeneral.isTwoUnitsWork;
				// The home frame number follows the new flag value: 5 for two-unit work, 1 for a
				// single unit.
				if (CGeneral.isTwoUnitsWork)
					// домашний кадр для двухблочной работы
					CKadres.KADR_NO_HOME = 5;
				else
					// домашний кадр для одного блока
					CKadres.KADR_NO_HOME = 1;					
				break;
				
			case INFO_MODE_THREE_SECTION:
				CGeneral.isThreeSections = !CGeneral.isThreeSections;
				break;
				
			case INFO_MODE_ONLY_INDICATION:
				CGeneral.isOnlyIndicationMode = !CGeneral.isOnlyIndicationMode;
				break;
			}
		}
		
		
		// ==================================================
		//               инкремент значения
		// ==================================================
		public void nextValue() {
			
			switch(Mode) {
			case INFO_MODE_CP23_CHANNEL:
				// канал между ЦП и КФ
				CGeneral.CP23Channel = CGeneral.CP23Channel==0 ? 1 : 0; 
				break;
			case INFO_MODE_GPS_CHANNEL:
				// канал GPS
				CGeneral.GPSChannel += 1;
				if (CGeneral.GPSChannel>5) CGeneral.GPSChannel = 0; 
				break;
			case INFO_MODE_SER_CHANNEL1:
			case INFO_MODE_SER_CHANNEL2:
				// канал последовательный
				int N = Mode - INFO_MODE_SER_CHANNEL1;
				// Each serial index follows the same 0 to 5 cycle; the value 5 displays as
				// Bluetooth in getValueSting.
				CGeneral.SerialChannel[N] += 1;
				if (CGeneral.SerialChannel[N]>5) CGeneral.SerialChannel[N] = 0; 
				break;
			case INFO_MODE_Kabin:
				// кабина
				CGeneral.CabinMarker = CGeneral.CabinMarker==0 ? 1 : 0; 
				break;
			case INFO_MODE_CanChannel1:
			case INFO_MODE_CanChannel2:
				//Диагностика по CanOpen
				CDiagThreads.CanChannel1 = CDiagThreads.CanChannel1 == 1 ? 2 : 1;
				CDiagThreads.CanChannel2 = CDiagThreads.CanChannel1 == 1 ? 2 : 1;
				break;
			}
		}
		
		
		// =============================================================
		//               установить числовое значение
		// =============================================================
		public void setIntValue(int value) {
			
			// Only the three serial-number modes react; any other mode ignores the value.
			switch(Mode) {
			case INFO_MODE_LOKONO_UNIT2:
				// зав.номер второго блока
				CGeneral.lokoNoUnit2 = value;
				// перенести значение в lokoNo-параметр CEditedDatItem
				CEditedDatHolder.CEditedDat edLokoDat = CEditedDatHolder.get().getDatById("Unit2no");
				// If no edited parameter with id "Unit2no" is registered, only
				// CGeneral.lokoNoUnit2 is updated.
				if (edLokoDat!=null)
				  edLokoDat.SetValue(CGeneral.lokoNoUnit2);				
				break;
			case INFO_MODE_ZavNoDl53:
				// зав.номер блока Дл53
				CIsdInfo.get().ZavNoDl53 = value;
				break;
			case INFO_MODE_LokoNo:
				// зав.номер блока ЛОКО
				CIsdInfo.get().LocoSN = value;
				// перенести значение в lokoNo-параметр CEditedDatItem
				CEditedDatHolder.CEditedDat edLokoDat1 = CEditedDatHolder.get().getDatById("Unit1no");
				if (edLokoDat1!=null)
				  edLokoDat1.SetValue(CIsdInfo.get().LocoSN);					
				break;
			}
		}
		
	}
	
}  // end of CSysInfo
