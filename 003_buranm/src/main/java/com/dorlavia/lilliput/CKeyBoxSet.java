/*
 * Stores key sets, each a fixed row of KEY_COUNT keys holding a number and a caption. setKey adds
 * empty sets as needed, up to MAX_SET_COUNT, before filling a key. getKey returns one shared
 * placeholder key (number -1) for any index outside the stored sets, so callers never get null.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CKeyBoxSet
{
	public static final int KEY_COUNT=6;
	private static CKeyBoxSet sKeyBoxSet=null;

	private static final int MAX_SET_COUNT=30;
	private ArrayList<CKeySet>  mSetList;
	private CKey  mNullKey;

	public static CKeyBoxSet get() {
		if( sKeyBoxSet==null ) {
			sKeyBoxSet=new CKeyBoxSet();
		}
		return sKeyBoxSet; 
	}
	
	private CKeyBoxSet() {
		mSetList=new ArrayList<CKeySet>();
		mNullKey=new CKey(-1,"");
	}
	
	public void setKey(int SetInd, int KeyInd, int KadrNo, String Caption)
	{
		// Out-of-range indexes are ignored silently; setting set 5 first also creates empty sets 0
		// to 4.
		if(SetInd<0 || SetInd>=MAX_SET_COUNT) return;
		if(KeyInd<0 || KeyInd>=KEY_COUNT) return;
		while(SetInd>=mSetList.size()) mSetList.add(new CKeySet());
		mSetList.get(SetInd).mKeys[KeyInd].mKadrNo=KadrNo;
		mSetList.get(SetInd).mKeys[KeyInd].mText=Caption;
	}
	
	public CKey getKey(int SetInd, int KeyInd)
	{
		if(SetInd<0 || SetInd>=mSetList.size()) return mNullKey;
		if(KeyInd<0 || KeyInd>=KEY_COUNT) return mNullKey;
		return mSetList.get(SetInd).mKeys[KeyInd];		
	}
			
	public class CKeySet
	{
		private CKey[]  mKeys;
		
		public CKeySet() {
			mKeys=new CKey[KEY_COUNT];
			// Each key starts with number -1 and an empty caption until setKey fills it.
			for(int i=0;i<KEY_COUNT;i++) mKeys[i]=new CKey(-1,"");
		}
	}
	
	public class CKey
	{
		private int   mKadrNo;
		private String mText;
		
		public CKey(int KadrNo, String Text) {
			mKadrNo=KadrNo; mText=Text;
		}

		public String getCaption()
		{
			return mText;
		}
		
		public int getKadrNo()
		{
			return mKadrNo;
		}

	}
		
}
