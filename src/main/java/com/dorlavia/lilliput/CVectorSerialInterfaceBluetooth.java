package com.dorlavia.lilliput;

/* ЦП23 через Bluetooth (SPP); путь устройства не используется */
public class CVectorSerialInterfaceBluetooth extends CVectorSerialInterface {

	@Override
	protected CSerialChannel createChannel(String devPath) {
		return new CSerialChannelBluetooth();
	}
}
