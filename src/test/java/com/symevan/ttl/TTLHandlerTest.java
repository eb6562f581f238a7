package com.symevan.ttl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PrintStatus;
import com.symevan.serialport.SerialPort;
import com.symevan.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card reader on its serial port: frames it sends become listener events, commands get replies. */
@RunWith(RobolectricTestRunner.class)
public class TTLHandlerTest {

    private static int port;
    private String dev;
    private TTLHandler handler;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    private final SwipeListener listener = new SwipeListener() {
        public void onConnected(SwipeEvent event) { heard.add("connected"); }
        public void onDisconnected(SwipeEvent event) { heard.add("disconnected"); }
        public void onCardDetect(CardDetected card) { heard.add(card.name()); }
        public void onPrintStatus(PrintStatus status) { heard.add(status.name()); }
        public void onParseData(SwipeEvent event) { heard.add(event.toString()); }
    };

    @Before
    public void connect() throws Exception {
        dev = "/dev/ttyTEST" + port++;
        handler = TTLHandler.getInstance(RuntimeEnvironment.getApplication());
        handler.setParameters(dev, 9600);
        handler.addSwipeListener(listener);
        handler.connect();
        waitFor("connected");
    }

    @After
    public void close() {
        handler.close();
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 3000 && !heard.contains(event); i++) Thread.sleep(10);
        assertTrue("no " + event + " in " + heard, heard.contains(event));
    }

    /** Hands the reader's port a frame: STX, length, payload and a trailing byte. */
    private void send(String frameHex) {
        SerialPort.feed(dev, StringUtils.convertHexToBytes(frameHex));
    }

    @Test
    public void swipedCardAndItsTrackDataReachTheListener() throws Exception {
        send("0200014d4c");
        waitFor("SWIPED");
        // track 2 ";4111111111111111=2512?" with bytes above 0x7f around it
        String track = "fe" + StringUtils.convertBytesToHex(";4111111111111111=2512?".getBytes()) + "80";
        send("020019" + track + "00");
        waitFor("SwipeEvent[3] " + track);
        assertEquals(track, handler.getLast());

        handler.close();
        waitFor("disconnected");
    }

    @Test
    public void commandIsFramedWithLengthAndChecksumAndGetsTheReply() throws Exception {
        new Thread(() -> {
            for (int i = 0; i < 3000 && SerialPort.written(dev).length == 0; i++) {
                try { Thread.sleep(10); } catch (InterruptedException e) { return; }
            }
            // the reply comes in two pieces
            send("020003a1");
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            send("b2c300");
        }).start();
        assertEquals("a1b2c3", handler.getDataWithCipherCode("01 02"));
        // STX, length 0002, payload, XOR of 00 02 01 02 = 01 padded to two digits
        assertEquals("020002010201", StringUtils.convertBytesToHex(SerialPort.written(dev)));
    }

    @Test
    public void chipPrinterAndEscCodesBecomeTheirEventsAndNoneWhileDisconnected() throws Exception {
        handler.setConnected(false);
        send("0200014d00");
        for (int i = 0; i < 3000 && !"4d".equals(handler.getLast()); i++) Thread.sleep(10);
        assertEquals("4d", handler.getLast());
        // the reader stores a frame before it checks the connection, and takes frames in turn: once a
        // second frame (no card code) is stored, the first one's check is done
        send("020001ff00");
        for (int i = 0; i < 3000 && !"ff".equals(handler.getLast()); i++) Thread.sleep(10);
        handler.setConnected(true);

        send("0200014900");
        waitFor("INSERTED");
        send("0200014f00");
        waitFor("REMOVED");
        send("02000b01" + "45584954205052494e54" + "00");   // ends with "EXIT PRINT"
        waitFor("EXIT");
        send("020009" + "4249544d4150204f4b" + "00");       // "BITMAP OK"
        waitFor("IMAGES");
        send("020003" + "455343" + "00");                   // "ESC"
        waitFor("SwipeEvent[3] 455343");
        assertTrue(handler.isExit());
        assertTrue(heard.toString(), !heard.contains("SWIPED")); // the swipe while disconnected was only kept
    }
}
