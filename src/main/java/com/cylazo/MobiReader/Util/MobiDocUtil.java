package com.cylazo.MobiReader.Util;

import Cylavik.Implement.CylaVikDocumentInfo;
import Cylavik.Implement.CylaVikTextLineInfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylazo.diodict.engine.DioDictUtil;

public class MobiDocUtil {

    /**
     * One shared overlay bitmap for all callers; each new selection recycles and replaces it.
     */
    public static Bitmap mDisplayMeansRect = null;
    
    private static String mSearchingWord = null;

    /**
     * Recycles the bitmap but leaves the field set, so it must not be shown again until
     * displayMeanAndArea replaces it.
     */
    public static void cleanMeanRectBitmap() {
        if (mDisplayMeansRect != null) {
            mDisplayMeansRect.recycle();
        }
    }

    /**
     * Looks the last selected word up again, for example after a dictionary type change. Does
     * nothing before any word was found, or after a lookup that found no word.
     */
    public static void refleshMeaning(int dictType, TextView wordView, TextView meanView) {
        if (mSearchingWord == null) {
            return;
        }

        String meanText = DioDictUtil.getMeaning(mSearchingWord, dictType);
        String headword = DioDictUtil.getHeadWord();
        wordView.setText(headword);
        meanView.setText(meanText);
    }

    /** Display Mean and Area 
     *
     * @param   aDocumentInfo       doc info
     * @param   aline               line number
     * @param   aword               word index in the line
     * @param   aDictType           DioDict Type
     * @param   aCaptureImage       This is used to get the ratio coordinates
     * @param   aOverlay            This shows the area of the selected word.
     * @param   aWordView           DioDict Word TextView
     * @param   aMeanView           DioDict mean TextView
     *
     * @return  int                 0:success, -1:no word at the position
     * */
    public static int displayMeanAndArea(CylaVikDocumentInfo aDocumentInfo, int aline, int aword,
            int aDictType, ImageView aCaptureImage, ImageView aOverlay, TextView aWordView,
            TextView aMeanView) {

        Rect orgRect = aCaptureImage.getDrawable().getBounds();
        float ratio[] = new float[9];
        aCaptureImage.getImageMatrix().getValues(ratio);

        // The overlay matches the displayed image size; a 1000x800 drawable at scale 0.5 gives a
        // 500x400 bitmap.
        int imageWidth = (int) (orgRect.width() * ratio[Matrix.MSCALE_X]);
        int imageHeight = (int) (orgRect.height() * ratio[Matrix.MSCALE_Y]);

        // Draw Rect on the issued word coordinate
        if (mDisplayMeansRect != null) {
            // The overlay is detached before recycling so it never draws a recycled bitmap.
            aOverlay.setImageBitmap(null);
            mDisplayMeansRect.recycle();
        }
        mDisplayMeansRect = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(mDisplayMeansRect);
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        p.setStrokeWidth(3.0f);

        // word rect with a margin of 5 around it
        Rect rectTemp = MobiDocUtil.getWordRectInDocument(aDocumentInfo, aline, aword, 5);
        // Only the X scale is applied to both axes, so the image is taken to be scaled uniformly.
        RectF scaledRect = MobiDocUtil.scaledRectToRectF(rectTemp, ratio[Matrix.MSCALE_X]);

        if (scaledRect != null) {
            c.drawLine(scaledRect.left, scaledRect.top, scaledRect.right, scaledRect.top,
                    p);
            c.drawLine(scaledRect.left, scaledRect.bottom, scaledRect.right,
                    scaledRect.bottom, p);
            c.drawLine(scaledRect.left, scaledRect.top, scaledRect.left,
                    scaledRect.bottom, p);
            c.drawLine(scaledRect.right, scaledRect.top, scaledRect.right,
                    scaledRect.bottom, p);
        }

        // The overlay is updated even when no word is found below, so a -1 return can still leave
        // a box drawn.
        aOverlay.setImageBitmap(mDisplayMeansRect);

        mSearchingWord = MobiDocUtil.getWordInDocument(aDocumentInfo, aline, aword);
        if (mSearchingWord == null) {
            return -1;
        }

        String meanText = DioDictUtil.getMeaning(mSearchingWord, aDictType);

        String headword = DioDictUtil.getHeadWord();
        aWordView.setText(headword);
        aMeanView.setText(meanText);

        return 0;
    }

