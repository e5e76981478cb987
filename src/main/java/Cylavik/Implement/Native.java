/*
 * Loads the MobileReader native library once per class, declares its JNI entry points, and holds
 * result structures filled through Java methods: a flat list of field rectangles and a document
 * tree of blocks, text lines and character boxes. The document tree must be built in order:
 * insBlockInDoc adds a block, insTextLineInBlock adds lines to it by block index, and
 * insCharSegInTextLine adds boxes to a line by block and line index. resetDocInfo and
 * resetFieldRect empty the structures for the next run. Progress, Log and Cancel pass progress to
 * a Handler, text to logcat, and report a cancel flag set from Java.
 */
package Cylavik.Implement;

import android.os.Handler;
import android.util.Log;

import java.util.Vector;

public class Native {
	
	//Log Tag
	public static final String TAG = "MobiReader";
	/**
	 * Last progress value forwarded. It is static, so it is shared by every Native instance, and
	 * setProgressCallback resets it to 0.
	 */
	private static int mCurrPersent = 0;
	
	//Progress CallBack
	private Handler mProgressCallback;
	
	/*
	 *  Code System Parameter
	 */
	public static final int INZI_EC_SUCCESS              =  0;
	public static final int INZI_EC_FAILURE              =  1;
	public static final int INZI_EC_OUT_OF_BOUNDARY      =  2;
	public static final int INZI_EC_INSUFFICIENT_MEMORY  =  3;
	public static final int INZI_EC_ABNORMAL_MEMORY      =  4;
	public static final int INZI_EC_NO_HEAP_MEMORY       =  5;
	public static final int INZI_EC_NO_TEXT              =  6;
	public static final int INZI_EC_INVALID_IMAGE        =  7;
	public static final int INZI_EC_INVALID_PARAMETER    =  8;
	public static final int INZI_EC_NO_RECOGNIZER        =  9;
	public static final int INZI_EC_NOT_IMPLEMENTED      =  10;
	public static final int INZI_EC_FILE_ERROR           =  11;
	public static final int INZI_EC_PREDEFINE_ERROR      =  12;
	public static final int INZI_EC_UNSUPPORTED_LANG     =  13;
	public static final int INZI_EC_REJECTION            =  14;    /* Due to the rejection of image */
	public static final int INZI_EC_SYSTEM_CALL          =  15;
	public static final int INZI_EC_SMALL_ARRAY_SIZE     =  16;
	public static final int INZI_EC_INSUFFICIENT_INFO    =  17;
	public static final int INZI_EC_TOO_LARGE_IMAGE	     =  18;    /* Due to the large size of image */
	public static final int INZI_EC_CANCEL_BUTTON		 =  19;
	
	/*
	 * Language, Language Options, Script System Parameter
	 */
	
	  public static final int INZI_L_KOREAN      = 1;     /* Korean */
	  public static final int INZI_L_ENGLISH     = 2;     /* English (Alphabet) */
      public static final int INZI_L_LATIN_I     = 482;
      public static final int INZI_L_DEFAULT     = 0;        /* Korean + English (Alphabet) */
	  
      public static final int INZI_SL_LOWERCASE  = 1;
	  public static final int INZI_SL_UPPERCASE  = 2;
	  /**
	   * ALPHABET equals LOWERCASE | UPPERCASE (1 | 2 = 3), while the later options are powers of
	   * two, one bit each.
	   */
	  public static final int INZI_SL_ALPHABET   = 3;
	  public static final int INZI_SL_DIGIT      = 4;
	  public static final int INZI_SL_SYMBOL     = 8;
	  public static final int INZI_SL_HANGUL     = 16;
	  public static final int INZI_SL_HANJA      = 32;

	  public static final int INZI_LE_OPT_PARAGRAPH       =  2 ;
      public static final int INZI_LE_OPT_MERGE_NEAR_LINE =  4 ;   
      /**
       * 2 + 4 = 6, the same as setting both bits, since the two flags share no bit.
       */
      public static final int INZI_LE_OPT_DOCUMENT        = (INZI_LE_OPT_PARAGRAPH + INZI_LE_OPT_MERGE_NEAR_LINE) ;
      public static final int INZI_LE_OPT_BIZCARD		  =  2048 ;		 
      
      /*
       * Script Option
       */
     
      public static final int INZI_S_Name   	= 0;
      /**
       * Script options are consecutive indices 0 to 11, then Manual at 15, so unlike the field
       * options below they are not bit flags.
       */
      public static final int INZI_S_OfficePhone= 1;
      public static final int INZI_S_Fax     	= 2;
      public static final int INZI_S_MobilePhone= 3;
      public static final int INZI_S_EMail		= 4;
      public static final int INZI_S_URL        = 5;
      public static final int INZI_S_JobTitle   = 6;
      public static final int INZI_S_Company    = 7;
      public static final int INZI_S_Address1   = 8;
      public static final int INZI_S_Address2   = 9;
      public static final int INZI_S_Misc1      = 10;
      public static final int INZI_S_Misc2      = 11;
      public static final int INZI_S_Manual     = 15;
      
