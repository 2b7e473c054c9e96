/*
 * Each command opens its own socket on a new thread, reads one line back and posts it to the main
 * looper, where MainActivity.onReply closes the dialog. Any failure ends only in a log.
 */
package cn.meltazo.e5_wifi.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.util.CG;

public class Net {
    // Sends command to the E5 host off the main thread and hands its reply line to MainActivity.
    public static void getSend(final String command) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(CG.host, CG.port)) {
                    // The read waits as long as the dialog does, so a silent host gives an
                    // IOException here while the dialog's own timer closes it and shows the toast.
                    socket.setSoTimeout(CG.outTime);
                    socket.getOutputStream().write((command + "\n").getBytes());
                    final String reply = new BufferedReader(
                            new InputStreamReader(socket.getInputStream())).readLine();
                    // Null when the host closes without sending a line; nothing is posted then, so
                    // only the time-out ends the dialog.
                    if (reply != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.onReply(reply);
                        }
                    });
                } catch (IOException e) {
                    Log.w("Net", e);
                }
            }
        }).start();
    }
}
