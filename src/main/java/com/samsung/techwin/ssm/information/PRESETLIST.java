/*
 * Collects presets in a SparseArray keyed by preset number, created empty.
 */
package com.samsung.techwin.ssm.information;

import android.util.SparseArray;

public class PRESETLIST {
	private SparseArray<PRESET> presetArray;
	
	public PRESETLIST() {
		super();
		presetArray = new SparseArray<PRESET>();
	}

	public SparseArray<PRESET> getPresetArray() {
		return presetArray;
	}

	public void setPresetArray(SparseArray<PRESET> presetArray) {
		this.presetArray = presetArray;
	}
	
	public void addPreset(PRESET preset) {
		// A repeated number replaces the earlier preset, and a null preset throws.
		presetArray.put(preset.getNumber(), preset);
	}
}
