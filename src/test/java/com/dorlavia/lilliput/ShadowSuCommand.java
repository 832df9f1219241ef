package com.dorlavia.lilliput;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Host side: the panel's root shell for the one-line commands of CSystemUtil.execSuCommand(String).
// Here such a command ("date <seconds>" of InputTrainParamsActivity) would set this machine's clock,
// so it is kept where it reaches CSystemUtil and not run. Commands with an output receiver run as written.
@Implements(CSystemUtil.class)
public class ShadowSuCommand {

	public static final List<String> sCommands = new ArrayList<String>();

	@Implementation
	protected static void execSuCommand(String command) {
		sCommands.add(command);
	}
}
