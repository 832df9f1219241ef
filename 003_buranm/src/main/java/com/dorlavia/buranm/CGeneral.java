package com.dorlavia.buranm;

import android.content.Context;
import android.content.res.Resources;

public class CGeneral {
	public static int SCREEN_WIDHT = 0;
	public static int SCREEN_HEIGHT = 0;
	public static boolean isVerticalOrientation = false;

	public static Context context; 
	public static Resources resources;

	public static int CabinMarker = 0; // Кабина машиниста
	public static int SDMode = 0; // Специфические режимы отображения

  public static String ProjectName;

	public static final int PROG_TYPE_BURANM = 0;
	public static final int PROG_TYPE_VECTOR = 1;
	public static final int ProgType = PROG_TYPE_BURANM;

	public static boolean isInitialized = false; // Система переведена в рабочие режим

  public static boolean isExitBlocked = true;

  public static boolean isHaltNeed = false; // Требуется Стоп-кран
  public static boolean isRecuperation = false; // Идет рекуперативное торможение

  public static final boolean LOAD_ISD_FROM_CARD = false;
  
  public static boolean isTwoUnitsWork = false;
  public static int lokoNoUnit2 = 0;
  public static boolean isThreeSections = false;
  public static boolean isAutoFanMode = false;
  public static boolean isSetWheelMode = false;
  public static int setWheelProgrammSection = -1;

	public static int SDStatLen; // Количество показаний статистики сохраненной в КП
	public static int SDWriteCount; // Количество показаний, записанных в формате статистики

	public static final int SDM_WORK = 0;	//Отображение всей информации на СД
  public static final int sdmStatZvit = 1;	//Выборочное отображение информации в режиме "Статистика"
  public static final int sdmGenerationZvit = 2;	//Выборочное отображение информации в режиме "Формирование звита"
	
	public static boolean isWorkMode()
	{
		return (SDMode == SDM_WORK);
	}

}
