/*
 * Lists camera presets from a SparseArray, where each position is the array's index in ascending
 * key order. getItem returns the preset and getItemKey returns its key. setPresetArray must run
 * before the list asks for a count, because getCount reads the array directly.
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
import com.samsung.techwin.ssm.information.PRESET;

public class PresetListAdapter extends BaseAdapter {		
   
	private LayoutInflater mInflater;
	private SparseArray<PRESET> mPresetList;
	
	public PresetListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only the reference is stored and no redraw is requested, so the caller refreshes the list.
	 */
	public void setPresetArray(SparseArray<PRESET> presetlist){
		mPresetList = presetlist;
	}
	
	@Override
    public int getCount() {
        return mPresetList.size();
    }
    @Override
    public PRESET getItem(int position) {
    	return mPresetList.valueAt(position);
    }
    
    public int getItemKey(int position){
    	return mPresetList.keyAt(position);
    }
    
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	if(convertView == null){
    		convertView = mInflater.inflate(R.layout.gotocamera_row, parent, false);
    		holder = new ViewHolder();
    		holder.checkImage = (ImageView) convertView.findViewById(R.id.gotocaramelist_img);
    		holder.presetName = (TextView) convertView.findViewById(R.id.gotocaramelist_text);
    		convertView.setTag(holder);
    	}else{
			holder = (ViewHolder) convertView.getTag();
		}
    	
    	// The check image in the shared row layout is always hidden for presets.
    	holder.checkImage.setVisibility(View.GONE);
    	int number = mPresetList.valueAt(position).getNumber();
    	String name = mPresetList.valueAt(position).getName();
    	// The number is zero-padded to two digits, then right-aligned in three characters: 5
    	// becomes " 05 Name", and 123 stays "123 Name".
    	holder.presetName.setText(String.format("%3s %s", String.format("%02d", number), name));
    	
        return convertView;
    }
    
    /**
     * Cached child views of one row, stored in the row's tag for reuse.
     */
    private static class ViewHolder{
        private ImageView checkImage;
        private TextView presetName;
    }	
}
