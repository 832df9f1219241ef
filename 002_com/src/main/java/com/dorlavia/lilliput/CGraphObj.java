package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CGraphObj {

	private CGraphObj() {
    }

    public static CGraphObj get() {
        if (sGraphObj == null) {
            sGraphObj = new CGraphObj();
        }
        return sGraphObj;
    }

    private static CGraphObj sGraphObj;
    private ArrayList<Integer> mColorList = new ArrayList<Integer>();

    public void addColor(int C) {
    	int R = (C & 0xFF);
    	int G = (C >> 8) & 0xFF;
    	int B = (C >> 16) & 0xFF;
    	C = 0xFF000000 | (R << 16) | (G << 8) | B;
        mColorList.add(C);
    }

    public int getColor(int Index) {
    	if ((Index < 0) || (Index >= mColorList.size())) {
    		return 0;
    	}
        return mColorList.get(Index);
    }
}
