/*
 * Maps each camera uid to one PRESET, so the list holds at most one preset per camera.
 */
package com.samsung.techwin.ssm.information.mediagateway;

import android.util.SparseArray;

public class PRESETLIST {
	
	// KEY: Camera Uid
	private SparseArray<PRESET> presetArray;

	public PRESETLIST() {
		presetArray = new SparseArray<PRESET>();
	}
	
	public SparseArray<PRESET> getPresetArray() {
		return presetArray;
	}
	public void addPreset(PRESET preset) {
		// Null is ignored, and a later preset for the same camera replaces the earlier one.
		if (preset != null)
			presetArray.put(preset.getCameraUid(), preset);
	}
	public PRESET getPreset(int cameraUid) {
		return presetArray.get(cameraUid);
	}
}
