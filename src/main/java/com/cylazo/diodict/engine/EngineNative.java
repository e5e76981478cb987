/*
 * Declares the Java side of the native dictionary engine in libDioDictEngineNative and records
 * whether that library could be loaded. The static initializer runs once, when the class is first
 * used, and stores ERR_NONE or ERR_NOT_FOUND_SO in m_lastErr. DioDictUtil.getMeaning checks
 * getLastErr before its native calls, because calling a native method after a failed load throws
 * UnsatisfiedLinkError. Text crosses the boundary as byte arrays: DioDictUtil sends words as
 * KSC5601 or ISO8859_1 bytes and decodes the results as UTF-16LE.
 */
package com.cylazo.diodict.engine;

import android.util.Log;

public class EngineNative
{
	public static final int ERR_NONE = 0;	
	public static final int ERR_NOT_FOUND_SO = -1;
 	/**
 	 * Load status shared by all callers. The static initializer sets it, and because setLastErr is
 	 * public, other code can overwrite it.
 	 */
 	private static int m_lastErr= ERR_NONE;
 	
 	public static void setLastErr(int lastErr)
 	{
 		m_lastErr =lastErr;
 	}
 	
 	public static int getLastErr()
 	{
 		return m_lastErr;
 	}
	
	// Init library.
	public static native int  LibInit(byte[] utf);

	// Terminate library.
	public static native int  LibTerminate();

	// Set dictionary type.
	public static native void LibSetDicType(int type);

	// Open database.
	public static native int  LibOpenDB(byte[] dbn);

	// Select database by move of index.
	public static native int  LibDBMove(byte[] db, byte[] ver);

	// Search mean of the word
	public static native int  LibSearchMean(byte[] word, int searchType);

	public static native void LibSetResultSize(int size);

	// Get result position of the key.
	public static native int  LibGetResultKeyPos();


	// Get result size. after search mean.
	public static native int  LibGetResultSize();

	public static native void LibChangeBuf(boolean utf16);

	// Get word
	public static native byte[] LibGetWordList(int derect, int type);

	// Search word at index of database .
	public static native int  LibSearchWord(byte[] word, boolean bIsExactMatch);

	// Get word index.
	public static native int  LibGetWordSuid(int derect);

	// Set difference of position show scroll
	public static native void LibSetScreen(int beginw, int beginh, int endw, int endh, boolean utf16);

	// Draw word result list view.
	public static native void LibDrawMeanView(int mean_x, boolean isTouch);

	public static native int LibHangulroSearch(int[] key);

	// Get meaning
	public static native byte[] LibGetMeaningStr(byte[] word, int wsize, int Type);

	// Actual Search Word at Idiom DB
	public static native int LibIdiomSearch(byte[] word);

	// get meaning From OCR
	public static native byte[] LibGetMeaningFromOCR(byte[] word, int Type);

	public static native int  LibGetSpellCheckResultNum();

	public static native void LibSetHighlightPenColor( int AColor, int ARed );


	public static native byte[] LibGetSpellCheckWordByIndex(int index);

	public static native int  LibSpellCheckInit(byte[] dbn);

	public static native int  LibSpellCheckSearch(byte[] word);

	public static native int  LibSpellCheckTerm();

	public static native int  LibInitialSearch(byte[] word);

	public static native int  LibInitialSearchByWL(byte[] aWord, int aWordList);

	public static native int  LibSearchByWL(byte[] word, int wordList);


	public static native int  LibWildCardSearch(byte[] word);

	public static native int  LibWildCardSearchByWL(byte[] aWilcardWord, int aWordList);



	public static native int LibExampleSearch( byte[] sWord );

	public static native int[] LibIntegrationDBArray();
	
	public static native int LibIntegrationSearch(byte[] aWord, int[] aSelectedIndexArray);
	
	public static native void LibSetTheme(int Theme);
	
	public static native int[] LibPageGetSelectedLine();
	
	public static native byte[] LibPageGetSelectedText(int b);
	
	public static native boolean LibPageHasSelectedText();
	
	// extended API
	public static native int LibPageGetTotalLine(boolean b);
	public static native int LibPageGetCurLine();
	public static native int LibPageGetLinePerPage();
	public static native boolean LibPageScroll(int n);
	  
	public static native boolean LibPageTouchDown(int x, int y);
	public static native void LibPageTouchMove(int x, int y);
	public static native boolean LibPageTouchUp(int x, int y);

	public static native void LibPageSetEnableHyper(boolean b, boolean resetPos);
	public static native boolean LibPageIsEnabledHyper();

	public static native boolean LibPageHyperUp();
	public static native boolean LibPageHyperDown();
	public static native boolean LibPageHyperLeft();
	public static native boolean LibPageHyperRight();

	public static native boolean LibPageHyperAt(int x, int y);
	
	public static native boolean LibGetResultExactMatch() ;

	public static native int LibDraCallBackTest();

	/**
	 * Runs once when the class is initialized. UnsatisfiedLinkError is caught so that a missing
	 * library leaves the class loaded and its status readable, instead of making class
	 * initialization fail.
	 */
	static
	{
		try
		{
            // loadLibrary takes the bare name, which Android maps to libDioDictEngineNative.so in
            // the app's native library folder.
            System.loadLibrary("DioDictEngineNative");
			setLastErr(ERR_NONE);
		}catch(UnsatisfiedLinkError e)
		{
			Log.e("JNI", "Warning: Could not load libDioDictEngineNative.so");
			// Recording the failure lets DioDictUtil.getMeaning return null instead of calling a
			// native method that has no loaded implementation.
			setLastErr(ERR_NOT_FOUND_SO);
		}
	}	

}