      /*
       * Field Option
       */
      public static final int INZI_F_Name 		= 1;
      /**
       * Field options are distinct powers of two (1 to 16), so each takes its own bit.
       */
      public static final int INZI_F_OfficePhone= 2;
      public static final int INZI_F_Fax        = 4;
      public static final int INZI_F_MobilePhone = 8;
      public static final int INZI_F_EMail      = 16;
       
      /* 
       * Running Parameter
       */
      public static final int INZI_MaxNoLineInPaper  = 256; /* Max. #. of lines in paper */
      public static final int INZI_MaxLenPerLineInDoc= 64;  /* Max length recognition result per line */
      public static final int INZI_MaxLenPerField    = 128; /* Max length recognition result per field */
      public static final int INZI_MaxNoCharInLine   = 350;
      public static final int INZI_MaxNoLineInBlock  = 128;  /* Max. # of lines in a block */
      public static final int INZI_MaxNoBlockInDoc   = 10; /* Max. # of blocks(layout) in a paper */
      public static final int INZI_MaxBCLineNo       = 30;
      public static final int INZI_NoBizCardField    = 12;   /* Max. # of field in Bizcard */

	
	/* parameter info for detected text block */
	
	public Vector<CylaVikFieldRect> vFieldRect = new Vector<CylaVikFieldRect>();
	/* vector(list) for all blocks in the document */
	
	public CylaVikDocumentInfo docInfo = new CylaVikDocumentInfo();
	/* Document's Information (When recognition of recognizeDocument completed, filled up this variable.  */
	
	private int mCancelCallbackFlag = 0;  
	/* Request stop current running task in engine triggered by CALLBACK_CANCEL (default = 0) */
	
	static{
	    // A load failure is only logged, not rethrown, so the class still initialises, and any
	    // later call to a native method then throws UnsatisfiedLinkError.
	    try {
	        System.loadLibrary( "MobileReader" );
	       
	    } catch (UnsatisfiedLinkError e) {
	        Log.e(TAG, "load library Fail");
	    }	
	}

	public native           void                CylaVik_SetLogCallBackFunc( String  szFuncName );
	public native           void                CylaVik_SetProgressCallBackFunc( String  szFuncName );
    public native           void                CylaVik_SetCancelCallBackFunc( String  szFuncName );	
	public native           long                CylaVik_SetLanguageCode(long nLangCode);
	public native           long                CylaVik_SetLanguageOption(long nCode);
	public native           int                 CylaVik_AllocHeap(int nSize);
	public native           int                 CylaVik_FreeHeap();
	public native           int                 CylaVik_FreeModel();
	public native           int                 CylaVik_LoadModel( String aPathToModelFile );
	public native           int                 CylaVik_LoadBCLexicon( String aPathToModelFile );
	public native           int                 CylaVik_FreeBCLexicon();
	public native           int                 CylaVik_SetConvertHanja2Hangul( int aFlagConvert );
	public native           int                 CylaVik_ExtractTextRegions(int width, int height, byte[] image, int dpi, int aErrCode);
	public native           int                 CylaVik_RecognizeString(int width, int height, byte[] image, int xminR1, int xminR2, int xminR3, int xminR4, String[] ResultString);
	public native           int                 CylaVik_RecogDocument(int width, int height, byte[] image);
	public native           int                 CylaVik_RecogBizCard(int width , int height, byte[] image, String[] lpResult);
	
	
	/**
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom 
	 * FieldRect Vector 저장
	 */
	public void insFieldRect(int left, int top, int right, int bottom){
		// Each call appends a new rectangle with field 0 and keeps duplicates, so resetFieldRect
		// is needed before refilling.
		CylaVikFieldRect fieldRect = new CylaVikFieldRect();
		fieldRect.left = left;
		fieldRect.top = top;
		fieldRect.right = right;
		fieldRect.bottom = bottom;
		fieldRect.field = 0;
		
		vFieldRect.add(fieldRect);
	}
	
	/**
	 * @param     idx        대상 FieldRect index
	 * @return    FieldRect  FieldRect 정보
	 * Vector의 Field Rect 정보
	 */	  
	public CylaVikFieldRect getFieldRect(int idx){
		// Indices past the end give null, but a negative index reaches Vector.get and throws
		// ArrayIndexOutOfBoundsException.
		if(idx >= vFieldRect.size()) return null;
		else return vFieldRect.get(idx);
	}

	
	/**
	 * @return   FieldRectSize   FieldRect의 크기  
	 * Vector의 Field Rect Size 정보
	 */	  
	public int getFieldRectSize(){
		return vFieldRect.size();
	}
	
	
	/**
	 * Vector의 Field Rect 정보 초기화
	 */
	  public void resetFieldRect(){
		  vFieldRect.clear();
	  }
	  
	  /**
	   * Native coordination의 문자별 렉트 영역 저장
	   */
	  
