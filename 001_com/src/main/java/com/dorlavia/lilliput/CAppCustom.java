/*
 * Runs numbered mode requests through the shared CGeneral.context, which is cast to Activity, so
 * it must be one. Request 1 opens CheckUsbActivity with checkType 2. Request 2 shows the
 * technologic-parameters input when CVectorUsbChecker.checkMT passes, otherwise CheckUsbActivity
 * with checkType 1. Both launch with request code 1.
 */
package com.dorlavia.lilliput;

import android.app.Activity;
import android.content.Intent;

public class CAppCustom
{
    static boolean processModeRequest(int requestCode)
    {
        boolean result = true;

        CVectorUsbChecker checker;
        Intent intent;

        intent= new Intent();

        switch(requestCode)
        {
            case 1: //диагностика Вектора
                intent.setClass(CGeneral.context,CheckUsbActivity.class);
                intent.putExtra("checkType",2);   //проверка активационного файла
                ((Activity) CGeneral.context).startActivityForResult(intent,1);
                break;

            case 2: //калибровка
                checker = CVectorUsbChecker.getInstance(CGeneral.context);
                if(checker.checkMT())
                {
                    InputTechnologicParamsActivity.show();
                }
                else
                {//показать сообщение - активация невозможна
                    intent.setClass(CGeneral.context,CheckUsbActivity.class);
                    intent.putExtra("checkType",1);
                    ((Activity) CGeneral.context).startActivityForResult(intent,1);
                }
                break;

            default:
                // Only codes 1 and 2 are handled; any other code starts nothing and returns false.
                result = false;
        }

        return result;
    }

    static CButtonsProcessor getButtonsProcessor()
    {
        CButtonsProcessor buttonsProcessor = null;
        return buttonsProcessor; //если собирать под Вектор то надо вернуть null
    }
}
