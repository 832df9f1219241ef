/*
 * Keeps, for each of two CAN channels, a list of ID and offset entries parsed from
 * semicolon-separated strings. One shared instance, created on first use, holds them. Entries are
 * read by position or by ID, and normalizeOffset shifts every offset of a channel.
 */
package com.dorlavia.buranm;

import java.util.ArrayList;

public class CConCanHolder {
	public class CConCanInfo {
		public int Id;
		public int Offset;
		public boolean Enable2 = false;
		public boolean KadrEnable2 = false;
		public boolean Enable = false;
		public boolean KadrEnable = false;
	}
	
	public static final int CAN_COUNT = 2;
	private static CConCanHolder sHolder;
	
	public static CConCanHolder get() {
		if (sHolder == null) {
			sHolder = new CConCanHolder();
		}
		
		return sHolder;
	}
	
	private ArrayList<ArrayList<CConCanInfo>> mInfo;
	private CConCanInfo mEmptyInfo;
	
	private CConCanHolder() {
		mInfo = new ArrayList<ArrayList<CConCanInfo>>();
		for (int i = 0; i < CAN_COUNT; i++) {
			mInfo.add(new ArrayList<CConCanInfo>());
		}
		
		mEmptyInfo = new CConCanInfo();
	}
	
	/**
	 * For example, "640;16" adds Id 640 with Offset 16. Strings with fewer than two fields and
	 * out-of-range channels are silently ignored, and extra fields are unused. Duplicate IDs are
	 * kept in order.
	 */
	public void addInfo(int channel, String parStr) {
		if (channel < 0 || channel >= CAN_COUNT) {
			return;
		}
		
		CIniParams param = new CIniParams(parStr, ";");
		if (param.getCount() < 2) {
			return;
		}

		CConCanInfo info = new CConCanInfo();
		info.Id = param.getParamInt(0);
		info.Offset = param.getParamInt(1);
		mInfo.get(channel).add(info);
	}

	public int getCount(int channel) {
		return (channel >= 0 && channel < CAN_COUNT) ? mInfo.get(channel).size() : 0;
	}
	
	public CConCanInfo getInfo(int channel, int index) {
		// A bad channel gives the shared blank entry, while a bad index throws
		// IndexOutOfBoundsException from the list.
		return (channel >= 0 && channel < CAN_COUNT) ? mInfo.get(channel).get(index) : mEmptyInfo;
	}
	
	/**
	 * Returns the first entry with a matching ID, so later duplicates are unreachable. Unlike
	 * getInfo, a miss or bad channel gives null.
	 */
	public CConCanInfo getInfoById(int channel, int id) {
		if (channel < 0 || channel >= CAN_COUNT) {
			return null;
		}
		
		ArrayList<CConCanInfo> list = mInfo.get(channel);
		int count = list.size();
		
		for (int i = 0; i < count; i++) {
			if (list.get(i).Id == id) {
				return list.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Adds to each entry every time it is called, so calling it twice adds baseOffset twice.
	 */
	public void normalizeOffset(int channel, int baseOffset) {
		if (channel < 0 || channel >= CAN_COUNT) {
			return;
		}
		
		ArrayList<CConCanInfo> list = mInfo.get(channel);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).Offset += baseOffset;
		}
	}
}
