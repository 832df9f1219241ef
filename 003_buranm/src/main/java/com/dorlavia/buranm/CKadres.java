/*
 * Keeps the ordered list of screens (CKadr), the active screen index and the shared drawing state
 * for the byte-buffer view. A screen is built from a ';'-separated init string, then filled with
 * CVisualDat elements through addElement. The host calls drawBack before draw, and routes touches
 * and keys to the active screen. drawBack also links parents on first use and switches elements
 * between the two units. Static fields hold the data-view geometry, buffers and scroll position,
 * so every screen showing the buffer shares one scroll and hex/decimal state.
 */
package com.dorlavia.buranm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

public class CKadres {

    public static final int KADR_FUNC_NONE=0;
	public static final int KADR_FUNC_BUFF=1;
	public static final int KADR_FUNC_STAT=2;
	public static final int KADR_FUNC_STATMAKEZVIT=3;
    public static final int KADR_FUNC_STATRUNDIAG=4;
    public static final int KADR_FUNC_TIME=5;
    public static final int KADR_FUNC_SETTIME=6;
    public static final int KADR_FUNC_COPYDLG=7;
    public static final int KADR_FUNC_HISTORY=8;
    public static final int KADR_FUNC_SYSINFO=9;
    public static final int KADR_FUNC_PASSDLG=10;
    public static final int KADR_FUNC_ProgTD=22;
    public static final int KADR_FUNC_Switch=20;
    public static final int KADR_FUNC_ConfShleif=24;
    public static final int KADR_FUNC_Testing=25;
    public static final int KADR_FUNC_SoundSetup=28;
    public static final int KADR_FUNC_ArchiveSpos=23;
    public static final int KADR_FUNC_StartTest=26;
    public static final int KADR_FUNC_TextShow=27;

    public static final int KADR_FUNC_TestKontrol=29;
    public static final int KADR_FUNC_HelpMenu=30;
    public static final int KADR_FUNC_HelpInfo=31;
    public static final int KADR_FUNC_StatSwitchAv=32;
    public static final int KADR_FUNC_StatSwitchSt=33;
    public static final int KADR_FUNC_SWITCHER=34;
    public static final int KADR_FUNC_INPUT_TRAIN_PARAMS=35;
    public static final int KADR_FUNC_SET_WHEELS=36;
    public static final int KADR_FUNC_NitkaInfo=21;


    public static final int KEY_LIST=45;

	public static int KADR_NO_HOME=1;
	public static int KADR_NO_DATA=1012;
	public static int KADR_NO_ARCHIVE=2013;
	public static int KADR_NO_SYSINFO=9014;
	private static CKadres sKadres;
    public static MainActivity mActivity;
    public static HeaderView mHeader;
    public static boolean mIsDataKadrInit=false;
    public static Paint sDataBackPaint, sDataTextPaint;
    /**
     * mDataKeyboxWidth is taken off the screen width before the data-view columns are sized in
     * initDataKadr.
     */
    static public int mDataColWidth, mDataRowHeight, mDataRowNumber, mDataKeyboxWidth=48, mDataDigWidth;
    static public int mDataVisibleRowNumber=14;
    /**
     * sDataWork holds the current snapshot and sDataOld the previous one, so drawData can redraw
     * only the bytes that changed.
     */
    static private byte [] sDataWork, sDataOld;
    static private int mDataFirstVisibleRow=0;
    static private boolean mDataHexView=false;
    static public boolean mSecondUnitActive=false;
    static public Bitmap mProfilBmp1=null, mProfilBmp2=null;
    static public boolean NeedHistoryUpdate=false;
    /**
     * Built on the first isProfileHit call after the first profile bitmap is decoded; it stays
     * null until then.
     */
    static public Rect mProfileRect=null;
	private ArrayList<CKadr>  mKadrList;
	private CKadr  mNullKadr;
	private int mActiveIndex;
	
	/**
	 * Lazily created singleton with no locking, so the first call decides which instance every
	 * caller shares.
	 */
	public static CKadres get() {
		if( sKadres==null ) sKadres=new CKadres();
		return sKadres; 
	}
	
	private CKadres() {
	   mKadrList = new ArrayList<CKadr>();
	   mNullKadr=new CKadr(null);
	   mActiveIndex=-1;
	}

	private static final int VIEW_TWO_UNITS_SWITCH=16;

