/*
 * Holds one message record: its class, state, id, repeat count, eight timestamp bytes and a
 * datValue that supplies its text, with one lazily created shared empty instance.
 */
package com.dorlavia.lilliput;

public class CAvMsg 
{
	private static CAvMsg sEmptyMsg;
	
	public int MsgClas;
	public int MsgState;
	public int UID;
	public int AppearCount;
	public int TimeCounter;
  	public byte[] DateTime;
    public boolean inHistory;
    public CDatHolder.CDatValue datValue;
    
    public CAvMsg()
    {
    	UID = 0;
    	DateTime = new byte[8]; 
    	inHistory = false;
    	datValue = null;
    }
    
    public static CAvMsg getEmptyMsg()
    {
    	if(sEmptyMsg==null)
    		sEmptyMsg = new CAvMsg();
    	
    	return sEmptyMsg;
    }
    
    
    public String getMsgStringErr()
    {
    	String S = "unknown";
    	if (datValue!=null) 
    	{
    		// Text comes from datValue keyed by the first timestamp byte, and repeats are
    		// appended, so AppearCount 3 yields "text (3)".
    		S = datValue.getMsgStringErr(DateTime[0]);
    		if (AppearCount>1) S = S + " ("+Integer.toString(AppearCount)+")";
    	}
    	return S;
    }
	
}
