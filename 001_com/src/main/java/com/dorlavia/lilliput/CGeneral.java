/*
 * Holds process-wide state as static members: fixed constants for program variants and modes, plus
 * mutable screen size, runtime flags, channel numbers and Android Context and Resources references
 * that other code reads and sets directly. isWorkMode reports whether SDMode is currently
 * SDM_WORK.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.content.res.Resources;

public class CGeneral
{
	public static final int PROG_VARIANT_NOT_DEFINED = 0;
	public static final int PROG_VARIANT_BURANM      = 1;
	public static final int PROG_VARIANT_VECTOR      = 2;
	public static final int PROG_VARIANT_NITKA       = 3;

	/**
	 * Fixed at 2, the same value as PROG_VARIANT_VECTOR.
	 */
	public static final int ProgType = 2;
	public static final String APP_TAG = CAppConfig.APP_TAG;

	public static final boolean LOAD_ISD_FROM_CARD = false;

	public static String ProjectName;

	/**
	 * Values for SDMode; REQUEST_MODE shares the value 1 with sdmStatZvit, so the two cannot be
	 * told apart by value.
	 */
	public static final int SDM_WORK = 0;
	public static final int sdmStatZvit = 1;
	public static final int sdmGenerationZvit = 2;
	public static final int REQUEST_MODE = 1;

	public static int CabinMarker = 0;

	public static int SCREEN_WIDHT;
	public static int SCREEN_HEIGHT;
	public static int SDWriteCount;  // Количество записей в режиме печати
	public static int SDStatLen;

	public static int SDMode = CGeneral.SDM_WORK;

	public static boolean isInitialized = false;
	public static boolean isExitBlocked = true;
	public static boolean isHaltNeed = false;      // Признак необходимости нажатия "Экстренный стоп"
	public static boolean isRecuperation = false;
	public static boolean isTwoUnitsWork = false;
	public static int     lokoNoUnit2 = 0;         // Номер локомотива второго локомотивного устройства
	public static boolean isThreeSections = false;
	public static boolean isOnlyIndicationMode = false;
	public static boolean isAutoFanMode = false;
	public static boolean isSetWheelMode = false;
    /**
     * Starts at -1, a value no array index can take.
     */
    public static int setWheelProgrammSection = -1;

	public static int CP23Channel = 0;
	public static int GPSChannel = 0;
	/**
	 * Two slots, indexed 0 and 1.
	 */
	public static int[] SerialChannel = new int[2];

	public static int IndicatorBrightness = 5;
	public static boolean isPermittedStorageWrite = false;

	/**
	 * Both stay null until assigned elsewhere.
	 */
	public static Context    context;
	public static Resources  resources;

	/**
	 * SDMode starts as SDM_WORK, so this returns true until SDMode is changed.
	 */
	public static boolean isWorkMode()
	{
		return (SDMode == SDM_WORK);
	}
}
