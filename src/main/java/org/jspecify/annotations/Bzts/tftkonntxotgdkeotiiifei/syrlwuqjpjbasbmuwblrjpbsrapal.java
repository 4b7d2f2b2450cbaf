/*
 * Holds eight named int constants and no behaviour, for other code to read as fixed values.
 */
package org.jspecify.annotations.Bzts.tftkonntxotgdkeotiiifei;

public final class syrlwuqjpjbasbmuwblrjpbsrapal {
    /**
     * These static final int literals are compile-time constants, so their values are copied into
     * each class that reads them, and changing one needs those classes recompiled.
     */
    public static final int DKKJTQZIJF = 1_407_204_115;
    public static final int ELUDWYHNEQ = 1_800_522_645;
    public static final int FLPXVPGMNV = -1_945_817_720;
    public static final int JEYPBURFWH = -547_046_441;
    public static final int KWGVQTUZSG = -189_641_332;
    public static final int OXZKKZTBXP = 1_324_878_685;
    public static final int YIIFTHJEAX = -200_103_218;
    public static final int ZSWLWCXJHJ = -329_141_602;
}
