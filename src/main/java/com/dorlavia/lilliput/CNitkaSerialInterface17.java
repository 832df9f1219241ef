package com.dorlavia.lilliput;

/* Обмен с УУТЭП для ОВИР N43 (Нитка 17): 9600, 8N1 */
public class CNitkaSerialInterface17 extends CNitkaSerialInterface {

	private static final int BAUD_RATE = 9600;

	public CNitkaSerialInterface17() {
		super();
	}

	@Override
	protected void doPortSettings() {
		mSettings.rate = BAUD_RATE;
		mSettings.parity = CSerialSettings.TParity.PARITY_NONE;
	}
}
