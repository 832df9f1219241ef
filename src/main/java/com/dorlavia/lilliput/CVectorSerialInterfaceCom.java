package com.dorlavia.lilliput;

/* ЦП23 через COM-порт (файл устройства tty) */
public class CVectorSerialInterfaceCom extends CVectorSerialInterface {

	@Override
	protected CSerialChannel createChannel(String devPath) {
		return new CSerialChannelCom(devPath);
	}
}
