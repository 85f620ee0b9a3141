/*
 * Plays back one recorded camera stream between a start and an end time, drives a
 * SearchGLStreamView, and lets the user pause, seek, change speed, flip, switch transcoding
 * quality and save bookmarks. onCreate reads the device, camera, time range and resume point from
 * the launching Intent and builds the controls. onResume parses the time range, builds the speed
 * list and opens the stream once the view has been laid out. The view reports back through
 * mHandler with timestamp, stream event and network messages, and those replies re-enable the
 * controls that play, pause and speed requests disabled. Leaving goes through shutdownProgress,
 * and mbBackgroundPress guards it so teardown is not started twice.
 */
package com.bravidex.ssm.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.bookmark.BookmarkData;
import com.bravidex.ssm.common.NetworkReceiver;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Acts as the click listener for its own buttons, the listener for the time seek bar and a dialog
 * cancel listener, so all of those callbacks land on this one instance and share its fields.
 */
public class SearchSinglePlayerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnCancelListener {

    private final static String TAG = "SearchSinglePlayerActivity";
    /**
     * Transcoding choices shown in the picker, kept parallel to TRANSCODE_MODE_IMAGE;
     * transcodeIndex from the Intent indexes both arrays, so it has to lie between 0 and 3.
     */
    private final static String[] TRANSCODE_MODE = { "Original", "High", "Medium", "Low" };
    private final static int[] TRANSCODE_MODE_IMAGE = { R.drawable.transcoding_original_selector, R.drawable.transcoding_high_selector,
            R.drawable.transcoding_medi_selector, R.drawable.transcoding_low_selector };
    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once, and onPause removes them
     * so they are built again the next time they are needed.
     */
    private static final int BOOKMARK_MAX_ALERT_ID = 0;
    private static final int BOOKMARK_ADD_ALERT_ID = 1;
    private static final int CLOSING_ALERT_ID = 2;
    private final static int NETWORK_DISSCONNECT_ALERT_ID = 3;
    /**
     * Orientation codes kept in mOrientation and set by changeOrientation from the Configuration
     * values; their numbers are separate from the Configuration constants.
     */
    private static final int ORIENTATION_PORTRAIT = 11;
    private static final int ORIENTATION_LANDSCAPE = 12;
    /**
     * When a server's bookmark table already holds this many rows, checkBookmark asks the user to
     * delete before adding.
     */
    private static final int MAX_BOOKMARK_COUNT = 100;

    private RelativeLayout mHeader_RelativeLayout;
    private RelativeLayout mBottom_RelativeLayout;
    private LinearLayout mDisplay_LinearLayout;

    // TopMenu widgets
    private Toast mToast;
    private TextView mTitle_TextView;
    private Button transcode_Button;
    private TextView mDisplayName_TextView;
    private TextView mDisplayTime_TextView;
    private ListView transcodeChangeListView;
    private RelativeLayout transcodeChangeRelativeLayout;
    /**
     * Ids read from the Intent; both are used to look up the device and camera in LoginInfo, and
     * they are passed on unchanged when the activity restarts for a new transcode mode.
     */
    private int mDeviceUid;
    private int mCameraUid;
    /**
     * Start instant in milliseconds; stringForTime adds the playback offset to it for the clock
     * label, and addBookmark adds the bookmark offset to it.
     */
    private long mTime;
    private int mOverlap;
    private String mTitleText = "";
    /**
     * Range bounds as text in yyyyMMdd'T'HHmmss form, parsed again wherever a calendar is needed;
     * a start containing Z is passed to the view as a flag and stored as the bookmark's dst.
     */
    private String mStartTime;
    private String mEndTime;
    private int mOrientation = ORIENTATION_PORTRAIT;

    private ProgressDialog mProgressDialog = null;
    /**
     * Seek bar range in seconds, one hour by default; onResume shortens it when the start falls in
     * hour 23, so the bar stops at 23:59:59.
     */
    private int mMaxTime = 60 * 60;
    private TextView mPlayTime_TextView;
    private int height, width;
    private SeekBar mTime_SeekBar;
    private Button mPlay_Button;
    private Button mPause_Button;
    /**
     * Set when the seek bar was dropped at or past the end time; it keeps Play disabled and stops
     * onResume from building a resume time.
     */
    private boolean mbNoRecordSeek = false;
    /**
     * Set once the stream has reached the end; Play then rewinds to zero instead of resuming, and
     * onResume returns early after restarting the view.
     */
    private boolean mbEndPlayback = false;

    private ArrayList<CAMERA> mCameraArray = new ArrayList<CAMERA>();

    private SearchGLStreamView playbackView;
    private ServerInfo mServerInfo;

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * mbShowControl tells whether the overlay controls are visible; mbExit makes mHandler drop
     * every message once teardown starts; mbBackgroundPress records that a shutdown has already
     * begun, so the callers that check it do not start another.
     */
    private boolean mbShowControl = false;
    private boolean mbExit = false;
    private boolean mbBackgroundPress = false;
    private Thread TimeThread = null;
    private String CurrentTime = "";
    private boolean isDisplay = true;

    /**
     * Current speed multiplier and its position in the speed list; onResume and Play both reset
     * them to x1.
     */
    private int mSpeed = 1;
    private int mSpeedIndex = 0;
    private RelativeLayout mSpeed_Change_RelativeLayout;
    private ListView mSpeed_Change_ListView;
    private TextView mSpeed_TextView;
    private SpeedChangeAdapter mSpeedChangeAdapter;
    private TranscodeChangeAdapter transcodeChangeAdapter;
    private String transcode = TRANSCODE_MODE[0];
    private int transcodeImage = TRANSCODE_MODE_IMAGE[0];
    private int transcodeIndex = 0;

    private Button mFlip_Button;
    private boolean mbFlip = false;

    private Button mBookmark_Button;
    private Bitmap mBookmarkBitmap = null;
    /**
     * Seconds since the range start, updated from each timestamp message; it is also the point
     * that Play, a speed change and a transcode restart resume from.
     */
    private double mCurrentTimeStamp = 0;
    /**
     * Offset in seconds taken from each timestamp message and used by addBookmark as the bookmark
     * time.
     */
    private double mBookmarkTimeStamp = 0;

    /**
     * Set when the user paused; a stream event can apply the pause again, and onResume leaves the
     * Play button showing while it is set.
     */
    private boolean mbPause = false;
    private Button mFF_Button;

    /**
     * False while a play, pause or speed request waits for its stream event reply;
     * showPlayControls keeps most buttons disabled until the reply sets it back to true.
     */
    private boolean mbEventReturn = true;

