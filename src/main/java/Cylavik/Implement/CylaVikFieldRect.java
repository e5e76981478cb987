/*
 * Holds an integer rectangle plus a field value that starts at 0. It can be rendered as five
 * space-separated numbers or copied into a new android.graphics.Rect.
 */
package Cylavik.Implement;

import android.graphics.Rect;

public class CylaVikFieldRect{
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int field;
	
	public CylaVikFieldRect(){
		field = 0;
	}
	  
	/**
	 * Order is left, top, right, bottom, field; e.g. 1, 2, 3, 4 with field 0 gives "1 2 3 4 0".
	 */
	public String toStringFieldRect(){
	    String returnStr = "";
	    String dive = " ";
	    returnStr += Integer.toString(left) + dive;
	    returnStr += Integer.toString(top) + dive;
	    returnStr += Integer.toString(right) + dive;
	    returnStr += Integer.toString(bottom) + dive;
	    returnStr += Integer.toString(field);
	    return returnStr;
	}
	public Rect getRect(){
	    Rect rect = new Rect();
	    rect.left = left;
	    rect.right = right;
	    rect.top = top;
	    rect.bottom = bottom;
	    return rect;
	}
}
