/*
 * Lists the bookmarks saved for the logged-in server and, when one is tapped, checks that its
 * recording still exists before opening playback. A tap configures HTTP access to the camera's
 * media gateway and sends a system-info request. onHttpResult then reads that camera's DST window
 * and sends a timeline request for the bookmark's whole day. When the timeline answer arrives, the
 * bookmark time is matched against the recorded segments and SearchSinglePlayerActivity is
 * started. mPosition, the two request handles and the DST and timeline fields carry state between
 * these asynchronous steps, so the order matters.
 */
package com.bravidex.ssm.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.search.SearchSinglePlayerActivity;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINELIST;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

public class BookmarkListActivity extends ListActivity implements ServerController.OnQueryListener{
	private final static String TAG = "BookmarkListActivity";
	private final static int CONNECTING_DIALOG_ID = 10;
	private final static int DELETE_MENU_ID = 0;
	private final static int EDIT_MENU_ID = 1;
	// System status bits
	private final static int DEACTIVE_MASK = 8;
	private final static int CONNECT_MASK = 1;
	private BookmarkAdapter mBookmarkAdapter;
	/**
	 * Request handles returned by ServerController stay -1 until a request is sent; onHttpResult
	 * compares requestType against them to tell the two replies apart.
	 */
	private int mSystemHandle = -1;
	private int mTimeLineHandle = -1;
	private ArrayList<BookmarkData> mBookmarkList  = new ArrayList<BookmarkData>();
	private TextView mTitleText;
	private boolean mIsEditMode = false;
	/**
	 * Index of the tapped bookmark; every step after the tap reads the entry at this index, so the
	 * list must not change while a request is pending.
	 */
	private int mPosition = -1;
	/**
	 * Both stay null when the system has DST disabled or its window could not be read, and
	 * isDstTime then reports false.
	 */
	private GregorianCalendar mDstStart;
	private GregorianCalendar mDstEnd;
	private HttpConnectionConfig mHttpConfig = null;
	private ServerController mServerController = null;
	private ServerInfo mServerInfo;
	/**
	 * Timeline segments from the latest reply, read again by getNormalrizeTimeline during
	 * playBookmark.
	 */
	private TIMELINE[] mTimeLineList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TheApp.ShowLog("d",TAG,"############ onCreate()");
        setContentView(R.layout.list);

		mServerInfo = LoginInfo.getServerInfo();

        mTitleText = (TextView)findViewById(R.id.left_text);
        mTitleText.setText(R.string.Bookmark_List);

