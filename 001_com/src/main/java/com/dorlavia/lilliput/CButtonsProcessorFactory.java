package com.dorlavia.lilliput;

//фабрика для создания обработчика специфичных кнопок с предопределенной в дочерних классах процедурой on, off, ...
public class CButtonsProcessorFactory
{
    private static CButtonsProcessor sProcessor = null;

    public static CButtonsProcessor getProcessor()
    {
        if (sProcessor == null)
        {
            sProcessor = CAppCustom.getButtonsProcessor();
            if (sProcessor == null)
                sProcessor = new CButtonsProcessor();
        }

        return sProcessor;
    }


}
