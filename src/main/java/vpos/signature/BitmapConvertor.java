package vpos.signature;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bmp file format convertor
 */
public class BitmapConvertor {
	private byte [] mDataArray;
	private byte [] mRawBitmapData;
	
	private static final String TAG = "BitmapConvertor";
	/**
	 * BITMAP_DIR is static, so each constructor call changes the directory for every instance.
	 */
	private static String BITMAP_DIR = "/sdcard";
	
	Context mContext;
	Handler handler;
	int mWidth, mHeight;
	private int mDataWidth;
	String mFileName;
	
	ProgressDialog mPd;
	
	String mStatus;

	public BitmapConvertor( Context context, String dir )
	{
		mContext = context;
		BITMAP_DIR = dir;
	}
	
	/**
	 * Function to convert a TYPE_INT_ARGB bitmap to TYPE_BINARY bitmap data 
	 * This function calls a background AsyncTask "ConvertInBackground" to do
	 * conversion, and then save the BINARY data in a bmp file.
	 * A ProgressDialog is created while the conversion and saving are in 
	 * progress.
	 * 
	 *   
	 * @param bitmap
	 * Bitmap instance to be converted
	 * @param filename
	 * File name to be saved to
	 * @param hdl 
	 * Handler to be called when conversion and saving is done.
	 * 
	 * @return result code
	 * Status of the last finished conversion; the conversion started here
	 * completes asynchronously
	 */
	public String convertBitmap(Bitmap bitmap, String filename, Handler hdl )
	{
	
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
		mFileName = filename;

		// Rounds the row width up to a multiple of 32 pixels. For example, width 100 gives
		// (131/32)*32 = 128.
		mDataWidth = (mWidth+31)/32*4*8;
		mDataArray = new byte[mDataWidth * mHeight];
		// Stores one bit per pixel: 128 pixels × height / 8 = 16 × height bytes.
		mRawBitmapData = new byte[mDataWidth * mHeight/8];

		new ConvertInBackground(this).execute(bitmap); 
		
		handler = hdl;
		
		return mStatus;
	}
	
	/**
	 * Implementation of converter.
	 * This part takes most of the execution time and thus it is performed on a 
	 * separate background AsyncTask instance.
	 */
	class ConvertInBackground extends AsyncTask<Bitmap, Void, Void>
	{
		ConvertInBackground( BitmapConvertor convertor )
		{
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog spins indefinitely and cannot be cancelled. onPostExecute dismisses it.
			mPd = ProgressDialog.show(mContext, "电子签名", "保存签名", true, false, null);
			
			
		}

		@Override
		protected Void doInBackground(Bitmap ... params) {
			convertArgbToGrayscale(params[0], mWidth, mHeight);
			createRawMonochromeData();
			mStatus = saveImage(mFileName, mWidth, mHeight);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mPd.dismiss();
			Toast.makeText(mContext, "1".equals(mStatus) ? "保存成功" : mStatus, Toast.LENGTH_LONG).show();
			
			// Sends message 0 whatever saveImage returned. Read mStatus to learn the outcome.
			handler.sendEmptyMessage(0);
			
		}
	}
	
	// sample converting algorithm for converting a data position with ARGB data to
	// a Greyscale data byte
	final void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {
			
		int pixel;
		int k = 0;
		try {
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
				pixel = bmpOriginal.getPixel(j, i);
				  //get binary pixel value
				if ((19595* Color.red(pixel)+38469 * Color.green(pixel)+ 7472 * Color.blue(pixel) >>16)< 128){
					mDataArray[k++] = 0;
				}
				else {
					mDataArray[k++] = 1;
				}
			  }
			  
			  // to make the maximum dimension times of 32, assume the data outside of image to be '1'
			  if(mDataWidth > width )
			  	for(int i_tmp=width; i_tmp<mDataWidth; i_tmp++, k++ )
			  		mDataArray[k] = 1;
			  
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	// sample converting algorithm for converting a data position with Greyscale data to
	// a BINARY data byte
	final void createRawMonochromeData (){
		
		byte data;
		
		int k=0;
		// mDataArray's length is a multiple of 8, since each row is a multiple of 32 pixels. This
		// keeps i + j in bounds.
		for (int i=0; i<mDataArray.length; i+=8) {
			data = mDataArray[i]; 
			// pack the remaining 7 pixels of this group, most significant bit first
			for (int j = 1; j < 8; j++) {
				// Each entry is 0 or 1, so OR-ing it in fills exactly the lowest bit.
				data = (byte)((data << 1) | mDataArray[i + j]);
			}
			mRawBitmapData[k++]=data;
		}
	}
	
	// This function saves the raw data to a bmp file in specified dir.
	// @see BMPFile for how this part is implemented
	final String saveImage(String file, int width, int height) {

		Log.v(TAG,"saveImage!");
		BMPFile bmpFile = new BMPFile();

		File MyFile;
		File folder = new File(BITMAP_DIR);
		// The ".bmp" extension is appended here. Callers pass the name without it.
		MyFile = new File(BITMAP_DIR+"/", file + ".bmp");
		if (!folder.exists())
			folder.mkdir();
		try {
			MyFile.createNewFile();

		} catch (IOException E) {
			E.printStackTrace();
		}
		FileOutputStream fOutStream;
		try {
			MyFile.createNewFile();
			fOutStream = new FileOutputStream(MyFile);
		} catch (IOException IOE) {
			// On failure this returns a message instead of "1". doInBackground stores either one
			// in mStatus.
			return "Memory Access Denied";
		}
		bmpFile.saveBitmap(fOutStream, mRawBitmapData, width, height);

		return "1";
	}
	
	// helper function to read the byte array in a bmp file for further usage
	public byte[] findBitmap(String file) {
		byte[] buffer = null;
		File MyFile = new File(BITMAP_DIR + "/", file);
		try {
			FileInputStream fis = new FileInputStream(MyFile);
			try {
				// The buffer is sized by available(). If the file cannot be opened, null is
				// returned.
				buffer = new byte[fis.available()];
				fis.read(buffer);

			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return buffer;

	}
}
