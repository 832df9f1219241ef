/*
 * Keeps one shared list of messages, newest first, with per-colour counters that add and remove
 * keep in step, and a changed flag that isChanged reads and clears.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CAvMsgManager 
{
	public static final int MSG_COLOR_RED = 0;
	public static final int MSG_COLOR_YELLOW = 1;
	public static final int MSG_COLOR_BLUE = 2;
	public static final int MSG_COLOR_NUMBER = 3;
	
	private static CAvMsgManager sAvMsgManager;

	private ArrayList<CAvMsg> mRawList;
	private int mMsgCount[];
	private boolean mChanged;
	public int msgIdCounter;
	private CAvMsg mLastMsg;
	
	public static CAvMsgManager get()
	{
		if(sAvMsgManager==null)
			sAvMsgManager = new CAvMsgManager();
		
		return sAvMsgManager; 
	}
	
	private CAvMsgManager()
	{
		mLastMsg = null;
		mRawList = new ArrayList<CAvMsg>();
		mMsgCount = new int[MSG_COLOR_NUMBER];
		msgIdCounter = 0;
		mChanged = true;
	}
	
	public int add(CAvMsg msg)
	{
		
		// States above 4 are handled as state 2 when building the id.
		int UID_MUL = (msg.MsgState>4) ? 2:  msg.MsgState;
		// the message state is encoded in the high bits of the UID
		int UidMul = (UID_MUL-1)*268435456;
		if(msg.UID==0)
			msg.UID = msgIdCounter++;
		// For example state 4 gives (4-1)*268435456 = 805306368, so an id of 5 becomes 805306373.
		msg.UID |= UidMul;
		
		// Inserting at index 0 keeps the newest message first, which getLastMsg relies on.
		mRawList.add(0, msg);
		int colorIndex = getColorIndex(msg);
		mMsgCount[colorIndex]++;
		// Class 2 messages never become the last message.
		if(msg.MsgClas!=2) mLastMsg = msg;
		mChanged = true;
		return mRawList.size();
	}

	public void remove(CAvMsg msg)
	{
		mChanged = true;
		int colorIndex = getColorIndex(msg);
		mMsgCount[colorIndex]--; 
		mRawList.remove(msg);
	}
	
	public int getCount()
	{
		return mRawList.size();
	}

	public CAvMsg getMsg(int index)
	{
		return mRawList.get(index);
	}
	
	public CAvMsg getLastMsg()
	{
		CAvMsg tMSg=null;
		
		// Scans newest first and returns the first message outside class 2 with state 3 or 4, or
		// null if there is none.
		for(int i=0; i<mRawList.size(); i++)
		{
			CAvMsg m = mRawList.get(i);
			
			if(m.MsgClas!=2)
				if((m.MsgState==4)||(m.MsgState==3))
				{
					tMSg = m;
					break;
				}
		}
		return tMSg;
	}

	public int getCount(int msgClass)
	{
		// Classes outside 0 to 2 report 0 instead of indexing past the array.
		if((msgClass>=0)&&(msgClass<3))
			return mMsgCount[msgClass];
		else
			return 0;
	}

	public boolean isChanged()
	{
		// The read clears the flag, so only the first caller after a change sees true.
		boolean r = mChanged;
		mChanged = false;
		return r;
	}
	
	private int getColorIndex(CAvMsg msg)
	{
		// Only classes 0 and 1 can be red (state 4) or yellow (state 3); all others count as blue.
		int colorIndex = MSG_COLOR_BLUE;
		if( (msg.MsgClas >= 0) && (msg.MsgClas < 2) )
		{
			switch (msg.MsgState) 
			{
			case 4:
				colorIndex = MSG_COLOR_RED;
				break;
			case 3:
				colorIndex = MSG_COLOR_YELLOW;
				break;
			}
		}	
		return colorIndex;
	}
	
}
