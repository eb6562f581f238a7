/*
 * Tests the station's background work against the base class's back-office server: records saved
 * through REST by another station must reach the local database over the STOMP topics the app
 * subscribes to, and a sale made while the links are cut must stay in the local store and be
 * pushed once they return. Updates arrive on other threads, so each test polls with waitUntil
 * instead of reading once. Link, a local TCP relay, sits between the app and one server port, so a
 * test can drop traffic without stopping the server.
 */
package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.TechDaily;
import com.telrolio.app.model.TechDailyModel;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Running in the background: live updates over STOMP and the offline queue pushed when the network is back. */
public class BackgroundTest extends AppTestBase {

    /**
     * Timestamp with milliseconds and a numeric zone offset, used for every date field of the JSON
     * bodies; a new formatter is built on each call.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    @Test
    public void anOrderSavedByAnotherStationArrivesOverStomp() throws Exception {
        logIn();
        // A broadcast sent before the app subscribes to the POS 1 order topic would reach no one,
        // so the test waits for a subscriber first.
        waitUntil(() -> server.subscribers("/topic/orders/1") > 0, 20000);

        String saved = rest("POST", "/api/orders", "{\"posId\":1,\"status\":\"WI\",\"type\":\"WI\",\"orderDate\":\"" + now()
                + "\",\"date\":\"" + now() + "\",\"customer\":{\"id\":101,\"firstName\":\"Jane\",\"lastName\":\"Doe\",\"phone\":\"5550100201\"}}");
        // The server assigns the id, and it is read from the JSON reply so the same order can be
        // found locally.
        long id = JsonParser.parseString(saved).getAsJsonObject().get("id").getAsLong();

        LocalDatabase db = LocalDatabase.getInstance();
        // The order is added to the map from the STOMP thread, so the map is polled until it holds
        // the id.
        waitUntil(() -> db.getMapOrder().containsKey(id), 20000);
        Order local = db.getOrderModel().findOrderByIdInLocal(id);
        assertEquals(Long.valueOf(id), local.getId());
        assertEquals(OrderStatus.WI, local.getStatus());
        assertEquals("Jane", local.getCustomer().getFirstName());
    }

    @Test
    public void aTechClockedOutOnAnotherStationIsNoLongerStoredAsClockedIn() throws Exception {
        // The tech day exists before logIn, and the assertion after logIn checks that the station
        // holds it as clocked in.
        String in = rest("POST", "/api/tech-dailys", "{\"techId\":11,\"posId\":1,\"date\":\"" + now() + "\",\"busy\":false,\"clockin\":\""
                + now() + "\",\"timeAvailable\":\"" + now() + "\"}");
        long id = JsonParser.parseString(in).getAsJsonObject().get("id").getAsLong();
        logIn();
        TechDailyModel days = LocalDatabase.getInstance().getTechDailyModel();
        assertNotNull(days.getLocalTechDaily(11L, new Date()).getClockin());
        waitUntil(() -> server.subscribers("/topic/tech-daily/1") > 0, 20000);

        // clocked out there: the day is saved again without clock-in nor time available
        rest("PUT", "/api/tech-dailys", "{\"id\":" + id + ",\"techId\":11,\"posId\":1,\"date\":\"" + now() + "\",\"busy\":false,\"totalTrans\":1}");
        // totalTrans becomes 1 only through this PUT, so it marks the update as applied locally;
        // the null clock fields are then checked on that same record.
        waitUntil(() -> days.getLocalTechDaily(11L, new Date()).getTotalTrans() == 1, 20000);
        TechDaily stored = days.getLocalTechDaily(11L, new Date());
        assertNull(stored.getClockin());
        assertNull(stored.getTimeAvailable());
    }

    @Test
    public void aCutLinkTakesTheStationOfflineAndTheSaleKeptThenIsPushedWhenItIsBack() throws Exception {
        // Both relays are closed when the try ends, which closes their listeners and any carried
        // sockets before the next test.
        try (Link rest = new Link(server.getHttpPort()); Link ws = new Link(server.getWsPort())) {
            // the station reaches the back office only through the links
            ConfigUtil.REST_SERVICE_URI = "http://127.0.0.1:" + rest.port();
            // Token requests take the same REST relay, so a cut blocks them too.
            ConfigUtil.AUTH_SERVER_URI = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
            // Only the port inside the websocket endpoint is swapped for the relay's port; the
            // scheme, host and path stay as they are.
            ConfigUtil.WS_END_POINT = server.getWsEndPoint().replace(":" + server.getWsPort() + "/", ":" + ws.port() + "/");
            ticketToPayment();
            assertTrue(ConfigUtil.NETWORK_STATUS_ONLINE);

            rest.cut();
            ws.cut();
            waitUntil(() -> !ConfigUtil.NETWORK_STATUS_ONLINE, 60000); // fails after a minute
            payCash("2000");
            confirmSale();
            LocalDatabase db = LocalDatabase.getInstance();
            // One bill is listed by getLocalBills(false), and the server still has no bill.
            assertEquals(1, db.getBillModel().getLocalBills(false).size());
            assertTrue(server.records("bills").isEmpty());

            rest.restore();
            ws.restore();
            // Both conditions must hold together: the bill reached the server and was then cleared
            // from the local list.
            waitUntil(() -> server.records("bills").size() == 1 && db.getBillModel().getLocalBills(false).isEmpty(), 60000);
            JsonObject bill = server.records("bills").get(0);
            // payCash("2000") above ends as cash 20.0 on the server, so the keyed digits are 100
            // times the amount.
            assertEquals(20.0, bill.get("cash").getAsDouble(), 0.001);
            assertTrue(ConfigUtil.NETWORK_STATUS_ONLINE);
        }
    }

    /** The wire between the station and one port of the back office: while up it carries bytes both ways; cut, it drops them. */
    private static final class Link implements Closeable {
        /**
         * Bound on loopback to port 0, so the system picks a free port, which port() reports; the
         * backlog is 50.
         */
        private final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Holds both ends of every live connection so cut() can close them; copy-on-write lets cut
         * iterate while copy threads remove entries.
         */
        private final List<Socket> open = new CopyOnWriteArrayList<>();
        /**
         * Volatile because the accept thread reads it while the test thread sets it.
         */
        private volatile boolean up = true;

