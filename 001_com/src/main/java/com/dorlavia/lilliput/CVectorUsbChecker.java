/*
 * Decides whether a USB flash drive carrying a valid key for module MP or MT is plugged in.
 * checkMP and checkMT both run checkModule, which collects the upper-cased serial numbers of
 * attached mass-storage USB devices, runs blkid through su to read volume labels, and calls
 * checkKeyFile for each recognized label. checkKeyFile reads a two-byte checksum from a key file
 * under mUsbPath and accepts it if it matches the checksum computed for any collected serial
 * joined with a module salt. Results land in shared count fields, so the getters reflect the last
 * check. A non-null context must reach getInstance before any check runs.
 */
package com.dorlavia.lilliput;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CVectorUsbChecker
{
    private static final int MODULE_TYPE_MP = 0;
    private static final int MODULE_TYPE_MT = 1;

    private static final String VOLUME_NAME_MP = "VECTOR_MP";
    private static final String VOLUME_NAME_MT = "VECTOR_MT";

    private static final String KEY_FILE_NAME_MP = "Com7.mp";
    private static final String KEY_FILE_NAME_MT ="Com7.mt";

    private static final String SALT_MP ="=key MP";
    private static final String SALT_MT ="=key MT";

    private static CVectorUsbChecker sVectorUsbChecker = null;
    /**
     * Counts refilled by each checkModule call; mMPcount and mMTcount are only ever 0 or 1.
     */
    private int mUsbFlashCount;
    private int mMPcount;
    private int mMTcount;
    /**
     * Key file names are appended directly to this path, so the trailing slash is needed.
     */
    private String mUsbPath = "/storage/udisk/";
    /**
     * Static and shared across calls; checkModule dereferences it to reach the USB service.
     */
    private static Context mContext = null;

    private CVectorUsbChecker()
    {
    }

    public static CVectorUsbChecker getInstance(Context context)
    {
        if (sVectorUsbChecker == null)
        {
            sVectorUsbChecker = new CVectorUsbChecker();
        }
        // A null context keeps the previously stored one.
        if(context!=null) mContext = context;
        return sVectorUsbChecker;
    }

    /**
     * Copies the string's bytes into a buffer two bytes longer, with the extra bytes left zero,
     * and lets CVectorSerialInterface.formateCS write the two-byte result into checksum; the
     * length passed excludes the padding.
     */
    private void calcCheckSumForString(String str, byte []checksum)
    {
        byte []buffer;
        byte []buffer2;

        buffer = str.getBytes();
        buffer2 = new byte[buffer.length+2];
        System.arraycopy(buffer, 0, buffer2, 0, buffer.length);
        CVectorSerialInterface.formateCS(buffer2, buffer.length, checksum);
    }

    /**
     * Returns true only if the module's key file opens, the first read yields two bytes, and those
     * bytes equal the checksum of some listed serial joined with the salt; serial ABC123 with MP
     * gives the string ABC123=key MP. An unknown moduleType, a missing or short file, or an empty
     * list gives false.
     */
    private boolean checkKeyFile(int moduleType)
    {
        boolean isFailed = false;
        int i;
        String filePath;
        String keyFileName;
        String keySalt;
        byte []checksum = new byte[2];
        byte []buffer = new byte[2];

        switch (moduleType)
        {
            case MODULE_TYPE_MP:
                keyFileName = KEY_FILE_NAME_MP;
                keySalt = SALT_MP;
                break;
            case MODULE_TYPE_MT:
                keyFileName = KEY_FILE_NAME_MT;
                keySalt = SALT_MT;
                break;
            default:
                return false;
        }

        // try to read key file checksum from usb
        try
        {
            FileInputStream inStream = new FileInputStream(mUsbPath+ keyFileName);
            if(inStream.read(checksum) != 2) isFailed = true;
            inStream.close();
        }
        catch (Exception e)
        {
            isFailed = true;
        }

        if(!isFailed)
        {
            // search for checksum in usb serial number list
            for(i = 0; i < mUsbSerialNumberList.size(); i++)
            {
                filePath = mUsbSerialNumberList.get(i) + keySalt;
                calcCheckSumForString(filePath, buffer);
                if((checksum[0] == buffer[0]) && (checksum[1] == buffer[1]))
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * Rebuilds all shared state on each call, and both labels are checked whatever moduleType is,
     * so checking one module also updates the other module's count.
     */
    private boolean checkModule(int moduleType)
    {
        String serialNo;
        mUsbFlashCount = 0;
        mMPcount = 0;
        mMTcount = 0;
        mUsbSerialNumberList.clear();
        boolean labelEnableMP = false;
        boolean labelEnableMT = false;

        UsbManager usbMan;

        // check usb disks
        usbMan = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
        if (usbMan == null) return false;				// no usb service found

        HashMap<String, UsbDevice> devMap = usbMan.getDeviceList();

        String command;
        String line;
        String label="";
        int indStart,indEnd;
        String findStr;

        for (Map.Entry<String, UsbDevice> entry : devMap.entrySet())
        {
            UsbDevice device= entry.getValue();
            serialNo = device.getSerialNumber();
            if(serialNo!=null)
            {
                serialNo = serialNo.toUpperCase();
                int number = device.getInterfaceCount();
                // A serial is added once per mass-storage interface, so a device with two such
                // interfaces contributes two entries and raises mUsbFlashCount by two.
                for(int i=0;i<number;i++) {
                    UsbInterface intf = device.getInterface(i);
                    if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                        mUsbSerialNumberList.add(serialNo);
                    }
                }
            }
        }

        mUsbFlashCount = mUsbSerialNumberList.size();
        // With no mass-storage device the blkid step is skipped and all counts stay 0.
        if(mUsbFlashCount <= 0) return false;

        command = "busybox blkid | grep vold";
        CExecParams execParams = new CExecParams(command);
        execSuCommand(execParams);
        try
        {
            // The error stream is read until it ends before standard output is parsed; its lines
            // are discarded.
            line = execParams.std_error.readLine();
            while(line != null)
            {
                line = execParams.std_error.readLine();
            }

            findStr = "LABEL=";
            while(true)
            {
                line = execParams.std_read.readLine();
                if(line == null) break;

                // Takes the text between the first pair of double quotes after LABEL=, so
                // LABEL="VECTOR_MP" gives VECTOR_MP; matching against the volume names is exact
                // and case-sensitive.
                indStart = line.indexOf(findStr);
                if(indStart >= 0)
                {
                    indStart = line.indexOf("\"",indStart);
                    indEnd = line.indexOf("\"",indStart+1);
                    if( (indStart>=0) && (indEnd>=0) )
                    {
                        label = line.substring(indStart+1,indEnd);
                    }
                    if(label.equals(VOLUME_NAME_MP))
                    {
                        labelEnableMP = true;
                    }
                    else if(label.equals(VOLUME_NAME_MT))
                    {
                        labelEnableMT = true;
                    }
                }
            }
        }
        catch (IOException e) {}

        if(labelEnableMP)
        {
            if(checkKeyFile(MODULE_TYPE_MP)) mMPcount = 1;
        }
        if(labelEnableMT)
        {
            if(checkKeyFile(MODULE_TYPE_MT)) mMTcount = 1;
        }

        switch (moduleType)
        {
            case MODULE_TYPE_MP:
                if (mMPcount > 0)
                    return true;
                break;
            case MODULE_TYPE_MT:
                if (mMTcount > 0)
                    return true;
                break;
        }
        return false;
    }

    /**
     * Carries the command into execSuCommand and carries the process's output and error readers
     * back to the caller.
     */
    public class CExecParams
    {
        public BufferedReader std_error;
        public BufferedReader std_read;
        public String command;

        CExecParams(String cmd)
        {
            command = cmd;
        }
    }

    /**
     * Starts a su shell, attaches readers to its output and error streams, writes the command
     * followed by exit, and returns without waiting; the caller then reads the streams until they
     * end. On IOException the readers in params are left unset.
     */
    void execSuCommand(CExecParams params)
    {
        try
        {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream os = new DataOutputStream(p.getOutputStream());

            params.std_read = new BufferedReader(new InputStreamReader(p.getInputStream()));
            params.std_error = new BufferedReader(new InputStreamReader(p.getErrorStream()));

            os.writeBytes(params.command+'\n');
            os.writeBytes("exit\n");
            os.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Filled by checkModule and searched by checkKeyFile; it may hold duplicate serials.
     */
    ArrayList<String> mUsbSerialNumberList = new ArrayList<String>();

    public boolean checkMP() { return checkModule(MODULE_TYPE_MP); }
    public boolean checkMT() { return checkModule(MODULE_TYPE_MT); }

    public int getUsbFlashCount() { return mUsbFlashCount; }
    public int getMPcount() { return mMPcount; }
    public int getMTcount() { return mMTcount; }
}
