/*
 * Declares static JNI entry points for gray conversion from RGB565 and YUV buffers, contrast
 * stretching, blur checks and edge detection, backed by the MobiNativeUtil shared library. The
 * static initializer loads that library once and records the outcome in mLastErr, which getLastErr
 * exposes. Callers can check it first, since a failed load leaves every native method unlinked.
 * MobiEngineWrapper.run calls mobiContrastStrech on the gray buffer before recognition.
 */
package com.cylazo.MobiReader.Util;

import android.util.Log;

import com.cylazo.MobiReader.MobiInterfaces;

public class MobiNativeUtil implements MobiInterfaces{

  /**
   * Holds JNI_ERR_NONE after a successful load and JNI_ERR_LOAD_FAIL after a failed one.
   */
  private static int mLastErr = JNI_ERR_NONE;
  /**
   * Each edge flag is a separate bit, so flags combine with OR, for example EDGE_LEFT | EDGE_TOP
   * gives 0x03.
   */
  public static final byte EDGE_LEFT = 0x01;
  public static final byte EDGE_TOP = 0x02;
  public static final byte EDGE_RIGHT = 0x04;
  public static final byte EDGE_BOTTOM = 0x08;

  public static final int IMAGE_OK = 1;
  public static final int IMAGE_TOO_DARK = 2;
  public static final int IMAGE_TOO_BRIGHT = 3;
  public static final int IMAGE_CHECK_ERR = 4;

  public native static void mobiRGB565toGRAY(byte[] src, int srcLen, byte[] dst, int dstLen);

  public native static void mobiYUV422SPtoGRAY(byte[] src, int srcLen, byte[] dst, int dstLen, int stride, int width,
          int height, int top, int bottom);

  public native static void mobiYUYVtoGRAY(byte[] src, int srcLen, byte[] dst, int dstLen);

  public native static void mobiYUV422SPtoRGB565(byte[] src, int srcLen, byte[] dst, int dstLen, int stride,
          int width, int height, int top, int bottom);

  public native static int mobiContrastStrech(byte[] src, int width, int height);

  public native static boolean checkBlurredFields(byte[] src, int width, int height, int offset, int threshold1, int threshold2);

  /**
   * Being static synchronized, concurrent calls queue on the class lock, one at a time.
   */
  public native static synchronized byte mobiEdgeDetection(byte[] src, int width, int height, int edgeA, int edgeB, int frame, int mode,
          int frameOffset, int EdgeThreshold, int AngleLeft, int AngleRight);

  static {
      try {
          System.loadLibrary("MobiNativeUtil");
          setLastErr(JNI_ERR_NONE);
      } catch (UnsatisfiedLinkError e) {
          Log.e(TAG, "MobiNativeUtil shared library load fail");
          setLastErr(JNI_ERR_LOAD_FAIL);
      }
  }

  public static int getLastErr() {
      return mLastErr;
  }
  
  private static void setLastErr(int aLastErr) {
      mLastErr = aLastErr;
  }
}
