/*
 * Runs a background loop that reads serial bytes as two-digit hex strings and cuts them into
 * frames. A frame is 02, a two-byte big-endian length, the payload and one trailing byte, and each
 * payload's hex goes to the handler's onParseData. stop closes the stream to end the loop.
 */
package com.symevan.ttl;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SerialReader implements Runnable {
	private InputStream inputStream;
	private TTLHandler handler;
	private boolean running = false;
	private StringBuffer payload = new StringBuffer();
	private List hexBytes = Collections.synchronizedList(new LinkedList());

	public SerialReader(TTLHandler handler, InputStream inputStream) {
		this.handler = handler;
		this.inputStream = inputStream;
	}

	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		this.running = false;
		try {
			inputStream.close();
		} catch (IOException ioe) {
		}
		inputStream = null;
		hexBytes.clear();
	}

	public boolean isRunning() {
		return running;
	}

	public void run() {
		String hex=null;
		byte[] buffer = new byte[256];
		int size = 0;

		while (isRunning()) {
			try {
				while (inputStream != null) {
					
					size = inputStream.read(buffer);
					if (size <= 0) {
						break;
					}
					for(int i=0;i<size;i++)
					{
						// Bytes are sign-extended, so 0xAB gives ffffffab and keeps its last two
						// digits, while 0x02 gives 2 and is padded to 02.
						hex= Integer.toHexString(buffer[i]);
						if(hex.length()==1){
							hexBytes.add("0"+hex);
						}else if(hex.length()==2){
							hexBytes.add(hex);
						}else{
							hexBytes.add(hex.substring(hex.length()-2, hex.length()));
						}
						
						// a frame must start with STX (0x02)
						if(!((String)hexBytes.get(0)).equals("02"))
						{
							// Until an 02 heads the list, each new byte is dropped as soon as it
							// is added, so reading resyncs on the next 02.
							hexBytes.clear();
							continue;
						}
					}
					
					while(hexBytes.size()>=5)
					{
						// bytes 1-2 hold the payload length, big-endian
						int aimLen=Integer.parseInt((String) hexBytes.get(1), 16)*256+Integer.parseInt((String) hexBytes.get(2), 16);
						// Example: length bytes 00 03 give 3, so the frame is taken once 7 entries
						// are held.
						if(hexBytes.size()>=(aimLen+4))
						{
							StringBuffer sbCrc=new StringBuffer();
							for(int j=0;j<hexBytes.size();j++)
							{
								sbCrc.append((String) hexBytes.get(j));
							}
							
							for(int k=0;k<aimLen;k++)
							{
								payload.append((String) hexBytes.get(k + 3));
							}
							
							if(handler.isShowLog()){
								if (handler.isConnected()){
									Log.d("TTL Reader:", payload.toString());
								}
							}
							handler.onParseData(payload.toString().trim());
							// Only this frame is removed, so bytes already read for the next frame
							// stay for the following pass.
							hexBytes.subList(0, aimLen+4).clear();
							payload.setLength(0);
						}
						else break;
					}
					
					
				}
			} catch (IOException e) {
				// An IOException, such as one caused by stop closing the stream, ends the thread.
				System.out.println("Read data fail! " + e.getMessage());
				this.running = false;
			}
			try {
				Thread.sleep(5);
			} catch (Exception e) {
			}
		}
	}
}