    /** Display Mean and Area
     *
     * @param   aDocumentInfo       doc info
     * @param   aPoint              touched coordinate
     * @param   aDictType           DioDict Type
     * @param   aCaptureImage       This is used to get the ratio coordinates
     * @param   aOverlay            This shows the area of the selected word.
     * @param   aWordView           DioDict Word TextView
     * @param   aMeanView           DioDict mean TextView
     *
     * @return  int                 0:a word was touched, -1:no word at the touched coordinate
     * */
    public static int displayMeanAndArea(CylaVikDocumentInfo aDocumentInfo, Point aPoint, int aDictType, 
            ImageView aCaptureImage, ImageView aOverlay, TextView aWordView, TextView aMeanView) {

        float screenOffsetX = 0;
        float screenOffsetY = 0;        
        float ratio[] = new float[9];
        Rect imageRect = new Rect();

        aCaptureImage.getImageMatrix().getValues(ratio);
        aCaptureImage.getGlobalVisibleRect(imageRect);

        screenOffsetX = imageRect.left + ratio[Matrix.MTRANS_X];
        screenOffsetY = imageRect.top + ratio[Matrix.MTRANS_Y];

        // aPoint is changed in place into image-relative coordinates.
        aPoint.x -= screenOffsetX;
        aPoint.y -= screenOffsetY;

        // Counts lines across all blocks, because getWordRectInDocument takes a document-wide line
        // index.
        int line = 0;
        for (int block = 0; block < aDocumentInfo.getBlocksize(); block++) {
            for (int row = 0; row < aDocumentInfo.getBlockInfo(block).getTextLinesize(); row++) {
                Rect rect = aDocumentInfo.getBlockInfo(block).getTextLineInfo(row).getRect();
                RectF scaledRectF = MobiDocUtil.scaledRectToRectF(rect, ratio[Matrix.MSCALE_X]);

                if (scaledRectF != null && scaledRectF.contains(aPoint.x, aPoint.y)) {
                    int word = 0;

                    // Words are tried in order until getWordRectInDocument returns null past the
                    // last word.
                    while (true) {
                        Rect touchedWordRect = MobiDocUtil.getWordRectInDocument(aDocumentInfo, line, word, 0);
                        if (touchedWordRect == null) {
                            break;
                        }
                        RectF scaledWordRect = MobiDocUtil.scaledRectToRectF(touchedWordRect, ratio[Matrix.MSCALE_X]);

                        if (scaledWordRect.contains(aPoint.x, aPoint.y)) {
                            MobiDocUtil.displayMeanAndArea(aDocumentInfo, line, word,
                                    aDictType, aCaptureImage, aOverlay, aWordView, aMeanView);
                            return 0;
                        }
                        word++;
                    }
                }
                line++;
            }
        }
        return -1;
    }

