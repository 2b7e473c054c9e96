/*
 * Two-digit padding helper; strings two or more characters long pass unchanged, so "123" stays as
 * it is.
 */
package cn.meltazo.e5_wifi.util;

public class CGF {
    // Pads s to two characters with a leading '0': "1" gives "01", "12" stays.
    public static String getErLength(String s) {
        return s.length() < 2 ? "0" + s : s;
    }
}