    /**
     * Returns 0 for a miss, 1 for the left half of the profile bitmap (unit 1) and 2 for the right
     * half. For example, on an 800-pixel screen with a 200-pixel bitmap the rect is 600..800 with
     * midpoint 700, so x=650 gives 1 and x=750 gives 2.
     */
    public int isProfileHit(int x, int y)
    {
        int res=0;
        if( mProfileRect==null ) {
            // The hit rect is sized from the bitmap, so no hit is possible before
            // drawTwoUnitProfile has decoded it.
            if( mProfilBmp1==null ) return 0;
            mProfileRect=new Rect();
            mProfileRect.left=CGeneral.SCREEN_WIDHT-mProfilBmp1.getWidth();
            mProfileRect.right=CGeneral.SCREEN_WIDHT;
            mProfileRect.top=0;
            mProfileRect.bottom=mProfilBmp1.getHeight();
        }
        if( mProfileRect.contains(x,y) ) res=(x<(mProfileRect.left+mProfileRect.right)>>1 ) ? 1 : 2;
        return res;
    }
	
	public int getActiveIndex()
	{
		return mActiveIndex;
	}
	
	public void setActiveIndex(int kadrIndex)
	{
		mActiveIndex=kadrIndex;
	}
	
	/**
	 * Out-of-range indexes, including the initial -1, yield the shared placeholder built from a
	 * null init string, so callers never get null.
	 */
	public CKadr getKadrByIndex(int Index)
	{
            if(Index>=0 && Index<mKadrList.size()) return mKadrList.get(Index);
            else return mNullKadr;	
	}

    public CKadr getActiveKadr()
    {
        return getKadrByIndex(mActiveIndex);
    }
		
	public void addKadr(String InitStr)
	{
		mKadrList.add(new CKadr(InitStr) );
	}


	public class CKadr {
        public int BackColor,View,KeyNum;
        public int Func;
        private ArrayList<CVisualDat> mVisDat;
        private ArrayList<CVisualDat.CDatSwitcher> mSwitcher;
        private ArrayList<CVisualDat.CDatScaleInner2WithLimiter> mScaleInnerWithLimiter;
		private ArrayList<CVisualDat.CDatEditedText> mEditor;
        private boolean    mFirstDraw;
        private boolean mIsTwoUnitSwitch=false;
        private boolean mLastSecondActiveUnit=false;
        /**
         * Fields 1 to 3 of the init string are read and field 0 is ignored. BackColor and KeyNum
         * are stored one less than written, so "x;1;16;3" gives BackColor 0, View 16 and KeyNum 2.
         * A null string leaves all three at 0.
         */
        public CKadr(String InitStr)
		{
			if( InitStr!=null )
            {
                String [] Par=InitStr.split(";");
                BackColor=CTools.strToInt(Par[1],0)-1;
                View=CTools.strToInt(Par[2],0);
                KeyNum=CTools.strToInt(Par[3],0)-1;
            }
			mVisDat=new ArrayList<CVisualDat>();
            mSwitcher=new ArrayList<CVisualDat.CDatSwitcher>();
            mScaleInnerWithLimiter=new ArrayList<CVisualDat.CDatScaleInner2WithLimiter>();
			mEditor=new ArrayList<CVisualDat.CDatEditedText>();
            mFirstDraw=true;
            // Bit 16 of View enables the two-unit profile and unit switching for this screen.
            mIsTwoUnitSwitch=( (View & VIEW_TWO_UNITS_SWITCH)>0 );
		}

        /**
         * Every call leaves switch mode, even if the function does not change. The shared
         * data-view buffers are allocated only once, the first time any screen gets the buffer
         * function.
         */
        public void setFunc(int f)
        {
            CVisualDat.IsSwitchMode =false;
            if( Func!=f ) {
				Func = f;
				switch (Func) {
					case KADR_FUNC_BUFF:
						if (!mIsDataKadrInit) {
							initDataKadr();
						}
						break;
				}
			}
		}

