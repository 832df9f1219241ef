/*
 * Holds fixed build settings read across the app: a log tag, a PIN string, default serial channel
 * numbers, a display name, a raw resource id, a variant number and the screen orientation.
 */
package com.dorlavia.lilliput;

import android.content.pm.ActivityInfo;

// constant, application and some other parameters
public class CAppConfig
{
    public static final String APP_TAG = "VECTOR";  
    public static final String USER_PIN = "008";
    
    public static final int DEFAULT_SERIAL_CHANNEL_1 = 4;  // for ttymxc3
    public static final int DEFAULT_SERIAL_CHANNEL_2 = 5;  // for ttymxc4
 
    public static String getModificationName()
    {
        return "Вектор";
    }
    
    public static int getIsdId()
    {
        return R.raw.vector;
    }


    public static final int appVariant = 2;


    public static String cabinMarkerToString(int cabinMarker)
    {
        return Integer.toString(cabinMarker);
    }

    
    /**
     * CAppConfigEx.isVerticalOrientation counts this reverse-portrait value as vertical.
     */
    public static final int screenOrientation   = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
   
}
