/*
 * Holds one message record: integer fields, an 8-byte DateTime buffer and an optional CDat that
 * supplies its error text.
 */
package com.dorlavia.buranm;

public class CAvMsg
{
	public int UID = 0;

	public int DTip;

	public int DIndx;

	public int MsgClas;

	public int MsgState;

	public int AppearCount;

	public int TimeCounter;
	
	public byte[] DateTime = new byte[8];

	// true if the message is in the history
	public boolean inHistory = false;

	public CDatHolder.CDat dat = null;

	private static CAvMsg sEmptyMsg = null;

	/**
	 * Creates one shared empty instance on first call and returns that same object afterwards.
	 */
	public static CAvMsg getEmptyMsg()
	{
		if (sEmptyMsg == null)
			sEmptyMsg = new CAvMsg();

		return sEmptyMsg;
	}

	public String getMsgStringErr()
	{
		String S = "unknown";

		// Without dat the text stays "unknown"; otherwise dat builds it from only the first
		// DateTime byte.
		if (dat != null)
			S = dat.getMsgStringErr(DateTime[0]);

		return S;
	}

}
