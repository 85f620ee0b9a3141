/*
 * Shows a short list of stream profiles labelled High, Low and Mobile by position, and marks one
 * selected row with an icon. Callers fill the slot uids with setMultiProfileUid, then call
 * setMultiProfileData, which looks each uid up in the given SparseArray to build the row list. The
 * selection starts at position 1 and moves with setSelectPosition, which redraws the list.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.information.PROFILE;

import java.util.ArrayList;

public class MultiProfileAdapter extends BaseAdapter {
	private static final String TAG = "MultiProfileAdapter";
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * One profile uid per slot, four slots. getProfileUid and the app-mode label read them by row
	 * position.
	 */
	private int[] mProfileUid;
	private ArrayList<PROFILE> mProfileArray;
	/**
	 * Row whose select icon is shown; it starts at 1, the Low row.
	 */
	private int mSelectPosition;
	
	public MultiProfileAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mSelectPosition = 1;
		mProfileUid = new int[4];
		mProfileArray = new ArrayList<PROFILE>();
		notifyDataSetChanged();
	}
	
	public void setMultiProfileUid(int position, int profileUid) {
		// position indexes a 4-slot array, so it must be 0 to 3.
		mProfileUid[position] = profileUid;
	}
	
	public void setMultiProfileData(SparseArray<PROFILE> profileArray) {
		TheApp.ShowLog("d", TAG, "setMultiProfileData()");
		mProfileArray.clear();
		
		// Only slots 0 to 2 are read, so the list always holds three entries. A uid missing from
		// the SparseArray adds null; for example, uids {11, 12, 13} with only 11 and 13 present
		// give [p11, null, p13].
		for (int i=0; i<3; i++) {
			mProfileArray.add(profileArray.get(mProfileUid[i]));
		}
		notifyDataSetChanged();
	}
	
	public void setSelectPosition(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}
	
	/**
	 * position must be 0 to 3, or the array access throws.
	 */
	public int getProfileUid(int position) {
		return mProfileUid[position];
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProfileArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mProfileArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its profile's video uid, or -1 when that slot has no profile.
		return mProfileArray.get(position) != null ? mProfileArray.get(position).getVideoUid() : -1L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.multiprofile_row, null);
			
			holder = new ViewHolder();
	
			holder.SelectIcon = (ImageView)convertView.findViewById(R.id.MultiProfile_Select_Icon);
			holder.Name = (TextView) convertView.findViewById(R.id.MultiProfile_Name);
			holder.Resolution = (TextView) convertView.findViewById(R.id.MultiProfile_Resolution);
			holder.Framerate = (TextView) convertView.findViewById(R.id.MultiProfile_Framerate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// INVISIBLE hides the icon but keeps its space, so the name column lines up across rows.
		if(position == mSelectPosition) {
			holder.SelectIcon.setVisibility(View.VISIBLE);
		} else if(position != mSelectPosition) {
			holder.SelectIcon.setVisibility(View.INVISIBLE);
		}
		
		if(position == 0)	holder.Name.setText("High");
		if(position == 1)	holder.Name.setText("Low");
		if(position == 2)	holder.Name.setText("Mobile");
				
		/* App mode 900504 also shows the profile uid */
		if(TheApp.CHANGE_APP_MODE == 900504){
			// The slot's uid is appended straight to the label, so slot 1 with uid 12 shows
			// "Low12".
			holder.Name.setText(holder.Name.getText() + String.valueOf(mProfileUid[position]));
		}
		
		// A slot with no profile shows dash placeholders inside the same brackets.
		if (mProfileArray.get(position) == null) {
			holder.Resolution.setText("(  -  ");
			holder.Framerate.setText("  -  fps)");
		} else {
			String Resolution = mProfileArray.get(position).getResolution();
			String Framerate = String.valueOf(mProfileArray.get(position).getFps());
		
			// A resolution of "0x0" together with 0 fps is treated as having no data, and both
			// fields are left blank.
			if ("0x0".equals(Resolution) && "0".equals(Framerate)) {
				holder.Resolution.setText("");
				holder.Framerate.setText("");
			} else {
				// The text is split across two views that read together as "(640x480" and "15
				// fps)".
				holder.Resolution.setText("(" + Resolution);
				holder.Framerate.setText(Framerate + " fps)");
			}
		
			TheApp.ShowLog("d", TAG, "getView() Position : " +position+", Name : " + holder.Name.getText() + ", Resolution : " + mProfileArray.get(position).getResolution() + ", fps : " + mProfileArray.get(position).getFps());
		}

		return convertView;
	}
	
	private class ViewHolder {
		ImageView SelectIcon;
		TextView Name;
		TextView Resolution;
		TextView Framerate;
	}
}