    /**
     * While mbChangeScale is set a speed change is pending, and mLastScale and mLastScaleIndex
     * hold the speed to put back if the stream rejects it.
     */
    private boolean mbChangeScale = false;
    private int mLastScale = 1;
    private int mLastScaleIndex = 0;

    /**
     * True from the moment the user grabs the seek bar until Play is pressed; it keeps Bookmark
     * disabled while the shown time is only a seek target.
     */
    boolean mbShowSeekTime = false;

    /**
     * Camera info handed to the view before it opens; onResume replaces it with the list from
     * LoginInfo when the network is up.
     */
    private SparseArray<SYSTEMINFO> mSystemInfoArray = new SparseArray<SYSTEMINFO>();

    private NetworkReceiver mNetworkReceiver = null;
    private IntentFilter mFilter = null;

    /**
     * One builder and formatter are reused for every label; stringForTime empties the builder
     * before formatting, because without that each call would append to the previous text.
     */
    private StringBuilder mFormatBuilder = new StringBuilder();
    private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    /**
     * Choice in the full-bookmarks dialog: 0 deletes the last item and any other value deletes all
     * items; it starts at 0 to match the dialog's initial selection.
     */
    private int mCheckedItem = 0;

    /**
     * Set when the user confirms the no-session alert; showPlayControls then keeps the transcode
     * button enabled whatever the playback state.
     */
    private boolean isNoSession = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TheApp.ShowLog("d", TAG, "############ onCreate()");

