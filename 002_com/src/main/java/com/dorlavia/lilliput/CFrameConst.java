package com.dorlavia.lilliput;

public class CFrameConst {
	// Код ошибки для блока фреймов
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CHECK_SUM = 1;
	public static final int ERROR_PACKAGE_CUT = 2;
}
