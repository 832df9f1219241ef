package com.dorlavia.lilliput;

import java.util.AbstractList;

// Список для окна истории (живой, без копирования):
// сначала активные сообщения CAvMsgManager, затем история CHistoryManager
public class CHistoryList<T> extends AbstractList<T> {

	@Override
	public int size() {
		return CAvMsgManager.get().getCount() + CHistoryManager.get().getCount();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(int index) {
		int activeCount = CAvMsgManager.get().getCount();
		if (index < activeCount)
			return (T) CAvMsgManager.get().getMsg(index);
		return (T) CHistoryManager.get().getMsg(index - activeCount);
	}
}
