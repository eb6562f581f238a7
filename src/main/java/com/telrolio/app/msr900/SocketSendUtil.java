/*
 * Sends text to a TCP endpoint without waiting for the result. One shared instance holds the host
 * and port, and init replaces them. Each sendData call opens a new connection on its own thread,
 * writes the text and closes the connection.
 */
package com.telrolio.app.msr900;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

public class SocketSendUtil {

    private static SocketSendUtil INSTANCE = new SocketSendUtil();

    private int port = 1111;
    private String host = "192.168.0.120";

    private SocketSendUtil() {

    }

    public static SocketSendUtil getInstance() {
        return INSTANCE;
    }

    public void init(String host, int port) {
        this.port = port;
        this.host = host;
    }

    public void sendData(String rawData) {
        // Host and port are copied before the thread starts, so a later init call does not
        // redirect a send that is already under way.
        final String rawDataFinal = rawData;
        final String hostFinal = host;
        final int portFinal = port;

        Thread t = new Thread(() -> {
            Socket socket = null;
            PrintStream p = null;
            try {
                socket = new Socket(hostFinal, portFinal);
                p = new PrintStream(socket.getOutputStream(), true, "UTF-8");
                p.print(rawDataFinal);
            } catch (Exception e) {
                // Failures, including a refused connection, are only printed, so the caller never
                // learns whether the data arrived.
                e.printStackTrace();
            } finally {
                try {
                    if (p != null) p.close();
                    if (socket != null) socket.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        });
        t.start();
    }

}
