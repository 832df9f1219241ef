package com.dorlavia.lilliput;

import java.util.Arrays;

// Страница памяти из HEX-файла прошивки (для загрузки в МК)
public class CMemPage {
	public int Address;		// начальный адрес
	public int Length;		// кол-во заполненных байт
	public byte[] Data;		// данные, размер = ёмкость страницы

	public CMemPage(int capacity) {
		Data = new byte[capacity];
		Arrays.fill(Data, (byte) 0xFF); // как стёртая флэш (дополнение до 4 байт при записи)
	}

	public int getPageSize() {
		return Data.length;
	}
}
