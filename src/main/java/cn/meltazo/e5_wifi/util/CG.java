/*
 * Static settings shared across the app; outTime also bounds Net's socket read, and Net reads host
 * and port afresh on every send.
 */
package cn.meltazo.e5_wifi.util;

import android.content.Context;

public class CG {
    public static Context context;
    // How long the uploading dialog waits for the E5 host's reply, in ms.
    public static int outTime = 5000;
    public static String ID = "E5";
    public static String deviceID = "0001";
    // The E5 host; localhost reaches the stand-in in stubs/.
    public static String host = "localhost";
    public static int port = 9000;
}
