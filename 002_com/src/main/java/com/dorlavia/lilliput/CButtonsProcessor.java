/*
 * Lazily creates one shared processor and forwards button ids 1 through 6 to
 * CThreadNitka17.switchOVO, ignoring any other id.
 */
package com.dorlavia.lilliput;

public class CButtonsProcessor {

	private static CButtonsProcessor sButtonsProcessor = null;

	public CButtonsProcessor() { }

	public static CButtonsProcessor getInstance() {
		if (sButtonsProcessor == null) {
			sButtonsProcessor = new CButtonsProcessor();
		}
		return sButtonsProcessor;
	}

	public void process(int buttId) {
		if (buttId >= 1 && buttId <= 6) {
			CDiagThreadsNitka.CThreadNitka17.switchOVO(buttId);
		}
	}

}
