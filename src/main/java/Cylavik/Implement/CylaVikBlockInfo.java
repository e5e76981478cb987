package Cylavik.Implement;

import android.graphics.Rect;

import java.util.Vector;

public class CylaVikBlockInfo{
	public Vector<CylaVikTextLineInfo> textLineInfo;			//텍스트 라인 정보
	public CylaVikFieldRect blockRect;					//블럭 정보
	/**
	 * This is counted by Native.insTextLineInBlock and reset by Native.resetDocInfo.
	 * getTextLinesize reads the vector size instead.
	 */
	public int noLine;										//텍스트 라인의 갯수
	
	public CylaVikBlockInfo(){
		textLineInfo  = new Vector<CylaVikTextLineInfo>();
		blockRect    = new CylaVikFieldRect();
	}
	
	public Rect getRect(){
	    Rect rect = new Rect();
	    rect.left = blockRect.left;
	    rect.right = blockRect.right;
	    rect.top = blockRect.top;
	    rect.bottom = blockRect.bottom;
	    return rect;
	}
	
	/*
	 * 블럭에 포함된 텍스트 라인의 갯수.
	 */
	public int getTextLinesize(){
		return textLineInfo.size();
	}
	
	/*
	 * 일부 문장의 모든 정보 Parameter.
	 */
	public CylaVikTextLineInfo getTextLineInfo(int idx){
		// An out-of-range index is clamped to the first or last line instead of being rejected. On
		// an empty vector idx ends up as -1 and get throws.
		if (idx < 0) idx = 0;
		if (idx >= textLineInfo.size()) idx = textLineInfo.size() - 1;
		return textLineInfo.get(idx);
	}
}
