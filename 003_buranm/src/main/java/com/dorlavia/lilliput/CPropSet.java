/*
 * Stores numbered lists of value/name pairs in a singleton. getList creates lists on demand so
 * callers can fill them. Readers return defaults (0 or "") for indices that do not exist, without
 * creating anything.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CPropSet {
    private static CPropSet sPropSet = null;
    private ArrayList<ArrayList<CSet>> mMainList = new ArrayList<ArrayList<CSet>>();

    private CPropSet() {
    }

    public static CPropSet get() {
        if (sPropSet == null)
            sPropSet = new CPropSet();
        return sPropSet;
    }

    /**
     * Only builds the pair; it is not added to any list.
     */
    public CSet createSet(int iValu, String iName) {
        return new CSet(iValu, iName);
    }

    /**
     * Negative indices give null. Otherwise missing lists are added up to the index: on an empty
     * store, getList(2) adds lists 0, 1 and 2 and returns the third. The returned list is the
     * stored one, so changes to it are kept.
     */
    public ArrayList<CSet> getList(int Index) {
        if (Index < 0)
            return null;

        while (Index >= mMainList.size()) {
            mMainList.add(new ArrayList<CSet>());
        }

        return mMainList.get(Index);
    }

    /**
     * Unlike getList, this never grows the store; an unknown index gives 0.
     */
    public int getSetSize(int Index) {
        if ((Index >= 0) && (Index < mMainList.size()))
            return mMainList.get(Index).size();

        return 0;
    }

    public int getSetValue(int SetIndex, int Index) {
        if ((SetIndex >= 0) && (SetIndex < mMainList.size())) {
            if ((Index >= 0) && (Index < mMainList.get(SetIndex).size()))
                return mMainList.get(SetIndex).get(Index).Valu;
        }

        return 0;
    }

    /**
     * The constructor never sets Val2, so this is 0 unless the field was assigned directly.
     */
    public int getSetValue2(int SetIndex, int Index) {
        if ((SetIndex >= 0) && (SetIndex < mMainList.size())) {
            if ((Index >= 0) && (Index < mMainList.get(SetIndex).size()))
                return mMainList.get(SetIndex).get(Index).Val2;
        }

        return 0;
    }

    public String getSetName(int SetIndex, int Index) {
        if ((SetIndex >= 0) && (SetIndex < mMainList.size())) {
            if ((Index >= 0) && (Index < mMainList.get(SetIndex).size()))
                return mMainList.get(SetIndex).get(Index).Name;
        }

        return "";
    }

    /**
     * List indices for getList. The numbers are not contiguous, and getList creates empty lists
     * for the gaps when a higher index is requested.
     */
    public static final int SET_COLOR = 0;
    public static final int Set_edizm = 1;
    public static final int SET_KANAL = 2;
    public static final int Set_kanLen = 3;
    public static final int Set_remont = 5;
    public static final int SET_DISGRP = 11;
    public static final int SET_ANLGRP = 12;
    public static final int SET_PICT = 6;
    public static final int SET_STATGRP = 14;

    public static class CSet {
        public CSet(int iValu, String iName){
            Valu = iValu;
            Name = iName;
        }
        public int Valu;
        public int Val2;
        public String Name;
    }
}
