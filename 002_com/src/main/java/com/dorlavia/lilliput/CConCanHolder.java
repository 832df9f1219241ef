/*
 * Keeps one shared registry of id/offset entries for each of two CAN channels, filled by addInfo
 * from text lines and queried by position or id. A channel number outside 0..1 gets nothing, zero,
 * null or an empty entry depending on the method.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CConCanHolder {
	public final static int CAN_COUNT = 2;
	private static CConCanHolder sHolder = null;

	public class CConCanInfo {
		public int Id;
		public int Offset;
		public boolean Enable2 = false;
		public boolean KadrEnable2 = false;
		public boolean Enable = false;
		public boolean KadrEnable = false;
	}

	private ArrayList<ArrayList<CConCanInfo>> mInfo;
	/**
	 * Returned for a bad channel; one instance serves every such call, so edits to it persist.
	 */
	private CConCanInfo mEmptyInfo;

	private CConCanHolder() {
		mInfo = new ArrayList<ArrayList<CConCanInfo>>();
		for (int i = 0; i < CAN_COUNT; i++) {
			mInfo.add(new ArrayList<CConCanInfo>());
		}
		mEmptyInfo = new CConCanInfo();
	}

	public static CConCanHolder get() {
		if (sHolder == null) {
			sHolder = new CConCanHolder();
		}
		return sHolder;
	}

	public void addInfo(int canNum, String str) {
		if (canNum < 0 || canNum >= CAN_COUNT) return;

		CIniParams iniPar = new CIniParams(str, ";");

		// Field 0 becomes Id and field 1 Offset; lines with fewer than two ';'-separated fields
		// are ignored.
		if (iniPar.getCount() >= 2) {
			CConCanInfo inf = new CConCanInfo();
			inf.Id = iniPar.getParamInt(0);
			inf.Offset = iniPar.getParamInt(1);
			mInfo.get(canNum).add(inf);
		}
	}

	public int getCount(int canNum) {
		if (canNum < 0 || canNum >= CAN_COUNT) return 0;

		return mInfo.get(canNum).size();
	}

	public CConCanInfo getInfo(int canNum, int index) {
		if (canNum < 0 || canNum >= CAN_COUNT) return mEmptyInfo;

		// Only the channel is checked; an out-of-range index throws from ArrayList.
		return mInfo.get(canNum).get(index);
	}

	public CConCanInfo getInfoById(int canNum, int id) {
		if (canNum < 0 || canNum >= CAN_COUNT) {
			return null;
		}

		ArrayList<CConCanInfo> al = mInfo.get(canNum);
		int len = al.size();
		// Returns the first match, so later entries with a duplicate id are never found.
		for (int i = 0; i < len; i++) {
			if (al.get(i).Id == id) {
				return al.get(i);
			}
		}
		return null;
	}

	public void normalizeOffset(int canNum, int offset) {
		if (canNum < 0 || canNum >= CAN_COUNT) {
			return;
		}

		ArrayList<CConCanInfo> al = mInfo.get(canNum);
		for (int i = 0; i < al.size(); i++) {
			// Adds to every entry of the channel, so calling it twice shifts the offsets twice.
			al.get(i).Offset += offset;
		}
	}
}
