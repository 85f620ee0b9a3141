/*
 * Starts a device search when created and collects every answer that arrives. Each response is
 * appended to mDevices and to the adapter in the same call, so a list position indexes both. A tap
 * looks up that position's device and returns it. onDestroy closes the search.
 */
package com.bravidex.ssm.server;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.ipinstaller.IPInstaller;
import com.samsung.techwin.ssm.ipinstaller.IPInstallerData;
import com.samsung.techwin.ssm.ipinstaller.OnIPInstallerResponse;

import java.util.ArrayList;

/**
 * Searches the local network for devices and lists each one that answers as "address:port". A tap
 * returns the device as extras "ip" (String) and "port" (int) with RESULT_OK.
 */
public class IPInstallerActivity extends ListActivity implements OnIPInstallerResponse {

	private IPInstaller mIPInstaller;
	/**
	 * This list runs parallel to the adapter's rows: entry i backs row i.
	 */
	private ArrayList<IPInstallerData> mDevices = new ArrayList<IPInstallerData>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApp.setRequestedOrientation(this);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mAdapter);

		mIPInstaller = new IPInstaller();
		mIPInstaller.setOnIPInstallerResponse(this);
		mIPInstaller.search();
	}

	@Override
	public void onIPInstallerResponse(IPInstallerData data) {
		// Both appends stay together so that list positions and device entries stay aligned.
		mDevices.add(data);
		mAdapter.add(data.getIPAddress() + ":" + data.getPort());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("ip", mDevices.get(position).getIPAddress());
		intent.putExtra("port", mDevices.get(position).getPort());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The searcher is closed before the activity is torn down.
		mIPInstaller.close();
		super.onDestroy();
	}
}
