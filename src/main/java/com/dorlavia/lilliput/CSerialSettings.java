package com.dorlavia.lilliput;

/* Параметры последовательного канала: скорость и четность (8 бит данных, 1 стоп-бит) */
public class CSerialSettings {

	/* Четность в том виде, в каком ее задает CComPortSetter (parenb / parodd) */
	public enum TParity {
		PARITY_NONE,
		PARITY_ODD,
		PARITY_EVEN
	}

	public int rate;
	public TParity parity;

	public CSerialSettings() {
		rate = 9600;
		parity = TParity.PARITY_NONE;
	}
}