        /**
         * Starts one accept thread; each accepted connection gets a new socket to the target port
         * and two copy threads, one per direction.
         */
        Link(int target) throws IOException {
            daemon(() -> {
                while (!listener.isClosed()) {
                    try {
                        Socket station = listener.accept();
                        // While cut, new connections are accepted and closed at once, so the app
                        // sees a dropped connection and not a refused one.
                        if (!up) {
                            station.close();
                            continue;
                        }
                        Socket office = new Socket(InetAddress.getLoopbackAddress(), target);
                        // Both ends are registered before the copy threads start, so a cut that
                        // comes at once still finds them.
                        open.add(station);
                        open.add(office);
                        daemon(() -> carry(station, office));
                        daemon(() -> carry(office, station));
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
        }

        /**
         * Daemon threads do not keep the JVM running when a test ends with copies still blocked on
         * a read.
         */
        private static void daemon(Runnable r) {
            Thread t = new Thread(r, "link");
            t.setDaemon(true);
            t.start();
        }

        /**
         * Copies until end of stream or an error; then both ends are closed, which also ends the
         * copy thread running the other way.
         */
        private void carry(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // cut
            }
            drop(from);
            drop(to);
        }

        /**
         * Closing a Socket that is already closed has no effect, so both copy threads and cut may
         * drop the same socket.
         */
        private void drop(Socket s) {
            open.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }

        int port() {
            return listener.getLocalPort();
        }

        /**
         * up is cleared before the sockets close, so the accept loop refuses any reconnect the app
         * makes in answer to the drop.
         */
        void cut() {
            up = false;
            open.forEach(this::drop);
        }

        /**
         * Connections dropped by cut stay closed; only connections made after this call are
         * relayed.
         */
        void restore() {
            up = true;
        }

        @Override
        public void close() throws IOException {
            // Closing the listener makes accept throw, and the loop then stops on its isClosed
            // check.
            listener.close();
            cut();
        }
    }

    // ---------------------------------------------------------------- offline saves that fail

    @Test
    public void anOfflinePaymentThatCannotBeStoredIsNotReportedAsStored() {
        logIn();
        com.telrolio.app.model.Payment payment = new com.telrolio.app.model.Payment();
        payment.setStatus(com.telrolio.app.enumuration.PaymentStatus.PAID); // and no type
        // The flag is static, so the finally puts it back for the tests that run afterwards.
        ConfigUtil.NETWORK_STATUS_ONLINE = false;
        try {
            // With the flag off, createPayment takes its offline path, and a payment with no type
            // must come back as null.
            org.junit.Assert.assertNull(LocalDatabase.getInstance().getPaymentModel().createPayment(payment));
        } finally {
            ConfigUtil.NETWORK_STATUS_ONLINE = true;
        }
    }
}
