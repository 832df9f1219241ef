package com.dorlavia.lilliput;

// Вспомогательные функции: байты/слова в буфере и разбор строк.
// "Hf" - старший байт первым (big-endian), без суффикса - младший первым (little-endian)
public class CTools {

	public static int ByteToUInt(byte b) {
		return b & 0xFF;
	}

	// Целое из строки; при пустой/ошибочной строке - defValue
	public static int strToInt(String s, int defValue) {
		return strToInt(s, defValue, 10);
	}

	public static int strToInt(String s, int defValue, int radix) {
		if (s == null)
			return defValue;
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	// Вещественное из строки, разделитель '.' или ','
	public static float strToFloat(String s, float defValue) {
		if (s == null)
			return defValue;
		try {
			return Float.parseFloat(s.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	// u16, младший байт первым
	public static int getUWordFromBytes(byte[] buf, int pos) {
		return (buf[pos] & 0xFF) | ((buf[pos + 1] & 0xFF) << 8);
	}

	// u16, старший байт первым
	public static int getUWordFromBytesHf(byte[] buf, int pos) {
		return ((buf[pos] & 0xFF) << 8) | (buf[pos + 1] & 0xFF);
	}

	// 32 бита, младший байт первым
	public static int getDWORDFromBytes(byte[] buf, int pos) {
		return (buf[pos] & 0xFF) | ((buf[pos + 1] & 0xFF) << 8)
				| ((buf[pos + 2] & 0xFF) << 16) | ((buf[pos + 3] & 0xFF) << 24);
	}

	public static void setUWordToBytes(int value, byte[] buf, int pos) {
		buf[pos] = (byte) (value & 0xFF);
		buf[pos + 1] = (byte) ((value >> 8) & 0xFF);
	}

	public static void setUWordToBytesHf(int value, byte[] buf, int pos) {
		buf[pos] = (byte) ((value >> 8) & 0xFF);
		buf[pos + 1] = (byte) (value & 0xFF);
	}

	// 32 бита, старший байт первым (адрес STM32). Порядок аргументов: буфер, позиция, значение
	public static void setDWORDToBytesHf(byte[] buf, int pos, int value) {
		buf[pos] = (byte) ((value >> 24) & 0xFF);
		buf[pos + 1] = (byte) ((value >> 16) & 0xFF);
		buf[pos + 2] = (byte) ((value >> 8) & 0xFF);
		buf[pos + 3] = (byte) (value & 0xFF);
	}
}
