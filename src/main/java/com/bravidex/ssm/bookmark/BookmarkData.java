package com.bravidex.ssm.bookmark;

/**
 * One stored bookmark row. rowId is the key used for deletion. checkBox only tracks selection on
 * the delete screen.
 */
public class BookmarkData
{
	public int rowId;           //DB콘텐츠를 구분하는 ID
	public int overlap;         //중복 표시
	
	public boolean checkBox;    //삭제모드시 보여지는 체크박스
	
	public String dst;                          //북마크 저장된 장치정보
	public byte[] thumbnail = null;    //썸네일
	public String deviceName;           //북마크 저장된 장치명
	public String cameraName;          //북마크 저장된 채널명
	public long time;                           //북마크 저장시간
	public int deviceUid;                       //몹마크 저장된 장치의 UId
	public int cameraUid;                      //북마크 저장된  채널의 UId
	public String comment;                  //북마크 코멘트 내용
}
