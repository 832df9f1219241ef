/*
 * Initializes a serial channel through the base class and, only when that succeeds, configures it
 * for 2400 baud with no parity.
 */
package com.dorlavia.lilliput;

public class CVectorSerialOutputInterface extends CBaseSerialInterface
{
	public boolean init(int channelNum)
	{
		if( super.init(channelNum) ){
			doPortSettings();
			return true;
		}

		// If base init fails, the port settings are skipped.
		return false;
	}
	
	// Параметры COM-порта
	protected void doPortSettings()
	{
		// Скорость 2400
		CSerialSettings settings = new CSerialSettings();
		settings.rate = 2400;
		settings.parity = CSerialSettings.TParity.PARITY_NONE;
		mChannel.setSettings(settings);
	}
}
