/*
 * Static helpers for the reader: they report external storage state and space, read and write
 * whole files, and copy an asset into app-private storage. They also turn a JPEG into a
 * one-byte-per-pixel gray image and save captured JPEGs under numbered names. The class keeps no
 * state of its own. TAG, mobiImagesFolder, licensedModel and the storage and recognition-mode
 * constants come from MobiInterfaces. Gray conversion decodes to RGB_565, copies the pixels into a
 * two-bytes-per-pixel buffer and hands that buffer to MobiNativeUtil.mobiRGB565toGRAY.
 * autoJpegSave picks a free name with getNumbericFile, writes the file with saveByteArrayToFile
 * and only then inserts it into MediaStore.
 */
package com.cylazo.MobiReader.Util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cylazo.MobiReader.MobiInterfaces;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class MobiUtil implements MobiInterfaces  {
	// for external storage state
	public static int checkStorage()
	{
		String state = Environment.getExternalStorageState();
		// Any state other than mounted or mounted read-only, such as removed or shared, maps to
		// STORAGE_DISABLE.
		if( state.equals(Environment.MEDIA_MOUNTED))
			return STORAGE_ENABLE;
		else if( state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return STORAGE_READONLY;
		else
			return STORAGE_DISABLE;
	}
	
	public static long getAvailableByte()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		int blockSize = stat.getBlockSize();
		int availabeBlocks = stat.getAvailableBlocks();
		
		// The block size is widened to long before multiplying, so large volumes don't overflow
		// int: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is beyond
		// int's 2,147,483,647.
		return (long) blockSize * availabeBlocks;
	}
	
	public static int getUsedStoragePersent() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		int availabeBlocks = stat.getAvailableBlocks();
		int totalBlocks = stat.getBlockCount();
		
		// Integer division truncates the free share, so the used figure rounds up: 333 free of
		// 1000 blocks gives 33300 / 1000 = 33 and a result of 67.
		return 100 - (availabeBlocks*100 / totalBlocks);
	}
	
	public static boolean checkMobiDirectory()
	{
		// True when the folder already exists or mkdirs creates it together with any missing
		// parents. False when a plain file of that name exists or creation fails.
		return (mobiImagesFolder.isDirectory() || mobiImagesFolder.mkdirs()); 
	}
	
	
	/**
	 * Reads the whole file into an array sized from File.length, using a single read call. Returns
	 * null if the file can't be opened. Once the array is allocated, it is returned even when the
	 * read reports -1, and that case only writes a log line.
	 */
	public static byte[] readBytedata(String aFilename)
	{		
		byte[] imgBuffer = null;
		try {
			File fileToCheck = new File(aFilename);			
			FileInputStream input = new FileInputStream(fileToCheck);
			int byteSize= (int)fileToCheck.length();
    		imgBuffer = new byte[byteSize];
			int r = input.read(imgBuffer);
    		if( r == -1)
    		{
    			Log.e(TAG, "failed to read image");
    		}
    		input.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException in MobiUtil.ReadBytedata");
		}
		return imgBuffer;
	}
	
	
	public static void CopyAssetsToFiles(Context aContext, String aAssetsFilename, String aTargetFilename )
	{
		try {
			// The target sits in the app's files directory, the same place openFileOutput writes
			// to below.
			File fileToCheck = new File(aContext.getFilesDir().getAbsoluteFile() + "/" + aTargetFilename);
			if(fileToCheck != null )
			{
				AssetFileDescriptor afd = aContext.getAssets().openFd(aAssetsFilename);
				long assetLength = afd.getLength();
				afd.close();
				// A target whose length equals the asset's length counts as already copied and is
				// left alone. A missing target has length 0, so it is copied unless the asset is
				// empty too.
				if( assetLength == fileToCheck.length())
				{
					return;
				}
			}
			InputStream is = aContext.getAssets().open( aAssetsFilename );
			FileOutputStream fos = aContext.openFileOutput(aTargetFilename, Context.MODE_PRIVATE);
			
    		// The buffer is sized by available() and filled with one read call. The copy replaces
    		// any earlier content of the MODE_PRIVATE file. An IOException at any step, including
    		// from openFd, ends the method with a log line.
    		byte[] buf = new byte[is.available()];
    		int r = is.read( buf );
    		if(r != -1)
    		{
    			fos.write( buf );
    			fos.close();
    		}
    		else
    		{
    			Log.e(TAG, "assets file read faild");
    		}
    		
    		is.close();
    		fos.flush();
    		fos.close();
    	} catch( IOException e ) {
    		Log.e(TAG, "IOException in MobiUtil.CopyAssetsToFiles");
    	}
	}
	
	
	/**
	 * Writes the bytes to aFilePath, replacing any existing file, and returns true only when the
	 * write call completed. A null path or a null array just logs and returns false.
	 */
	public static boolean saveByteArrayToFile(byte[] jpeg, String aFilePath )
	{
		boolean result = false;
		if( aFilePath == null )
		{
    		Log.e(TAG, "FilePath is null in MobiUtil.SaveByteArrayToFile");
		}
		else if( jpeg == null )
		{
			Log.e(TAG, "byte array is null in MobiUtil.SaveByteArrayToFile");
    	}        			
		else
		{
			
    		String path = aFilePath;
    		// Only the direct parent is created, with mkdir. If a deeper folder is missing,
    		// FileOutputStream throws FileNotFoundException and the method returns false.
    		File parentFile = new File(new File(path).getParent());
    		if(parentFile != null )
    			parentFile.mkdir();
    		
    		
    		BufferedOutputStream bos = null;
    		
    		try {
    			bos = new BufferedOutputStream(new FileOutputStream(path));
    			bos.write(jpeg);
    			result = true;
    		} catch (FileNotFoundException e) {
    			Log.e(TAG, "FileNotFoundException in MobiUtil.SaveByteArrayToFile");
    			return false;
    		} catch (IOException e) {
    			// result stays false, and the stream is closed below
    			Log.e(TAG, "FileWrite IOException in MobiUtil.SaveByteArrayToFile");
    		} 
    		// Closing the buffered stream flushes it. A failure on close is logged, and result
    		// keeps the value set by the write.
    		if(bos != null )
    		{
    			try {
    				bos.close();
    			} catch (IOException e) {
    				Log.e(TAG, "FileWrite IOException in MobiUtil.SaveByteArrayToFile");
    			}
    		}
				
		}
		return result;
		
	}
	
	
	
	/**
	 * Decodes the JPEG, optionally crops it, and converts it natively to one gray byte per pixel.
	 * Returns null if the bytes decode to no image, or if an OutOfMemoryError occurs while
	 * decoding or allocating.
	 */
	public static GrayRawImageData JpegDataToGrayRaw(byte[] aJpegData, Rect aCropRect )
	{
		GrayRawImageData result = new GrayRawImageData();
    	ByteBuffer imageBuffer = null;
    	
    	try
    	{
	    	Bitmap bitmapPicture = null;
	    	// Decoded as RGB_565 to match the two bytes per pixel of the buffer below.
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inPreferredConfig = Bitmap.Config.RGB_565;
	    	if( aCropRect !=null)
	    	{
		    	Bitmap bitmapFullSizePicture = BitmapFactory.decodeByteArray(aJpegData, 0, aJpegData.length, options);
		    	// The crop rectangle is in full-size pixel coordinates and has to lie inside the
		    	// decoded image, or createBitmap throws IllegalArgumentException.
		    	bitmapPicture = Bitmap.createBitmap(bitmapFullSizePicture, aCropRect.left, aCropRect.top, aCropRect.width(), aCropRect.height());  	
	    	}
	    	else
	    	{
	    		bitmapPicture = BitmapFactory.decodeByteArray(aJpegData, 0, aJpegData.length, options);
	    	}
	    	// bytes that are no image decode to null
	    	if( bitmapPicture == null )
	    		return null;
	    	
	    	result.imgWidth = bitmapPicture.getWidth();
	    	result.imgHeight = bitmapPicture.getHeight();    	
	    	// RGB_565 takes two bytes per pixel: a 640 by 480 image needs 614400 bytes here, and
	    	// the gray array below gets 307200.
	    	imageBuffer = ByteBuffer.allocate(result.imgWidth * result.imgHeight * 2);
	
	    	bitmapPicture.copyPixelsToBuffer(imageBuffer);
	    	// The bitmap is recycled as soon as its pixels are copied, so its memory can be freed
	    	// before the gray array is allocated.
	    	bitmapPicture.recycle();
	    	bitmapPicture = null;    	
	    	// Memory allocation for gray image
	    	result.array = new byte[result.imgWidth * result.imgHeight];
    	}
    	catch(OutOfMemoryError e)
    	{
    		Log.e(TAG, "Out Of Memory");
    		return null;
    	}
    	
    	// This call runs outside the try, so errors in the conversion are not caught here. Both
    	// arrays are passed with their full lengths.
    	MobiNativeUtil.mobiRGB565toGRAY(imageBuffer.array(), imageBuffer.array().length, result.array, result.array.length);
    	
    	return result;
	}
	
	/**
	 * Follows the same pipeline as JpegDataToGrayRaw, but decodes straight from a file path and
	 * does not catch OutOfMemoryError. Returns null when the file decodes to no image.
	 */
	public static GrayRawImageData JpegFileToGrayRaw(String aFilePath, Rect aCropRect  )
	{
		GrayRawImageData result = new GrayRawImageData();
		
   		Bitmap bitmapPicture = null;
   		BitmapFactory.Options options = new BitmapFactory.Options();
   		options.inPreferredConfig = Bitmap.Config.RGB_565;
   		if( aCropRect != null)
   			bitmapPicture = Bitmap.createBitmap(BitmapFactory.decodeFile(aFilePath, options), aCropRect.left, aCropRect.top, aCropRect.width(), aCropRect.height());
   		else
   			bitmapPicture = BitmapFactory.decodeFile(aFilePath, options);
   		
   		if( bitmapPicture == null )
   		{
   			result = null;
   		}
   		else
   		{
   			result.imgWidth = bitmapPicture.getWidth();
   			result.imgHeight = bitmapPicture.getHeight();    	
   			ByteBuffer imageBuffer = ByteBuffer.allocate(result.imgWidth * result.imgHeight * 2);
   			result.array = new byte[result.imgWidth * result.imgHeight];
   			
   			bitmapPicture.copyPixelsToBuffer(imageBuffer);
   			bitmapPicture.recycle();
   			bitmapPicture = null;    	

	    	MobiNativeUtil.mobiRGB565toGRAY(imageBuffer.array(), imageBuffer.array().length, result.array, result.array.length);
		}	    	    	
	    	    	
   		return result;
	}	
	
	
	public static void CheckUsedMemory( String aTag)
	{
		// Used heap is the JVM's current total heap minus its free part. It is logged with the
		// caller's tag in brackets.
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); 
		Log.d(TAG, "["+aTag+"] Used memony : " + used);
	}
		
	/**
	 * Saves the JPEG under the next free numbered name in mobiImagesFolder. The prefix is "B" for
	 * RECOG_MODE_BIZCARD and "D" for the document, text-search and word-search modes; any other
	 * type returns null. On success the file is inserted into MediaStore and a scan broadcast is
	 * sent. Returns the absolute path, or null on failure.
	 */
	public static String autoJpegSave(Context aContext, byte[] aJpegData, int aAutoType)
	{
		File saveFile = null; 
		switch ( aAutoType)
		{
		case RECOG_MODE_BIZCARD:
			saveFile = getNumbericFile(mobiImagesFolder.getAbsolutePath(), "B", "jpg");
			break;
		case RECOG_MODE_DOCUMENT:
		case RECOG_MODE_TEXTSEARCH:
		case RECOG_MODE_WORDSEARCH:
			saveFile = getNumbericFile(mobiImagesFolder.getAbsolutePath(), "D", "jpg");
			break;
		}
		String filePath = null;
		if(saveFile != null )
		{
			filePath = saveFile.getAbsolutePath();
			if( MobiUtil.saveByteArrayToFile( aJpegData, filePath ) )
			{
				// The MediaStore row stores the full path as both TITLE and DATA, the file name as
				// DISPLAY_NAME, and the save time in milliseconds as DATE_TAKEN.
				ContentValues values = new ContentValues(4);
		        values.put(MediaStore.Images.Media.TITLE, filePath );
		        values.put(MediaStore.Images.Media.DISPLAY_NAME, saveFile.getName());
		        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		        Uri url = aContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        // The scan broadcast carries the content URI that insert returned, not a file URI.
		        aContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));
			}
			else
			{				
				// A failed write clears the path, so the caller gets null, and no MediaStore row
				// is added.
				filePath = null;
			}
		}
		return filePath;
	}
		
	static public boolean licenseCheckModelNumber()
	{
		boolean result = false;
		// Compares Build.MODEL with each entry using case-sensitive equals and stops at the first
		// match. A model not in the list is logged and the method returns false.
		for( int i = 0; i < licensedModel.length; i++)
		{
			if( licensedModel[i].equals(Build.MODEL ) )
			{
				result = true;
				break;
			}
		}
	
		if(!result)
		{
			Log.d("MobiReader", "License fail ["+Build.MODEL+"]");
		}
		return result;
	}
	

	public static String getNumbericFilePath(String aFolderName, String aFileHeadString, String aExtension)
	{
		// Builds the same numbered name as getNumbericFile and returns it as an absolute path
		// string.
		return getNumbericFile(aFolderName, aFileHeadString, aExtension).getAbsolutePath();
	}
	
	public static File getNumbericFile(String aFolderName, String aFileHeadString, String aExtension)
	{
		File newFile;
		
		Calendar now = Calendar.getInstance();
		// The date part is two digits each for year, month and day. Calendar months start at 0,
		// hence the +1.
		String dateStr = String.format("%02d%02d%02d", now.get(Calendar.YEAR) % 100,
				now.get(Calendar.MONTH)+1,
				now.get(Calendar.DATE));
		for(int seq = 1 ; ; ++seq)
		{
			// Each name is head + date + a letter + a four-digit counter + "." + extension. For
			// example, seq 1 gives letter 'a' and "0001", and seq 10000 would give 'b' and "0000".
			newFile = new File( aFolderName + "/" + aFileHeadString + dateStr + 
								String.format("%c",97+seq/10000) + //a-z
								String.format("%04d", seq % 10000) + 
								"." + aExtension );			
			
			// together with the loop increment, steps by 2 from 9999 on
			if( seq >= 9999 )
				seq += 1;
			
			// Tracing the step: at seq 9999 the name a9999 is tried, then the +1 and the loop
			// increment make the next seq 10001, so the next name is b0001. The loop stops at the
			// first name for which canRead is false, meaning a file that doesn't exist or can't be
			// read.
			if(!newFile.canRead())
			{	
				break;		
			}
		}
		return newFile;
	}
	
	public static void simpleToast(Context aContext, int aStringId)
	{
		// Both overloads show a short toast, one from a string resource ID and one from literal
		// text.
		Toast.makeText(aContext, aStringId, Toast.LENGTH_SHORT).show();
	}
	public static void simpleToast(Context aContext, String aStr)
	{
		Toast.makeText(aContext, aStr, Toast.LENGTH_SHORT).show();
	}
	
}
