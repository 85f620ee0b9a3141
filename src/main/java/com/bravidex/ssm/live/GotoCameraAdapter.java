/*
 * Lists camera names and shows a marker image next to the cameras currently on screen, as reported
 * by the LiveGLStreamView passed in. The stream count sets how many cameras share one page, and
 * the name list can be swapped through setCameraName.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravidex.ssm.R;

import java.util.ArrayList;

public class GotoCameraAdapter extends BaseAdapter {

	private LayoutInflater	mInflater;
	private LiveGLStreamView streamView;
    private int mStreamCount;

    private ArrayList<String> marCameraList;

    /**
     * iStreamCount is the number of cameras per page, used to group positions in getView.
     */
    public GotoCameraAdapter(Context context, LiveGLStreamView strmView, int iStreamCount, ArrayList<String> cameraList)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        streamView = strmView;
        mStreamCount = iStreamCount;
        marCameraList = cameraList;
    }

    /**
     * Replaces the list without redrawing; callers must call notifyDataSetChanged.
     */
    public void setCameraName(ArrayList<String> cameraList) {
        marCameraList = cameraList;
    }
	
    @Override
    public int getCount()
    {
        return marCameraList.size();
    }

    @Override
    public String getItem(int position)
    {
        return marCameraList.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gotocamera_row, parent, false);
        }

        // Read on every bind so the marker follows the view's current camera.
        int iCamIndex = streamView.getCurCamIndex();
        
        // Mark the current camera in single view, or every camera on the current page otherwise
        ImageView img = (ImageView)convertView.findViewById(R.id.gotocaramelist_img);
        if(streamView.getStandAlong() >= 0){
        	if(position == iCamIndex){
        		img.setVisibility(View.VISIBLE);
        	} else {
        		// INVISIBLE rather than GONE keeps the image's space, so names stay aligned.
        		img.setVisibility(View.INVISIBLE);
        	}
        } else {
            // Example: with 4 streams per page and current camera index 5, 5 / 4 = 1, so positions
            // 4 to 7 are marked and all others hidden.
            if (position / mStreamCount == iCamIndex / mStreamCount) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.INVISIBLE);
            }
 
        }

        TextView txt = (TextView)convertView.findViewById(R.id.gotocaramelist_text);
        txt.setText(marCameraList.get(position));
        
        return convertView;
    }
}
