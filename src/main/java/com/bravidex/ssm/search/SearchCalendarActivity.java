/*
 * Shows a month grid for one camera and marks the days on which the server reports recorded video.
 * The shown month is held in mCalendar, kept on its first day. setCalendar moves the month and
 * rebuilds mDayArray. requestCalendarInfo then asks the ServerController for that month while a
 * spinner is shown. onHttpResult stores the per-day flags in mVideoExists and refreshes the grid,
 * whose adapter colours each cell and marks which days hold a recording. Tapping a recorded day
 * opens the timeline view for that date, and tapping a cell from a neighbouring month pages to
 * that month.
 */
package com.bravidex.ssm.search;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.information.CALENDAR;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Acts as its own click, grid-item and server-query listener, and runs inside a
 * SearchActivityGroup, which receives back presses and is the context the dialogs are built on.
 */
public class SearchCalendarActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		ServerController.OnQueryListener
{
	private static final String TAG = "SearchCalendarActivity";  
	/**
	 * Dialog id for the request spinner, shown by requestCalendarInfo and removed by onHttpResult
	 * when it handles a reply.
	 */
	private static final int CONNECTING_ALERT_ID = 1;
		
	/**
	 * One cell per grid slot for the shown month, from the leading previous-month days to the
	 * trailing next-month days; setCalendar pads it so its length is a multiple of 7.
	 */
	private ArrayList<DayInfo> mDayArray = new ArrayList<DayInfo>(); 

	/**
	 * Both uids come from the launching intent, default to -1, and are sent with each calendar
	 * request and passed on to the timeline view.
	 */
	private int mCameraUid;	
	private int mDeviceUid;
	
	private TextView mDate_TextView;
	private GridView mCalendar_GridView;
	
	private Button mLastMonth_Button;
	private Button mNextMonth_Button;
	
	private CalendarAdapter mCalendarAdapter;
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	
	/**
	 * Month being shown, positioned on day 1 so that DAY_OF_WEEK gives the weekday the month
	 * starts on.
	 */
	private GregorianCalendar mCalendar;
	
	/**
	 * Per-day recording flags for the shown month, indexed by day minus one; null while unknown,
	 * after an error, or when no day has a recording.
	 */
	private boolean[] mVideoExists = null;
	
	private HttpConnectionConfig mHttpConfig = null;
    private ServerController mServerController = null;
    
    /**
     * Handle returned by the most recent calendar request; a successful reply is applied only if
     * its requestType equals this value.
     */
    private int mCalendarHandle = -1;
    
    private ServerInfo mServerInfo;  
    private TextView mDeviceName; 
    private TextView mCameraText;
    
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			// The picker gives absolute values but setCalendar takes offsets, so the shown year
			// and month are subtracted and the picked day is ignored. Example: showing month 3 and
			// picking month 5 of the next year moves by +1 year and +2 months.
			setCalendar(year-mCalendar.get(Calendar.YEAR), monthOfYear-mCalendar.get(Calendar.MONTH));
			
