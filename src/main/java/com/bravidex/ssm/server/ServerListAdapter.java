/*
 * Renders ServerInfo rows for both the server list and the delete screen, with the mode passed to
 * the constructor choosing which. It works directly on the caller's list, so the owning activity
 * refills it and the adapter reads it. Selection for deletion lives in each entry's mCheckBox
 * flag, which the checking methods read or change.
 */
package com.bravidex.ssm.server;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.login.ServerInfo;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

	private final static String TAG = "ServerListAdapter";

	/**
	 * Mode values; MODE holds one of them and getView branches on it.
	 */
	public static final int ServerListActivity = 1;
	public static final int ServerDeleteActivity = 2;
	private int MODE;

	private Context context;

	private LayoutInflater mInflater;

	private ArrayList<ServerInfo> mServerList;

	public ServerListAdapter(Context context, ArrayList<ServerInfo> list, int mode) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mServerList = list;
		MODE = mode;
	}

	/**
	 * Opens ServerAddActivity with the chosen ServerInfo as the extra "Data", so the add screen
	 * also serves for editing.
	 */
	public void editServer(int position) {
		ServerInfo data = mServerList.get(position);
		if (data != null) {
			Intent in = new Intent(context, ServerAddActivity.class);
			in.putExtra("Data", data);
			context.startActivity(in);
		}
	}

	public void setChecked(int position) {
		// Toggles, so calling it twice on the same position restores the original state.
		mServerList.get(position).mCheckBox = !mServerList.get(position).mCheckBox;
		ServerListAdapter.this.notifyDataSetChanged();
	}

	public void setAllChecked(boolean bCheck) {
		for (ServerInfo data : mServerList) {
			data.mCheckBox = bCheck;
		}
		ServerListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as one entry is checked; an empty list returns false.
	 */
	public boolean isChecked() {
		boolean bCheck = false;
		for (ServerInfo data : mServerList) {
			bCheck = data.mCheckBox;
			if (bCheck) {
				break;
			}
		}
		return bCheck;
	}
	
	/**
	 * Positions come back in ascending order and refer to mServerList as it is now, so they hold
	 * only while the list is not reloaded.
	 */
	public ArrayList<Integer> getCheckedList() {
		ArrayList<Integer> checkedList = new ArrayList<Integer>();
		
		for (int i = 0; i < mServerList.size(); i++) {
			if (mServerList.get(i).mCheckBox) {
				checkedList.add(Integer.valueOf(i));
			}
		}
		
		return checkedList;
	}

	@Override
	public int getCount() {
		return mServerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView siteImage;
		TextView nameText;
		Button editButton;
		CheckBox deleteCheck;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.devicelist_row, null);

			holder = new ViewHolder();
			holder.siteImage = (ImageView) convertView.findViewById(R.id.img);
			holder.nameText = (TextView) convertView.findViewById(R.id.text);
			holder.editButton = (Button) convertView.findViewById(R.id.btn);

			// The check box is looked up only in delete mode, so in list mode holder.deleteCheck
			// stays null.
			if (MODE == ServerDeleteActivity) {
				holder.deleteCheck = (CheckBox) convertView.findViewById(R.id.DeleteCheck);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (MODE == ServerListActivity) {
			holder.siteImage.setBackgroundResource(R.drawable.icon_site);

			holder.nameText.setText(mServerList.get(position).mName);

			// A new listener is attached on every bind, so a recycled row edits its current
			// position and not the one it was first built for.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editServer(position);
				}
			});
		}

		if (MODE == ServerDeleteActivity) {
			holder.siteImage.setBackgroundResource(R.drawable.icon_site);

			holder.nameText.setText(mServerList.get(position).mName);
			holder.editButton.setVisibility(View.GONE);
			holder.deleteCheck.setVisibility(View.VISIBLE);
			holder.deleteCheck.setChecked(mServerList.get(position).mCheckBox);
			// Not focusable or clickable, so taps go to the row and onListItemClick toggles
			// mCheckBox; the box only mirrors that flag.
			holder.deleteCheck.setFocusable(false);
			holder.deleteCheck.setClickable(false);
		}
		return convertView;
	}
}
