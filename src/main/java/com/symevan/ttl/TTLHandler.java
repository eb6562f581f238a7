/*
 * Manages one serial link to a device. connect opens the port and starts a SerialReader, a
 * SerialWriter and a ConnectionWatcher thread, and close tears them down and reports
 * disconnection. Frames decoded by the reader come back through onParseData, which stores each
 * payload as the last response in shared preferences and maps known codes to card-detect or
 * print-status callbacks on the registered SwipeListeners. getDataWithCipherCode sends a framed
 * command and polls that stored response until it arrives or time runs out. Writes are dropped
 * until the connected flag is set, which notifyConnected does.
 */
package com.symevan.ttl;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevan.ConnectionWatcher;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.emv.EMV_Param;
import com.symevan.emv.EMV_TransData;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PrintStatus;
import com.symevan.serialport.SerialPort;
import com.symevan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TTLHandler extends EMVHandler {

	static final private String TAG = "TTLHandler";

	/**
	 * Shared handler from getInstance; close resets it to null so the next getInstance builds a
	 * fresh one.
	 */
	private static TTLHandler instance = null;

	private String devName;
	private int baudrate;

	private SerialPort serialPort;
	private SerialReader reader;
	private SerialWriter writer;
	/**
	 * Copy-on-write, so listeners can be added or removed while a callback loop iterates over its
	 * snapshot.
	 */
	private List listeners = new CopyOnWriteArrayList();
	/**
	 * getDataWithCipherCode sends a command at most retryCount + 1 times.
	 */
	private int retryCount = 1;
	/**
	 * Seconds to wait for a response on each attempt.
	 */
	private int timeout = 3;
	/**
	 * Polling interval in milliseconds while waiting for a response.
	 */
	private int cmdTime = 3;

	private String lastResponse = null;
	private boolean connected = false;
	private boolean isPrn = false;
	private boolean isExit = false;

	private boolean showFlag = false;

	/**
	 * Hex of the bytes of the string ESC, set in the constructor; a payload equal to it sets the
	 * exit flag.
	 */
	private String prnFlag = "";

	private SharedPreferences _preferences = null;
	private String LAST = "lastResponse";

	/**
	 * Payload hex that onParseData matches: the first three exactly, the last two as suffixes.
	 */
	private String IC_IN = "49";
	private String IC_OUT = "4f";
	private String MAG_SWIPE = "4d";
	private String PRINT_EXIT = "45584954205052494e54";
	private String PRINT_IMAG = "4249544d4150204f4b";

	/**
	 * Lets only one getDataWithCipherCode call wait for a response at a time; a second caller gets
	 * null at once.
	 */
	private volatile boolean isSending = false;

	/**
	 * The lock makes concurrent first calls build only one shared handler.
	 */
	public static TTLHandler getInstance(Context context) {

		if (instance == null) {
			synchronized (TTLHandler.class) {
				if (instance == null)
					instance = new TTLHandler(context);
			}
		}

		return instance;
	}

	/**
	 * The private preferences file holds the last response between the reader thread and waiting
	 * callers.
	 */
	public TTLHandler(Context context) {
		super(context);

		_preferences = context.getSharedPreferences("TTLHandler",
				Context.MODE_PRIVATE);

		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());

	}

	public void addSwipeListener(SwipeListener swipeListener) {
		listeners.add(swipeListener);

	}

	public void removeSwipeListener(SwipeListener swipeListener) {
		listeners.remove(swipeListener);
	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	@Override
	public void setRetryCount(int count) {
		this.retryCount = count;
	}

	@Override
	public int getTimeout() {
		return this.timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getCmdTime() {
		return cmdTime;
	}

	public void setCmdTime(int cmdTime) {
		this.cmdTime = cmdTime;
	}

	public String getLastResponse() {
		return lastResponse;
	}

	public void setLastResponse(String lastResponse) {
		this.lastResponse = lastResponse;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean flag) {
		this.connected = flag;
	}

	public boolean isPrn() {
		return isPrn;
	}

	@Override
	public void setPrn(boolean mflag) {
		isPrn = mflag;
	}

	@Override
	public boolean isExit() {
		return isExit;
	}

	@Override
	public void setExit(boolean mflag) {
		isExit = mflag;
	}

	@Override
	public void setShowLog(boolean flag) {
		showFlag = flag;
	}

	@Override
	public boolean isShowLog() {
		return showFlag;
	}

	public void setParameters(String devName, int baudrate) {
		this.devName = devName;
		this.baudrate = baudrate;
	}

	/**
	 * setParameters must run first, since devName and baudrate open the port. Any failure is
	 * rethrown as IllegalArgumentException wrapping the cause.
	 */
	public synchronized boolean connect() {
		try {
			Runnable r;
			serialPort = new SerialPort(new File(devName), baudrate, 0);

			reader = new SerialReader(this, serialPort.getInputStream());
			reader.start();
			writer = new SerialWriter(this, serialPort.getOutputStream());
			writer.start();

			r = new ConnectionWatcher(this);
			(new Thread(r)).start();

			return true;

		} catch (Exception e) {

			throw new IllegalArgumentException("TTL Connection Failed!", e);
		}
	}

	/**
	 * Sets the connected flag and fires onConnected only when not yet connected; later calls
	 * return without notifying.
	 */
	public static void notifyConnected(TTLHandler sender) {

		if (!sender.isConnected()) {
			sender.setConnected(true);
			for (Iterator i = sender.listeners.iterator(); i.hasNext();) {
				((SwipeListener) i.next())
						.onConnected(new SwipeEvent(sender,
								SwipeEvent.TYPE_CONNECTED,
								"Device is connected!"));
			}
		} else {
			return;
		}
	}

	public boolean isPowerOn() {

		return isConnected();

	}

	/**
	 * The exit flag and stored response are updated even while disconnected, but listeners hear
	 * only while connected. Each matched code returns, so a payload fires one kind of callback.
	 */
	public void onParseData(String text) {
		if (text.equals(prnFlag)) {
			setExit(true);
		}
		setLast(text);
		if (!isConnected()) {
			return;
		}

		if (text.equals(IC_IN)) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((SwipeListener) i.next()).onCardDetect(CardDetected.INSERTED);
			return;

		}

		if (text.equals(IC_OUT)) {
			// A removed IC card cancels the base class's running operation before listeners are
			// told.
			if (this.isRunning())
				cancel();
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((SwipeListener) i.next()).onCardDetect(CardDetected.REMOVED);
			return;
		}
		if (text.equals(MAG_SWIPE)) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((SwipeListener) i.next()).onCardDetect(CardDetected.SWIPED);
			return;
		}

		if (text.endsWith(PRINT_EXIT)) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((SwipeListener) i.next()).onPrintStatus(PrintStatus.EXIT);
			return;
		}

		if (text.endsWith(PRINT_IMAG)) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((SwipeListener) i.next()).onPrintStatus(PrintStatus.IMAGES);
			return;
		}

		// Any other payload goes to every listener as raw parse data.
		for (Iterator i = listeners.iterator(); i.hasNext();)
			((SwipeListener) i.next()).onParseData(new SwipeEvent(this,
					SwipeEvent.TYPE_PARSEDATA, text));
	}

	/**
	 * In print mode the hex is sent unframed; otherwise it is wrapped as 02, length, payload and
	 * checksum.
	 */
	public void writeCipherCode(String data) {
		if (!isConnected() || writer == null)
			return;

		if (isPrn()) {
			writer.send(data.replaceAll(" ", ""));
		} else {
			data = data.replaceAll(" ", "");
			int dalen = data.length();

			// frame: STX, length (high, low), payload, XOR checksum
			StringBuffer outBuffer = new StringBuffer();
			outBuffer.append("02");

			String hexReq = data;
			hexReq = hexReq.replaceAll(" ", "");

			byte[] bLen = new byte[1];
			// Length is the payload's byte count, half its hex length: 600 digits give 300, so low
			// byte 2c is prepended, then high byte 01, giving 012c before the data.
			bLen[0] = (byte) (((data.length()) / 2) % 256);
			hexReq = StringUtils.convertBytesToHex(bLen) + hexReq;
			bLen[0] = (byte) (((data.length()) / 2) / 256);
			hexReq = StringUtils.convertBytesToHex(bLen) + hexReq;

			outBuffer.append(hexReq);

			int end = 0;
			// XOR covers the two length bytes and the payload, dalen + 4 digits, but not the 02.
			// Example: payload 1234 gives 00^02^12^34 = 0x24.
			for (int i = 0; i < (dalen + 4); i = i + 2) {
				if (i == 0) {
					end = Integer.parseInt(hexReq.substring(i, i + 2), 16);
				} else {
					end = end ^ Integer.parseInt(hexReq.substring(i, i + 2),
							16);
				}
			}

			String endStr = Integer.toHexString(end);
			if (writer == null) {
				return;
			}
			// A checksum below 0x10 is padded to two digits, so 5 is sent as 05.
			if (endStr.length() != 1) {
				writer.send(outBuffer.toString()
						+ (Integer.toHexString(end)).toString());
			} else {
				writer.send(outBuffer.toString()
						+ "0"
						+ (Integer.toHexString(end)).toString());
			}

		}

	}

	/**
	 * Sends the hex with spaces removed and no framing.
	 */
	public void write(String data) {
		if (!isConnected() || writer == null)
			return;

		data = data.replaceAll(" ", "");

		writer.send(data);
	}

	/**
	 * Each attempt clears the stored response, sends the command and polls every cmdTime ms for up
	 * to timeout seconds. It returns the first response seen, or null when busy, disconnected, in
	 * print mode or unanswered. With the defaults that is 2 attempts of up to 3000 ms in 3 ms
	 * steps.
	 */
	@Override
	public String getDataWithCipherCode(String command) {

		// The check and set of isSending are locked together so two callers cannot both get
		// through.
		synchronized (this) {
			if (isSending)
				return null;
			isSending = true;
		}
		for (int i = retryCount + 1; i > 0; i--) {
			if (!isConnected()) {
				isSending = false;
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException localInterruptedException2) {
			}

			// Clearing first keeps a response stored before this send from being taken as its
			// reply.
			setLast(null);
			writeCipherCode(command);
			if (isPrn) {
				isSending = false;
				return null;
			}
			int slept = 0;
			while ((isConnected()) && (getLast() == null)
					&& (slept < (timeout * 1000))) {
				try {
					Thread.sleep(cmdTime);
				} catch (InterruptedException localInterruptedException3) {
				}
				slept += cmdTime;
			}
			if (getLast() != null) {
				isSending = false;
				return getLast();
			}

		}
		isSending = false;
		return getLast();

	}

	/**
	 * Cancels any running operation, reinitialises the EMV kernel with fresh parameters, stops
	 * reader and writer and closes the port. It then clears the instance and connected flag and
	 * notifies listeners. Failures while stopping the reader, writer or port are ignored so later
	 * steps still run.
	 */
	public synchronized void close() {
		if (isRunning())
			cancel();

		EMV_Param param = new EMV_Param();
		EMV_TransData transData = new EMV_TransData();
		super.kernelInit(param, transData);

		try {
			if (reader != null)
				reader.stop();
		} catch (Exception e) {
		}
		reader = null;

		try {
			if (writer != null)
				writer.stop();
		} catch (Exception e) {
		}
		writer = null;

		try {
			if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		} catch (Exception e) {
		}
		instance = null;

		setConnected(false);

		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((SwipeListener) i.next())
					.onDisconnected(new SwipeEvent(this,
							SwipeEvent.TYPE_DISCONNECTED,
							"Device is disconnected!"));
		}
	}

	public void onDestroy() {
		close();
	}

	/**
	 * commit writes synchronously, so a polling getLast sees the value at once; storing null
	 * removes the key, so getLast then returns null.
	 */
	public void setLast(String last) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(LAST, last);
		editor.commit();
	}

	public String getLast() {
		return _preferences.getString(LAST, null);
	}

}
