package com.dorlavia.lilliput;

import android.content.Context;
import android.content.res.Resources;

public class CGeneral {

	public static final int PROG_VARIANT_VECTOR = 2;
	public static final int PROG_VARIANT_NITKA = 3;
	public static final int PROG_VARIANT_BURANM = 1;
	public static final int PROG_VARIANT_NOT_DEFINED = 0;

	public static final int ProgType = PROG_VARIANT_VECTOR;

	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDHT;

	public static Resources resources;

	public static Context context;

	public static int CabinMarker = 0;

	public static final int SDM_WORK = 0;
    public static final int sdmStatZvit = 1;            ///< отображение статистического звіту
    public static final int sdmGenerationZvit = 2;      ///< отображение подсоединения генератора звіту

	public static int SDMode = SDM_WORK;

	public static boolean isWorkMode() {
		return (SDMode == SDM_WORK);
	}

	public static boolean isInitialized = false;

	public static boolean isExitBlocked = true;

	public static boolean isHaltNeed = false;
	public static boolean isRecuperation = false;

	public static boolean isTwoUnitsWork = false;	// признак мультиюнита
	public static int lokoNoUnit2 = 0;				// номер локо 2-ого юнита в мультиюните

	public static boolean isThreeSections = false;

	public static boolean isOnlyIndicationMode = false; //Режим удаленной валидации.
	public static boolean isAutoFanMode = false; //Режим работы АУО.
	public static boolean isSetWheelMode = false; // Режим установки размеров колес

    public static int setWheelProgrammSection = -1;

	public static int CP23Channel = 0;
	public static int GPSChannel = 0;
	public static String ProjectName;
    public static int SerialChannel[] = new int[2];
	
	public static int IndicatorBrightness = 5;
	
    public static int SDStatLen;
    public static int SDWriteCount;
    public static final boolean LOAD_ISD_FROM_CARD = false;
	public static boolean isPermittedStorageWrite = false;
}