        mHttpConfig = new HttpConnectionConfig();
		mServerController = new ServerController(this,null);
	}

	@Override
    protected void onResume() {
    	TheApp.ShowLog("d",TAG,"############ onResume()");
		getBookmarkList();

		if(mBookmarkAdapter == null) {
			mBookmarkAdapter = new BookmarkAdapter(this, mBookmarkList, false);
			setListAdapter(mBookmarkAdapter);
		}else{
			mBookmarkAdapter.notifyDataSetChanged();
			getListView().invalidateViews();
		}

	    mTitleText.setText(R.string.Bookmark_List);
		mIsEditMode = false;
		mBookmarkAdapter.setEditMode(false);
		super.onResume();
    }


    private void getBookmarkList() {
		// Cleared and refilled in place rather than replaced, so the reference given to the
		// adapter stays the same.
		mBookmarkList.clear();
		mBookmarkList.addAll(DbManager.selectBookmarkList(mServerInfo.mRowId));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mPosition = position;
		BookmarkData data = mBookmarkList.get(position);

		int deviceUid = data.deviceUid;
		int cameraUid = data.cameraUid;

		CAMERA camera = LoginInfo.getCamera(deviceUid, cameraUid);

		if(mIsEditMode) {
			editComment(position);
		}else {
			if(camera == null) {
				TheApp.ShowLog("d",TAG,"onListItemClick() camera not exist");
				Toast.makeText(this, R.string.Not_Exist_Device, Toast.LENGTH_SHORT).show();
			}else {
				SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(cameraUid);
				if(systemInfo == null) {
					TheApp.ShowLog("d",TAG,"onListItemClick() system info null");
					return;
				}

				int systemStatus = systemInfo.getStatus();
				boolean isDeactive = false;
				boolean isDisconnect = false;
				// Example: status 9 has bit 8 set, so it counts as deactive; status 0 lacks bit 1,
				// so it counts as disconnected; status 1 passes both checks.
				if((systemStatus & DEACTIVE_MASK) != 0) {
					isDeactive = true;
				}
				if((systemStatus & CONNECT_MASK) == 0) {
					isDisconnect = true;
				}

				if(isDeactive||isDisconnect) {
					TheApp.ShowLog("d",TAG,"onListItemClick() deactive or disconnect");
					return;
				}

				DEVICE device = LoginInfo.getDevice(deviceUid);
				int mediaGatewayUid = device.getParentUid();
				MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
				String host = mediaGateway.getAddress();
				int port = mediaGateway.getHttpPort();
				mediaGateway.getDdnsActivate();
				mediaGateway.getDdnsId();
				mediaGateway.getWanAddress();

				// Uses the logged-in server credentials with the media gateway's address and HTTP
				// port, so requests go to the gateway that owns this camera.
				mHttpConfig.setConfig(mServerInfo.mId, mServerInfo.mPassword, host, port);
				mServerController.setCGIHttpConfig(mHttpConfig);

				// The spinner stays up until onHttpResult removes it on an error or after the
				// timeline reply.
				showDialog(CONNECTING_DIALOG_ID);
				getDateInfo(position);
			}
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A non-cancelable spinner, built on the parent activity since this list runs inside
		// BookmarkActivityGroup.
		if(id == CONNECTING_DIALOG_ID) {
			ProgressDialog dialog = new ProgressDialog(getParent());
			dialog.setMessage(getString(R.string.Accessing));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	private void getDateInfo(int position) {
		// First step of the chain; its reply is handled in the mSystemHandle branch of
		// onHttpResult.
		BookmarkData data = mBookmarkList.get(position);
		int deviceUid = data.deviceUid;
		int cameraUid = data.cameraUid;

		mSystemHandle = mServerController.requestSystemListInfo(mHttpConfig, deviceUid, cameraUid);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false hides the menu when there are no bookmarks or when edit mode is already
		// on.
		boolean ret = true;
		menu.clear();
		if(mBookmarkList.size() > 0 && mIsEditMode == false) {
			menu.add(0, EDIT_MENU_ID, 0, R.string.Edit).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, DELETE_MENU_ID, 0, R.string.Delete).setIcon(android.R.drawable.ic_menu_delete);
			ret = true;
		}else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case EDIT_MENU_ID:
				// With a single bookmark there is nothing to choose, so its comment dialog opens
				// directly without entering edit mode.
				if(mBookmarkList.size() == 1) {
					editComment(0);
				}else {
					if(!mIsEditMode){
						mTitleText.setText(R.string.Edit_Bookmark);
						mIsEditMode = true;
						mBookmarkAdapter.setEditMode(true);
						Toast.makeText(this, R.string.Select_Edit_Bookmark, Toast.LENGTH_SHORT).show();
					}else {
						mTitleText.setText(R.string.Bookmark_List);
						mIsEditMode = false;
						mBookmarkAdapter.setEditMode(false);
					}
				}
				break;

			case DELETE_MENU_ID:
				// Leaves edit mode first, then asks the activity group to swap in the delete
				// screen.
				mTitleText.setText(R.string.Bookmark_List);
				mIsEditMode = false;
				mBookmarkAdapter.setEditMode(false);
				Intent intent = new Intent(this, BookmarkDeleteActivity.class);
				BookmarkActivityGroup.bookmarkTabHGroup.replaceView(intent);

				break;
		}

		return true;
	}

	private void editComment(final int position) {
		// Like the progress dialog, this dialog is built on the parent activity. The current
		// comment is prefilled and the cursor is placed at its end.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.bookmark_add, null);
		final EditText comment = (EditText)textEntryView.findViewById(R.id.Memo_EditText);
		comment.setText(mBookmarkList.get(position).comment);
		comment.setSelection(comment.getText().length());
		final int rowId = mBookmarkList.get(position).rowId;
		builder.setView(textEntryView);
		builder.setTitle(R.string.Edit_Bookmark);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The database row is updated first, then the in-memory entry, so the list shows
				// the new text without a reload.
				DbManager.updateBookmarkComment(rowId, comment.getText().toString());
				mBookmarkList.get(position).comment = comment.getText().toString();
				mBookmarkAdapter.notifyDataSetChanged();
			}
		});	
        builder.setNegativeButton(R.string.Cancel, null);
        AlertDialog dlg = builder.show();
        // Forces the soft keyboard to open with the dialog.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
    public void onBackPressed() {
		// Back first leaves edit mode; only a second press asks the activity group to go back.
		if(mIsEditMode){
			mTitleText.setText(R.string.Bookmark_List);
			mIsEditMode = false;
			mBookmarkAdapter.setEditMode(false);
		}else{
	    	BookmarkActivityGroup bookmarkTabHGroup = (BookmarkActivityGroup) getParent();
	    	bookmarkTabHGroup.back();
		}
    }

    @Override
    public void onHttpResult(int requestType, int errorCode, ResultData response) {
        if(response != null) {
        	int responseType = response.getType();
            TheApp.ShowLog("d",TAG,"############ onHttpResult() requestType : " + responseType + ", errorCode : " + errorCode);
            Tools.longInfo(TAG, response.getRawData());
        }else {
            TheApp.ShowLog("d",TAG,"############ onHttpResult() response is Null");
        }

        // Any error ends the chain and removes the spinner. Code -10000 on the timeline request
        // means no recording was found; 401 means no permission; anything else is reported as no
        // response.
        if(errorCode != 0) {
			removeDialog(CONNECTING_DIALOG_ID);
			if(errorCode == -10000 && requestType == mTimeLineHandle) {
				Toast.makeText(this, R.string.No_Record, Toast.LENGTH_SHORT).show();
			}else {
				if(errorCode == 401) {
					Toast.makeText(this, R.string.No_Permission, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, R.string.No_Response_From_Device, Toast.LENGTH_SHORT).show();
				}
			}
        }else {
            // Only the first entry of the system-info array is used. Missing data leaves
            // systemInfo null, which clears the DST window, and the timeline request is still
            // sent.
            if(requestType == mSystemHandle) {
            	SYSTEMINFO systemInfo = null;
            	SYSTEMINFOLIST systemInfoList = null;
            	SparseArray<SYSTEMINFO> systemInfoArray = null;
                if (response != null) {
                	systemInfoList = (SYSTEMINFOLIST) response.getParsingResult();
                }
                if(systemInfoList != null) {
				systemInfoArray = systemInfoList.getSystemInfoArray();
                }
				if(systemInfoArray != null) {
					systemInfo = systemInfoArray.valueAt(0);
				}
				parsingDst(systemInfo);
            	requestTimeLineInfo();
            }else if(requestType == mTimeLineHandle){
            	boolean isTimeLine = false;
            	TIMELINELIST timelineList = null;
            	if (response != null) {
            		timelineList = (TIMELINELIST) response.getParsingResult();
                }
            	// Reset before each reply so an empty answer cannot leave segments from an earlier
            	// bookmark behind.
            	mTimeLineList = null;
            	if(timelineList != null) {
            		mTimeLineList = timelineList.getTimeLineList();
            	}
				isTimeLine = parsingTimeLine(mTimeLineList);
				// The spinner is removed before playback starts or the no-record toast is shown.
				removeDialog(CONNECTING_DIALOG_ID);
				if(isTimeLine) {
					playBookmark();
				}else {
					Toast.makeText(this, R.string.No_Record, Toast.LENGTH_SHORT).show();
				}
			}
		}
    }

    private void parsingDst(SYSTEMINFO systemInfo) {
		// Cleared first so a disabled or failed DST lookup never leaves another camera's window in
		// place.
		mDstStart = null;
		mDstEnd = null;
		try {
			if(systemInfo != null) {
				if(systemInfo.isDstEnable()) {
					Date d = new Date(mBookmarkList.get(mPosition).time);
					GregorianCalendar calednar = new GregorianCalendar();
					calednar.setTime(d);
					// The window is taken for the calendar year of the bookmark time, not the
					// current year.
					mDstStart = systemInfo.getDstStart(calednar.get(Calendar.YEAR));
					mDstEnd = systemInfo.getDstEnd(calednar.get(Calendar.YEAR));
				}
			}
		}catch(Exception e) {
			TheApp.ShowLog("d",TAG,"parsingDst() Exception : " + e);
		}
	}

	private boolean parsingTimeLine(TIMELINE[] timeLineList) {
		GregorianCalendar playTime;
		boolean isTime = false;

		// A null or empty timeline returns false early, so getNormalrizeTimeline is never reached
		// without segments.
		if(timeLineList == null || timeLineList.length == 0) {
			return false;
		}

		playTime = new GregorianCalendar();
		playTime.setTimeInMillis(mBookmarkList.get(mPosition).time);

		TheApp.ShowLog("d",TAG,"############ parsingTimeLine() play time : " + playTime.toString());

		ArrayList<TIMELINE> NormalrizeTimeline = getNormalrizeTimeline();
		for(int j=0; j<NormalrizeTimeline.size(); j++) {
			GregorianCalendar startTime = NormalrizeTimeline.get(j).getStartTime();
			GregorianCalendar endTime = NormalrizeTimeline.get(j).getEndTime();

			// Both ends are inclusive: a bookmark exactly at a segment's start or end counts as
			// recorded.
			if((playTime.compareTo(startTime) >= 0) && (playTime.compareTo(endTime) <= 0)) {
				isTime = true;
				break;
			}
		}

		return isTime;
	}


	private void requestTimeLineInfo() {
		BookmarkData data = mBookmarkList.get(mPosition);
		int deviceUid = data.deviceUid;
		int cameraUid = data.cameraUid;
		
		// The query covers the whole calendar day of the bookmark. For a bookmark at 14:30,
		// searchDate is that day as yyyyMMdd, the range runs from 000000 to 235959, and each end
		// gets a "z" suffix when isDstTime reports DST for it.
		Date d = new Date(mBookmarkList.get(mPosition).time);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(d);

		int overlap = mBookmarkList.get(mPosition).overlap;

		GregorianCalendar startTime = new GregorianCalendar();
		startTime.setTime(calendar.getTime());
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		GregorianCalendar endTime = new GregorianCalendar();
		endTime.setTime(calendar.getTime());
		endTime.set(Calendar.HOUR_OF_DAY,23);
		endTime.set(Calendar.MINUTE,59);
		endTime.set(Calendar.SECOND,59);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		String searchDate = simpleDateFormat.format(startTime.getTime());

		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        // Needs mDstStart and mDstEnd from parsingDst, which onHttpResult runs just before this
        // request.
        boolean isStartDst = isDstTime(startTime);
        boolean isEndDst = isDstTime(endTime);

		String searchStartTime = sdf.format(startTime.getTime());
		String searchEndTime = sdf.format(endTime.getTime());

		if(isStartDst){
			searchStartTime += "z";
		}
		if(isEndDst){
			searchEndTime += "z";
		}

		mTimeLineHandle = mServerController.requestTimeLineInfo(mHttpConfig, ServerController.ORDER_TIMELINE_2,
				deviceUid, cameraUid, searchDate, searchStartTime, searchEndTime, overlap);
	}

    private boolean isDstTime(GregorianCalendar time) {
		boolean isDstTime = false;
		if(mDstStart != null && mDstEnd != null) {
			TheApp.ShowLog("d",TAG,"############ isDstTime() DST Time : True");
			boolean isInside;
			boolean isOutside;
			int compare = mDstStart.compareTo(mDstEnd);//DST Start Date가 앞서는지 뒤에 있는지 판단하기 위한 변수(Summer DST time 인지 Winter DST Time 판별
			int compareStart = mDstStart.compareTo(time); //DST timer가 Current time보다 앞선지 알기위한 변수
			int compareEnd = mDstEnd.compareTo(time);  //DST timer가 Current time보다 두번째가 앞선지 알기위한 변수
			// Example: a window starting in spring and ending in autumn (compare < 0) puts a
			// summer time inside it. A window starting in autumn and ending in spring (compare >
			// 0) counts a winter time as DST when it falls after the start or before the end. The
			// comparisons are strict, so a time equal to either bound is not DST.
			isInside = (compare < 0 && compareStart < 0 && compareEnd > 0); //mDstStart, mDstEnd 날짜 내부에 있음.
			isOutside = (compare > 0 && ((compareStart < 0) || (compareEnd > 0)));//mDstStart, mDstEnd 날자 외부에 있음.

			if(isInside || isOutside) {
				isDstTime = true;
			}
		}
		return isDstTime;
	}

	private void playBookmark() {
		Intent intent;
		String endTime;
		String startTime;

		// The clip starts at the bookmark time and asks for one hour. The loop below may move the
		// end earlier to a segment's end.
		Date d = new Date(mBookmarkList.get(mPosition).time);
		GregorianCalendar calednar = new GregorianCalendar();
		calednar.setTime(d);

		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");        
		startTime = day.format(calednar.getTime());
		calednar.add(GregorianCalendar.HOUR_OF_DAY, 1);
		endTime = day.format(calednar.getTime());
		calednar.add(GregorianCalendar.HOUR_OF_DAY, -1);
        
        ArrayList<TIMELINE> NormalrizeTimeline = getNormalrizeTimeline();
        
        // Example: for a bookmark at 10:00 the candidate end is 11:00. A segment ending at 10:30
        // sets the end to 10:30. A later segment from 10:45 to 12:00 does not end before 11:00 and
        // does not start after it, so the end goes back to 11:00. The loop stops at the first
        // segment that starts after the candidate.
        calednar.add(GregorianCalendar.HOUR_OF_DAY, 1);
        for(int j=0; j<NormalrizeTimeline.size(); j++) {
        	if(calednar.compareTo(NormalrizeTimeline.get(j).getEndTime()) > 0){
        		endTime = day.format(NormalrizeTimeline.get(j).getEndTime().getTime());
        	}else {
        		if(calednar.compareTo(NormalrizeTimeline.get(j).getEndTime()) > 0
        				|| calednar.compareTo(NormalrizeTimeline.get(j).getStartTime()) < 0){
        			break;
        		}
        		endTime = day.format(calednar.getTime());
        	}
        }
        calednar.add(GregorianCalendar.HOUR_OF_DAY, -1);

		// The bookmark's dst marker is appended to the start string. Only the end string was
		// checked against the timeline segments.
		startTime = startTime + mBookmarkList.get(mPosition).dst;

		BookmarkData data = mBookmarkList.get(mPosition);
		int deviceUid = data.deviceUid;
		int cameraUid = data.cameraUid;

		intent = new Intent();
		intent.setClass(this, SearchSinglePlayerActivity.class);
		intent.putExtra("deviceUid", deviceUid);
		intent.putExtra("cameraUid", cameraUid);
		intent.putExtra("Time", mBookmarkList.get(mPosition).time);
		intent.putExtra("StartTime", startTime);
		intent.putExtra("EndTime", endTime);
		intent.putExtra("Overlap", mBookmarkList.get(mPosition).overlap);
		startActivity(intent);
	}

	private ArrayList<TIMELINE> getNormalrizeTimeline(){
		ArrayList<TIMELINE> NormalrizeTimeline = new ArrayList<TIMELINE>();
		Date d = new Date(mBookmarkList.get(mPosition).time);
		GregorianCalendar calednar = new GregorianCalendar();
		calednar.setTime(d);

		boolean isDSTPlaying = false;
		// A dst marker of "Z" means the bookmark was recorded in DST time.
		if(mBookmarkList.get(mPosition).dst.equals("Z")){
			isDSTPlaying = true;
		}
		
		// Segments are shifted only when the bookmark falls on the day of year on which DST ends;
		// on other days they are copied unchanged. Requires mTimeLineList to be non-null, which
		// parsingTimeLine checks before any call.
		if((mDstEnd != null && (mDstEnd == null || calednar.get(Calendar.DAY_OF_YEAR) == mDstEnd.get(Calendar.DAY_OF_YEAR)))) {
			for(int j=0; j<mTimeLineList.length; j++) {
				if((mTimeLineList[j].getStartTimeType() != TIMELINE.TimeType.DST)
	        			&& (mTimeLineList[j].getStartTimeType() != TIMELINE.TimeType.DST1)){
	        		// Segments not typed DST or DST1 are shifted one hour later for a DST
	        		// bookmark, and copies are made so the reply's own segments are left as they
	        		// were.
	        		if(isDSTPlaying){
	        			GregorianCalendar startcalednar = new GregorianCalendar();
	        			GregorianCalendar endcalednar = new GregorianCalendar();
	        			TIMELINE tempData = new TIMELINE();
	        			tempData.setCameraUid(mTimeLineList[j].getCameraUid());
		        		tempData.setEventType(mTimeLineList[j].getEventType());
		        		startcalednar.setTime(mTimeLineList[j].getStartTime().getTime());
	        			startcalednar.add(GregorianCalendar.HOUR_OF_DAY, 1);
	        			tempData.setStartTime(startcalednar);
	        			tempData.setStartTimeType(mTimeLineList[j].getStartTimeType());
		        		endcalednar.setTime(mTimeLineList[j].getEndTime().getTime());
	        			endcalednar.add(GregorianCalendar.HOUR_OF_DAY, 1);
		        		tempData.setEndTime(endcalednar);
	        			tempData.setEndTimeType(mTimeLineList[j].getEndTimeType());
	        			NormalrizeTimeline.add(tempData);

	        		}else {
	        			NormalrizeTimeline.add(mTimeLineList[j]);
	        		}
	        	}else{
					// For a bookmark not in DST, the DST-typed segments are instead shifted one
					// hour earlier, so all segments compare on the same clock as the bookmark.
					if(!isDSTPlaying){
						GregorianCalendar startcalednar = new GregorianCalendar();
						GregorianCalendar endcalednar = new GregorianCalendar();
			        	TIMELINE tempData = new TIMELINE();

						tempData.setCameraUid(mTimeLineList[j].getCameraUid());
				        tempData.setEventType(mTimeLineList[j].getEventType());
						startcalednar.setTime(mTimeLineList[j].getStartTime().getTime());
						startcalednar.add(GregorianCalendar.HOUR_OF_DAY, -1);
						tempData.setStartTime(startcalednar);
						tempData.setStartTimeType(mTimeLineList[j].getStartTimeType());
						endcalednar.setTime(mTimeLineList[j].getEndTime().getTime());
						endcalednar.add(GregorianCalendar.HOUR_OF_DAY, -1);
				        tempData.setEndTime(endcalednar);
				        tempData.setEndTimeType(mTimeLineList[j].getEndTimeType());
				        NormalrizeTimeline.add(tempData);
						
	    			}else{
	    				NormalrizeTimeline.add(mTimeLineList[j]);
	    			}
				}
	        }


			// Shifting can move segments out of order, so they are sorted again by start time for
			// the ordered loop in playBookmark.
			Collections.sort(NormalrizeTimeline, comparator);
		}else {
			for(int j=0; j<mTimeLineList.length; j++) {
				NormalrizeTimeline.add(mTimeLineList[j]);
			}
		}
		
		return NormalrizeTimeline;
	}
	
	/**
	 * Orders segments by ascending start time.
	 */
	private final Comparator<TIMELINE> comparator = new Comparator<TIMELINE>() {
        @Override
        public int compare(TIMELINE object1, TIMELINE object2) {
            return object1.getStartTime().compareTo(object2.getStartTime());
        }

	};
}
