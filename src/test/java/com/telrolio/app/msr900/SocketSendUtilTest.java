/*
 * Checks that card data given to the SocketSendUtil singleton reaches a loopback server socket
 * intact as UTF-8. The test points the singleton at a free port and sends, then reads the accepted
 * connection to its end.
 */
package com.telrolio.app.msr900;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The MSR900 link: raw card data sent to the host and port that MainActivity sets. */
public class SocketSendUtilTest {

    @Test
    public void rawDataArrivesAsUtf8AtTheSetHost() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            SocketSendUtil.getInstance().init("127.0.0.1", server.getLocalPort());
            SocketSendUtil.getInstance().sendData("%B4111111111111111^CLIENT/É^2512?");
            try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                // read gives -1 only when the sender closes its side, so the whole payload,
                // including the two-byte UTF-8 É, is gathered before the comparison.
                for (int n; (n = in.read(buffer)) > 0; ) got.write(buffer, 0, n);
                assertEquals("%B4111111111111111^CLIENT/É^2512?", got.toString("UTF-8"));
            }
        }
    }
}