        // Without login data there is nothing to look up, so the activity finishes before
        // inflating its layout.
        if (!LoginInfo.isInit()) {
            TheApp.ShowLog("d", TAG, "onCreate() LoginInfo not Init. fisish Activity!");
            finish();
        } else {

            setContentView(R.layout.search_playback_gl_player);

            // Raised for the decoding and drawing work on this thread; onDestroy puts the priority
            // back to the default.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            Intent in = getIntent();
            if (in != null) {
                mDeviceUid = in.getIntExtra("deviceUid", 0);
                mCameraUid = in.getIntExtra("cameraUid", 0);
                mTime = in.getLongExtra("Time", 0);
                mStartTime = in.getStringExtra("StartTime");
                mEndTime = in.getStringExtra("EndTime");
                mOverlap = in.getIntExtra("Overlap", 0);
                transcodeIndex = in.getIntExtra("TranscodeIndex", 0);
                mCurrentTimeStamp = in.getDoubleExtra("ResumeTimeStamp", 0);

                // Picks the label and button image for the requested quality; the transcode
                // adapter marks the row whose name equals transcode as the current one.
                transcode = TRANSCODE_MODE[transcodeIndex];
                transcodeImage = TRANSCODE_MODE_IMAGE[transcodeIndex];

                DEVICE device = LoginInfo.getDevice(mDeviceUid);
                CAMERA camera = LoginInfo.getCamera(mDeviceUid, mCameraUid);
                // The view is initialized with this one-camera list, so index 0 always means this
                // camera.
                mCameraArray.add(camera);
                mTitleText = device.getName();
            }
            mServerInfo = LoginInfo.getServerInfo();

            // Keeps the screen bright during playback; onResume acquires the lock and
            // shutdownProgress releases it.
            mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SSM");
            // Play after the end resumes again with the lock held, and one release must free it.
            mWakeLock.setReferenceCounted(false);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            initMenu();
            showControls(mbShowControl);

            // Places the time label for the current orientation and applies the hidden-controls
            // state through changeOrientation.
            Resources r = Resources.getSystem();
            Configuration config = r.getConfiguration();
            changeOrientation(config.orientation);

        }
    }

    /**
     * Finds the views and wires their listeners. It has to run before showControls and
     * changeOrientation, which use the views stored here. The stream view gets its camera, start
     * time and transcode index here, before onResume opens it.
     */
    private void initMenu() {
        mDisplay_LinearLayout = (LinearLayout) findViewById(R.id.Search_Display_LinearLayout);
        mDisplayName_TextView = (TextView) findViewById(R.id.Search_Display_Name);
        mDisplayTime_TextView = (TextView) findViewById(R.id.Search_Display_Time);

        setNameAndTime();

        // Top
        mHeader_RelativeLayout = (RelativeLayout) findViewById(R.id.Header_RelativeLayout);
        mTitle_TextView = (TextView) findViewById(R.id.Title_TextView);
        mTitle_TextView.setText(mTitleText);

        playbackView = (SearchGLStreamView) findViewById(R.id.SearchGLStreamView);
        playbackView.setProfieIndex(2);
        playbackView.initialize(1, mServerInfo, mCameraArray, mHandler, mTitleText, transcodeIndex);
        playbackView.setCameraIndex(mCameraUid);
        playbackView.setStartTime(mTime);

        mPlayTime_TextView = (TextView) findViewById(R.id.PlayTime_TextView);
        mTime_SeekBar = (SeekBar) findViewById(R.id.Time_SeekBar);

        mSpeed_Change_RelativeLayout = (RelativeLayout) findViewById(R.id.Speed_Change_RelativeLayout);
        mSpeed_Change_ListView = (ListView) findViewById(R.id.Speed_Change_ListView);

        // The seek bar counts seconds from the range start, from 0 to mMaxTime, and the label
        // shows the wall-clock time at that offset.
        mPlayTime_TextView.setText(stringForTime(0));
        mTime_SeekBar.setMax(mMaxTime);
        mTime_SeekBar.setOnSeekBarChangeListener(this);

        mSpeed_Change_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                showSpeedList(false);
                if (mSpeedIndex != pos) {

                    playbackView.setLossTimeout(true, 60.f);

                    mLastScale = mSpeed;
                    mLastScaleIndex = mSpeedIndex;
                    mSpeedIndex = pos;

                    // Rows hold Integer multipliers from SpeedChangeAdapter; a null item falls
                    // back to x1.
                    Object item = parent.getItemAtPosition(pos);
                    if (item == null) {
                        mSpeed = 1;
                    } else {
                        mSpeed = (Integer) item;
                    }

                    mbChangeScale = true;

                    TheApp.ShowLog("d", TAG, "onItemClick() SetScale : " + mSpeed + " mCurrentTimeStamp : " + mCurrentTimeStamp);
                    playbackView.play(0, mCurrentTimeStamp, mSpeed);

                    mbEventReturn = false;
                    mPause_Button.setEnabled(false);
                    mTime_SeekBar.setEnabled(false);
                    mFF_Button.setEnabled(false);
                    showSpeedList(false);
                    mSpeed_TextView.setEnabled(false);
                    mFlip_Button.setEnabled(false);
                }
            }
        });

        playbackView.setTranscodeMode(transcodeIndex);

        transcodeChangeRelativeLayout = (RelativeLayout) findViewById(R.id.Transcode_Change_RelativeLayout);
        transcodeChangeListView = (ListView) findViewById(R.id.Transcode_Change_ListView);

        transcodeChangeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTranscodeList(false);

                if (transcodeIndex != position) {
                    TheApp.ShowLog("d", TAG, "onItemClick() transcode selected as: " + TRANSCODE_MODE[position]);
                    TheApp.ShowLog("d", TAG, "onItemclick() Initiating shutdownProgress() for new transcode mode");
                    // Setting the flag also makes onPause skip a second shutdown when this
                    // instance goes to the background.
                    if (!mbBackgroundPress) {
                        mbBackgroundPress = true;
                        shutdownProgress();
                    }
                    SearchSinglePlayerActivity.this.finish();
                    Intent intent = new Intent(SearchSinglePlayerActivity.this, SearchSinglePlayerActivity.class);
                    intent.putExtra("deviceUid", mDeviceUid);
                    intent.putExtra("cameraUid", mCameraUid);
                    intent.putExtra("Time", mTime);
                    intent.putExtra("StartTime", mStartTime);
                    intent.putExtra("EndTime", mEndTime);
                    intent.putExtra("Overlap", mOverlap);
                    intent.putExtra("TranscodeIndex", position);
                    intent.putExtra("ResumeTimeStamp", mCurrentTimeStamp);
                    SearchSinglePlayerActivity.this.startActivity(intent);

                }
            }
        });

        // Bottom
        transcode_Button = (Button) findViewById(R.id.Transcode_Button);
        transcode_Button.setOnClickListener(this);
        transcode_Button.setBackgroundResource(transcodeImage);

        mBottom_RelativeLayout = (RelativeLayout) findViewById(R.id.Bottom_RelativeLayout);
        mPlay_Button = (Button) findViewById(R.id.Play_Button);
        mPause_Button = (Button) findViewById(R.id.Pause_Button);
        mFF_Button = (Button) findViewById(R.id.FF_Button);
        mSpeed_TextView = (TextView) findViewById(R.id.Speed_TextView);
        mFlip_Button = (Button) findViewById(R.id.Flip_Button);
        mBookmark_Button = (Button) findViewById(R.id.Bookmark_Button);

        // The session opens in the playing state, so only Pause shows at first.
        mPlay_Button.setVisibility(View.INVISIBLE);

        mPause_Button.setOnClickListener(this);
        mPlay_Button.setOnClickListener(this);
        mFF_Button.setOnClickListener(this);
        mFlip_Button.setOnClickListener(this);
        mBookmark_Button.setOnClickListener(this);
    }

    /**
     * Shows or hides the overlay and does the opposite for the name and time captions, both the
     * layout ones and those the stream view draws.
     */
    private void showControls(boolean bShow) {
        TheApp.ShowLog("d", TAG, "showControls()");
        showIndicator(bShow);
        showMenu(bShow);
        showDisplayNameandTime(!bShow);

        playbackView.showDisplayName(!bShow);
        playbackView.showTime(!bShow);
    }

    private void showIndicator(boolean bShow) {
        TheApp.ShowLog("d", TAG, "showIndicator()");
        // When shown, the header sits just below the status bar; when hidden, the window goes
        // fullscreen and the header is moved 100 pixels above the top edge.
        RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(mHeader_RelativeLayout.getLayoutParams());

        if (bShow) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            int iStatusHeight = TheApp.getStatusBarHeight();

            margin.setMargins(0, iStatusHeight, 0, 0);
            mHeader_RelativeLayout.setLayoutParams(margin);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            margin.setMargins(0, -100, 0, 0);
            mHeader_RelativeLayout.setLayoutParams(margin);
        }
    }

    private void showMenu(boolean bShow) {
        if (bShow) {
            mHeader_RelativeLayout.setVisibility(View.VISIBLE);
            mPlayTime_TextView.setVisibility(View.VISIBLE);
            mTime_SeekBar.setVisibility(View.VISIBLE);
            showPlayControls(bShow);
            mBottom_RelativeLayout.setVisibility(View.VISIBLE);

            // In landscape the time label is raised to 100dp from the bottom while the bottom bar
            // shows, and lowered to 10dp when the bar hides, matching what changeOrientation sets.
            if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
                margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
                mPlayTime_TextView.setLayoutParams(margin);
            }

        } else {
            // Hiding also closes both pickers; the play time label itself stays visible.
            mHeader_RelativeLayout.setVisibility(View.INVISIBLE);
            mTime_SeekBar.setVisibility(View.INVISIBLE);
            showSpeedList(false);
            showTranscodeList(false);
            mBottom_RelativeLayout.setVisibility(View.INVISIBLE);

            if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
                margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 10));
                mPlayTime_TextView.setLayoutParams(margin);
            }
        }
    }

    private void showDisplayNameandTime(boolean bShow) {
        TheApp.ShowLog("d", TAG, "showDisplayNameandTime() mOrientation : " + mOrientation);
        if (!bShow) {
            mDisplay_LinearLayout.setVisibility(View.INVISIBLE);
        } else if (bShow) {
            // In portrait the caption block is placed so its bottom edge lands 70dp below the
            // status bar: with a 24px status bar, 70dp as 210px and a 60px block, topMargin is 24
            // + 210 − 60 = 174px. In landscape the margin is 0.
            int topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this, 70);

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDisplay_LinearLayout.getLayoutParams();

            if (mOrientation == ORIENTATION_LANDSCAPE) {
                param.topMargin = 0;
            } else if (mOrientation == ORIENTATION_PORTRAIT) {
                int topMagin = topBlankHeight - mDisplay_LinearLayout.getHeight();
                param.topMargin = topMagin;
            }
            mDisplay_LinearLayout.setLayoutParams(param);

            mDisplay_LinearLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Recomputes the enabled states from the view's playing and paused flags for channel 0 and
     * from mbEventReturn. Play also needs a seek target inside the range, the seek bar needs
     * playback not to have ended, and speed, fast forward and flip need the stream not to be
     * paused. Nothing changes once the offset is past mMaxTime.
     */
    private void showPlayControls(boolean bShow) {
        if (mMaxTime < (int) mCurrentTimeStamp)
            return;

        boolean bPlay = playbackView.isPlaying(playbackView.getCameraUidFromIndex(0));
        boolean bPause = playbackView.isPause(playbackView.getCameraUidFromIndex(0));

        mPlay_Button.setEnabled(bPlay && mbEventReturn && !mbNoRecordSeek);
        mPause_Button.setEnabled(bPlay && mbEventReturn);
        mTime_SeekBar.setEnabled(bPlay && mbEventReturn && !mbEndPlayback);
        mFF_Button.setEnabled(!bPause && bPlay && mbEventReturn);
        // A picker closes whenever its button becomes disabled, so no choice can be made while a
        // request is pending.
        if (!(!bPause && bPlay && mbEventReturn)) {
            showSpeedList(false);
        }
        mSpeed_TextView.setEnabled(!bPause && bPlay && mbEventReturn);

        if (isNoSession) {
            transcode_Button.setEnabled(isNoSession);
        } else {
            transcode_Button.setEnabled(bPlay && mbEventReturn);
            if (!(!bPause && bPlay && mbEventReturn)) {
                showTranscodeList(false);
            }
        }

        mFlip_Button.setEnabled(!bPause && bPlay && mbEventReturn);
        // Bookmark does not wait for mbEventReturn, but it stays off while seeking and after the
        // end.
        mBookmark_Button.setEnabled(!bPause && bPlay && !mbShowSeekTime && !mbEndPlayback);
    }

    /**
     * Works as a toggle: a show request opens the list only if it is GONE and otherwise hides it,
     * so a second tap on the button closes it. On opening, the adapter is refreshed and the list
     * scrolls to the current index.
     */
    private void showTranscodeList(boolean willShow) {
        TheApp.ShowLog("d", TAG, "showTranscodeList() TranscodeList View : " + willShow);
        if (willShow && transcodeChangeRelativeLayout.getVisibility() == View.GONE) {
            transcodeChangeRelativeLayout.setVisibility(View.VISIBLE);
            transcodeChangeAdapter.notifyDataSetChanged();
            transcodeChangeListView.setSelection(transcodeIndex);
            transcodeChangeListView.invalidate();
        } else {
            transcodeChangeRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the speed list the same way, scrolling to mSpeedIndex on opening.
     */
    private void showSpeedList(boolean bShow) {
        if (bShow && mSpeed_Change_RelativeLayout.getVisibility() == View.GONE) {
            mSpeed_Change_RelativeLayout.setVisibility(View.VISIBLE);
            mSpeedChangeAdapter.notifyDataSetChanged();
            mSpeed_Change_ListView.setSelection(mSpeedIndex);
            mSpeed_Change_ListView.invalidate();
        } else {
            mSpeed_Change_RelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TheApp.ShowLog("d", TAG, "############ onResume()");

        // The view is resumed and started even after the end of playback; the rest of the setup
        // runs only while the session is active.
        playbackView.onResume();
        playbackView.startPlay();

        if (mbEndPlayback) {
            return;
        }
        // Clears the exit state so mHandler handles messages again and the next back press or
        // pause can shut down; mbEventReturn stays false until the first stream event.
        mbExit = false;
        mbBackgroundPress = false;
        mbEventReturn = false;

        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
            mNetworkReceiver.setNetworkReceiver(mHandler, TheApp.NETWORKRECEIVER_MSG);
        }

        if (mFilter == null) {
            mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        }

        // Registered here and unregistered by shutdownProgress or setEndPlayback, which both null
        // the field so it is not unregistered twice.
        registerReceiver(mNetworkReceiver, mFilter);

        if (mWakeLock != null) {
            mWakeLock.acquire();
        }

        if (!mbPause) {
            mPause_Button.setVisibility(View.VISIBLE);
            mPlay_Button.setVisibility(View.INVISIBLE);
        }

        // Every resume starts at x1, whatever speed was chosen before.
        mSpeed = 1;
        mSpeedIndex = 0;
        mSpeed_TextView.setText(String.format("x%d", mSpeed));

        /*
         * Set Start, Current, End Time
         */

        GregorianCalendar startTime = new GregorianCalendar();
        GregorianCalendar currentTime = null;
        GregorianCalendar endTime = new GregorianCalendar();
        try {
            // A resume point is built only for a non-zero offset that is not a seek into the
            // no-record period; it is the start plus the whole seconds of mCurrentTimeStamp, so an
            // offset of 125.8 gives the start plus 2:05.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            Date date = format.parse(mStartTime);
            startTime.setTime(date);
            if (mCurrentTimeStamp != 0 && !mbNoRecordSeek) {
                currentTime = new GregorianCalendar();
                currentTime.setTime(startTime.getTime());
                currentTime.add(GregorianCalendar.SECOND, (int) mCurrentTimeStamp);
            }

            date = format.parse(mEndTime);
            endTime.setTime(date);

            // A start at 23:15:00 gives 23:59:59 − 23:15:00 = 2699 seconds as the new seek bar
            // maximum, which keeps the bar within the same day. Any other start hour keeps the
            // current mMaxTime.
            if (startTime.get(GregorianCalendar.HOUR_OF_DAY) == 23) {
                GregorianCalendar lastTonight = new GregorianCalendar();
                lastTonight.setTimeInMillis(startTime.getTimeInMillis());
                lastTonight.set(GregorianCalendar.HOUR_OF_DAY, 23);
                lastTonight.set(GregorianCalendar.MINUTE, 59);
                lastTonight.set(GregorianCalendar.SECOND, 59);
                lastTonight.set(GregorianCalendar.MILLISECOND, 0);

                mMaxTime = (int) ((lastTonight.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
                mTime_SeekBar.setMax(mMaxTime);
            }
            playbackView.setMaxTime(mMaxTime);

        } catch (Exception e) {
        }

        // Runs even when parsing failed, and then startTime and endTime still hold the current
        // time; currentTime is null when playback starts at the range start.
        playbackView.setPlaybackMode(startTime, currentTime, endTime, mStartTime.contains("Z"), mOverlap, mSpeed);
        transcodeChangeAdapter = new TranscodeChangeAdapter(this);
        transcodeChangeListView.setAdapter(transcodeChangeAdapter);

        int[] sp;
        SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(mCameraUid);

        // Speeds come from the camera's system info, or just x1 when there is none.
        if (systemInfo != null) {
            sp = systemInfo.getPlaybackSpeed();
        } else {
            sp = new int[1];
            sp[0] = 1;
        }

        // The last entry is the ceiling, capped at 8, and only positive entries up to it are kept:
        // {1, 2, 4, 8, 16} becomes {1, 2, 4, 8}, and {-2, 1, 2} becomes {1, 2}.
        int maxSpeed = sp[sp.length - 1];
        if (maxSpeed > 8) {
            maxSpeed = 8;
        }

        ArrayList<Integer> speedList = new ArrayList<Integer>();
        int speed;
        for (int entry : sp) {
            speed = entry;

            if (speed > 0 && speed <= maxSpeed) {
                speedList.add(speed);
            }
        }
        mSpeedChangeAdapter = new SpeedChangeAdapter(this, speedList);
        mSpeed_Change_ListView.setAdapter(mSpeedChangeAdapter);

        // Posted so it runs on the UI thread after the view is attached. With no network, the same
        // disconnect message the receiver would send is queued; otherwise the view gets the camera
        // info and is prepared and opened.
        playbackView.post(new Runnable() {
            public void run() {
                TheApp.ShowLog("d", TAG, "playerview post");

                boolean isNetwork = Tools.isNetworkAvailable(SearchSinglePlayerActivity.this);
                if (!isNetwork) {
                    TheApp.ShowLog("d", TAG, "Network Disconnect!!");

                    Message msg = mHandler.obtainMessage();
                    msg.what = TheApp.NETWORKRECEIVER_MSG;
                    msg.arg1 = NetworkReceiver.NET_STATE_DISCONNECTED;
                    mHandler.sendMessage(msg);
                } else {
                    SYSTEMINFOLIST systemInfoList = LoginInfo.getSystemInfoList();
                    mSystemInfoArray = systemInfoList.getSystemInfoArray();
                    playbackView.setCameraInfo(mSystemInfoArray);
                    playbackView.prepare();
                    playbackView.open();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.Play_Button:
            // After the end, Play rewinds: flip is cleared, the bar and label return to zero, the
            // view's end and connecting flags are reset, and onResume is called directly to repeat
            // the whole setup and reopen the stream from the start.
            if (mbEndPlayback) {

                mbFlip = false;

                playbackView.onFlip(mbFlip);
                mTime_SeekBar.setProgress(0);

                mPlayTime_TextView.setText(stringForTime(0));

                playbackView.setEndPlayback(false);
                playbackView.setConnecting(false);
                mCurrentTimeStamp = 0;
                mbEndPlayback = false;
                onResume();
            } else {
                // Otherwise Play resumes at x1 from mCurrentTimeStamp, which after a seek is where
                // the bar was dropped; the label turns back from the seek color to white.
                mbPause = false;
                mbShowSeekTime = false;

                mPlayTime_TextView.setTextColor(Color.WHITE);

                playbackView.setLossTimeout(true, 60.f);

                mSpeed = 1;
                mSpeedIndex = 0;
                mSpeed_TextView.setText(String.format("x%d", mSpeed));
                playbackView.play(0, mCurrentTimeStamp, mSpeed);
                TheApp.ShowLog("d", TAG, "PlayButton onClick : " + mCurrentTimeStamp + ", " + mSpeed);

                mPause_Button.setVisibility(View.VISIBLE);
                mPlay_Button.setVisibility(View.INVISIBLE);

                // The controls stay disabled until the STREAM_EVENT reply sets mbEventReturn and
                // calls showPlayControls.
                mbEventReturn = false;

                mPause_Button.setEnabled(false);
                mTime_SeekBar.setEnabled(false);
                mFF_Button.setEnabled(false);
                showSpeedList(false);
                mSpeed_TextView.setEnabled(false);

                mFlip_Button.setEnabled(false);
                break;
            }

            break;
        case R.id.Pause_Button:
            // Pause swaps the two buttons and disables the controls until the view's reply
            // arrives.
            playbackView.pause(0);
            mbPause = true;

            mPause_Button.setVisibility(View.INVISIBLE);
            mPlay_Button.setVisibility(View.VISIBLE);

            mbEventReturn = false;

            mPlay_Button.setEnabled(false);
            mFF_Button.setEnabled(false);
            showSpeedList(false);
            mSpeed_TextView.setEnabled(false);
            mFlip_Button.setEnabled(false);
            break;

        case R.id.FF_Button:
            showSpeedList(true);
            break;

        case R.id.Transcode_Button:
            showTranscodeList(true);
            break;

        case R.id.Flip_Button:
            // Each tap flips the image and sends the new state to the view; rewinding after the
            // end clears it.
            mbFlip = !mbFlip;
            playbackView.onFlip(mbFlip);
            showSpeedList(false);
            break;
        case R.id.Bookmark_Button:
            // The stream is paused before the dialog opens, so onPrepareDialog captures a still
            // frame.
            if (!mbPause) {
                playbackView.pause(0);
                mbPause = true;

                mPause_Button.setVisibility(View.INVISIBLE);
                mPlay_Button.setVisibility(View.VISIBLE);

                mbEventReturn = false;

                mPlay_Button.setEnabled(false);
                mFF_Button.setEnabled(false);
                showSpeedList(false);
                mSpeed_TextView.setEnabled(false);
                mFlip_Button.setEnabled(false);
            }

            checkBookmark();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finger lift toggles the overlay.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mbShowControl = !mbShowControl;
            showControls(mbShowControl);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        TheApp.ShowLog("d", TAG, "onBackPressed()");

        // While a shutdown is running, back is ignored. Otherwise the first press hides the
        // overlay if it is shown, and the next one starts the background shutdown.
        if (mbBackgroundPress) {
            return;
        }

        if (mbShowControl) {
            mbShowControl = false;
            showControls(mbShowControl);
        } else {
            mbExit = true;
            if (isDisplay) {
                isDisplay = false;
                TimeThread = null;
            }

            backgroundShutdownProgress();
        }
    }

    @Override
    protected void onPause() {
        // Going to the background removes all dialogs and hides the overlay; unless a shutdown has
        // already begun, the stream is shut down right away. mbExit is set first so late messages
        // are dropped.
        super.onPause();
        TheApp.ShowLog("d", TAG, "onPause()");
        if (playbackView != null) {
            if (playbackView != null) {
                playbackView.onPause();

                mbExit = true;

                removeDialog(NETWORK_DISSCONNECT_ALERT_ID);

                removeDialog(BOOKMARK_ADD_ALERT_ID);
                removeDialog(BOOKMARK_MAX_ALERT_ID);
                removeDialog(CLOSING_ALERT_ID);

                mbShowControl = false;
                showControls(mbShowControl);

                if (!mbBackgroundPress) {
                    shutdownProgress();
                }
            } else {
                mbExit = true;

                removeDialog(NETWORK_DISSCONNECT_ALERT_ID);

                removeDialog(BOOKMARK_ADD_ALERT_ID);
                removeDialog(BOOKMARK_MAX_ALERT_ID);
                removeDialog(CLOSING_ALERT_ID);

                mbShowControl = false;
                showControls(mbShowControl);

                if (!mbBackgroundPress) {
                    shutdownProgress();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the label, shown in light blue as a preview of the seek target;
        // progress set by setSeekbarTime leaves the text as setSeekbarTime wrote it.
        if (fromUser) {
            mPlayTime_TextView.setTextColor(Color.rgb(100, 200, 255));
            mPlayTime_TextView.setText(stringForTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Grabbing the bar pauses a playing stream through the Pause button path, so the seek
        // takes effect when Play is pressed.
        mbShowSeekTime = true;
        mBookmark_Button.setEnabled(false);

        int channel = playbackView.getCameraUidFromIndex(0);
        if (playbackView.isPlaying(channel) && !playbackView.isPause(channel)) {
            onClick(mPause_Button);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dropping the bar sets the resume offset. A target at or past the end time disables Play
        // and sets mbNoRecordSeek, which also stops onResume from building a resume point.
        mCurrentTimeStamp = seekBar.getProgress();

        if (checkNoRecordPeriod()) {
            showToast(R.string.No_Record_Period);
            mPlay_Button.setEnabled(false);
            mbNoRecordSeek = true;
        } else {
            mPlay_Button.setEnabled(true);
            mbNoRecordSeek = false;
        }
        showPlayControls(mbShowControl);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case BOOKMARK_ADD_ALERT_ID:

            // The add dialog is cached by showDialog, so the frame is taken and the memo left
            // from the last use is cleared every time it is shown.
            mBookmarkBitmap = playbackView.getLastBitmap(0);
            EditText comment = (EditText) dialog.findViewById(com.bravidex.ssm.R.id.Memo_EditText);
            if (comment != null) {
                comment.setText("");
            }
            break;
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each dialog once per id; showDialog reuses it until onPause removes it.
        Dialog dialog = null;

        switch (id) {
        case BOOKMARK_ADD_ALERT_ID:
            AlertDialog.Builder builder;
            AlertDialog alertDialog;

            builder = new AlertDialog.Builder(this);
            View textEntryView = LayoutInflater.from(this).inflate(R.layout.bookmark_add, null);
            // Declared final so the OK listener can read the memo; onPrepareDialog clears the memo
            // field before each showing.
            final EditText comment = (EditText) textEntryView.findViewById(R.id.Memo_EditText);

            builder.setView(textEntryView);
            builder.setTitle(R.string.Add_Bookmark_List);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addBookmark(comment.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.Cancel, null);
            alertDialog = builder.create();
            dialog = alertDialog;

            // Keeps the keyboard up so the memo can be typed at once.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            break;
        case BOOKMARK_MAX_ALERT_ID:
            // When the bookmark table is full, the user chooses between deleting the last item and
            // deleting all items; after OK the add dialog opens, so the new bookmark is still
            // saved.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setTitle(getString(R.string.No_Add_More_Bookmark, MAX_BOOKMARK_COUNT))
                    .setSingleChoiceItems(getResources().getStringArray(R.array.Bookmark_Delete), 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mCheckedItem = whichButton;
                        }
                    }).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mCheckedItem == 0) {
                                DbManager.deleteBookmarkLastItem(mServerInfo.mRowId);
                            } else {
                                DbManager.deleteBookmarkAllItem(mServerInfo.mRowId);
                            }
                            showDialog(BOOKMARK_ADD_ALERT_ID);
                        }
                    }).setNegativeButton(R.string.Cancel, null);
            dialog = alertBuilder.create();
            break;
        // Spinner shown during the background shutdown; it cannot be cancelled, and the same
        // ProgressDialog object is reused.
        case CLOSING_ALERT_ID:
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(getText(R.string.Closing));
            return mProgressDialog;
        // The disconnect alert cannot be dismissed except by OK, which exits the player.
        case NETWORK_DISSCONNECT_ALERT_ID:
            AlertDialog.Builder alertBuilder1 = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.Network_Disconnected_try_again).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mbExit = true;

                            backgroundShutdownProgress();
                        }
                    });
            dialog = alertBuilder1.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TheApp.ShowLog("d", TAG, "############ onConfigurationChanged()");

        // Moves the time label and captions for the new orientation.
        changeOrientation(newConfig.orientation);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any dialog cancel that reaches this listener starts the background shutdown.
        backgroundShutdownProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the priority raised in onCreate.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    /*
     * Widget Action
     */
    private void addBookmark(String comment) {
        // Stores a 170x130 PNG thumbnail of the frame captured in onPrepareDialog, along with the
        // device and camera names. The time is the range start plus the bookmark offset in
        // milliseconds, cut down to a whole second: an mTime of 5,000,000 with an offset of 12.7
        // gives 5,012,700 and then 5,012,000. Any failure is logged and no toast appears.
        try {
            Bitmap resize = Bitmap.createScaledBitmap(mBookmarkBitmap, 170, 130, true);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            resize.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] thumbnail = bao.toByteArray();

            long time = mTime + (long) (mBookmarkTimeStamp * 1000);
            time -= time % 1000;

            String deviceName = LoginInfo.getDevice(mDeviceUid).getName();
            String cameraName = LoginInfo.getCamera(mDeviceUid, mCameraUid).getName();

            int serverRowId = LoginInfo.getServerInfo().mRowId;

            // A start time ending in Z is saved with dst Z, and any other start with an empty
            // value.
            String dst = "";
            if (mStartTime.endsWith("Z")) {
                dst = "Z";
            }

            DbManager.insertBookmarkItem(serverRowId, thumbnail, mDeviceUid, deviceName, time, comment, mCameraUid, cameraName, mOverlap, dst);

            showToast(R.string.Added_Bookmark_List);

        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void checkBookmark() {
        // With MAX_BOOKMARK_COUNT or more rows, the delete dialog comes first; otherwise the add
        // dialog opens. A null list opens neither.
        int serverRowId = mServerInfo.mRowId;

        ArrayList<BookmarkData> bookmarkList = DbManager.selectBookmarkList(serverRowId);

        if (bookmarkList != null) {
            if (bookmarkList.size() >= MAX_BOOKMARK_COUNT) {
                showDialog(BOOKMARK_MAX_ALERT_ID);
            } else {
                showDialog(BOOKMARK_ADD_ALERT_ID);
            }
        }
    }

    private void changeOrientation(int orientation) {
        TheApp.ShowLog("d", TAG, "############ changeOrientation()");
        // Records the orientation and sets the time label's bottom margin: always 100dp in
        // portrait, and in landscape 100dp while the bottom bar is shown or 10dp when it is not.
        // showControls then places the overlay and captions again.
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            TheApp.ShowLog("d", TAG, "changeOrientation() SCREEN_ORIENTATION_PORTRAIT");
            mOrientation = ORIENTATION_PORTRAIT;

            RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
            margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
            mPlayTime_TextView.setLayoutParams(margin);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            TheApp.ShowLog("d", TAG, "changeOrientation() SCREEN_ORIENTATION_LANDSCAPE");
            mOrientation = ORIENTATION_LANDSCAPE;

            margin = (RelativeLayout.LayoutParams) mPlayTime_TextView.getLayoutParams();
            if (mBottom_RelativeLayout.isShown()) {
                margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 100));
            } else {
                margin.setMargins(Tools.getDipToPixel(this, 10), 0, 0, Tools.getDipToPixel(this, 10));
            }
            mPlayTime_TextView.setLayoutParams(margin);
            break;
        default:
            break;
        }

        showControls(mbShowControl);
    }

    private boolean checkNoRecordPeriod() {
        // True when the start plus the offset reaches the end time: with a start of 10:00:00, an
        // end of 10:30:00 and an offset of 1800, the result is 10:30:00, which counts as no
        // record. A parse failure returns false.
        boolean bNoRecod = false;
        try {
            GregorianCalendar startTime = new GregorianCalendar();
            GregorianCalendar endTime = new GregorianCalendar();

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            Date date = format.parse(mStartTime);
            startTime.setTime(date);
            startTime.add(GregorianCalendar.SECOND, (int) mCurrentTimeStamp);

            date = format.parse(mEndTime);
            endTime.setTime(date);

            if (startTime.compareTo(endTime) >= 0) {
                bNoRecod = true;
            }

        } catch (Exception e) {
            TheApp.ShowLog("d", TAG, Log.getStackTraceString(e));
        }
        return bNoRecod;
    }

    private String stringForTime(double timeStamp) {
        // Turns an offset in seconds into the 24-hour time of day after mTime. With mTime at
        // 10:30:00 and 3725.4 seconds, that is 1 hour, 2 minutes and 5 seconds, giving 11:32:05.
        // Negative offsets count as zero, and crossing midnight wraps because only the time of day
        // is shown.
        if (timeStamp < 0)
            timeStamp = 0;

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mTime);

        int hours = (int) (timeStamp / 3600);
        int minutes = (int) (timeStamp / 60 % 60);
        int seconds = (int) (timeStamp % 60);

        calendar.add(GregorianCalendar.HOUR, hours);
        calendar.add(GregorianCalendar.MINUTE, minutes);
        calendar.add(GregorianCalendar.SECOND, seconds);

        hours = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        minutes = calendar.get(GregorianCalendar.MINUTE);
        seconds = calendar.get(GregorianCalendar.SECOND);

        mFormatBuilder.setLength(0);

        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    private void alertShutdown(int iResId) {

        // Shows the given message; OK only sets isNoSession and closes the alert, and the player
        // stays open.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SearchSinglePlayerActivity.this.isNoSession = true;
                dialog.dismiss();
            }
        });

        alert.setMessage(iResId);
        alert.show();
    }

    /*
     * set exit, shutdown, setEndPlayback
     */
    private void backgroundShutdownProgress() {
        // Runs once per flag: it shows the closing spinner, then runs the shutdown on a new thread
        // and finishes from there, so the UI thread stays free to draw the spinner while the view
        // is destroyed.
        if (!mbBackgroundPress) {
            mbBackgroundPress = true;
            showDialog(CLOSING_ALERT_ID);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    shutdownProgress();

                    SearchSinglePlayerActivity.this.finish();
                }
            }).start();
        }
    }

    private void shutdownProgress() {

        // Full teardown: later handler messages are blocked, the network receiver is unregistered,
        // the wake lock is released and the view is destroyed with destory(true). onPause, the
        // transcode switch and the background shutdown call it, each guarded by mbBackgroundPress.
        mbExit = true;

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        playbackView.destory(true);
        TheApp.ShowLog("D", TAG, "shutdownProgress() done");
    }

    private void setEndPlayback() {
        // Lighter stop at the end of playback: the receiver is unregistered and the view is
        // destroyed with destory(false), but mbExit and the wake lock stay as they are, so the
        // handler keeps working and Play can rewind.
        TheApp.ShowLog("d", TAG, "setEndPlayback() timeStamp : " + mCurrentTimeStamp);
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }

        playbackView.destory(false);
    }

    /*
     * Set DateTime, DisplayName
     */
    private void setNameAndTime() {
        TheApp.ShowLog("d", TAG, "############ setNameAndTime()");

        // The caption shows "device - camera" and the start time as yyyy. MM. dd. HH:mm:ss; an
        // unparsable start leaves the time caption as it was.
        DEVICE device = LoginInfo.getDevice(mDeviceUid);
        CAMERA camera = LoginInfo.getCamera(mDeviceUid, mCameraUid);
        String Name = device.getName() + " - " + camera.getName();
        mDisplayName_TextView.setText(Name);

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            Date date = format.parse(mStartTime);

            SimpleDateFormat display = new SimpleDateFormat("yyyy. MM. dd. HH:mm:ss");
            String time = display.format(date);
            mDisplayTime_TextView.setText(time);
        } catch (Exception e) {
        }
    }

    private void setSeekbarTime(double timeStamp) {
        // Playback ends when the offset reaches mMaxTime or the start plus the offset reaches the
        // end time; the stream then stops, only Play stays enabled, and pressing it rewinds to
        // zero.
        if (mMaxTime <= (int) timeStamp || checkNoRecordPeriod()) {
            showToast(R.string.End_Playback);

            playbackView.setEndPlayback(true);
            setEndPlayback();
            mbEndPlayback = true;

            mPause_Button.setVisibility(View.INVISIBLE);
            mPlay_Button.setVisibility(View.VISIBLE);

            mPlay_Button.setEnabled(true);
            mPause_Button.setEnabled(false);
            mFF_Button.setEnabled(false);
            showSpeedList(false);
            mFlip_Button.setEnabled(false);
            mSpeed_TextView.setEnabled(false);
            mTime_SeekBar.setEnabled(false);

            mBookmark_Button.setEnabled(false);
        } else {
            // Otherwise the label and the bar follow the stream's offset.
            String time = stringForTime(timeStamp);
            mPlayTime_TextView.setText(time);

            mTime_SeekBar.setProgress((int) timeStamp);

            // While a speed change is pending, the speed saved for its rollback is kept.
            if (!mbChangeScale) {
                mLastScale = mSpeed;
                mLastScaleIndex = mSpeedIndex;
            }
        }
    }

    /*
     * Handler
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once mbExit is set, so nothing touches the views during or
            // after teardown; onResume clears the flag.
            if (mbExit) {
                return;
            }

            switch (msg.what) {
            case TheApp.SHOW_CONTROL_MSG:
                if (mbShowControl) {
                    showControls(mbShowControl);
                }
                break;
            case TheApp.SHOW_TOAST_MSG:
                showToast(msg.arg1);
                break;
            case TheApp.SHOW_DISPLAY_NAME_AND_TIME:
                height = SearchSinglePlayerActivity.this.getWindow().getDecorView().getHeight();
                width = SearchSinglePlayerActivity.this.getWindow().getDecorView().getWidth();
                // Captions show only while the overlay is hidden.
                showDisplayNameandTime(mbShowControl ? false : true);
                break;

            case TheApp.CLOSE_CHANNEL:
                playbackView.close(msg.arg1);
                break;
            case TheApp.UPDATE_TIMESTAMP_MSG:
                // The view's offset in seconds drives both the seek position and the bookmark
                // offset.
                mCurrentTimeStamp = (Double) msg.obj;
                mBookmarkTimeStamp = (Double) msg.obj;
                setSeekbarTime(mCurrentTimeStamp);
                break;
            case TheApp.STREAM_EVENT:
                // Replies carry a kind in arg1 and a result in arg2. For kind 2 with a speed
                // change pending, result 0 shows the new speed on the label; any other result puts
                // back the saved speed, and 401 also marks video loss before the same restore.
                // Without a pending change, a non-zero result marks video loss. Kinds 2, 1 and 20
                // all release the controls.
                if (msg.arg1 == 2) {
                    if (mbChangeScale) {
                        mbChangeScale = false;
                        switch (msg.arg2) {
                        case 0:
                            mSpeed_TextView.setText(String.format("x%d", mSpeed));
                            break;
                        case 401:
                            playbackView.setLossVideo(true);
                        default:
                            mSpeed = mLastScale;
                            mSpeedIndex = mLastScaleIndex;
                            break;
                        }
                    } else {
                        switch (msg.arg2) {
                        case 0:
                            break;

                        default:
                            playbackView.setLossVideo(true);
                            break;
                        }

                    }
                    mbEventReturn = true;
                    showPlayControls(mbShowControl);
                } else if (msg.arg1 == 1) {
                    mbEventReturn = true;
                    showPlayControls(mbShowControl);
                } else if (msg.arg1 == 20) {
                    mbEventReturn = true;
                    showPlayControls(mbShowControl);
                    // Kind 20 applies a user pause again by repeating the Pause button path.
                    if (mbPause) {
                        onClick(mPause_Button);
                    }
                }
                break;
            case TheApp.NO_AVAILABLE_SESSION:
                alertShutdown(R.string.No_Permission);
                break;
            case TheApp.MEGA_PIXEL_CHECK:
                Toast.makeText(SearchSinglePlayerActivity.this, R.string.MegaPixel_DVR, Toast.LENGTH_LONG).show();
                break;
            case 20:
                showToast(R.string.No_Permission_Search);
                break;
            case TheApp.NETWORKRECEIVER_MSG:
                switch (msg.arg1) { // ERROR CODE
                // onResume posts this same message when no network was found at open.
                case NetworkReceiver.NET_STATE_DISCONNECTED:
                    showDialog(NETWORK_DISSCONNECT_ALERT_ID);
                    playbackView.setLossVideo(true);
                    playbackView.close();
                    break;
                }
                break;
            case TheApp.SHOW_TRANSCODE_MSG:
                int warningCode = msg.arg1;
                String warningMsg = "";
                // Codes 720 and 721 pick a warning text; any other code shows nothing.
                switch (warningCode) {
                case 720:
                    warningMsg = getString(R.string.Transcode_Msg_720);
                    break;
                case 721:
                    warningMsg = getString(R.string.Transcode_Msg_721);
                    break;
                default:
                    break;
                }

                if (!"".equals(warningMsg)) {
                    Toast.makeText(SearchSinglePlayerActivity.this, warningMsg, Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }

    };

    /**
     * Lists the TRANSCODE_MODE names in order, so a row's position equals its transcode index, and
     * marks the row equal to the current transcode with the image.
     */
    private class TranscodeChangeAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private ArrayList<String> transcodeList;

        public TranscodeChangeAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            transcodeList = new ArrayList<String>();

            for (String mode : TRANSCODE_MODE) {
                transcodeList.add(mode);
            }
        }

        public int getCount() {
            return transcodeList.size();
        }

        public Object getItem(int position) {
            return transcodeList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View viewMode = convertView;
            ViewHolder holder;

            // Rows are recycled with their holder kept in the view's tag, so the mark and the text
            // are both set on every call.
            if (viewMode == null) {
                viewMode = inflater.inflate(R.layout.gotocamera_row, parent, false);

                holder = new ViewHolder();
                holder.currentTranscode = (ImageView) viewMode.findViewById(R.id.gotocaramelist_img);
                holder.transcodeText = (TextView) viewMode.findViewById(R.id.gotocaramelist_text);
                viewMode.setTag(holder);
            } else {
                holder = (ViewHolder) viewMode.getTag();
            }

            String transcodeStr = transcodeList.get(position);
            if (transcode.equals(transcodeStr)) {
                holder.currentTranscode.setVisibility(View.VISIBLE);
            } else {
                holder.currentTranscode.setVisibility(View.INVISIBLE);
            }

            holder.transcodeText.setText(transcodeStr);

            return viewMode;
        }

        private class ViewHolder {
            private ImageView currentTranscode;
            private TextView transcodeText;
        }
    }

    /**
     * Lists the speeds built in onResume and marks the row equal to mSpeed; getItem returns an
     * Integer, which the speed click listener casts.
     */
    private class SpeedChangeAdapter extends BaseAdapter {

        private ArrayList<Integer> mSpeedList;
        private LayoutInflater mInflater = null;

        public SpeedChangeAdapter(Context context, ArrayList<Integer> speedList) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSpeedList = speedList;
        }

        @Override
        public int getCount() {
            return mSpeedList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mSpeedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewMode = convertView;
            ViewHolder holder;
            if (viewMode == null) {
                viewMode = mInflater.inflate(R.layout.gotocamera_row, parent, false);

                holder = new ViewHolder();
                holder.currentSpeed = (ImageView) viewMode.findViewById(R.id.gotocaramelist_img);
                holder.speedText = (TextView) viewMode.findViewById(R.id.gotocaramelist_text);

                viewMode.setTag(holder);
            } else {
                holder = (ViewHolder) viewMode.getTag();
            }
            int currentSpeed = mSpeedList.get(position);
            if (mSpeed == currentSpeed) {
                holder.currentSpeed.setVisibility(View.VISIBLE);
            } else {
                holder.currentSpeed.setVisibility(View.INVISIBLE);
            }
            // Labels read like "X 4", while the speed button text uses the "x4" form.
            holder.speedText.setText(String.format("X %d", currentSpeed));

            return viewMode;
        }

        private class ViewHolder {
            private ImageView currentSpeed;
            private TextView speedText;
        }

    }
}
