package com.dorlavia.buranm;

import java.util.ArrayList;

/**
 * The class responsible to store the list of current messages
 */
public class CAvMsgManager
{
	public static final int MSG_COLOR_RED = 0;
	public static final int MSG_COLOR_YELLOW = 1;
	public static final int MSG_COLOR_BLUE = 2;
	public static final int MSG_COLOR_NUMBER = 3;

	// contains current messages
	private ArrayList<CAvMsg> mRawList;

	// count messages by color 0 - red, 1 yellow, 2 blue
	private int[] mMsgCount;
	
	private CAvMsg mLastMsg = null;

	private boolean mChanged;

	private static CAvMsgManager sAvMsgManager = null;

	/**
	 * Get the only instance of the class
	 * 
	 * @return the instance
	 */
	public static CAvMsgManager get()
	{
		if (sAvMsgManager == null)
			sAvMsgManager = new CAvMsgManager();

		return sAvMsgManager;
	}

	/**
	 * Constructor
	 */
	private CAvMsgManager()
	{
		mLastMsg = null;
		mRawList = new ArrayList<CAvMsg>();
		mMsgCount = new int[MSG_COLOR_NUMBER];
		
		msgIdCounter = 0;
		
		mChanged = true;

		
	}

	public int msgIdCounter;
	
	/**
	 * Add a new message
	 * 
	 * @param msg
	 *            - a new message that should be added
	 * @return - number of messages in list
	 */
	public int add(CAvMsg msg)
	{
		int msgState = (msg.MsgState > 4) ? 2 :  msg.MsgState; 

		int UidMul = (msgState - 1) * (256 * 256 * 256 * 16);
		
		
		//set Msg UID
		if (msg.UID == 0)
			msg.UID = msgIdCounter++;
		
		//put (msgState - 1) into the top bits of UID
		msg.UID |= UidMul; 
		
		mRawList.add(0, msg);
		
		int colorIndex = getColorIndex(msg);
		mMsgCount[colorIndex]++;

		if (msg.MsgClas !=2)
			mLastMsg = msg;
		
		mChanged = true;
		
		return mRawList.size();
	}

	/**
	 * Remove a message from current messages. The message should contained in
	 * list
	 * 
	 * @param msg
	 *            - a message that will be deleted from list
	 */
	public void remove(CAvMsg msg)
	{
		mChanged = true;
		
		int colorIndex = getColorIndex(msg) ;
		mMsgCount[colorIndex]--;

		mRawList.remove(msg);
	}

	/**
	 * @return the number of messages in current list
	 */
	public int getCount()
	{
		return mRawList.size();
	}
	
	/**
	 * Get message by its index in list
	 * 
	 * @param index
	 *            - index of message should be retrieved
	 * @return - message instance
	 */
	public CAvMsg getMsg(int index)
	{
		return mRawList.get(index);
	}
	
	public CAvMsg getLastMsg()
	{
		CAvMsg msg = null;
		CAvMsg m;
		
		for (int i = 0; i < mRawList.size(); i++)
		{
			m = mRawList.get(i);
			
			if (m.MsgClas != 2)
				if (m.MsgState == 4 || m.MsgState == 3)
				{
					msg = m;
					break;
				}
		}
		
		return msg;
		
	}

	/**
	 * Get number of messages that has particular color
	 * 
	 * @param msgClass
	 *            - color should be one of MSG_COLOR_RED, MSG_COLOR_YELLOW,
	 *            MSG_COLOR_BLUE
	 * @return number of messages that has such color msgClass
	 */
	public int getCount(int msgClass)
	{
		return (msgClass >= 0 && msgClass < 3) ? mMsgCount[msgClass] : 0;
	}

	public boolean isChanged()
	{
		boolean changed = mChanged;
		
		mChanged = false;
		return changed;
	}
	

	private int getColorIndex(CAvMsg msg)
	{
		//Color index: 0 - red, 1 - yellow, 2 - blue
		int colorIndex = 2;
		
		if ( msg.MsgClas >= 0 && msg.MsgClas < 2)
		{
			
			switch (msg.MsgState)
			{
			case 4: colorIndex = MSG_COLOR_RED;		 
				break;
			case 3: colorIndex = MSG_COLOR_YELLOW;
				break;
			}
		}
		
		return colorIndex;
	}
}