    public static int displayMeanAndAreaInCenter(CylaVikDocumentInfo aDocumentInfo,
            int aDictType, ImageView aCaptureImage, ImageView aOverlay, TextView aWordView,
            TextView aMeanView) {

        Rect cameraRect = new Rect();
        aCaptureImage.getGlobalVisibleRect(cameraRect);

        int indexNearBlock = -1;
        int indexNearLine = -1;
        int indexNearWord = -1;
        int distanceBlock = 0;
        int distanceLine = 0;
        int distanceWord = 0;

        // Display DioDict for the word which is the closest from center of
        // display, if no word has the zero distance from center. The center is taken into the
        // image's own coordinates, its translation and scale in the view undone, and shifted by
        // the visible rect's origin as the rects are below.
        float ratio[] = new float[9];
        aCaptureImage.getImageMatrix().getValues(ratio);
        int cx = cameraRect.left + (int) ((cameraRect.width() / 2f - ratio[Matrix.MTRANS_X]) / ratio[Matrix.MSCALE_X]);
        int cy = cameraRect.top + (int) ((cameraRect.height() / 2f - ratio[Matrix.MTRANS_Y]) / ratio[Matrix.MSCALE_Y]);

        for (int block = 0; block < aDocumentInfo.getBlocksize(); block++) {
            int numNullline = 0;
            int numLine = aDocumentInfo.getBlockInfo(block).getTextLinesize();
            String blockString;
            
            // Count and skip null line
            for (int i = 0; i < numLine; i++) {
                blockString = aDocumentInfo.getBlockInfo(block).getTextLineInfo(i).getText();
                if ((blockString.length() == 0) || (blockString == null)) {
                    numNullline++;
                } else {
                    break;
                }
            }
            
            // Skip the block when every line is empty
            if (numNullline == numLine) {
                continue;
            }
            
            // Block rects are shifted by the visible rect's origin, as the center is.
            int distance = calcDistanceRectToPoint(cameraRect.left, cameraRect.top,
                    aDocumentInfo.getBlockInfo(block).getRect(), cx, cy);

            // A zero distance means the center lies inside this block.
            if (distance == 0) {
                indexNearBlock = block;
                distanceBlock = distance;
                break;
            }

            // Otherwise keep the closest block so far.
            if (indexNearBlock >= 0 && distance < distanceBlock) {
                indexNearBlock = block;
                distanceBlock = distance;
            } else if (indexNearBlock < 0) {
                indexNearBlock = block;
                distanceBlock = distance;
            }
        }

        // no block holds any text
        if (indexNearBlock < 0) {
            return -1;
        }

        for (int line = 0; line < aDocumentInfo.getBlockInfo(indexNearBlock).getTextLinesize(); line++) {
            int distance = calcDistanceRectToPoint(cameraRect.left, cameraRect.top, aDocumentInfo
                    .getBlockInfo(indexNearBlock).getTextLineInfo(line).getRect(), cx, cy);

            // Empty lines are not candidates
            String lineString = aDocumentInfo.getBlockInfo(indexNearBlock).getTextLineInfo(line)
                    .getText();
            if ((lineString.length() == 0) || (lineString == null)) {
                continue;
            }
            
            if (distance == 0) {
                indexNearLine = line;
                distanceLine = distance;
                break;
            }

            if (indexNearLine >= 0 && distance < distanceLine) {
                indexNearLine = line;
                distanceLine = distance;
            } else if (indexNearLine < 0) {
                indexNearLine = line;
                distanceLine = distance;
            }
        }

        // get total line index of document
        int totalLine = 0;
        for (int index = 0; index < indexNearBlock; index++) {
            totalLine += aDocumentInfo.getBlockInfo(index).getTextLinesize();
        }
        totalLine += indexNearLine;
        
        for (int word = 0; true; word++) {
            Rect touchedWordRect = MobiDocUtil.getWordRectInDocument(aDocumentInfo, totalLine, word, 0);
            
            if (touchedWordRect == null) {
                break;
            }
            
            int distance = calcDistanceRectToPoint(cameraRect.left, cameraRect.top, touchedWordRect, cx, cy);
            
            if (distance == 0) {
                indexNearWord = word;
                distanceWord = distance;
                break;
            }

            if (indexNearWord >= 0 && distance < distanceWord) {
                indexNearWord = word;
                distanceWord = distance;
            } else if (indexNearWord < 0) {
                indexNearWord = word;
                distanceWord = distance;
            }
        }

        MobiDocUtil.displayMeanAndArea(aDocumentInfo, totalLine, indexNearWord,
                aDictType, aCaptureImage, aOverlay, aWordView, aMeanView);
        // Reports 0 once a block with text was found, whether or not a word was found in it.
        return 0;
    }

