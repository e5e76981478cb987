package com.cylazo.MobiReader.Util;

import Cylavik.Implement.CylaVikDocumentInfo;
import Cylavik.Implement.CylaVikFieldRect;
import Cylavik.Implement.Native;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cylazo.MobiReader.MobiInterfaces;

/**
 * Engine Interface classes
 */
public class MobiEngineWrapper implements Runnable, MobiInterfaces {

  private Native mNativeEngine;
  private Handler mCallbackHandler;
  private ProgressDialog mProgressDialog;
  private byte[] mImgBuffer;
  private byte[] mJpgData;
  private String mJpgPath;
  private Rect mCropRect;
  private int mRecognizeMode;
  private   String resultString[];
  private  Rect resultRect[];
  private int mWidth = 0; // Gray Image Buffer width.
  private int mHeight = 0; // Gray Image Buffer height.
  
  // this will be called whenever progress changes..
  private Handler mProgressCallback = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (mProgressDialog != null) {
        mProgressDialog.setProgress(msg.what);
      }
    }
  };
  

  public MobiEngineWrapper(Context context) {
    // The assets are copied first because initializeEngine reads the copied .crm and .lex files
    // from the files directory.
    InitializeLibrary(context);
    initializeEngine(context);
  }

  public void initializeEngine(Context context) {
    // Load failures are only logged; construction continues either way.
    allocateHeap(1500000);
    readModel(context.getFilesDir().getAbsolutePath() + "/InzMrMLHHELt.crm");
    readLexicon(context.getFilesDir().getAbsolutePath() + "/InzBrKr.lex");
    mNativeEngine.CylaVik_SetLanguageCode(3L);
    // The flag that stopRecognize sets is cleared here and again as each run starts.
    mNativeEngine.setCancelCallbackFlag(false);
  }

  public void resetEngine() {
    mImgBuffer = null;
    resultString = null;
    mProgressDialog = null;
    mCallbackHandler = null;
    // After this, the heap, model and lexicon are gone, and initializeEngine must run again before
    // the next recognition.
    mNativeEngine.CylaVik_FreeHeap();
    mNativeEngine.CylaVik_FreeModel();
    mNativeEngine.CylaVik_FreeBCLexicon();
    mNativeEngine.CylaVik_SetProgressCallBackFunc(null);
    mNativeEngine.CylaVik_SetCancelCallBackFunc(null);
  }

  // * ----------------------------------------------------------
  // * Function : InitializeLibrary
  // * 
  // * Return Value : none
  // * 
  // * Summary : copy the engine assets to the data directory and
  // * create the native engine.
  // * 
  // * ----------------------------------------------------------

  private void InitializeLibrary(Context aContext) {
    MobiUtil.CopyAssetsToFiles(aContext, "InzMrMLHHELt.mpg", "InzMrMLHHELt.crm");
    MobiUtil.CopyAssetsToFiles(aContext, "InzBrKr.mpg", "InzBrKr.lex");
    mNativeEngine = new Native();
  }

  // * ----------------------------------------------------------
  // * Function : allocateHeap
  // * 
  // * Return Value : none
  // * 
  // * argument :
  // * mem_size_byte : heap size to allocate
  // * 
  // * Summary : allocate the heap in the engine.
  // * 
  // * ----------------------------------------------------------

  public void allocateHeap(int mem_size_byte) {
    int ec;

    ec = mNativeEngine.CylaVik_AllocHeap(mem_size_byte);

    if (ec != 0) {
      Log.e(TAG, "failed to allocate the memory");
    }
  }

  public void readLexicon(String filepath) {
    int ec;

    ec = mNativeEngine.CylaVik_LoadBCLexicon(filepath);

    if (ec != 0) {
      Log.e(TAG, "failed to read Lexicon file");
    }

  }

  public void readModel(String filepath) {
    int ec;

    ec = mNativeEngine.CylaVik_LoadModel(filepath);

    if (ec != 0) {
      Log.e(TAG, "failed to read model file");
    }
  }

  // * ----------------------------------------------------------
  // * Function : extractRegions
  // * 
  // * Return Value : none
  // * 
  // * argument :
  // * aWidth : The width of image
  // * aHeight : The height of image
  // * imgBuffer : Gray-Scale image buffer array (array[aWidth*aHeight])
  // * 
  // * Summary : Extract text fields
  // * 
  // * ----------------------------------------------------------

  public void extractRegions(int aWidth, int aHeight, byte[] imgBuffer) {
    int ec;

    ec =
        mNativeEngine
            .CylaVik_ExtractTextRegions(aWidth, aHeight, imgBuffer, 2048, 256);

    if (ec != 0) {
      Log.e(TAG, "failed to extract the regions");
    }
  }

  // * ----------------------------------------------------------
  // * Function : recognizeAString
  // * 
  // * Return Value : none
  // * 
  // * argument :
  // * left : The left pixel of rectangle of region
  // * top : The top pixel of rectangle of region
  // * right : The right pixel of rectangle of region
  // * bottom : The bottom pixel of rectangle of region
  // * aWidth : The width of image
  // * aHeight : The height of image
  // * imgBuffer : Gray-Scale image buffer array (array[aWidth*aHeight])
  // * 
  // * Summary : Recognize the text from the region
  // * 
  // * ----------------------------------------------------------

  public void recognizeAString(int left, int top, int right, int bottom, int aWidth, int aHeight,
      byte[] imgBuffer) {

    int ec;

    // the last parameter is the recognized string, kept as the results
    String[] showStr = new String[1];

    showStr[0] = null;
    ec =
        mNativeEngine.CylaVik_RecognizeString(aWidth, aHeight, imgBuffer, left, top, right, bottom,
            showStr);
    resultString = showStr;
    resultRect = null;

    if (ec != 0) {
      Log.e(TAG, "failed to recognize strings");
    }

  }

  public int startRecognizeStrings() {
    int ec;

    ec =
        mNativeEngine.CylaVik_ExtractTextRegions(mWidth, mHeight, mImgBuffer, 0, 256);

    if (ec != 0) {
      Log.e(TAG, "failed to extract the regions");
    } else {
      // The array is sized from the regions found by extraction. An entry stays null where
      // getFieldRect returns null.
      resultString =new String[mNativeEngine.vFieldRect.size()];
      resultRect = null;
      for (int i = 0; i < mNativeEngine.vFieldRect.size(); i++) {
        String[] tempString = new String[1];
        CylaVikFieldRect fieldRect = mNativeEngine.getFieldRect(i);
        if (fieldRect != null) {
          int strEc =
              mNativeEngine.CylaVik_RecognizeString(mWidth, mHeight, mImgBuffer, fieldRect.left,
                  fieldRect.top, fieldRect.right, fieldRect.bottom, tempString);
          if (strEc != 0) {
            Log.e(TAG, "failed to recognize strings");
          }
          resultString[i]=tempString[0];
        }
      }
    }
    
    return ec;
  }

  public int startRecognizeBizCard() {
    int ec;
    // The native call fills these twelve slots; any slot it leaves unset stays null.
    resultString = new String[Native.INZI_NoBizCardField];
    resultRect = null;

        ec =
            mNativeEngine.CylaVik_RecogBizCard(mWidth, mHeight, mImgBuffer
                ,  resultString);
    if (ec != 0) {
      Log.e(TAG, "failed to recognize strings from bizCard with " + Integer.toString(ec));
    }

    mImgBuffer = null;
    return ec;
  }

  public int startRecognizeDocument() {
    int ec;

    ec =
        mNativeEngine
          .CylaVik_RecogDocument(mWidth, mHeight, mImgBuffer);

    // Results are still read from docInfo below even when ec is non-zero.
    if (ec != 0) {
      Log.e(TAG, "failed to recognize documents with " + Integer.toString(ec));
    }

    // The buffer is dropped after each run, so the next startRecognize call must supply a new
    // image source.
    mImgBuffer = null;
    int resultCount = 0;
    // Two passes: the first sizes the arrays from the total line count, the second fills them in
    // block order. For example, blocks with 2 and 3 lines give 5 entries: indices 0-1 from block 0
    // and 2-4 from block 1.
    for (int i = 0; i < mNativeEngine.docInfo.getBlocksize(); i++) {
      resultCount += mNativeEngine.docInfo.getBlockInfo(i).getTextLinesize();
    }
    resultString = new String[resultCount];
    resultRect = new Rect[resultCount];
    resultCount = 0;
    for (int i = 0; i < mNativeEngine.docInfo.getBlocksize(); i++) {
      for (int j = 0; j < mNativeEngine.docInfo.getBlockInfo(i).getTextLinesize(); j++) {
        resultRect[resultCount] = mNativeEngine.docInfo.getBlockInfo(i).getTextLineInfo(j).getRect();
        resultString[resultCount++] = mNativeEngine.docInfo.getBlockInfo(i).getTextLineInfo(j).getText();
      }
    }

    return ec;
  }

  public void stopRecognize() {
    mNativeEngine.setCancelCallbackFlag(true);
  }

  public void startRecognize(int mode, Handler callbackHandler, ProgressDialog aProgressDialog,
      String jpgPath, Rect cropRect) {
    // Each public overload clears the other two sources, so run() sees exactly one of path, JPEG
    // bytes or gray buffer.
    mWidth = 0; // Gray Image Buffer width re setting
    mHeight = 0; // Gray Image Buffer height re setting
    mImgBuffer = null;
    mJpgPath = jpgPath;
    mJpgData = null;
    startRecognize(mode, callbackHandler, aProgressDialog, cropRect);
  }

  public void startRecognize(int mode, Handler callbackHandler, ProgressDialog aProgressDialog,
      byte[] aJpgData, Rect cropRect) {
    mWidth = 0; // Gray Image Buffer width re setting
    mHeight = 0; // Gray Image Buffer height re setting
    mImgBuffer = null;
    mJpgPath = null;
    mJpgData = aJpgData;
    startRecognize(mode, callbackHandler, aProgressDialog, cropRect);
  }

  public void startRecognize(int mode, Handler callbackHandler, ProgressDialog aProgressDialog,
      GrayRawImageData aGrayRawImage, Rect cropRect) {
    // Setting mImgBuffer here makes run() skip JPEG decoding and use these dimensions as given.
    mWidth = aGrayRawImage.imgWidth; // Gray Image Buffer width
    mHeight = aGrayRawImage.imgHeight; // Gray Image Buffer height
    mImgBuffer = aGrayRawImage.array;
    mJpgPath = null;
    mJpgData = null;
    startRecognize(mode, callbackHandler, aProgressDialog, cropRect);
  }

  private void startRecognize(int mode, Handler callbackHandler, ProgressDialog aProgressDialog,
      Rect cropRect) {
    // Inputs reach run() only through these fields, so they are all set before the thread starts.
    // Each call starts a separate thread over the same native engine, with no cancel left over.
    mNativeEngine.setCancelCallbackFlag(false);
    mCallbackHandler = callbackHandler;
    mProgressDialog = aProgressDialog;
    mRecognizeMode = mode;
    mCropRect = cropRect;
    new Thread(this).start();
  }

  public int getRecognizeMode() {
    return mRecognizeMode;
  }
  
  public CylaVikDocumentInfo getDocumentInfo(){
    return mNativeEngine.docInfo;
  }
  public String[] getResults() {
    if (resultString == null) {
      return null;
    } else {
      // This returns the internal array itself, so a later run replaces what callers see.
      return resultString;
    }
  }

  public String getResult(int i) {
    // An out-of-range index or a missing result yields null instead of an exception.
    if (resultString == null || resultString.length <= i || i < 0) {
      return null;
    } else {
      return resultString[i];
    }
  }

  public Rect[] getRects() {
    if (resultRect == null) {
      return null;
    } else {
      return resultRect;
    }
  }

  public Rect getRect(int i) {
    if (resultRect == null || resultRect.length <= i || i < 0) {
      return null;
    } else {
      return resultRect[i];
    }
  }
  
  public String getJpgPath() {
    return mJpgPath;
  }

  public void setJpgPath(String aJpgPath) {
    this.mJpgPath = aJpgPath;
  }

  @Override
  public void run() {
    if (mNativeEngine == null) {
      Log.e(TAG, "native engine is not load.");
      return;
    }

    int ec = -1;

    // When no gray buffer was supplied, it is decoded here from exactly one source, the path or
    // the JPEG bytes. If both or neither are set, grayRawImage stays null and INZI_EC_INVALID_IMAGE
    // is sent instead.
    if (mImgBuffer == null) {
      GrayRawImageData grayRawImage = null;
      if (mJpgPath != null && mJpgData == null) {
        grayRawImage = MobiUtil.JpegFileToGrayRaw(mJpgPath, mCropRect);
        mJpgPath = null;
      } else if (mJpgPath == null && mJpgData != null) {
        grayRawImage = MobiUtil.JpegDataToGrayRaw(mJpgData, mCropRect);
        mJpgData = null;
      }

      if (grayRawImage == null) {
        Log.e(TAG, "gray image convert fail in Engine wrapper");
        mCallbackHandler.sendEmptyMessage(Native.INZI_EC_INVALID_IMAGE);
        return;
      }
      // Width, height and array are read before reset() is called on the decoded image.
      mWidth = grayRawImage.imgWidth;
      mHeight = grayRawImage.imgHeight;
      mImgBuffer = grayRawImage.array;
      grayRawImage.reset();
    }

    // stretch the contrast of the gray image before recognition
    MobiNativeUtil.mobiContrastStrech(mImgBuffer, mWidth, mHeight);

    // Callbacks are registered only for the duration of one run and are cleared again after the
    // switch. Progress is hooked only when a dialog exists to show it.
    mNativeEngine.setProgressCallback(mProgressCallback);
    mNativeEngine.CylaVik_SetCancelCallBackFunc("Cancel");
    if (mProgressDialog != null) {
      mNativeEngine.CylaVik_SetProgressCallBackFunc("Progress");
    }

    // Modes other than these four run no recognition, so ec stays -1.
    switch (mRecognizeMode) {
      case RECOG_MODE_BIZCARD:
        ec = startRecognizeBizCard();
        break;
      case RECOG_MODE_DOCUMENT:
      case RECOG_MODE_TEXTSEARCH:
      case RECOG_MODE_WORDSEARCH:
        ec = startRecognizeDocument();
        break;
    }
    mNativeEngine.CylaVik_SetProgressCallBackFunc(null);
    mNativeEngine.CylaVik_SetCancelCallBackFunc(null);
    // ec goes out as the message "what": 0 on success, the engine error code otherwise, or -1 when
    // the mode matched no case. callbackHandler must not be null, because run() uses it unchecked.
    mCallbackHandler.sendEmptyMessage(ec);
  }
}
