/*
 * Builds and shows a list of recorded events taken from the timeline data that
 * SearchTimeLineActivity holds, keeping only events whose type is in the requested set and whose
 * span overlaps the requested start–end range. Each kept event is copied with its times moved an
 * hour where the DST state differs from the range, and its start clipped to the range start.
 * EventAdapter renders the kept events from mTimelineArray, and mTimelineIndexArray keeps each
 * one's position in the source array. Tapping a row returns that position, the source index and
 * the start time to the caller as the activity result, then closes the list.
 */
package com.bravidex.ssm.search;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.EventType;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

public class SearchEventListActivity extends ListActivity {
    private static final String TAG = "SearchEventListActivity";

    private GregorianCalendar mStartTime; 
    private GregorianCalendar mEndTime; 
    private EnumSet<EventType> mEventType;
    private TimeType mTimeType;

    /**
     * Parallel to mTimelineArray: entry k holds the index in the source timeline array of the
     * event stored at entry k, so the caller can find the original record.
     */
    private ArrayList<Integer> mTimelineIndexArray = new ArrayList<Integer>();
    private ArrayList<TIMELINE> mTimelineArray = new ArrayList<TIMELINE>();
    /**
     * This default never survives onCreate, which overwrites it with the "DstEnable" extra
     * (default false).
     */
    private boolean mDstEndDay = true;

