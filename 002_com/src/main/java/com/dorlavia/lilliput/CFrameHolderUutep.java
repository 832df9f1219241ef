/*
 * Holds an ordered list of frame entries, each pairing a command and address with a data address
 * fixed from the base address when the entry is added. Callers set the base, add entries, then
 * look them up by index, by command, or by command and address.
 */
package com.dorlavia.lilliput;

import java.util.ArrayList;

public class CFrameHolderUutep {

	public class CFrameInfo {
		public int command;
		public int address;
		public int error;
		public int dataAddress;
		public boolean enable;
		public boolean kadrEnable;

		public CFrameInfo(int command, int offset) {
			init(command, 0, offset);
		}

		public CFrameInfo(int command, int address, int offset) {
			init(command, address, offset);
		}

		private void init(int command, int address, int offset) {
			this.command = command;
			this.address = address;
			// The base is read here, so setBaseAddress must come before add: base 256 with offset
			// 4 gives 260, and later base changes leave this entry as it is.
			dataAddress = mBaseAddress + offset;
			enable = false;
			kadrEnable = false;
			clearError();
		}

		public boolean isError() {
			return error != CFrameConst.ERROR_NONE;
		}

		public void clearError() {
			error = CFrameConst.ERROR_NONE;
		}

	}

	private int mBaseAddress = 0;
	private ArrayList<CFrameInfo> mList = new ArrayList<CFrameHolderUutep.CFrameInfo>();
	private CFrameInfo mEmptyInfo = new CFrameInfo(-1, 0);

	public void add(int command, int address, int offset) {
		mList.add(new CFrameInfo(command, address, offset));
	}

	public void add(int command, int offset) {
		mList.add(new CFrameInfo(command, offset));
	}

	public void setBaseAddress(int baseAddress) {
		mBaseAddress = baseAddress;
	}

	public int getCount() {
		return mList.size();
	}

	public CFrameInfo getInfo(int index) {
		// Out-of-range indexes get the shared placeholder with command -1 and data address 0, not
		// null.
		if (index >= 0 && index < mList.size())
			return mList.get(index);
		else
			return mEmptyInfo;
	}

	/**
	 * Linear scan: with duplicates the first added entry wins, and no match gives null, unlike
	 * getInfo.
	 */
	public CFrameInfo getInfoByCommand(int command) {
		CFrameInfo info;
		for (int i = 0; i < mList.size(); ++i) {
			info = mList.get(i);
			if (info.command == command)
				return info;
		}
		return null;
	}

	public CFrameInfo getInfoByComAndAdr(int command, int address) {
		CFrameInfo info;
		for (int i = 0; i < mList.size(); ++i) {
			info = mList.get(i);
			if (info.command == command && info.address == address)
				return info;
		}
		return null;
	}
}
