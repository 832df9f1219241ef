/*
 * Keeps pictures in a list by position. addPicture records a resource file name, and getBitmap
 * decodes that file from the resource directory on first request and keeps the result. Indices
 * follow the order the pictures were added.
 */
package com.dorlavia.lilliput;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;

public class CPictList {
    private ArrayList<CPict> mList = new ArrayList<CPict>();

    private static CPictList sPictList = null;
    private CPictList() {}
    public static CPictList get(){
        if (sPictList == null)
            sPictList = new CPictList();
        return sPictList;
    }

    public void addPicture(String resName){
        mList.add(new CPict(resName));
    }

    /**
     * Returns null for an index out of range, and also for a picture whose file failed to decode.
     */
    public Bitmap getBitmap(int N){
        if ((N < 0) || (N >= mList.size()))
            return null;

        CPict pic = mList.get(N);
        return pic.getBitmap();
    }

    public class CPict{
        private String mResName;
        private Bitmap mBitmap;
        private boolean mInit;

        public CPict(String resName) {
            mResName = resName;
        }

        private void init(){
            String fileName = CFileUtil.getResDir() + "/" + mResName;
            mBitmap = BitmapFactory.decodeFile(fileName);
            if (mBitmap == null)
                Log.d("CPict", "init filed. file " + fileName);
            // Marked as initialized even when decoding failed, so a bad file is not read again and
            // later calls return null.
            mInit = true;
        }

        private Bitmap getBitmap(){
            if (!mInit)
                init();
            return mBitmap;
        }
    }
}