	  public void insCharSegInTextLine(int idxBlock, int idxLine, int noChars, int[] pCoordinations){
		  // idx walks pCoordinations four ints per character, so the array must hold at least 4 *
		  // noChars values; e.g. noChars 2 reads indices 0..7 as left, top, right, bottom twice.
		  int idx=0;
		  // getBlockInfo and getTextLineInfo clamp their indices, so an out-of-range index lands
		  // on the first or last entry; the document and the block's line list must not be empty,
		  // since clamping an empty Vector yields index -1.
		  docInfo.getBlockInfo(idxBlock).getTextLineInfo(idxLine).noChar = noChars;
		  for(int i=0; i<noChars; i++){
			  CylaVikFieldRect charSeg = new CylaVikFieldRect(); 
			  charSeg.left = pCoordinations[idx++];
			  charSeg.top = pCoordinations[idx++];
			  charSeg.right = pCoordinations[idx++];
			  charSeg.bottom = pCoordinations[idx++];
			  
			  // Boxes are appended rather than replaced, so noChar matches charSegInfo.size() only
			  // when the line started with no boxes.
			  docInfo.getBlockInfo(idxBlock).getTextLineInfo(idxLine).charSegInfo.add(charSeg);
		  }
	  }
	
	/*
	 * BlockInfo Vector의 TextLine 정보 set
	 * 1.Recognition String Set
	 * 2.Block Rect Position Set
	 */
	  public void insTextLineInBlock(int idxBlock, int xleft, int ytop, int xright, int ydown, String ResultString){

		  // The block at idxBlock must already exist (clamped as above). Lines are appended in
		  // call order, which becomes their index for getTextLineInfo.
		  CylaVikTextLineInfo textLine = new CylaVikTextLineInfo();
		  
		  /* rect info */
		  textLine.lineRect.left = xleft;
		  textLine.lineRect.top = ytop;
		  textLine.lineRect.right = xright;
		  textLine.lineRect.bottom = ydown;
		  /* result */
		  textLine.result = ResultString;
		  
		  docInfo.getBlockInfo(idxBlock).textLineInfo.add(textLine);
		  // noLine is bumped with each add so it stays equal to textLineInfo.size().
		  docInfo.getBlockInfo(idxBlock).noLine++;
	  }
	  

	/*
	 * BlockInfo Vector에 각각의 Block 정보를 저장.
	 */
	  public void insBlockInDoc(int xleft, int ytop, int xright, int ydown){
		  
		  // Blocks must be inserted before their lines, since insTextLineInBlock finds the block
		  // by index, and insertion order gives that index.
		  CylaVikBlockInfo blockInfo = new CylaVikBlockInfo();
		  
		  /* rect info */
		  blockInfo.blockRect.left = xleft;
		  blockInfo.blockRect.top = ytop;
		  blockInfo.blockRect.right = xright;
		  blockInfo.blockRect.bottom = ydown;
		  blockInfo.noLine = 0;
		  
		  docInfo.blockInfo.add(blockInfo);
		  // noBlock tracks blockInfo.size(), and resetDocInfo loops up to noBlock, so both change
		  // together.
		  docInfo.noBlock++;	  
	  }
	  
	/*
	 * BlockInfo Vector value Clear
	 */
	  public void resetDocInfo(){

		  for(int idx = 0; idx < docInfo.noBlock; idx++)
	      {
	        docInfo.getBlockInfo(idx).noLine = 0;
	        
	        docInfo.getBlockInfo(idx).textLineInfo.clear();
	      }

		  // Zeroing noBlock together with the clear keeps count and vector in step, so the next
		  // insBlockInDoc yields block 0.
		  docInfo.noBlock = 0;
		  
		  docInfo.blockInfo.clear();
	  }

	/*
	 * Native 엔진에서 호출되는 진행률 콜백
	 */
	  public void Progress(int currPos) {
		  // Without a Handler, progress values are dropped and mCurrPersent is left unchanged.
		  if (mProgressCallback != null) {
			  // Only a rise of more than 10 is sent: from 0, 10 is skipped but 11 is sent and
			  // stored, after which the next send needs over 21; lower values wait until
			  // setProgressCallback resets the stored one.
			  if(currPos - mCurrPersent > 10) {
				  mCurrPersent = currPos;
				  // The progress value becomes the message's what field, and the message carries
				  // nothing else.
				  mProgressCallback.sendEmptyMessage(currPos);
			  }
		  }
	  }
	  
	  public void setProgressCallback(Handler aHandler) {
		  mProgressCallback=aHandler;
		  // Resetting to 0 lets the first value above 10 be sent for a new run.
		  mCurrPersent=0;
	  }

	  public void Log(String message){
	      Log.d( TAG, message );
	  }
	  
	  /**
	   * Returns 1 after setCancelCallbackFlag(true), otherwise 0.
	   */
	  public int Cancel(){
		  return mCancelCallbackFlag;
	  }
	 
      /**
       * Always returns 0, independent of mCancelCallbackFlag.
       */
      public int IsCallBackCancel(){
    	  return 0;
      }
	
	  /**
	   * The boolean is stored as 1 or 0 so Cancel can return it as an int, and it stays set until
	   * cleared with false.
	   */
	  public void setCancelCallbackFlag(boolean aFlag) {
		  if(aFlag)   mCancelCallbackFlag=1;
		  else        mCancelCallbackFlag=0;
	  }
	  
	  
}