    /**
     * aTarget is shifted in place by (x, y) before the test. A point 5 px left of and 12 px above
     * the rect gives sqrt(25 + 144) = 13.
     */
    private static int calcDistanceRectToPoint(int x, int y, Rect aTarget, int aX, int aY) {
        int distance = 0;
        int distanceX = 0;
        int distanceY = 0;

        aTarget.left += x;
        aTarget.right += x;
        aTarget.top += y;
        aTarget.bottom += y;

        // If the coord is in the rect, assign 0
        if (aTarget.contains(aX, aY)) {
            return distance;
        }

        // I calculate distance of x
        if (aX < aTarget.left) {
            distanceX = aTarget.left - aX;
        } else if (aX > aTarget.right) {
            distanceX = aX - aTarget.right;
        }

        // I calculate distance of y
        if (aY < aTarget.top) {
            distanceY = aTarget.top - aY;
        } else if (aY > aTarget.bottom) {
            distanceY = aY - aTarget.bottom;
        }

        distance = (int) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));

        return distance;
    }    
    
    /**
     * Words are split on single spaces. For "ab cd ef" and aOrgWord 1 this returns "cd"; past the
     * last word, or on an empty word from two spaces in a row, it returns null.
     */
    public static String getWordInDocument(CylaVikDocumentInfo aDocumentInfo, int aOrgLine, int aOrgWord) {

        int start = 0;
        int end = 0;

        String sentence = getTextLineInfoInDocument(aDocumentInfo, aOrgLine).getText();
        for (int wordIndex = 0; wordIndex <= aOrgWord; wordIndex++) {
            if (end < 0) {
                sentence = null;
                return sentence;
            } else if (wordIndex == 0) {
                start = end;
            } else {
                start = end + 1;
            }

            // A -1 here ends the last word; it becomes an error only if another word is asked for.
            end = sentence.indexOf(' ', start);
        }

        if (end < 0) {
            end = sentence.length();
        }

        if (start == end) {
            sentence = null;
        } else {
            sentence = sentence.substring(start, end);
        }

        return sentence;
    }
    
    /**
     * Returns the word's box in document coordinates grown by aApplyCursorMargin on each side, or
     * null when the word does not exist.
     */
    public static Rect getWordRectInDocument(CylaVikDocumentInfo aDocumentInfo, int aOrgLine,
            int aOrgWord, int aApplyCursorMargin) {

        Rect wordRect = new Rect();

        int start = 0;
        int end = 0;

        CylaVikTextLineInfo textLineInfo = getTextLineInfoInDocument(aDocumentInfo, aOrgLine);

        for (int wordIndex = 0; wordIndex <= aOrgWord; wordIndex++) {
            if (end < 0) {
                wordRect = null;
                return wordRect;
            } else if (wordIndex == 0) {
                start = end;
            } else {
                start = end + 1;
            }

            end = textLineInfo.getText().indexOf(' ', start);
        }

        if (end < 0) {
            end = textLineInfo.getText().length();
        }

        if (start == end) {
            wordRect = null;
        } else {
            // char rects leave out the spaces, hence the shift by the word index
            int firstTop = textLineInfo.getCharRect(start - aOrgWord).top;
            int lastBottom = textLineInfo.getCharRect(start - aOrgWord).bottom;

            // Top and bottom are the extremes over all characters, because glyph heights differ.
            for (int characterIndex = (start + 1) - aOrgWord; characterIndex < end - aOrgWord; 
                    characterIndex++) {
                if (firstTop > textLineInfo.getCharRect(characterIndex).top) {
                    firstTop = textLineInfo.getCharRect(characterIndex).top;
                }

                if (lastBottom < textLineInfo.getCharRect(characterIndex).bottom) {
                    lastBottom = textLineInfo.getCharRect(characterIndex).bottom;
                }
            }

            // Char rects are relative to their line rect, so the line's left and top are added
            // back.
            wordRect.left = textLineInfo.getCharRect(start - aOrgWord).left + 
                textLineInfo.getRect().left - aApplyCursorMargin;
            wordRect.right = textLineInfo.getCharRect(end - aOrgWord - 1).right + 
                textLineInfo.getRect().left + aApplyCursorMargin;
            wordRect.top = textLineInfo.getRect().top + firstTop - aApplyCursorMargin;
            wordRect.bottom = textLineInfo.getRect().top + lastBottom + aApplyCursorMargin;
        }
        return wordRect;
    }

    public static CylaVikTextLineInfo getTextLineInfoInDocument(CylaVikDocumentInfo aDocumentInfo, int aOrgLine) {
        int remainTextLine = aOrgLine;
        int blockIndex = 0;

        while (remainTextLine >= aDocumentInfo.getBlockInfo(blockIndex).getTextLinesize()) {
            remainTextLine -= aDocumentInfo.getBlockInfo(blockIndex).getTextLinesize();
            blockIndex++;
        }

        return aDocumentInfo.getBlockInfo(blockIndex).getTextLineInfo(remainTextLine);
    }

    public static String getAllTextInDocument(CylaVikDocumentInfo aDocumentInfo) {
        String document = new String();
        for (int block = 0; block < aDocumentInfo.getBlocksize(); block++) {
            for (int row = 0; row < aDocumentInfo.getBlockInfo(block).getTextLinesize(); row++) {
                document += (block + row > 0 ? "\n" : "") + aDocumentInfo.getBlockInfo(block).getTextLineInfo(row).getText();
            }
        }
        return document;
    }

    /** This transform Rect to RectF
     * @param aRect sourece which will be transfromed
     * @param aBackScale Scale
     * @return Transformed RectF
     * **/
    public static RectF scaledRectToRectF(Rect aRect, float aBackScale) {
        RectF rectF = null;
        if (aRect == null) {
            return rectF;
        }

        rectF = new RectF();
        rectF.left = aRect.left * aBackScale;
        rectF.right = aRect.right * aBackScale;

        rectF.top = aRect.top * aBackScale;
        rectF.bottom = aRect.bottom * aBackScale;

        return rectF;
    }
    
    public static int charIndexToWordIndex(String sentence, int originalIndex) {        
        int wordIndex = 0;
        int position = 0;
        
        // For "ab cd" and index 1 the loop runs once and returns 1, so words are counted from one.
        while (position <= originalIndex) {
            position = sentence.indexOf(' ', position);
            position++;
            wordIndex++;
            // no space follows: the index lies in the last word
            if (position == 0) {
                break;
            }
        }
        
        return wordIndex;
    }
}
