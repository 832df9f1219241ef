/*
 * Forwards a thread-number lookup to CDiagThreadsNitka, returning its CBaseDiagThread.
 */
package com.dorlavia.lilliput;

public class CAppDiagThreadGetter {
    public static CBaseDiagThread getThreadByNumber(int threadNumber) {
        return CDiagThreadsNitka.getThreadByNumber(threadNumber);
    }
}
