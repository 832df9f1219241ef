/*
 * Keeps a newest-first history of messages, capped at 200 entries, plus a pool subset searchable
 * by data type and index. push prepends to the history, evicting the oldest entry when full, and
 * also prepends to the pool when the message qualifies. remove drops a message from both lists.
 * Both paths set the message's inHistory flag.
 */
package com.dorlavia.buranm;

import java.util.ArrayList;

public class CHistoryManager
{
	public class CHistoryPool
	{
		private ArrayList<CAvMsg> mItems = new ArrayList<CAvMsg>();
		
		public void push(CAvMsg Msg)
		{
			mItems.add(0, Msg);
		}
		
		public void remove(CAvMsg Msg)
		{
			mItems.remove(Msg);
		}
		
		public CAvMsg find(int DatType, int DatIndex)
		{
			CAvMsg Msg = null;
			int Cnt = mItems.size();
			for (int i = 0; i < Cnt; i++)
			{
				Msg = mItems.get(i);
				// Returns the first match, which is the most recently pushed one.
				if ((Msg.DTip == DatType) && (Msg.DIndx == DatIndex)) return Msg;
			}
			return null;
		}
	}
	
	private static final int MAX_HISTORY_SIZE = 200; 

	private static CHistoryManager sHistoryManager;
	
	private CHistoryPool mPool = new CHistoryPool();

	private ArrayList<CAvMsg> mItems = new ArrayList<CAvMsg>();
	
	private CHistoryManager(){}
	
	public static CHistoryManager get()
	{
		if (sHistoryManager == null)
		{
			sHistoryManager = new CHistoryManager();
		}
		return sHistoryManager;
	}
	
	public CAvMsg getMsg(int index)
	{
		// Index 0 is the newest message; indexes past the end yield the empty message instead of
		// throwing.
		return (index < mItems.size()) ? mItems.get(index) : CAvMsg.getEmptyMsg();
	}

	public CAvMsg findInPool(int DatType, int DatIndex)
	{
		return mPool.find(DatType, DatIndex);
	}
	
	public int getCount()
	{
		return mItems.size();
	}
	
	public void remove(CAvMsg msg)
	{
		mPool.remove(msg);
		mItems.remove(msg);
		msg.inHistory = false;
	}
	
	public void push(CAvMsg msg)
	{
		if (getCount() >= MAX_HISTORY_SIZE)
		{
			// At 200 entries the oldest item, at the end, is dropped before adding, so the size
			// stays at most 200.
			mItems.remove(getCount() - 1);
		}
		mItems.add(0, msg);
		// Only messages of data type 0 in state 5 are kept in the pool
		if ((msg.DTip == 0) && (msg.MsgState == 5))
		{
			mPool.push(msg);
		}
		msg.inHistory = true;
	}
}
