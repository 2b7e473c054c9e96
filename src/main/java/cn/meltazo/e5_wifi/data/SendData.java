/*
 * Builds the comma-joined switch command; with CG's defaults, child 1 on gives
 * "CHILD,E5,0001,01,1".
 */
package cn.meltazo.e5_wifi.data;

public class SendData {
    // Switches child num (two hex digits) on ("1") or off ("0").
    public static String getChildDevice(String ID, String deviceID, String num, String state) {
        return "CHILD," + ID + "," + deviceID + "," + num + "," + state;
    }
}