        public void drawDataHeader(Canvas can)
        {
            // Despite its name, wid is the canvas height; it centres a single row of column labels
            // vertically.
            int wid=can.getHeight();
            Rect rc;
            can.drawColor(CGraphObj.get().getColor(BackColor));
            sDataBackPaint.setColor(Color.GRAY);
            sDataTextPaint.setColor(Color.BLACK);
            sDataTextPaint.setTextAlign(Paint.Align.CENTER);
            rc=new Rect();
            rc.top=(wid-mDataRowHeight)>>1;
            rc.bottom=rc.top+mDataRowHeight;
            // Labels 0 to 9 sit in columns 2 to 11, the same columns drawData uses for byte
            // offsets within a row.
            for(int i=0;i<10;i++) {
            	rc.left=mDataColWidth*(i+2);
            	rc.right=rc.left+mDataDigWidth;
            	CDraw.drawTextRect(can, Integer.toString(i), rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
            }
        }

        public void drawDataBack(Canvas can)
        {
            sDataBackPaint.setColor(Color.GRAY);
            sDataTextPaint.setColor(Color.BLACK);
            sDataTextPaint.setTextAlign(Paint.Align.RIGHT);
            Rect rc=new Rect();
            rc.left=mDataColWidth>>1;
            rc.right=rc.left+mDataColWidth;
            // Each row is labelled with the index of its first byte. The label starts at the
            // scroll position, so row 0 reads 30 when the first visible row is 3.
            for(int i=0;i<mDataRowNumber;i++) {
				rc.top=i*mDataRowHeight+1;
				rc.bottom=rc.top+mDataRowHeight-2;
				int address=(mDataFirstVisibleRow+i)*10;
				CDraw.drawTextRect(can, Integer.toString(address), rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
			}
        }

        /**
         * Reads CGeneral.SDWriteCount bytes from the data source and draws them ten per row,
         * starting at the scroll position. Unless repaint is set, only bytes that differ from the
         * previous snapshot are redrawn. Positions listed by property set 2 (read in order, one
         * index after another) are drawn in green. k keeps counting across rows, so it is always
         * the absolute byte index.
         */
        public void drawData(Canvas can, boolean repaint)
        {
            sDataBackPaint.setColor(Color.BLACK);
            sDataTextPaint.setColor(Color.WHITE);
            sDataTextPaint.setTextAlign(Paint.Align.LEFT);
            int i,k;
            CDataSource.get().getData(0,sDataWork,0,CGeneral.SDWriteCount);
            Rect rc=new Rect();
			int sbCnt=0;
			int stByte=CPropSet.get().getSetValue(2,sbCnt);
			// skip start-byte entries that lie before the first visible row
            for(i=0,k=mDataFirstVisibleRow*10;i<k;i++)
				if( i==stByte ) stByte=CPropSet.get().getSetValue(2,++sbCnt);
            for(i=0;i<mDataVisibleRowNumber+1 && mDataFirstVisibleRow+i<mDataRowNumber;i++) {
				rc.top=i*mDataRowHeight+1;
				rc.bottom=rc.top+mDataRowHeight-2;
				for(int j=0;j<10;j++,k++) {
	                // k is checked against SDWriteCount because the last row may be partly filled.
	                if(k<CGeneral.SDWriteCount && (repaint || sDataWork[k]!=sDataOld[k])) {
						if( k==stByte ) sDataTextPaint.setColor(Color.GREEN);
	                    rc.left=mDataColWidth*(j+2);
	                    rc.right=rc.left+mDataDigWidth;
	                    String S;
	                    if( !mDataHexView ) S=Integer.toString(CTools.ByteToUInt(sDataWork[k]));
						else S = String.format("%1$02X",sDataWork[k]);
	                    CDraw.drawTextRect(can, S, rc, sDataTextPaint, sDataBackPaint, true, true, 0, true);
						if( k==stByte ) sDataTextPaint.setColor(Color.WHITE);
	                }
					// The cursor into the start-byte list advances only when k reaches the current
					// entry, so the entries must be in ascending order.
					if( k==stByte ) stByte=CPropSet.get().getSetValue(2,++sbCnt);
				}
            }
            // The snapshot is saved after drawing, so the next non-repaint call compares against
            // what is now on screen.
            System.arraycopy(sDataWork, 0, sDataOld, 0, CGeneral.SDWriteCount);
        }

        public void drawHeader()
        {
        	if( mHeader==null ) return;
        	if( mHeader.getVisibility()!=android.view.View.VISIBLE ) return;
        	int i;
        	String S=CGeneral.resources.getString(R.string.str_header_cap_gen);
        	Canvas can=null;
        	boolean DrawStr=false;
        	// Waits up to 20 x 10 ms for the header surface holder to appear and gives up silently
        	// if it does not.
        	for(i=0;i<20;i++) {
        		if(CDraw.HeaderHolder!=null) break;
        		SystemClock.sleep(10);
        	}
        	if(i>=20) return;
            // lockCanvas may return null, in which case nothing is drawn and unlockCanvasAndPost
            // is not called.
            can=CDraw.HeaderHolder.lockCanvas();
            if(can != null) {
	            Rect rc=can.getClipBounds();
	            Paint txtpaint=new Paint();
	            Paint bckpaint=new Paint();
	            txtpaint.setColor(Color.WHITE);
	            txtpaint.setTextSize(30);
	            bckpaint.setColor(CGraphObj.get().getColor(BackColor));
	            can.drawColor(Color.RED);

	            // Only the buffer, system-info, history and archive functions draw anything over
	            // the red fill. The generic caption loaded above is never shown, because DrawStr
	            // stays false for the other functions.
	            switch(Func) {
				case KADR_FUNC_BUFF:
					drawDataHeader(can);
					break;
				case KADR_FUNC_SYSINFO:
					DrawStr=true;
					S=CGeneral.resources.getString(R.string.str_header_cap_sys_info);
					break;
				case KADR_FUNC_HISTORY:
					DrawStr=true;
					S=CGeneral.resources.getString(R.string.str_header_cap_mes_history);
					break;
				case KADR_FUNC_STAT:
					DrawStr=true;
					S=CGeneral.resources.getString(R.string.str_header_cap_archive);
					break;
				default:
				}
				if(DrawStr) {
					txtpaint.setTextAlign(Paint.Align.CENTER);
					CDraw.drawTextRect(can, S, rc, txtpaint, bckpaint, true, true, 0, true);
				}
				CDraw.HeaderHolder.unlockCanvasAndPost(can);
            }
        }

				
        public void drawBack(Canvas can)
		{
            int color;
            // Parent links are resolved on the first draw rather than in addElement, so all
            // elements have been added before parent numbers are looked up.
            if(mFirstDraw) {
            	initParent();
				mFirstDraw = false;
			}
            color=CGraphObj.get().getColor(BackColor);
            can.drawColor(color);
            if( Func==KADR_FUNC_BUFF ) drawDataBack(can);
            for(int i=0;i<mVisDat.size();i++) mVisDat.get(i).drawBack(can);

			if( CGeneral.isTwoUnitsWork && mIsTwoUnitSwitch)
			{
				drawTwoUnitProfile(can);
				// Elements are switched only when the selected unit changes since the last
				// background draw, not on every frame.
				if( mSecondUnitActive!=mLastSecondActiveUnit )
				{
					for(int i=0;i<mVisDat.size();i++) mVisDat.get(i).switchDatByUnit(mSecondUnitActive);
					mLastSecondActiveUnit=mSecondUnitActive;
				}
			}

            // Drawing the background is taken as a full redraw, so any pending redraw request is
            // cleared.
            CVisualDat.NeedRedraw=false;
        }
        
        public void draw(Canvas can, boolean repaint)
        {
        	for(int i=0;i<mVisDat.size();i++) mVisDat.get(i).draw(can,repaint);
        	if( Func==KADR_FUNC_BUFF ) drawData(can,repaint);
        }

        /**
         * Decodes the unit-1 or unit-2 profile bitmap on first need and draws it at the top-right
         * corner. The left half shows the locomotive serial number and the right half the second
         * unit's number, and the selected unit's number is drawn green and the other light grey.
         */
        public void drawTwoUnitProfile(Canvas can)
        {
        	Bitmap bmp; int ix,iy,numH,numW;
        	int actc=Color.GREEN,inactc=Color.LTGRAY;
			if( !mSecondUnitActive ) {
				if( mProfilBmp1==null) {
					mProfilBmp1=BitmapFactory.decodeResource(CGeneral.resources,R.drawable.prof_unit1);
				}
				bmp=mProfilBmp1;
			}
			else {
				if( mProfilBmp2==null) {
					mProfilBmp2=BitmapFactory.decodeResource(CGeneral.resources,R.drawable.prof_unit2);
				}
				bmp=mProfilBmp2;
			}
			numW = bmp.getWidth();
			numH = bmp.getHeight();
			int wid2=numW >>1;
        	ix=CGeneral.SCREEN_WIDHT-numW;
        	iy=0;
            can.drawBitmap(bmp, ix, iy, null);
			Paint paint=new Paint();
			paint.setTextAlign(Paint.Align.CENTER);

			if( !mSecondUnitActive ) paint.setColor(actc); else paint.setColor(inactc);
			paint.setTextSize(18);
			String S2; Rect rc=new Rect(ix,iy,ix+wid2,iy+numH);
			iy+=bmp.getHeight()>>1;
			ix+=numW >>2;
			S2=Integer.toString(CIsdInfo.get().LocoSN);
			CDraw.drawTextRect(can, S2, rc, paint, paint, false, true, 9, false);
			rc.left+=wid2; rc.right+=wid2;
			if( mSecondUnitActive ) paint.setColor(actc); else paint.setColor(inactc);
			S2=Integer.toString(CGeneral.lokoNoUnit2);
			CDraw.drawTextRect(can, S2, rc, paint, paint, false, true, 9, false);
        }
        
        public void update()
		{
			switch(Func) {
			case KADR_FUNC_HISTORY:
				// The adapter refresh is handed to MainActivity.updateKadr as a Runnable, and the
				// flag is cleared right after, so each request causes one refresh.
				if( NeedHistoryUpdate==true ) {
					MainActivity.updateKadr(new Runnable() {
						@Override
						public void run() {
							if(HistoryFragment.mListAdapter!=null) HistoryFragment.mListAdapter.notifyDataSetChanged();
						}
					});
					NeedHistoryUpdate=false;
				}
				break;
			}
			if( CAvMsgManager.get().isChanged() )  mActivity.updateAvMesBar();
			mActivity.updateStatusBar();
        }
        
        public void addElement(String sPar)
        {
        	CVisualDat VisDat;
        	VisDat=new CVisualDat(sPar);
        	mVisDat.add(VisDat);
			// The static fields read here are set by the CVisualDat constructor for the element
			// just created. Switchers, limiter scales and edited texts are also kept in their own
			// lists, which processTouch searches.
			if( CVisualDat.sLastCreatedItemId==32 ) mSwitcher.add(CVisualDat.sLastDatSwitcher);
			else if( CVisualDat.sLastCreatedItemId==36 ) mScaleInnerWithLimiter.add(CVisualDat.sLastDatScaleInner2WithLimiter);
			else if( CVisualDat.sLastCreatedItemId==31 ) mEditor.add(CVisualDat.sLastDatEditedText);
        }
        
        /**
         * Parent numbers are 1-based, and zero or negative means no parent. A number of 3 links to
         * the element at index 2, and numbers past the end of the list are ignored.
         */
        private void initParent()
        {
        	for(int i=0;i<mVisDat.size();i++)  {
        		int N=mVisDat.get(i).getParentNo();
        		if( N>0 ) {
        			N--;
        			if( N<mVisDat.size() ) mVisDat.get(i).setParent(mVisDat.get(N));
        		}
        	}
        }

        public void processTouch(int x, int y)
        {
        	boolean needRedraw=false;
        	int i;
        	// In switch mode, the first touch on a switcher selects it and deselects the others. A
        	// second touch on the already selected one calls doSwitch.
        	if( Func==KADR_FUNC_SWITCHER && CVisualDat.IsSwitchMode )
        		for(i=0;i<mSwitcher.size();i++) {
        		CVisualDat.CDatSwitcher switcher =mSwitcher.get(i);
        		if( switcher.isHit(x,y) ) {
        			if(!switcher.Selected) {
						for (int j = 0; j < mSwitcher.size(); j++) mSwitcher.get(j).Selected = i == j;
					}
        			else switcher.doSwitch();
					needRedraw=true;
					break;
				}
        	}
        	// Only the first active limiter hit opens a dialog. The editor loop below then runs as
        	// well, so one touch can open dialogs from both lists.
        	for(i=0;i<mScaleInnerWithLimiter.size();i++)  {
        		CVisualDat.CDatScaleInner2WithLimiter mDat=mScaleInnerWithLimiter.get(i);
        		if(mDat.isLimiterActive() && mDat.isHit(x,y)) {
					MainActivity.sMainActivity.showSetEditedDatDialog(mDat.mLimitDat);
					break;
				}
        	}
			for(i=0;i<mEditor.size();i++)  {
				CVisualDat.CDatEditedText mDat=mEditor.get(i);
				if(mDat.isEditable() && mDat.isHit(x,y)) {
					if(mDat.isNeedPassword()) MainActivity.sMainActivity.showPwdEditedDatDialog(mDat.mDat);
					else MainActivity.sMainActivity.showSetEditedDatDialog(mDat.mDat);
					break;
				}
			}

			if( CGeneral.isTwoUnitsWork & mIsTwoUnitSwitch)
			{
				int i1=isProfileHit(x,y);
				if( i1>0 )
				{
                    Log.d( "CKadres","Profile hit");
					// A hit on the right half (2) selects the second unit, and a hit on the left
					// half selects the first.
					MainActivity.sMainActivity.selectUnit(i1==2);
				}
			}

            if(needRedraw) CVisualDat.NeedRedraw=true;
        }

        /**
         * Returns true only when KEY_LIST toggles switch mode. Scrolling and hex toggling in the
         * buffer view redraw but still return false.
         */
        boolean processKey(int keyCode)
        {
            boolean needRedraw=false,res=false;
             switch(Func) {
                 case KADR_FUNC_BUFF:
                     switch(keyCode) {
                         case KeyEvent.KEYCODE_DPAD_UP:
                             if(mDataFirstVisibleRow>0) {
                                 --mDataFirstVisibleRow;
                                 needRedraw=true;
                             }
                             break;
                         case KeyEvent.KEYCODE_DPAD_DOWN:
                             // The upper scroll limit is row count minus visible rows; for 40 rows
                             // and 14 visible, the first row stops at 26.
                             if(mDataFirstVisibleRow<(mDataRowNumber-mDataVisibleRowNumber)) {
                                 ++mDataFirstVisibleRow;
                                 needRedraw=true;
                             }
                             break;
                         case KeyEvent.KEYCODE_ENTER:
                             mDataHexView = !mDataHexView;
                             needRedraw = true;
                             break;
                         case KeyEvent.KEYCODE_PAGE_UP:
                             if(mDataFirstVisibleRow>0) {
                                 // Pages move by one row less than the visible count, so one row
                                 // stays on screen. Going down from row 20 with 14 visible gives
                                 // 33, which is clamped to 26 when there are 40 rows.
                                 mDataFirstVisibleRow-=(mDataVisibleRowNumber-1);
                                 if(mDataFirstVisibleRow<0) mDataFirstVisibleRow=0;
                                 needRedraw=true;
                             }
                             break;
                         case KeyEvent.KEYCODE_PAGE_DOWN:
                             if(mDataFirstVisibleRow<(mDataRowNumber-mDataVisibleRowNumber)) {
                                 mDataFirstVisibleRow+=(mDataVisibleRowNumber-1);
                                 if(mDataFirstVisibleRow>(mDataRowNumber-mDataVisibleRowNumber)) mDataFirstVisibleRow=mDataRowNumber-mDataVisibleRowNumber;
                                 needRedraw=true;
                             }
                             break;
                     }
                     break;
             }
             if( keyCode==KEY_LIST && Func==KADR_FUNC_SWITCHER && CGeneral.isWorkMode() )
             {
                 CVisualDat.IsSwitchMode =!CVisualDat.IsSwitchMode;
                 // Entering switch mode selects the first switcher and resets all of them.
                 if( CVisualDat.IsSwitchMode ) {
					for(int j=0;j<mSwitcher.size();j++) {
						mSwitcher.get(j).Selected = j==0;
						mSwitcher.get(j).reset();
					}
                 }
                 needRedraw=true;
                 res=true;
             }

            if(needRedraw) CVisualDat.NeedRedraw =true;
            return res;
         }

	}

    /**
     * Splits the screen width, minus the key box, into 12 columns: the address label plus 10 byte
     * columns, with digits 80% of a column wide. Row height is 1/30 of the screen height in
     * portrait and 1/18 in landscape. For example, 1024 pixels wide gives 976/12 = 81-pixel
     * columns and 64-pixel digits, and 125 bytes need 13 rows.
     */
    private static void initDataKadr()
    {
        int WX=CGeneral.SCREEN_WIDHT-mDataKeyboxWidth;
        int WY=CGeneral.SCREEN_HEIGHT;
        int fh;

        sDataWork=new byte[CGeneral.SDWriteCount];
        sDataOld=new byte[CGeneral.SDWriteCount];

        sDataBackPaint=new Paint();
		sDataTextPaint  =new Paint();
        mDataColWidth=WX/12;
        mDataDigWidth=(int)(mDataColWidth*0.8);
        if( CGeneral.isVerticalOrientation) fh=WY/30;
        else fh=WY/18;
        mDataRowHeight=fh;
        mDataRowNumber=CGeneral.SDWriteCount/10;
        if((CGeneral.SDWriteCount%10)>0) ++mDataRowNumber;
        sDataTextPaint.setTextSize(fh-2 );
        mIsDataKadrInit=true;
    }
}
