/*
 * Serves one command line per connection and answers it, keeping the state in on[], where index 0
 * is never set; closing server from another thread ends run.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the E5 WiFi host, a device: a TCP server on loopback that takes the app's lines
 * "CHILD,ID,deviceID,num,state" (num: two hex digits, state: 1 on, 0 off), keeps children 1 to
 * 15 on or off, prints each change and answers "OK,num,state", or "ERR" for a line it can't
 * parse. Run: java stubs/E5Host.java [port]
 */
public class E5Host implements Runnable {
    public final boolean[] on = new boolean[16];
    public final ServerSocket server;

    public E5Host(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        E5Host host = new E5Host(args.length > 0 ? Integer.parseInt(args[0]) : 9000);
        System.out.println("E5 host stand-in on port " + host.server.getLocalPort());
        host.run();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                socket.getOutputStream().write((answer(line) + "\n").getBytes());
            } catch (IOException e) {
                // closed, or the app went away before the answer
            }
        }
    }

    synchronized String answer(String line) {
        String[] part = String.valueOf(line).split(",");
        try {
            int num = Integer.parseInt(part[3], 16);
            if (part.length != 5 || !part[0].equals("CHILD") || part[3].length() != 2 || num < 1 || num > 15 || !part[4].matches("[01]")) {
                return "ERR";
            }
            on[num] = part[4].equals("1");
            System.out.println("child " + part[3] + (on[num] ? " on" : " off"));
            return "OK," + part[3] + "," + part[4];
        } catch (RuntimeException e) {
            return "ERR";
        }
    }
}
