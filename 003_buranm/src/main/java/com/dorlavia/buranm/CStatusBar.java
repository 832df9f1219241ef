/*
 * Builds a one-line status text and caches it in a lazily created singleton. init fixes a prefix
 * from the system version, the serial number and the cabin section. Each updateString call adds
 * the current date and time, plus an archive-writing note while manual writing is on. isChanged
 * tells callers whether the last update produced different text, so they can redraw only then.
 * Call init first, or the text has no prefix.
 */
package com.dorlavia.buranm;

import java.util.Calendar;

public class CStatusBar {
    private String mString;
    private int mTemp;
    private static CStatusBar sStatusBar = null;
    private boolean mIsChanged;
    private String mStrArchWriting;

    private CStatusBar() {
        mString = "";
        mLokoStr = "";

        mIsChanged = false;

        mTemp = 0;
        // The leading space keeps the note apart from the seconds field when it is appended to the
        // time.
        mStrArchWriting = " " + CGeneral.resources.getString(R.string.str_archive_writing);
    }

    public static CStatusBar get(){
        if (sStatusBar == null)
            sStatusBar = new CStatusBar();

        return sStatusBar;
    }

    public String getStatusString(){
        return mString;
    }

    public boolean isChanged(){
        return mIsChanged;
    }

    public void updateString(){
        mTemp++;
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. Day, month and time fields are padded to
        // two digits and the year to four, so the text length stays fixed.
        final String S = String.format("%1$s %2$02d.%3$02d.%4$04d %5$02d:%6$02d:%7$02d",
                mLokoStr, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        // информация о записи в архив
        String str = S;
        // The note is added on every update while the flag is set, and disappears on the first
        // update after it clears.
        if (CArchiveWriter.get().IsManualWriting)
            str += mStrArchWriting;

        // The flag is recomputed on every call, so it is true only for the update that changed the
        // text. Because seconds are included, that happens at most once per second.
        mIsChanged = !str.equals(mString);
        if (mIsChanged)
            mString = str;
    }

    private String mLokoStr;
    public void init() {
        // Only versions 8 and 9 set a prefix; any other version keeps the prefix it already had.
        switch (CIsdInfo.get().SysVersion){
            case 8:
            case 9:
                mLokoStr = String.format(CGeneral.resources.getString(R.string.str_statusbar_pattern_buran),
                        CIsdInfo.get().LocoSN,
                        (CGeneral.CabinMarker == 0) ? CGeneral.resources.getString(R.string.str_section_A) :
                        CGeneral.resources.getString(R.string.str_section_B));
                break;
        }
    }
}
