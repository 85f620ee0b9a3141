/*
 * Browses the layout tree. Uid 1 is treated as the root and lists only its children. Any other uid
 * lists that layout first and its children after it. The adapter rebuilds its rows from
 * mCurrentLayoutUid in notifyDataSetChanged, so onNewIntent sets the uid and title before
 * refreshing. Tapping an enabled row opens LivePlayerActivity with PlayType 3. A row's edit button
 * drills into that layout by replacing the tab content with a new intent for this activity. The
 * favorite and site buttons switch tabs through LiveActivityGroup.liveTabHGroup.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;

import java.util.ArrayList;

public class LiveLayoutListActivity extends Activity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "LiveLayoutListActivity";
	private TextView leftTitleText;
	private ListView mListView = null;
	private BaseAdapter mListAdapter = null;
	/**
	 * 1 is the root layout uid and the default when no LayoutUid extra is given.
	 */
	private int mCurrentLayoutUid = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.devicelist);
		TheApp.setRequestedOrientation(this);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		Intent intent = getIntent();
		if (intent != null) {
			mCurrentLayoutUid = intent.getIntExtra("LayoutUid", 1);
			TheApp.ShowLog("d", TAG, "onCreate() LayoutUid : " + mCurrentLayoutUid);
		}
		leftTitleText = (TextView) findViewById(R.id.left_text); 
		leftTitleText.setText(R.string.Layout_List);

		mListView = (ListView) findViewById(R.id.DeviceListView);
		// The adapter constructor reads mCurrentLayoutUid, so the intent extra must be read before
		// this line.
		mListAdapter = new LayoutListAdapter(this);
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// The enable flag comes from the row's holder as set by getView, so clicks follow
				// what the row currently shows.
				boolean enable = ((LayoutListAdapter.ViewHolder)v.getTag()).enable;
				if (!enable) {
					// disable 레이아웃은 클릭되지 않는다.
					TheApp.ShowLog("d", TAG, "onItemClick() DISABLE "
							+ pos);
				} else {
					int uid = ((LayoutListAdapter) mListAdapter).getUid(pos);
					openPlayer(pos, uid, 3);
				}
			}
		});

		ImageButton btn = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		btn.setOnClickListener(this);
		
		ImageButton siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		siteButton.setOnClickListener(this);
		
		ImageButton layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setBackgroundResource(R.drawable.list_btn_press); 

	}

	/**
	 * Only redraws rows; the data is rebuilt only by notifyDataSetChanged.
	 */
	protected void onResume() {
		mListView.invalidateViews();

		super.onResume();
		TheApp.ShowLog("d",TAG,"############ onResume() ");

	}

	public void onClick(View v) { // Toggle Button (Favorite List, Site List)

		switch (v.getId()) {

		case R.id.Favorite_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_FAVORITE);
			break;
		case R.id.Site_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_SITE);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		if (intent != null) {
			mCurrentLayoutUid = intent.getIntExtra("LayoutUid", 1);
			
			// The root keeps the generic title. For other uids, the title stays unchanged if the
			// layout lookup returns null.
			if (mCurrentLayoutUid == 1) {
				leftTitleText.setText(R.string.Layout_List);
			} else {
				LAYOUT layout = LoginInfo.getLayout(mCurrentLayoutUid);
				if (layout != null) {
					leftTitleText.setText(layout.getName());
				}
			}
			TheApp.ShowLog("d", TAG, "onNewIntent() LayoutUid : " + mCurrentLayoutUid);
		}
		
		((LayoutListAdapter) mListAdapter).notifyDataSetChanged();
		mListView.invalidateViews();
		
		// getIntent() is not updated here, so mCurrentLayoutUid is the only record of the new uid.
		super.onNewIntent(intent);
	}
	
	private void openPlayer(int pos, int uid, int type) {
		TheApp.ShowLog("d", TAG, "############ openPlayer()");

		// 4 streams is the fallback when the layout is unknown. Otherwise the favorites formula
		// applies: a pattern count of 9 gives sqrt(8) truncated to 2, plus 1, so 9 streams; 10
		// gives 16.
		int streamCount = 4;
		LAYOUT layout = LoginInfo.getLayout(uid);
		if (layout != null) {
			int tmpStreamCountFactor = (int) Math.sqrt((double)layout.getPatternCount() - 1) + 1;
			if (tmpStreamCountFactor < 5) {
				streamCount = tmpStreamCountFactor * tmpStreamCountFactor;
			} else {
				streamCount = 16;
			}
		}
			
		Intent intent = new Intent(LiveLayoutListActivity.this,
				LivePlayerActivity.class);

		intent.putExtra("PlayType", type);
		intent.putExtra("LayoutUid", uid);
		intent.putExtra("streamCount", streamCount);

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		TheApp.ShowLog("d", TAG, "onBackPressed()");
		// Back is handed to the parent group, and the cast expects that parent to be a
		// LiveActivityGroup.
		LiveActivityGroup parentActivity =  (LiveActivityGroup)this.getParent();
		parentActivity.onBackPressed();
	}
	
	private class LayoutListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private class ViewHolder {
			ImageView parentImage;
			ImageView currentInamge;
			TextView nameText;
			Button editButton;
			boolean enable;
			}
			
		private ArrayList<LAYOUT> layoutArray = new ArrayList<LAYOUT>();

		public LayoutListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Fills layoutArray on construction through the overridden notifyDataSetChanged.
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged() {

			layoutArray.clear();
			
			if (mCurrentLayoutUid != 1) {
				LAYOUT tmpLayout = LoginInfo.getLayout(mCurrentLayoutUid);
				// Below the root, the current layout itself is row 0, ahead of its children.
				layoutArray.add(tmpLayout);
			}
			// 최상위 Layout이면 자신은 출력리스트에 포함되지 않고
			// 자식들만 출력한다.
			layoutArray.addAll(LoginInfo.getLayoutArray(mCurrentLayoutUid));
			
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return layoutArray.size();
		}

		@Override
		public Object getItem(int position) {
			return layoutArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public int getUid(int position) {
			LAYOUT layout = layoutArray.get(position);
			return layout.getUid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so ViewHolder saves the findViewById lookups for reused views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layoutlist_row, null);
				holder = new ViewHolder();
				holder.parentImage = (ImageView) convertView.findViewById(R.id.img);
				holder.currentInamge = (ImageView) convertView.findViewById(R.id.img2);
				holder.nameText = (TextView) convertView.findViewById(R.id.text);
				holder.editButton = (Button) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final LAYOUT layout = layoutArray.get(position);
			final int uid = layout.getUid();
			String name = layout.getName();
			
			// Edit 버튼 
			ArrayList<LAYOUT> layoutArray = LoginInfo.getLayoutArray(uid);
			// This local list holds the row's own children and hides the field of the same name.
			// The edit button appears only when there is something to drill into.
			if (layoutArray == null || layoutArray.size() == 0) { // 자식 레이아웃이 없는 경우
				holder.editButton.setVisibility(View.GONE);
			} else {
				holder.editButton.setVisibility(View.VISIBLE);
			}

			// Recycled rows keep old state, so enable and color are reset to disabled before
			// checking cameras.
			holder.enable= false;
			holder.nameText.setTextColor(Color.GRAY);
			
			// 레이아웃의 카메라 중에서 하나라도 접근가능하면 레이아웃도 접근가능으로 간주한다.
			ArrayList<CAMERA> cameraArray = LoginInfo.getVisibleCameraArrayFromLayout(uid);
			if (cameraArray != null) {
				for (CAMERA cam : cameraArray) {
					// A status of 0 counts as disabled; any other status makes the layout
					// selectable.
					boolean isDisable = (cam.getStatus() == 0 ? true : false);
					if (!isDisable) {
						holder.enable = true;
						holder.nameText.setTextColor(Color.WHITE);
						break;
					}
				}
			}
			
			if (mCurrentLayoutUid == 1) { // 최상위 레이아웃인 경우
				holder.parentImage.setVisibility(View.VISIBLE);
				holder.currentInamge.setVisibility(View.GONE);
				holder.nameText.setTypeface(null, Typeface.NORMAL);
			} else {
				// The current layout's row is bold and never gets an edit button, overriding the
				// visibility set above.
				if (layout.getUid() == mCurrentLayoutUid) { // 현재 레이아웃인 경우
					holder.parentImage.setVisibility(View.VISIBLE);
					holder.currentInamge.setVisibility(View.GONE);
					holder.nameText.setTypeface(null, Typeface.BOLD);
					holder.editButton.setVisibility(View.GONE);
					
				} else { // 자식 레이아웃인 경우
					holder.parentImage.setVisibility(View.INVISIBLE);
					holder.currentInamge.setVisibility(View.VISIBLE);
					holder.nameText.setTypeface(null, Typeface.NORMAL);
				}
			}

			holder.nameText.setText(name);
			// The listener is set on every bind so it captures this row's layout rather than a
			// recycled row's.
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LiveLayoutListActivity.this, LiveLayoutListActivity.class);
					intent.putExtra("LayoutUid", layout.getUid());
					LiveActivityGroup.liveTabHGroup.replaceView(intent, LiveActivityGroup.TYPE_LAYOUT);
				}
			});
			
			return convertView;
		}

	}
}
