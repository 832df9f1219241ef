/*
 * Holds integer command codes, mostly pairs of a request and its reply, such as
 * KOM_GIVE_CONTROL_RESULT 2 answered by KOM_CONTROL_RESULT 3 or UUTEP_KOM_GIVE_DATETIME 27 by
 * UUTEP_KOM_DATETIME 28, plus COM_RESET 0.
 */
package com.dorlavia.lilliput;

public class CUutep
{
	public static final int KOM_EXE_AUTOCONTROL = 1;
	public static final int KOM_GIVE_CONTROL_RESULT = 2;
	public static final int KOM_CONTROL_RESULT = 3;
	public static final int COM_GET_MANAGE_INFO = 4;
	public static final int COM_GIVE_SENSOR_STATE = 5;
	public static final int COM_SENSOR_STATE = 6;
	public static final int KOM_GIVE_BACKWORD = 7;
	public static final int KOM_GIVE_TEMPERATURE = 8;
	public static final int COM_TEMP_BUKS = 9;
	public static final int KOM_GIVE_OVO_STATE = 10;
	public static final int COM_OVO_STATE = 11;
	public static final int UUTEP_KOM_SET_DATATIME = 13;
	public static final int UUTEP_KOM_WRITE_ARCHIVE = 24;
	public static final int UUTEP_KOM_GIVE_DATETIME = 27;
	public static final int UUTEP_KOM_DATETIME = 28;
	public static final int KOM_SET_SHLEIF_CONF = 29;
	public static final int KOM_GIVE_SHLEIF_CONF = 30;
	public static final int KOM_SHLEIF_CONF = 31;
	public static final int KOM_GIVE_DOUBLE_INFO = 32;
	public static final int KOM_DOUDLE_INFO = 33;
	/**
	 * Codes 15-17 are listed after 33; values 12, 14, 18-23, 25 and 26 have no constant here.
	 */
	public static final int COM_GIVE_INPUT_STATE = 15;
	public static final int COM_INPUT_STATE = 16;
	public static final int COM_SET_INPUT_STATE = 17;
	public static final int COM_RESET = 0;
}
