/*
 * Looks up a word in an on-device dictionary through the EngineNative JNI library and returns its
 * meaning as a Java string. Each call to getMeaning runs one full engine session. It initializes
 * with the code-page table, opens the database file for the chosen type, sets the type and
 * searches. It then fetches the meaning and the headword and terminates. The engine returns
 * UTF-16LE byte arrays, which getUnicodeCharArray and byteArrayToChar turn into chars. The
 * headword of the latest lookup is kept in the static mHeadWord, which getHeadWord returns to any
 * caller.
 */
package com.cylazo.diodict.engine;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class DioDictUtil {
	/**
	 * Database files are read from this fixed folder, and each file name below is appended to it.
	 */
	public static final String DBPATH = "/sdcard/edictionary/";
	public static final String YBMKORTOENG ="NewE4U_YBMKorToEngDictionaryKSCSUIDDBwH.dat";
	public static final String YBMENGTOKOR ="NewE4U_YBMEngToKorDictionaryKSCSUIDDBwH.dat";
	public static final String YBMENGTOKOREXAM ="NewE4U_YBMEngToKorDicExampleKSCSUIDDBwH.dat";
	public static final String YBMENGTOKORIDIOM = "NewE4U_YBMEngToKorDicIdiomKSCSUIDDBwH.dat";
	public static final String YBMTOEICENGTOKOR = "YBMEngToKorToeicWordKSCSUIDDBwH.dat";
	public static final String COLLINSENGENG ="CollinsEngToEngDictionaryUCS2LESUIDDBwH.dat";
	public static final String UHCPTABLE7Z ="UHCPTable_7z.dat";
	
	/**
	 * Type codes passed to the engine and to openDB; openDB maps each one to one of the file names
	 * above.
	 */
	public static final int DEDT_YBM_E4U_ENGTOKOR = 0;
	public static final int DEDT_YBM_E4U_KORTOENG = 1;
	public static final int DEDT_YBM_E4U_ENGTOKOR_IDIOM = 2;
	public static final int DEDT_YBM_E4U_ENGTOKOR_EXAMPLE = 3;
	public static final int DEDT_YBM_TOEIC_WORD = 17;
	public static final int DEDT_COLLINS_ENGTOENG = 256;
	
	public static final String TAG = "MobiReader";
	public static String mHeadWord = null;
	
	public static String getMeaning(String aSearchWord, int aDictType)
	{
		String returnStr = null;
		// When the native library failed to load, null is returned before any native method is
		// called.
		if (EngineNative.getLastErr() == EngineNative.ERR_NOT_FOUND_SO) {
			return returnStr;
		}
		
		try {
			// If the path can't be encoded as ISO8859_1, LibInit is skipped, the failure is only
			// logged, and the lookup goes on.
			EngineNative.LibInit((DBPATH + UHCPTABLE7Z).getBytes("ISO8859_1"));
		} catch (UnsupportedEncodingException e2) {
			Log.d(TAG, "encoding error in DioDictUtil.openDB");
		}

		openDB(aDictType);
		
		EngineNative.LibSetDicType(aDictType);
		
		byte[] searchword = null;
		// Collins words are encoded as ISO8859_1 and words for every other type as KSC5601.
		if (aDictType != DEDT_COLLINS_ENGTOENG)
		{
			try {
				searchword = aSearchWord.getBytes("KSC5601");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		else
		{
			try {
				searchword = aSearchWord.getBytes("ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		byte[] meaning = EngineNative.LibGetMeaningFromOCR(searchword, aDictType);
		// The headword is read at the key position the search just produced, and both reads happen
		// before LibTerminate closes the session.
		byte[] headword = EngineNative.LibGetWordList(EngineNative.LibGetResultKeyPos(), aDictType);

		EngineNative.LibTerminate();
		
		// The EngToKor headword is decoded as ISO8859_1. Others are read as UTF-16LE up to a 0x0000
		// pair.
		if (aDictType == DEDT_YBM_E4U_ENGTOKOR)
		{
			try {
				mHeadWord = new String(headword, "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else
		{
			char[] headwordTemp = new char[headword.length/2];
			int headwordTempLength = getUnicodeCharArray(headword, headwordTemp, headword.length);
			mHeadWord = new String(headwordTemp, 0, headwordTempLength);
		}
		
		// One char per two bytes, so a 200-byte meaning gives room for 100 chars.
		char[] meaningTemp = new char[meaning.length/2];

		int meaningTempLength = getUnicodeCharArray(meaning, meaningTemp, meaning.length);
		
		String str_meaningTemp = new String(meaningTemp);

		// If a zero pair ends the text early, say after 40 of 100 chars, 40 chars are returned as
		// they are. Filling 99 or all 100 chars counts as cut off, and the "more detail" note is
		// appended.
		if( meaningTempLength < meaningTemp.length - 1)
        	returnStr = str_meaningTemp.substring(0, meaningTempLength);
        else
        	returnStr = str_meaningTemp.substring(0, meaningTempLength) + "...  <more detail in dictionary>";
		
		return returnStr;
	}
	
	public static String getHeadWord()
	{
		return mHeadWord;
	}
	
	/**
	 * Returns what LibOpenDB returns for the file that matches the type, or 0 when the path can't
	 * be encoded.
	 */
	private static int openDB(int dicType)
	{
		String dbFullPath= new String();
		switch (dicType) {
		case DEDT_YBM_E4U_ENGTOKOR:
            dbFullPath = DBPATH + YBMENGTOKOR;
            break;
        case DEDT_YBM_E4U_KORTOENG:
			dbFullPath = DBPATH + YBMKORTOENG;
            break;
        case DEDT_YBM_E4U_ENGTOKOR_EXAMPLE:
        	dbFullPath = DBPATH + YBMENGTOKOREXAM;
            break;
        case DEDT_YBM_E4U_ENGTOKOR_IDIOM:
        	dbFullPath = DBPATH + YBMENGTOKORIDIOM;
            break;
        case DEDT_YBM_TOEIC_WORD:
        	dbFullPath = DBPATH + YBMTOEICENGTOKOR;
            break;
        case DEDT_COLLINS_ENGTOENG:
    		dbFullPath = DBPATH + COLLINSENGENG;
            break;               
        default:
            break;
		}
		
		int ret = 0;
		
		try {
			ret = EngineNative.LibOpenDB(dbFullPath.getBytes("ISO8859_1"));
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "encoding error in DioDictUtil.openDB");
		}
		
		return ret;
	}
	
	
	/**
	 * Decodes UTF-16LE pairs from the first len bytes into unicodeStrc, stopping at a 0x0000 pair,
	 * and returns the count of chars written. An odd final byte is ignored, and unicodeStrc needs
	 * room for len/2 chars. For example, 41 00 42 00 00 00 gives "AB" and returns 2.
	 */
	public static int getUnicodeCharArray( byte[] strbyteArray, char[ ] unicodeStrc, int len)
	{
		int charCount = 0;
		for (int i = 0; i < len/2 ; i++)
		{
			if( strbyteArray[i*2] == 0 && strbyteArray[i*2+1] == 0 )
			{
				break;
			}
			else
			{
				unicodeStrc[charCount] = byteArrayToChar(strbyteArray, i * 2);
				charCount++;
			}
			
		}
		return charCount;
	}
	
	/**
	 * Low byte first, so bytes 0x41, 0xAC give char 0xAC41. Masking with 0xff keeps negative bytes
	 * from sign-extending.
	 */
	public static char byteArrayToChar(byte[] buf, int off) {
        return (char) ((buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8);
    }
}
