/*
 * Provides one lazily created shared instance whose show method ignores its string argument.
 */
package com.dorlavia.buranm;

public class CError
{
	private static CError sError;
	
	private CError(){}
	
	public static CError get()
	{
		if (sError == null)
		{
			sError = new CError();
		}
		return sError;
	}
	
	public void show(String S)
	{
	}

}
