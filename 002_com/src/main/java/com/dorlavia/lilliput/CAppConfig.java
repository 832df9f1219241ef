/*
 * Compile-time settings for this app build, held as static constants and small static getters,
 * plus a helper that formats a cabin marker as a two-digit number.
 */
package com.dorlavia.lilliput;

public class CAppConfig {
    public final static String APP_TAG = "NITKA";
    public final static String USER_PIN = "008";

    public final static int DEFAULT_SERIAL_CHANNEL_1 = 4;
    public final static int DEFAULT_SERIAL_CHANNEL_2 = 2;

    public static final int appVariant = 3;

    public static final boolean isVerticalOrientation = false;

    public static int getIsdId() {
        return R.raw.nitka8_17_a;
    }

    public static String getModificationName() {
        return "ЕПЛ-2Т 8-17";
    }

    /**
     * A marker of 0 maps to cabin 1 and any other value to cabin 7, padded to two digits: 0 gives
     * "01" and 5 gives "07".
     */
    public static String cabinMarkerToString(int marker) {
        int cabinNo = 1;    // Головной
        if (marker != 0) {
            cabinNo = 7;    // Хвостовой
        }

        String s = Integer.toString(cabinNo);
        if (cabinNo < 10) {
            s = "0" + s;
        }
        return s;
    }
}
