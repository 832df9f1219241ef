package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CHistoryManager {

    private CHistoryManager() {
        ;
    }

    public static CHistoryManager get() {
        if (sHistoryManager == null) {
            sHistoryManager = new CHistoryManager();
        }
        return sHistoryManager;
    }

    private static CHistoryManager sHistoryManager;
    private ArrayList<CAvMsg> mItems = new ArrayList<CAvMsg>();
    private static final int MAX_HISTORY_SIZE = 200;

    public CAvMsg getMsg(int index) {
        return (index < mItems.size()) ? mItems.get(index) : CAvMsg.getEmptyMsg();
    }

    public CAvMsg findInPool(CDatHolder.CDatValue datValue) {
        return mPool.find(datValue);
    }

    public int getCount() {
        return mItems.size();
    }

    public void remove(CAvMsg Msg) {
        mPool.remove(Msg);
        mItems.remove(Msg);
        Msg.inHistory = false;
    }

    public void push(CAvMsg Msg) {
        if (getCount() >= MAX_HISTORY_SIZE) {
            mItems.remove(getCount() - 1);
        }
        mItems.add(0, Msg);

        CDatHolder.CDat Dat = Msg.datValue.getDat();

        if (
                Dat instanceof CDatHolder.CDatAnalog && Msg.MsgState == 5
                        ||
                        Dat instanceof CDatHolder.CDatDiskr && Msg.MsgClas == 2
                ) {
            mPool.push(Msg);
        }
        Msg.inHistory = true;
    }

    private CHistoryPool mPool = new CHistoryPool();

    public class CHistoryPool {

        private ArrayList<CAvMsg> mItems = new ArrayList<CAvMsg>();

        public void push(CAvMsg Msg) {
            mItems.add(0, Msg);
        }

        public void remove(CAvMsg Msg) {
            mItems.remove(Msg);
        }

        public CAvMsg find(CDatHolder.CDatValue datValue) {
            int Cnt = mItems.size();
            for (int i=0; i < Cnt; i++) {
                CAvMsg Msg = mItems.get(i);
                if (Msg.datValue == datValue) return Msg;
            }
            return null;
        }


    }

}
