/*
 * Sends commands given as hex strings to a serial output stream, converting them to bytes with
 * StringUtils and flushing after each write; stop closes the stream.
 */
package com.symevan.ttl;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

public class SerialWriter {

	private OutputStream outputStream;
	private TTLHandler handler;
	private boolean running = false;

	public SerialWriter(TTLHandler handler, OutputStream outputStream) {
		this.handler = handler;
		this.outputStream = outputStream;
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
		try {
			outputStream.close();
		} catch (IOException ioe) {
		}
		outputStream = null;
	}

	public boolean isRunning() {
		return running;
	}

	public void send(String s) {
		if (handler.isShowLog())
			Log.d("TTL SerialWriter", "Command ==>" + s);
		try {
			// A null command writes nothing but still flushes, and any failure, including a write
			// after stop, is only printed.
			if (s != null) {
				byte[] bs = StringUtils.convertHexToBytes(s);
				outputStream.write(bs);
			}
			outputStream.flush();
		} catch (Exception e) {
			System.out.println("Write data fail! " + e.getMessage());
		}
	}
}
