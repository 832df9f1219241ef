/*
 * Keeps one lazily created, shared list of colors: addColor reorders each incoming packed value
 * into opaque ARGB and appends it, and getColor reads colors back by the order they were added.
 */
package com.dorlavia.buranm;

import java.util.ArrayList;

public class CGraphObj
{
	private ArrayList<Integer> mColorList = new ArrayList<Integer>();

	private static CGraphObj sGraphObj;
	
	private CGraphObj(){}
	
	public static CGraphObj get()
	{
		if (sGraphObj == null)
		{
			sGraphObj = new CGraphObj();
		}
		return sGraphObj;
	}
	
	public void addColor(int color)
	{
		// Swap red and blue bytes and make the color opaque
		int R = color & 255;
		int G = (color >> 8) & 255;
		int B = (color >> 16) & 255;
		// For example 0x0000FF becomes 0xFFFF0000; any incoming top byte is dropped.
		mColorList.add(0xFF000000 | (R << 16) | (G << 8) | B);
	}
	
	public int getColor(int Index)
	{
		// Out-of-range indexes give 0 instead of throwing.
		return ((Index >= 0) && (Index < mColorList.size())) ? mColorList.get(Index) : 0;
	}
	
}
