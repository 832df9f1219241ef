/*
 * Reports whether CAppConfig.screenOrientation is one of the three portrait variants; every other
 * value, landscape or sensor-driven ones included, gives false.
 */
package com.dorlavia.lilliput;

import android.content.pm.ActivityInfo;

public class CAppConfigEx
{
    public static boolean isVerticalOrientation()
    {
        boolean result;

        switch (CAppConfig.screenOrientation)
        {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                result = true;
                break;

            default:
                result = false;
        }

        return result;
    }
}