    private DateFormat mShortTimeformat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private DateFormat mMediumTimeformat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TheApp.ShowLog("d", TAG, "############ onCreate()");
        if (!LoginInfo.isInit()) {
            TheApp.ShowLog("d",TAG,"############ onCreate() LoginInfo not Init. fisish Activity!");
            finish();
        } else {
            setContentView(R.layout.event_list);
            TheApp.setRequestedOrientation(this);

            TextView titleText = (TextView) findViewById(R.id.left_text);
            titleText.setText(R.string.Event_List);

            Intent intent = getIntent();
            if (null != intent) {

                // The requested range and filters come only from the intent extras; the header
                // text below formats mStartTime and mEndTime, so both must be present.
                mEventType = (EnumSet<EventType>)intent.getSerializableExtra("EventType");
                mStartTime = (GregorianCalendar)intent.getSerializableExtra("StartTime");
                mEndTime = (GregorianCalendar)intent.getSerializableExtra("EndTime");
                mTimeType = (TimeType)intent.getSerializableExtra("TimeType");
                mDstEndDay = intent.getBooleanExtra("DstEnable", false);

                String oriActivityName = intent.getStringExtra("ClassName");
                TIMELINE[] timelineData = null; 
                // Events are read only when the caller names SearchTimeLineActivity; any other
                // caller leaves both lists empty. Cloning an array copies only the array, so the
                // TIMELINE objects are still shared with that activity.
                if (oriActivityName.equals(SearchTimeLineActivity.class.getName())) {
                    timelineData = (TIMELINE[])SearchTimeLineActivity.mOriginalTimeLineDataList.clone();
                }

                if (null != timelineData){
                    for (int i = 0; i < timelineData.length; i++) {
                        int id = timelineData[i].getCameraUid();
                        EventType type = timelineData[i].getEventType();
                        // The times are cloned because the DST shift and start clipping below
                        // change them, and the originals belong to the shared source entries.
                        GregorianCalendar startTime = (GregorianCalendar)timelineData[i].getStartTime().clone();
                        TimeType timeType = timelineData[i].getStartTimeType();

                        GregorianCalendar endTime = (GregorianCalendar)timelineData[i].getEndTime().clone();
                        TimeType endTimetype = timelineData[i].getEndTimeType();

                        // Events whose type is not in the requested set are skipped without being
                        // recorded in either list.
                        if (mEventType.contains(type)) {
                            boolean startCurrentIn = false;
                            boolean endCurrentIn = false;

                            // Shift event times by one hour to match the DST state of the selected range
                            if (mDstEndDay) {

                                // Example: with a Normal or DST2 range, an event stamped DST at
                                // 02:30 becomes Normal at 01:30; with any other range, a Normal
                                // event at 01:30 is moved to 02:30.
                                if ((mTimeType == TimeType.DST2) || (mTimeType == TimeType.Normal)) {
                                    if (timeType == TimeType.DST) {
                                        startTime.add(Calendar.HOUR_OF_DAY, -1);
                                        timeType = TimeType.Normal;
                                    }
                                    if (endTimetype == TimeType.DST) {
                                        endTime.add(Calendar.HOUR_OF_DAY, -1);
                                        endTimetype = TimeType.Normal;
                                    }
                                } else {
                                    if (timeType == TimeType.Normal) {
                                        startTime.add(Calendar.HOUR_OF_DAY, 1);
                                    }
                                    if (endTimetype == TimeType.Normal) {
                                        endTime.add(Calendar.HOUR_OF_DAY, 1);
                                        endTimetype = TimeType.DST;
                                    }
                                }
                            }

                            // Overlap test: the event is kept only if it starts before the range
                            // end and ends after the range start. Example: range 10:00–11:00,
                            // event 09:30–10:15 passes both tests and is kept; event 11:00–11:30
                            // fails the first test, since equal times do not count, and is
                            // dropped.
                            if (startTime.compareTo(mEndTime) < 0) {
                                startCurrentIn = true;
                            }

                            if (endTime.compareTo(mStartTime) > 0){
                                endCurrentIn = true;
                            }

                            // An event that began before the range is listed from the range start;
                            // the end time is never clipped to the range end.
                            if (startTime.compareTo(mStartTime) < 0) {
                                startTime.setTime(mStartTime.getTime());
                            }
                            if (startCurrentIn && endCurrentIn) {
                                TIMELINE data = new TIMELINE();
                                data.setCameraUid(id);
                                data.setStartTime(startTime);
                                data.setStartTimeType(timeType);
                                data.setEndTime(endTime);
                                data.setEndTimeType(endTimetype);
                                data.setEventType(type);

                                mTimelineArray.add(data);
                                // i is the position in the cloned source array, which keeps the
                                // original order, so it matches the caller's own list.
                                mTimelineIndexArray.add(i);
                            }
                        }
                    }
                }
            }

            TextView timeText = (TextView)this.findViewById(R.id.EventTime);
            // The header shows the requested range in the short time format, not the range of the
            // listed events.
            String shortStarttime = mShortTimeformat.format(mStartTime.getTime());
            String shortEndTime = mShortTimeformat.format(mEndTime.getTime());
            timeText.setText(shortStarttime+" ~ "+shortEndTime);

            setListAdapter(new EventAdapter(this));
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position indexes mTimelineArray directly because the adapter's item ids are positions.
        GregorianCalendar startTime = mTimelineArray.get(position).getStartTime();
        GregorianCalendar endTime = mTimelineArray.get(position).getEndTime();

        Intent intent = new Intent();
        // The returned StartTime is the shifted and clipped copy, and "DstEnable" carries the
        // event's start TimeType rather than a boolean.
        intent.putExtra("position", position);
        intent.putExtra("index", mTimelineIndexArray.get(position));
        intent.putExtra("StartTime", startTime);
        intent.putExtra("DstEnable", mTimelineArray.get(position).getStartTimeType());
        setResult(RESULT_OK, intent);

        // finish() only asks for the activity to close, so the toast below still runs and is shown
        // over the caller.
        finish();
        String mediumEndTime = mMediumTimeformat.format(endTime.getTime());

        EventType type = mTimelineArray.get(position).getEventType();
        String eventString = getString(getEventName(type));
        String startMessage = getString(R.string.Event_Play_Info_Noti, mediumEndTime, eventString);
        Toast.makeText(this, startMessage, Toast.LENGTH_LONG).show();
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Reads the activity's mTimelineArray directly, so the list shows whatever onCreate filled in
     * and never changes afterwards.
     */
    public class EventAdapter extends BaseAdapter {
        private LayoutInflater mInflater; 

        public EventAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mTimelineArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mTimelineArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new row is inflated once and its child views cached in a
            // ViewHolder tag, which later calls reuse instead of searching again.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.event_row, null);

                holder = new ViewHolder();
                holder.eventImage = (ImageView)convertView.findViewById(R.id.EventImage);
                holder.eventNameText = (TextView)convertView.findViewById(R.id.EventNameText);
                holder.eventTimeText = (TextView)convertView.findViewById(R.id.EventTimeText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            TIMELINE event = mTimelineArray.get(position);
            holder.eventImage.setBackgroundResource(getEventImage(event.getEventType()));

            holder.eventNameText.setText(getEventName(event.getEventType()));

            GregorianCalendar startTime = event.getStartTime();
            GregorianCalendar endTime = event.getEndTime();
            // The start is formatted with Tools.getDateTime while the end uses only the medium
            // time format.
            String mediumStartTime = Tools.getDateTime(startTime.getTimeInMillis());
            String mediumEndTime = mMediumTimeformat.format(endTime.getTime());
            holder.eventTimeText.setText(mediumStartTime+" ~ "+mediumEndTime);

            return convertView;
        }

        private class ViewHolder {
            private ImageView eventImage;
            private TextView eventNameText;
            private TextView eventTimeText;
        }
    }

    /**
     * Maps an event type to its string resource; Normal and any type not listed both get
     * R.string.Normal.
     */
    private int getEventName(EventType type) {
        int name = 0;

        switch (type) {
        case Sensor:
            name = R.string.Sensor;
            break;

        case VideoLoss:
            name = R.string.Video_Loss;
            break;

        case MotionDetection:
            name = R.string.Motion_Detection;
            break;

        case VideoAnalysis:
            name = R.string.Video_Analysis;
            break;

        case AudioDetection:
            name = R.string.Audio_Detection;
            break;

        case Normal:
        default:
            name = R.string.Normal;
            break;
        }

        return name;
    }

    /**
     * Same mapping as getEventName but to row icons, with the recording icon as the fallback.
     */
    private int getEventImage(EventType type) {
        int image = 0;

        switch (type) {
        case Sensor:
            image = R.drawable.eventlist_sensor;
            break;

        case VideoLoss:
            image = R.drawable.eventlist_videoloss;
            break;

        case MotionDetection:
            image = R.drawable.eventlist_motion;
            break;

        case VideoAnalysis:
            image = R.drawable.eventlist_va;
            break;

        case AudioDetection:
            image = R.drawable.eventlist_audiodetection;
            break;

        case Normal:
        default:
            image = R.drawable.eventlist_rec;
        }

        return image;
    }
}
