package com.dorlavia.lilliput;

//дефолтный класс для обработчика сообщений для нажатий на кнопки
public class CButtonsProcessor
{
    //обработчик специфичных кнопок: on, off, ...
    public void process(int tagId)
    {

    }

}
