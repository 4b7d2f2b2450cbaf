/*
 * Truncates a string longer than max to max characters, ending in two dots; null and shorter
 * strings return unchanged.
 */
package com.torrinix.sdk.mobileauth.internal;

public class Utils {
    public static String cutEllipsis(String str, int max) {
        if ( str != null ) {
            if (str.length() > max) {
                if (str.length() > max - 2) {
                    str = str.substring(0, max - 2) + "..";
                } else {
                    str = str.substring(0, max);
                }
            }
        }
        return str;
    }
}
