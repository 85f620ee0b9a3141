package com.samsung.techwin.ssm.ipinstaller;

/** Receives each device reply of an IPInstaller search, on the Looper of the thread that created it. */
public interface OnIPInstallerResponse {
	void onIPInstallerResponse(IPInstallerData data);
}
