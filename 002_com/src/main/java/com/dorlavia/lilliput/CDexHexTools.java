/*
 * Packs decimal digits into packed-BCD nibbles, one digit per four bits, with the lowest digit in
 * the lowest nibble.
 */
package com.dorlavia.lilliput;

public class CDexHexTools {

    public static byte byteToDexHex(byte v) {
        int ret = 0;
        for (int i = 0; i < 2; i++) {
            int a = v % 10;
            ret = ret | (a << (i * 4));
            v = (byte) (v / 10);
        }

        return (byte) ret;
    }

    /**
     * Each loop pass packs one decimal digit into the next nibble, and the second loop stores the
     * packed bytes high byte first. For example, v=1234 with byteCount=2 gives data[pos]=0x12 and
     * data[pos+1]=0x34.
     */
    public static void intToDexHexBytes(int v, byte[] data, int pos, int byteCount) {
        int ret = 0;
        for (int i = 0; i < byteCount * 2; i++) {
            int a = v % 10;
            ret = ret | (a << (i * 4));
            v = v / 10;
        }

        for (int i = pos + byteCount - 1; i >= pos; i--) {
            data[i] = (byte) (ret & 0xff);
            ret = ret >> 8;
        }
    }
}
