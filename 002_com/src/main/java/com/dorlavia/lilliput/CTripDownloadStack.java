/*
 * Keeps trip paths in one lazily created last-in-first-out stack: pushTrip adds a path, and
 * getTrip removes and returns the newest one, or null when empty.
 */
package com.dorlavia.lilliput;

import java.util.Stack;

public class CTripDownloadStack {
	
	static private CTripDownloadStack sTripDonwloadStack = null;
	
	private Stack<String> mStack;
	
	private CTripDownloadStack(){
		mStack = new Stack<String>();
	}
	
	public static CTripDownloadStack getInstance(){
		if(sTripDonwloadStack == null){
			sTripDonwloadStack = new CTripDownloadStack();
		}
		return sTripDonwloadStack;
	}
	
	public void pushTrip(String path){
		mStack.push(path);
	}
	
	public String getTrip(){
		if(mStack.size() == 0)
			return null;
		
		return mStack.pop();
	}
}
