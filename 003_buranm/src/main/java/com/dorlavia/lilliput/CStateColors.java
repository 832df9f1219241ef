/*
 * Maps six state indices to background and text colours, stored as ARGB ints in two parallel
 * arrays filled once in the lazily created singleton.
 */
package com.dorlavia.lilliput;

public class CStateColors {
    private static final int STATE_CNT = 6;
    private static final int COLOR_ERR = 0xff0000ff;
    /**
     * As an ARGB int, -1 is 0xffffffff, which is opaque white.
     */
    private static final int COLOR_ERR_TEXT = -1;
    private static final int COLOR_STAT = 0xff9fc776;
    private static final int COLOR_STAT_TEXT = 0xff000000;
    private static final int COLOR_NEKR = -1;
    private static final int COLOR_NEKR_TEXT = 0xff000000;
    private static final int COLOR_PRED = 0xffffff00;
    private static final int COLOR_PRED_TEXT = 0xff000000;
    private static final int COLOR_AVAR = 0xffff0000;
    private static final int COLOR_AVAR_TEXT = 0xffffff00;
    private static final int COLOR_NONE = 0xff0000ff;
    private static final int COLOR_NONE_TEXT = -1;

    private int mColorsBack[] = new int[STATE_CNT];
    private int mColorsFont[] = new int[STATE_CNT];

    private static CStateColors sStateColors = null;
    private CStateColors() {
        // Indices 0 and 5 use the same NONE colours; indices 1 to 4 each have their own pair.
        mColorsBack[0] = COLOR_NONE;
        mColorsBack[1] = COLOR_STAT;
        mColorsBack[2] = COLOR_NEKR;
        mColorsBack[3] = COLOR_PRED;
        mColorsBack[4] = COLOR_AVAR;
        mColorsBack[5] = COLOR_NONE;

        mColorsFont[0] = COLOR_NONE_TEXT;
        mColorsFont[1] = COLOR_STAT_TEXT;
        mColorsFont[2] = COLOR_NEKR_TEXT;
        mColorsFont[3] = COLOR_PRED_TEXT;
        mColorsFont[4] = COLOR_AVAR_TEXT;
        mColorsFont[5] = COLOR_NONE_TEXT;

    }
    public static CStateColors get(){
        if (sStateColors == null)
            sStateColors = new CStateColors();
        return sStateColors;
    }

    // type 0 - background color, type 1 - font color
    public int getColor(int type, int index){
        // An index outside 0 to 5, or a type other than 0 or 1, gives 0, which in ARGB is fully
        // transparent black.
        if ((index < 0) || (index >= STATE_CNT))
            return 0;
        switch (type){
            case 0: return mColorsBack[index];
            case 1: return mColorsFont[index];
        }
        return 0;
    }

    /**
     * The same colour as the background for states 0 and 5.
     */
    public int getAbsentColor(){
        return COLOR_NONE;
    }
}
