/*
 * Wraps one serial channel picked through CGeneral.SerialChannel. init creates a COM or Bluetooth
 * channel object, the open methods fetch its streams once and cache them, and sendData writes
 * through the cached output stream. With no channel set, the open methods return false.
 * getReadWriteErrorCount sums the channel's read and write error counters.
 */
package com.dorlavia.lilliput;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// базовый класс последовательных интерфейсов, общий алгоритм и функции
public class CBaseSerialInterface
{
    protected int mIndex = 0;
    
    protected CSerialChannel mChannel;
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    // открыть канал по индексу в CGeneral.SerialChannel: 1..6 - COM, 7 - Bluetooth
    public boolean init(int index)
    {
        // The index is stored before the range check, so getIndex returns it even when init fails.
        mIndex = index;
        if (index < 0 || index >= CGeneral.SerialChannel.length)
            return false;

        Log.d(CAppConfig.APP_TAG,"CBaseSerialInterface. init index = " + Integer.toString(index));

        int ch = CGeneral.SerialChannel[index];
        boolean result = false;
        if (ch >= 1 && ch <= 6 )
        {
            // Channel n maps to /dev/ttymxc(n-1), so 4 gives /dev/ttymxc3; channel 6 is then
            // redirected to /dev/ttyUSB5.
            String devPath = "/dev/ttymxc" + Integer.toString(ch - 1);
            if (ch==6) devPath = "/dev/ttyUSB5";
            Log.d(CAppConfig.APP_TAG,"CBaseSerialInterface. devPath: " + devPath);

            mChannel = new CSerialChannelCom(devPath);
            result = true;
        }
        else if (ch == 7)
        {
            Log.d(CAppConfig.APP_TAG,"CBaseSerialInterface. create CSerialChannelBluetooth");
            mChannel = new CSerialChannelBluetooth();
            result = true;
        }

        // Mapped values outside 1..7 return false and leave any earlier mChannel in place.
        return result;
    }

    protected boolean openOutputStream()
    {
        boolean result = false;
        // A cached stream is reused, so the channel is opened at most once per stream.
        if (mOutputStream != null)
            result = true;
        else if (mChannel != null)
        {
            result = mChannel.openOutputStream();
            if (result)
                mOutputStream = mChannel.getOutputStream();
        }

        return result;
    }

    protected boolean openInputStream()
    {
        boolean result = false;
        if (mInputStream != null)
            result = true;
        else if (mChannel != null)
        {
            result = mChannel.openInputStream();
            if (result)
                mInputStream = mChannel.getInputStream();
        }

        return result;
    }

    protected boolean sendData(byte[] buf, int bufLenToWrite)
    {
        boolean result = false;
        if (openOutputStream())
        {
            try
            {
                mOutputStream.write(buf, 0, bufLenToWrite);
                result = true;
            }
            catch (IOException e)
            {
                // A failed write only increments the channel's write counter and returns false;
                // the exception goes no further.
                mChannel.incErrorCounterWrite();
            }
        }

        return result;
    }

    public int getReadWriteErrorCount()
    {
        if (mChannel != null) {
            return mChannel.getErrorCountRead() +  mChannel.getErrorCountWrite();
        }
        // Zero when init has not created a channel.
        return 0;
    }

    public int getIndex() {
        return mIndex;
    }

}
