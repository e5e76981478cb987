package Cylavik.Implement;

import android.graphics.Rect;

import java.util.Vector;

/*
 * 	 Text의 정보를 나타내 주는 Class.
 */
public class CylaVikTextLineInfo{
	
	public Vector<CylaVikFieldRect> charSegInfo;			//라인안에 포함된 문자의 렉트 정보
	/**
	 * These fields are package-private so that Native can fill them directly.
	 */
	CylaVikFieldRect lineRect;						//Text의 렉트 정보
	int noChar;										//문자의 갯 수
	String result;									//인식결과
	
	  public CylaVikTextLineInfo(){
		  charSegInfo = new Vector<CylaVikFieldRect>();
		  lineRect = new CylaVikFieldRect();
	  }
	  
	  /**
	   * Only the upper bound is checked, so a negative idx throws instead of returning null.
	   */
	  public String toStringCharSeg(int idx){
	    if(idx >= charSegInfo.size()) return null;
	    return charSegInfo.get(idx).toStringFieldRect();
	  }

	  public String toStringTextLine(){
	    // This reads result directly rather than through getText, so an unset result prints as
	    // "null".
	    return lineRect.toStringFieldRect() + ":" + result;
	  }
	  
	  /* 
	   * CharRect Parameter 
	  */
	  public CylaVikFieldRect getCharInfo(int idx){
		  // Returns null past the end. A negative idx throws.
		  if(idx >= charSegInfo.size())	return null;
		  return charSegInfo.get(idx);
	  }
	  
	  /*
	   * Character Rect Parameter
	   */
	  public Rect getCharRect(int idx){
		  Rect rt=null;
		  // Returns null past the end. A negative idx throws.
		  if(idx >= charSegInfo.size())	return null;
		  rt = new Rect();
		  rt.top=charSegInfo.get(idx).top;
		  rt.bottom=charSegInfo.get(idx).bottom;
		  rt.left=charSegInfo.get(idx).left;
		  rt.right=charSegInfo.get(idx).right;
		  return rt;
	  }
	  
	  /* 
	   * OCR Result Parameter
	   */
	  public String getText(){
		  // The empty string is stored back, so later direct reads of result also see "" rather
		  // than null.
		  if(this.result == null){
			  this.result = "";
		  }
		  return this.result;
	  }
	/* 
	 * Text Rect Parameter
	 */
 
	  public Rect getRect(){
		return lineRect.getRect();
	  }
	  
}