			requestCalendarInfo();
		}
	};
	
	/** called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_calendar);
        
        TheApp.ShowLog("d", TAG, "############ onCreate() ");

        mServerInfo = LoginInfo.getServerInfo();

        Intent in = getIntent();
        if(in != null)
        {        	
			// Missing extras leave both uids at -1.
			mDeviceUid = in.getIntExtra("deviceUid", -1);	
        	mCameraUid = in.getIntExtra("cameraUid", -1);
        }
        
        TextView title_textView = (TextView)findViewById(R.id.left_text);
        title_textView.setText(R.string.Date);
        mDeviceName = (TextView) findViewById(R.id.Device_TextView);
        mDeviceName.setText(LoginInfo.getDevice(mDeviceUid).getName());
        
        mCameraText = (TextView) findViewById(R.id.Camera_TextView);
        mCameraText.setText(LoginInfo.getCamera(mDeviceUid, mCameraUid).getName());
        
        mCalendar_GridView = (GridView) this.findViewById(R.id.Calendar_GridView); 
        mCalendar_GridView.setOnItemClickListener(this);
        
        mDate_TextView = (TextView) findViewById(R.id.Date_TextView);
        mLastMonth_Button = (Button) findViewById(R.id.LastMonth_Button);
        mNextMonth_Button = (Button) findViewById(R.id.NextMonth_Button);
        
        mDate_TextView.setOnClickListener(this);
        mLastMonth_Button.setOnClickListener(this);
        mNextMonth_Button.setOnClickListener(this);
        
		mCalendar = new GregorianCalendar();
		
		// Moving to day 1 is required by setCalendar, which reads the weekday of this date as the
		// weekday the month starts on.
		mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1); 
		// The grid is filled before the adapter exists; the adapter reads mDayArray only when it
		// draws.
		setCalendar(0, 0);
		
		mCalendarAdapter = new CalendarAdapter(this);
	    mCalendar_GridView.setAdapter(mCalendarAdapter); 
	    mCalendar_GridView.setOnItemClickListener(this);
        
        // The config is filled in onResume, which runs before the first request is sent.
        mHttpConfig = new HttpConnectionConfig();
    	mServerController = new ServerController(this, null); 
    }
    
    @Override
    protected void onResume()
    {
    	TheApp.ShowLog("d", TAG, "############ onResume()");
    	
    	// The HTTP target is the media gateway that is the device's parent, reached with the
    	// logged-in server's id and password.
    	DEVICE device = LoginInfo.getDevice(mDeviceUid);
    	int mediaGatewayUid = device.getParentUid();
    	MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
  
		String host = mediaGateway.getAddress();
        int port = mediaGateway.getHttpPort();
        boolean bDdnsActivate = mediaGateway.getDdnsActivate();
        String ddnsId = mediaGateway.getDdnsId();
        String mediaGatewayWanAddress = mediaGateway.getWanAddress();

    	mHttpConfig.setConfig(mServerInfo.mId, mServerInfo.mPassword, host, port);
        mServerController.setCGIHttpConfig(mHttpConfig);
        
        // The month is fetched again on every resume, so the flags reflect the server's current
        // data.
        requestCalendarInfo();
    	    	
    	super.onResume(); 
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back is handed to the hosting SearchActivityGroup, which this activity casts its parent
    	// to.
    	SearchActivityGroup parent = (SearchActivityGroup)this.getParent();
    	
    	parent.onBackPressed();
    }

	/**
	 * One non-cancelable spinner is reused for every request. Like the date picker, it is built on
	 * the hosting group activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id == CONNECTING_ALERT_ID)
		{
			if (mProgressDialog == null)
			{
				mProgressDialog = new ProgressDialog(this.getParent());
				mProgressDialog.setMessage(getString(R.string.Accessing));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(false);
			}
			return mProgressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.Date_TextView:
				// The picker opens on the shown year and month and is built on the parent
				// activity, like the spinner.
				DatePickerDialog dialog = new DatePickerDialog(this.getParent(), mDateSetListener, 
						mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
				dialog.show();
				
				break;
			case R.id.LastMonth_Button:
				setCalendar(0, -1);
				
				requestCalendarInfo();
				break;
			case R.id.NextMonth_Button:
				setCalendar(0, 1);
				
				requestCalendarInfo();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DayInfo dayInfo = mDayArray.get(position);
		
		// days outside the supported range are ignored
		if ((dayInfo.year == 2037 && dayInfo.month == Calendar.JANUARY) || 
				(dayInfo.year == 1901 && dayInfo.month == Calendar.DECEMBER))
		{
			return;
		}
		
		// Months are compared as year*12+month, so a cell from a neighbouring month pages by one.
		// For example, a leading cell from the previous month gives a smaller value and moves back
		// one month.
		int clickedMonth = dayInfo.year * 12 + dayInfo.month;
		int shownMonth = mCalendar.get(Calendar.YEAR) * 12 + mCalendar.get(Calendar.MONTH);
		
		if (clickedMonth < shownMonth)
		{
			setCalendar(0, -1);
			
			requestCalendarInfo();
		}
		else if (clickedMonth > shownMonth)
		{
			setCalendar(0, 1);
			
			requestCalendarInfo();
		}
		else if (mDayArray.get(position).isRecord)
		{		
			// The timeline gets the year, a two-digit month (+1 because Calendar months start at
			// 0) and a two-digit day; month index 2 and day 5 end the string in 0305.
			String date = String.format("%d%02d%02d", dayInfo.year, dayInfo.month+1, dayInfo.day);
			
			Intent intent = new Intent();
			intent.setClass(this, SearchTimeLineActivity.class);
			intent.putExtra("deviceUid", mDeviceUid);
			intent.putExtra("cameraUid", mCameraUid);
			intent.putExtra("Date", date);
			
			startActivity(intent);			
		}
		else
			showToast(R.string.No_Record);
	}
	
	/**
	 * Shifts the shown month by the given year and month offsets, then rebuilds the caption and
	 * the grid. Clearing mVideoExists first keeps the old month's flags off the new grid until the
	 * server answers. Both arrow buttons are re-enabled here and disabled again at the range ends.
	 */
	private void setCalendar(int year, int month)
	{
		mVideoExists = null;
		mNextMonth_Button.setEnabled(true);
		mLastMonth_Button.setEnabled(true);
		
		mCalendar.add(Calendar.YEAR, year);
		mCalendar.add(Calendar.MONTH, month);
		
		String date ="";
		// Only the exact locale string "en" uses the fixed pattern; any other string, including
		// one with a country part, goes through DateUtils for a localized month and year.
		if(!Locale.getDefault().toString().equals("en"))
		{
			int flag=0;
		    flag |= DateUtils.FORMAT_NO_MONTH_DAY;
		    flag |= DateUtils.FORMAT_SHOW_YEAR;   // Show year
		    
			date = DateUtils.formatDateTime(this, mCalendar.getTimeInMillis(), flag);
		}
		else
		{
			SimpleDateFormat sdf =new SimpleDateFormat("MMM, yyyy");
			date = sdf.format(mCalendar.getTime());
		}
	    
	    TheApp.ShowLog("d", TAG, "setCalendar() date : "+date);
	    mDate_TextView.setText(date);
	    mDayArray.clear(); 
	    
	    // Calendar.SUNDAY is 1, so firstDayOfWeek - 1 is the number of leading cells in a week
	    // that starts on Sunday.
	    int firstDayOfWeek = mCalendar.get(Calendar. DAY_OF_WEEK);
	    int thisMonthLastDay = mCalendar.getActualMaximum(GregorianCalendar.DATE);
	    
	    // Steps back one month to read the previous month's length, year and month; the later adds
	    // of +1, +1 and -1 return mCalendar to the shown month.
	    mCalendar.add(Calendar.MONTH, -1);
 	    int mPrevMonthLastDay = mCalendar.getActualMaximum(GregorianCalendar.DATE);
	 	
	 	// trailing days of the previous month fill the first week
	 	for (int i = 0; i < firstDayOfWeek - 1; i++) 
	 	{
	 		DayInfo dayInfo = new DayInfo();
	 		dayInfo.year = mCalendar.get(Calendar.YEAR);
	 		dayInfo.month = mCalendar.get(Calendar.MONTH);
	 		// Leading days count up to the previous month's last day. Example: a month starting on
	 		// Wednesday (4) after a 30-day month gets 3 cells, numbered 30-4+2 = 28, then 29 and
	 		// 30.
	 		dayInfo.day = (mPrevMonthLastDay-firstDayOfWeek+2) + i;
	 		dayInfo.thisMonth = false;
	 		dayInfo.isRecord = false;
	 		
	 		mDayArray.add(dayInfo);
	 	}
	    
	 	mCalendar.add(Calendar.MONTH, 1);
	    for (int i = 0; i < thisMonthLastDay ; i++) 
	    {
	    	DayInfo dayInfo = new DayInfo();
	    	dayInfo.year = mCalendar.get(Calendar.YEAR);
	    	dayInfo.month = mCalendar.get(Calendar.MONTH);
	    	dayInfo.day = i + 1;
	    	dayInfo.thisMonth = true;
	    	dayInfo.isRecord = false;
	    	
	    	mDayArray.add(dayInfo);
		}
	    
	    mCalendar.add(Calendar.MONTH, 1);
	    // Next-month days fill the last week until the cell count is a multiple of 7; nothing is
	    // added when the month ends on a Saturday.
	    for (int i = 0 ; (mDayArray.size()%7 != 0) ; i++) 
		{
			DayInfo dayInfo = new DayInfo();
			dayInfo.year = mCalendar.get(Calendar.YEAR);
			dayInfo.month = mCalendar.get(Calendar.MONTH);
			dayInfo.day = i+1;
			dayInfo.thisMonth = false;
			dayInfo.isRecord = false;
			
			mDayArray.add(dayInfo);
		}

	    mCalendar.add(Calendar.MONTH, -1);
	    
	    // Paging stops at the last and first supported months, and onItemClick ignores cells from
	    // the months just beyond them.
	    if (mCalendar.get(Calendar.YEAR)==2036 && 
	    		mCalendar.get(Calendar.MONTH)==Calendar.DECEMBER)
	    {
	    	mNextMonth_Button.setEnabled(false);
	    }
	    
	    if (mCalendar.get(Calendar.YEAR)==1902 && 
	    		mCalendar.get(Calendar.MONTH)==Calendar.JANUARY)
	    {
	    	mLastMonth_Button.setEnabled(false);
	    }
	}
	
	private void requestCalendarInfo()
	{
		// The spinner is shown before sending, and onHttpResult removes it when it handles the
		// reply.
		showDialog(CONNECTING_ALERT_ID);
        // Calendar months start at 0, so month+1 is sent.
        mCalendarHandle = mServerController.requestCalendarInfo(mHttpConfig, mDeviceUid, mCameraUid, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1);
	}
	
	private void showToast(int resId)
	{
		// A single Toast is reused, so a new message replaces the text on screen instead of
		// queuing another toast.
		if(mToast == null)
		{
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		}
		else
		{
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	@Override
	public void onHttpResult(int requestType, int errorCode, ResultData response)
	{
		if (response != null)
        {
        	int iType = response.getType();
        	TheApp.ShowLog("d", TAG, "############ onHttpReult() requestType : "+iType+", errorCode : "+errorCode);
          	Tools.longInfo(TAG, response.getRawData());
        }
        else
        {
        	TheApp.ShowLog("d", TAG, "############ onHttpResult() response is Null");
        }
       
        // Any non-zero error code is handled whichever request it belongs to: -10000 is shown as
        // no record, 401 as no permission and anything else as no response. The grid is then
        // redrawn without flags.
        if(errorCode != 0)
        {
        	if(errorCode == -10000)
        	{
        		showToast(R.string.No_Record);
        	}
        	else if(errorCode == 401)
		    {
        		showToast(R.string.No_Permission);	
		    }
        	else
        	{
        		showToast(R.string.No_Response_From_Device);
			}
        	
        	mVideoExists = null;
        	mCalendarAdapter.notifyDataSetChanged();
        	
        	removeDialog(CONNECTING_ALERT_ID);
        }
        else
        {	
        	// A successful reply is used only if it answers the latest request.
        	if (requestType == mCalendarHandle)
        	{		
        		CALENDAR calendarResultData = null;
        		boolean bNoRecord = true;
        		
        		if(response != null)
        		{
        			calendarResultData = (CALENDAR)response.getParsingResult(); 
        		}
        		
        		// A reply that did not parse into a CALENDAR is treated like a missing response.
        		if (calendarResultData == null)
        		{
        			showToast(R.string.No_Response_From_Device);
        			
        			mVideoExists = null;
                	mCalendarAdapter.notifyDataSetChanged();
                	
                	removeDialog(CONNECTING_ALERT_ID);
        		}
        		else
        		{	
        			if (calendarResultData != null)
		        	{
        				mVideoExists = calendarResultData.getVideoExistList();
        				
        				// The scan stops at the first recorded day. If none is found, the flags
        				// are dropped and no record is shown.
        				for (int i = 0; i < mVideoExists.length ; i++)
                    	{
                    		if (mVideoExists[i])
                    		{
                    			bNoRecord = false;
                    			break;
                    		}
                    	}
		        	}
        			
        			if (bNoRecord)
                	{
                		showToast(R.string.No_Record);
                		
                		mVideoExists = null;
                	}
                	
                	mCalendarAdapter.notifyDataSetChanged();
                	
                	removeDialog(CONNECTING_ALERT_ID);
        		}
        	}
        }
	}

	 /**
	  * Draws mDayArray as the grid, reading the activity's fields directly; getView also writes
	  * each day's isRecord flag, which onItemClick reads.
	  */
	 private class CalendarAdapter extends BaseAdapter 
	    {
	        private LayoutInflater mInflater;  
	       
	        public CalendarAdapter(Context c) 
	        { 
	        	mInflater = LayoutInflater.from(c);
	        } 
	       
	        @Override
	        public int getCount() 
	        { 
	        	return mDayArray.size();
	        } 
	       
	        @Override
	        public Object getItem(int position) 
	        { 
	        	return null;
	        } 
	       
	        @Override
	        public long getItemId(int position) 
	        { 
	        	return 0; 
	        } 
	       
	        @SuppressWarnings("deprecation")
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        { 
	            ViewHolder holder = null; 
	           
	            if (convertView == null) 
	            { 
	            	convertView = mInflater.inflate(R.layout.day, null);
	            	
	            	holder = new ViewHolder();
	            	holder.day = (TextView)convertView.findViewById(R.id.Day_TextView);
	            	
	                convertView.setTag(holder); 
	            } 
	            else
	            {
	            	holder = (ViewHolder)convertView.getTag();
	            }
	            
	            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
				Display display = wm.getDefaultDisplay();
				
				int tempHeight = mCalendar_GridView.getHeight();
				int tempWidth = display.getWidth();
				
				// Cells are square, sized to fit seven columns across the screen width and six
				// rows in the grid's current height.
				int cellHeightWidth = Math.min(tempWidth/7, tempHeight/6);
				
				holder.day.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, cellHeightWidth));
	            DayInfo dayInfo = null;
	            if (mDayArray != null)
					dayInfo = mDayArray.get(position); 
	            
		        if (dayInfo == null)
		        	convertView = null;
		    	else
		    	{        
		    		holder.day.setText(dayInfo.day+"");
		    		
		    		// Today is found with the deprecated Date getters: getYear counts from 1900
		    		// and getMonth from 0, which matches DayInfo.
		    		Date current = new Date();
		    		if ((dayInfo.year == current.getYear() + 1900) && 
		    			(dayInfo.month == current.getMonth()) && (dayInfo.day == current.getDate()))
		    		{
		    			holder.day.setPaintFlags(holder.day.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		    		}
		    		else
		    		{
		    			// Recycled views need their paint flags reset, or a bold cell for today
		    			// would stay bold when reused for another day.
		    			holder.day.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		    		}
		    		
		        	if(dayInfo.thisMonth)
		        	{
		        		holder.day.setTextSize(23);
		        		
		        		// Day d of the shown month looks up mVideoExists[d-1].
		        		if(mVideoExists != null && mDayArray != null && mVideoExists[(dayInfo.day)-1])
		           	 	{
	    					holder.day.setBackgroundResource(R.drawable.gridview_recode_selector);
	    					dayInfo.isRecord = true;
		           	 	}
		           	 	else
		           	 	{
		           	 		holder.day.setBackgroundResource(R.drawable.gridview_norecode_selector);
		           	 		dayInfo.isRecord = false;
		           	 	}
		        		
		        		// Column 0 is Sunday and column 6 is Saturday, because rows start on
		        		// Sunday.
		        		if (position%7 == 0)
						{
		        			holder.day.setTextColor(Color.rgb(233, 18, 18));
						}
						else if (position%7 == 6)
						{
							holder.day.setTextColor(Color.rgb(0, 135, 207));
						}	
		        		else
		        		{
		        			holder.day.setTextColor(Color.WHITE);
		        		}
		        	}
		           	else
		        	{
		           		// Cells from neighbouring months are smaller and muted and are never
		           		// marked as recorded.
		           		holder.day.setBackgroundResource(R.drawable.gridview_norecode_selector);
		           		holder.day.setTextSize(16);
		           		if (position%7 == 0)
		           		{
		        			holder.day.setTextColor(Color.rgb(254, 98, 98));
		           		}
		           		else if(position%7 == 6)
		        		{
		        			holder.day.setTextColor(Color.rgb(80, 162, 255));
		           		}
		           		else
		           		{
		           			holder.day.setTextColor(Color.rgb(198, 201, 206));
		           		}
		        	}
		    	}
					
	            return convertView; 
	        }
	        
	        class ViewHolder 
	        {
	        	TextView day;
	        }
	    } 
	 
	 /**
	  * One grid cell: month is 0-based as in Calendar, thisMonth marks days of the shown month,
	  * and isRecord is filled in while the cell is drawn.
	  */
	 private static class DayInfo
	    {
	    	int year;
	    	int month;
	    	int day;
	    	
	    	boolean thisMonth;
	    	boolean isRecord;
	    }
}
