package Cylavik.Implement;

import java.util.Vector;

/*
 * 문서의 정보를 나타내 주는 Class.
 */
public class CylaVikDocumentInfo{
	public Vector<CylaVikBlockInfo> blockInfo;	//문서의 Block Info.
	/**
	 * Native keeps this count in step with blockInfo.size().
	 */
	public int noBlock;							//BlockInfo의 갯수

	public CylaVikDocumentInfo(){
		blockInfo = new Vector<CylaVikBlockInfo>();
	}

	public int getBlocksize(){
		return blockInfo.size();
	}

	/**
	 * 문서에서 특정 Block 정보 가져오기
	 * @param idx 블럭 index
	 * @return : block정보
	 */
	public CylaVikBlockInfo getBlockInfo(int idx){
		// An out-of-range index is clamped to the first or last block. On an empty vector idx
		// becomes -1 and get throws.
		if (idx < 0) idx = 0;
		if (idx >= blockInfo.size()) idx = blockInfo.size() - 1;
		return blockInfo.get(idx);
	}
}
