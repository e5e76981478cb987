/*
 * Holds gray image bytes with their width and height; reset clears only the array.
 */
package com.cylazo.MobiReader.Util;

public class GrayRawImageData {
    public byte[] array;
    public int imgWidth;
    public int imgHeight;

    public void reset() {
        array = null;
    }
}
