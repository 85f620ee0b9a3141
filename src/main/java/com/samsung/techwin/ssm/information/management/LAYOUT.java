/*
 * Models one screen layout: a uid, a display name, a grid pattern id, a screen mode and the
 * cameras placed in it. The cameras sit in a SparseArray keyed by camera uid, which addLayoutCam
 * and getLayoutCam share, and getPatternCount turns the pattern id into a tile count through a
 * lookup table.
 */
package com.samsung.techwin.ssm.information.management;

import android.util.SparseArray;

public class LAYOUT {
	
	private int uid;
	private String name = "None";
	private int patternId;
	private int screenMode;
	/**
	 * Created once in the constructor and never replaced, so it is never null; getLayoutCamArray
	 * hands out this same live instance.
	 */
	private SparseArray<LAYOUTCAM> layoutCamArray;

	// Screen Mode
	public static final int SCREEN_CAMERA_LAYOUT = 1;
	public static final int SCREEN_MAP_CAMERA_LAYOUT = 2;
	public static final int SCREEN_MAP_LAYOUT = 3;
	public static final int SCREEN_LAYOUT_GROUP = 4;
	
	// Pattern Id
	public static final int PTRN_SQURE_1X1 = 0;
	public static final int PTRN_SQURE_2X2 = 1;
	public static final int PTRN_SQURE_3X2 = 2;
	public static final int PTRN_SQURE_3X3 = 3;
	public static final int PTRN_SQURE_4X3 = 4;
	public static final int PTRN_SQURE_4X4 = 5;
	public static final int PTRN_SQURE_5X4 = 6;
	public static final int PTRN_SQURE_5X5 = 7;
	public static final int PTRN_SQURE_6X5 = 8;
	public static final int PTRN_SQURE_6X6 = 9;
	public static final int PTRN_SQURE_7X7 = 10;
	public static final int PTRN_SQURE_8X8 = 11;
	public static final int PTRN_CUSTOM_T6 = 12;
	public static final int PTRN_CUSTOM_T8 = 13;
	public static final int PTRN_CUSTOM_T10 = 14;
	public static final int PTRN_CUSTOM_T10_2 = 15;
	public static final int PTRN_CUSTOM_T12 = 17;
	public static final int PTRN_CUSTOM_T13 = 18;
	public static final int PTRN_CUSTOM_T17 = 19;
	public static final int PTRN_CUSTOM_T21 = 20;
	
	// Pattern Count
	private static final int[] patternCountArray = {1, 4, 6, 9, 12, 16, 20, 25, 30, 36, 49, 64, 6, 8, 10, 10, -1, 12, 13, 17, 21};
	
	public LAYOUT() {
		layoutCamArray = new SparseArray<LAYOUTCAM>();
	}
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Null or empty input falls back to "None", so getName never returns null or an empty
		// string.
		if (name == null || name.length() == 0)
			this.name = "None";
		else
			this.name = name;
	}
	public int getPatternId() {
		return patternId;
	}
	public void setPatternId(int patternId) {
		this.patternId = patternId;
	}
	public int getPatternCount() {
		// Ids outside 0..20 and id 16 both yield 1 without using the table, so the result is
		// always at least 1; for example id 13 gives 8.
		if (patternId > -1 && patternId < 21) {
			if (patternId == 16)
				return 1;
			else
				return patternCountArray[patternId];
		} else
			return 1;
	}
	public int getScreenMode() {
		return screenMode;
	}
	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}
	public SparseArray<LAYOUTCAM> getLayoutCamArray() {
		return layoutCamArray;
	}
	public void addLayoutCam(LAYOUTCAM layoutCam) {
		// Null is ignored, and a camera whose uid is already present replaces the earlier one.
		if (layoutCam != null)
			layoutCamArray.put(layoutCam.getCamUid(), layoutCam);
	}
	public LAYOUTCAM getLayoutCam(int cameraUid) {
		return layoutCamArray.get(cameraUid);
	}
}
