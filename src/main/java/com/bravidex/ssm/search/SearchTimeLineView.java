/*
 * Draws a 24-hour dial on a SurfaceView, with midnight at the top and time running clockwise, and
 * fills a wedge for each timeline entry whose event type is selected. An ArrowView pointer marks
 * the chosen time. Callers supply the ArrowView, the Handler, the entries and the event filter.
 * surfaceCreated lays out the geometry and paints the dial, and the setters repaint it or move the
 * arrow. Times are held as degrees (seconds of the day × ANGEL_OF_SECOND), and the arrow is
 * snapped into the next matching entry or wrapped to the first one. Each snap, and each release
 * after dragging the arrow, posts a TIME_UPDATE message carrying seconds of the day.
 */
package com.bravidex.ssm.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.TIMELINE;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

public class SearchTimeLineView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "SearchTimeLineView";
	/**
	 * Message.what for time reports; arg1 carries seconds of the day and obj a Boolean that is
	 * true only when the report comes from a touch release.
	 */
	public static final int TIME_UPDATE = 0;
	
	/**
	 * Static, so every instance shares the value written by the most recent init.
	 */
	private static int mArrowRadius; // ARROW RADIUS
	/**
	 * Multiplying seconds of the day gives dial degrees: 21600 s (06:00) gives about 90.0, and
	 * 86400 s gives about 360.
	 */
	private static final float ANGEL_OF_SECOND = 0.004166715f; // ARC DEGREES PER SECOND OF THE DAY
	
	// CLASS
	private ArrowView mAv; 
	
	// BOOLEAN FLAG
	private boolean mTouchMode = false;

	// GENERAL VALUES
	private float mStart = 0;
	/**
	 * Scratch values in degrees, overwritten by both onDrawTimeLine and isValidArrowTime.
	 */
	private float mSweep = 0;
	/**
	 * Arrow position in degrees from the top of the dial, not in seconds.
	 */
	private float mTime = 0;
	
	// COLOR
	private Paint mOutCirclePaint;
	private Paint mInCirclePaint;
	private Paint mArcPaint;
	private Paint mDstPaint;
	private Paint mTimeTextPaint;
	
	// TIMELINE INFO
	private TIMELINE mTimeList[];
	private EnumSet<TIMELINE.EventType> mEventType = EnumSet.allOf(TIMELINE.EventType.class);
	
	// DRAW RECTANGLE
	private RectF mOutCircleRectF;
	private RectF mInCircleRectF;
	
	// HANDLER
	private Handler mHandler;
	
	// FLAG - true only when at least one timeline entry was drawn
	private boolean isTimeLineDrawn = false;
	
	private float mTimeTextPaintHeight, mTimeTextMargin;
	// HOLDER AND CALLBACK
	private SurfaceHolder mHolder;
	
	// CONTEXT
	private Context mContext;
	
	/**
	 * Only registers for surface callbacks; layout and painting wait for surfaceCreated, when the
	 * view size is known.
	 */
	public SearchTimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TheApp.ShowLog("d",TAG, "############ SearchTimeLineView()");
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.RGBA_8888);
		mContext = context;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		TheApp.ShowLog("d",TAG, "############ surfaceCreated()");
		
		// init must run before the first draw because onDrawBackground reads the rectangles and
		// paints it creates.
		init();
		onMyDraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) 
	{
		TheApp.ShowLog("d",TAG, "############ surfaceChaged()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		TheApp.ShowLog("d",TAG, "############ surfaceDestroyed()");
	}
	
	private void init()
	{	
		TheApp.ShowLog("d",TAG, "init()");
		
		int sfW = getWidth();
		int sfH = getHeight();
		
		int xDip = Tools.getDipFromPixel(mContext, sfW);
		int yDip = Tools.getDipFromPixel(mContext, sfH);
		// The dial fits the smaller side of the surface but is capped at 600 dip.
		int minDip = Math.min(Math.min(xDip,yDip),600);
		int minPx = Tools.getDipToPixel(mContext, minDip);
		
		// get if current device is mdpi xlarge.
		boolean isXlargeMdpi = Tools.isXlargeMdpi(mContext);
		
		if(isXlargeMdpi){
			// .1. arrow size
			mArrowRadius = Tools.getDipToPixel(mContext, 40);
		
			// .2.text
			mTimeTextPaintHeight = Tools.getDipToPixel(mContext, 26);
			mTimeTextMargin = Tools.getDipToPixel(mContext, 17);
		}else{
			// standard devices.

	
			// .1. arrow size
			mArrowRadius = Tools.getDipToPixel(mContext, 20);
		
			// .2.text
			mTimeTextPaintHeight = Tools.getDipToPixel(mContext, 11);
			mTimeTextMargin = Tools.getDipToPixel(mContext, 10);
		}	

		
		// OUTCIRCLE
		mOutCircleRectF = new RectF();
		// Each side is pulled in by text height plus two margins to leave room for the hour
		// labels; for example, minPx 600, height 11 and margin 10 leave an outer circle 538 px
		// wide.
		mOutCircleRectF.left = (sfW/2-minPx/2)+(mTimeTextPaintHeight+mTimeTextMargin*2);
		mOutCircleRectF.top = (sfH/2-minPx/2)+(mTimeTextPaintHeight+mTimeTextMargin*2);
		mOutCircleRectF.right = (sfW/2+minPx/2)-(mTimeTextPaintHeight+mTimeTextMargin*2);
		mOutCircleRectF.bottom = (sfH/2+minPx/2)-(mTimeTextPaintHeight+mTimeTextMargin*2);
		
		int[] outCircle = {Color.argb(76, 150, 150, 150), Color.argb(76, 220, 220, 220)};
		mOutCirclePaint = new Paint();
		mOutCirclePaint.setAntiAlias(true);
		mOutCirclePaint.setStyle(Style.FILL);
		mOutCirclePaint.setDither(true);		
		mOutCirclePaint.setColor(outCircle[1]);	
		
		// INCIRCLE
		mInCircleRectF = new RectF(mOutCircleRectF);
		// The inner circle is inset by the arrow diameter, so the visible ring is the band the
		// arrow travels in.
		mInCircleRectF.left += mArrowRadius * 2;
		mInCircleRectF.top += mArrowRadius * 2;
		mInCircleRectF.right -= mArrowRadius * 2;
		mInCircleRectF.bottom -= mArrowRadius * 2;
		
		int[] inCircle = {Color.rgb(249, 249, 249), Color.rgb(230, 232, 232)};		
		mInCirclePaint = new Paint();
		mInCirclePaint.setAntiAlias(true);
		mInCirclePaint.setDither(true);
		mInCirclePaint.setStyle(Style.FILL);
		mInCirclePaint.setColor(inCircle[0]);
		
		// ARC VIVID BLUE
		mArcPaint = new Paint();
		mArcPaint.setColor(Color.rgb(0, 134, 249)); // VIVID_BLUE
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Style.FILL);
		
		// ARC BLUE
		mDstPaint = new Paint();
		mDstPaint.setAntiAlias(true);
		mDstPaint.setStyle(Style.FILL);
		mDstPaint.setColor(Color.rgb(0, 88, 162)); // BLUE
		
		// TIME TEXT PAINT
		mTimeTextPaint = new Paint();
		mTimeTextPaint.setAntiAlias(true);
		mTimeTextPaint.setColor(Color.WHITE);
		mTimeTextPaint.setTextAlign(Align.CENTER);
		if(isXlargeMdpi){
			mTimeTextPaint.setTextSize(Tools.getDipToPixel(getContext(), 32));
		}else{
			mTimeTextPaint.setTextSize(Tools.getDipToPixel(getContext(), 16));
		}
		
		// ARROW
		if(mAv != null)
		{
			mAv.setCenter(mOutCircleRectF.centerX(),mOutCircleRectF.centerY());
			mAv.setLineLength(mInCircleRectF.width()/2);
			mAv.setRadius(mArrowRadius);
		}
		
	}
	
	public void setArrowView(ArrowView av)
	{
		this.mAv = av;
	}
	
	public void setHandler(Handler handler)
	{
		this.mHandler = handler;
	}
	
	public void setTimeLineInfo(TIMELINE[] timeList)
	{
		this.mTimeList = timeList;
		// The time is reset to midnight, so isValidArrowTime moves the arrow to the first matching
		// entry that contains or follows 00:00.
		setTimeOnly(0f);
		onMyDraw();
		isValidArrowTime();
		if(mAv != null) 
		{
			// The arrow is shown whenever a list exists, even if the filter matches no entry.
			mAv.showArrow(mTimeList != null);
			mAv.setDegree(mTime);
			mAv.invalidate();
		}		
	}
	
	private void setTimeOnly(float time)
	{
		this.mTime = time;
	}

	public void setTimeAndDraw(GregorianCalendar time)
	{
		// Only the arrow is redrawn; the dial is not repainted.
		setTimeOnly(time);
		isValidArrowTime();
		
		if(mAv != null)
		{
			mAv.setDegree(mTime);
			mAv.invalidate();
		}
	}
	
	private void onMyDraw()
	{
		TheApp.ShowLog("d",TAG, "onMyDraw()");
		Canvas canvas = null;
		
		try
		{
			// lockCanvas returns null while the surface does not exist, so calls made before
			// surfaceCreated draw nothing.
			canvas = mHolder.lockCanvas();
			if(canvas != null)
			{
				onDrawBackground(canvas);
				long t = System.currentTimeMillis();
				onDrawTimeLine(canvas);
				TheApp.ShowLog("d",TAG, "onMyDraw() TimeLine Draw Time : " + (System.currentTimeMillis() - t));				
			}
			else 
			{
				TheApp.ShowLog("d",TAG, "onMyDraw() Lock Canvas is null returned.");
			}
		}
		catch(Exception e)
		{
			TheApp.ShowLog("d",TAG, "onMyDraw() onReceiveVideo Exception : " + e);
			e.printStackTrace();
		}
		finally
		{
			// Unlock only a canvas that was actually locked; an exception while drawing is logged
			// and the canvas is still posted.
			if(canvas != null)
			{
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	private void onDrawBackground(Canvas canvas)
	{
		TheApp.ShowLog("d",TAG, "onDrawBackground()");
		// BACKGROUND
		canvas.drawColor(Color.rgb(124, 124, 124));
		float x,y,d;
		
		x = mOutCircleRectF.centerX();
		y = mOutCircleRectF.centerY();
		d = mOutCircleRectF.width()/2;
		
		// OUTCIRCLE
		canvas.drawCircle(x, y, d, mOutCirclePaint);
				
		// INCIRCLE
		canvas.drawCircle(x, y, d - mArrowRadius*2, mInCirclePaint);
		
		// d/√2 is the x and y offset of a point at 45° on the circle; for example, d 269 gives
		// 190.
		int d2 = (int) (d*(1/Math.sqrt(2)));
		
		mTimeTextPaint.setTextAlign(Align.CENTER);
		x = mOutCircleRectF.centerX();
		y = mOutCircleRectF.centerY()-d-mTimeTextMargin;
		canvas.drawText("0",x, y, mTimeTextPaint );
			
		mTimeTextPaint.setTextAlign(Align.LEFT);
		// Labels on the right grow rightward and those on the left grow leftward, so text never
		// overlaps the ring; half the text height centres side labels vertically.
		x = mOutCircleRectF.centerX() + d2 + mTimeTextMargin;
		y = mOutCircleRectF.centerY() - d2 - mTimeTextMargin;
		canvas.drawText("3", x, y, mTimeTextPaint);
		
		mTimeTextPaint.setTextAlign(Align.LEFT);
		x = mOutCircleRectF.centerX() + d + mTimeTextMargin;
		y = mOutCircleRectF.centerY() + mTimeTextPaintHeight/2;
		canvas.drawText("6", x, y, mTimeTextPaint);
		
		mTimeTextPaint.setTextAlign(Align.LEFT);
		x = mOutCircleRectF.centerX() + d2 + mTimeTextMargin;
		y = mOutCircleRectF.centerY() + d2 + mTimeTextMargin + mTimeTextPaintHeight/2;
		canvas.drawText("9", x, y, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.CENTER);
		x = mOutCircleRectF.centerX();
		y = mOutCircleRectF.centerY() + d + mTimeTextMargin + mTimeTextPaintHeight;
		canvas.drawText("12", x, y, mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.RIGHT);
		x = mOutCircleRectF.centerX() - d2 - mTimeTextMargin;
		y = mOutCircleRectF.centerY() + d2 + mTimeTextMargin + mTimeTextPaintHeight/2;
		canvas.drawText("15", x ,y , mTimeTextPaint);

		mTimeTextPaint.setTextAlign(Align.RIGHT);
		x = mOutCircleRectF.centerX() - d - mTimeTextMargin;
		y = mOutCircleRectF.centerY() + mTimeTextPaintHeight/2;
		canvas.drawText("18", x, y, mTimeTextPaint);
		
		mTimeTextPaint.setTextAlign(Align.RIGHT);
		x = mOutCircleRectF.centerX() - d2 - mTimeTextMargin;
		y = mOutCircleRectF.centerY() - d2 - mTimeTextMargin;
		canvas.drawText("21", x, y, mTimeTextPaint);
	}
	
	private void onDrawTimeLine(Canvas canvas)
	{
		TheApp.ShowLog("d",TAG, "onDrawTimeLine() ");
		
		// Reset on every draw, so it reflects only the current list and filter.
		isTimeLineDrawn = false;
		if(null != mTimeList)
		{
			for(int i = 0; i< mTimeList.length; i++)
			{			
				// A filter containing All matches every entry regardless of its own type.
				if(mEventType.contains(TIMELINE.EventType.All) || mEventType.contains(mTimeList[i].getEventType())){
					isTimeLineDrawn = true;
					mStart = onTimeToSecond(mTimeList[i].getStartTime());
					// An end earlier than the start, such as a span crossing midnight, gives a
					// negative sweep, which the minimum below turns into one minute.
					mSweep = onTimeToSecond(mTimeList[i].getEndTime()) - onTimeToSecond(mTimeList[i].getStartTime());
					mStart = mStart*ANGEL_OF_SECOND;
					// draw at least one minute so short entries stay visible
					float minSweep = Math.max(mSweep, 60f);
					minSweep = minSweep*ANGEL_OF_SECOND;	
					
					// ARC DRAW
					boolean mIsDST1, mIsDST2;
					mIsDST1 = mTimeList[i].getStartTimeType() == TIMELINE.TimeType.DST1?true:false;
					mIsDST2 = mTimeList[i].getStartTimeType() == TIMELINE.TimeType.DST2?true:false;
					
				
					if(mIsDST1 || mIsDST2)
					{
						// Canvas angles start at three o'clock, so subtracting 90 puts midnight at
						// the top; entries starting in DST1 or DST2 use the darker paint.
						canvas.drawArc(mInCircleRectF, mStart-90, minSweep, true, mDstPaint);
					}else{
						canvas.drawArc(mInCircleRectF, mStart-90, minSweep, true, mArcPaint);
					}
				}
					
				
			}
					
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		float x,y;
		
		// Touches fall through to the default handling until both a list and an arrow are present.
		if(null == mTimeList)
			return super.onTouchEvent(event);
		if(null == mAv)
			return super.onTouchEvent(event);
		
		TheApp.ShowLog("d",TAG, "onTouchEvent() action : " + event.getAction());
		x = event.getX();
		y= event.getY();
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// A drag starts only when the press lands on the visible arrow.
			if(mAv.isShow() && mAv.contains(x, y))
			{
				TheApp.ShowLog("d",TAG, "onTouchEvent() mTouchMode is true");				
				mTouchMode = true;
			}		
			break;
		default:
			// Covers ACTION_UP, ACTION_CANCEL and every other action except DOWN and MOVE, ending
			// a drag.
			if(mTouchMode)
			{
				mTouchMode = false;
				// For example, 90.01° gives 21602 s, so sec is 2 and 21600 (06:00:00) is reported,
				// truncating to the whole minute.
				int timeInSeconds = (int) (mTime/ANGEL_OF_SECOND);
				int hour = timeInSeconds / 3600;
				int min = (timeInSeconds - hour*3600) / 60;
				int sec = timeInSeconds - hour*3600 - min*60;
				
				sendMessage(TIME_UPDATE, timeInSeconds-sec, 0, true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(mTouchMode)
			{
				// Dragging moves the arrow freely, without snapping into an entry.
				double newDegree = getDegree(mOutCircleRectF.centerX(), mOutCircleRectF.centerY(), x, y);
				setTimeOnly((float)newDegree);
				mAv.setDegree(mTime);
				mAv.invalidate();
			}	
			break;
		}
		
		return true;
	}
	
	private int onTimeToSecond(GregorianCalendar timeIn)
	{
		int time = 0;
		
		// A missing time counts as midnight.
		if(null == timeIn) return 0;
		
		int hour = timeIn.get(Calendar.HOUR_OF_DAY);
		int minute = timeIn.get(Calendar.MINUTE);
		int second = timeIn.get(Calendar.SECOND);		
		
		time = hour * 3600 + minute * 60 + second; 
		return time;
	}
	
	/**
	 * Entries are checked in array order, so moving to the next entry assumes they are sorted by
	 * start time. The real span is used, not the one-minute drawing minimum. mStart and mSweep,
	 * shared with drawing, are overwritten. Returns true when the arrow is inside a span or the
	 * list is missing or empty.
	 */
	private boolean isValidArrowTime()
	{	
		TheApp.ShowLog("d",TAG, "isValidArrawTime()");
		
		// Index of the first entry that passes the filter, used for wrapping past the last span.
		int min = -1;
		
		if(null != mTimeList && mTimeList.length > 0)
		{
			for(int i=0; i<mTimeList.length; i++)
			{	
				if(mEventType.contains(TIMELINE.EventType.All) || mEventType.contains(mTimeList[i].getEventType())){
					if(-1==min){
						min=i;
					}

					mStart = onTimeToSecond(mTimeList[i].getStartTime());
					mSweep = onTimeToSecond(mTimeList[i].getEndTime()) - onTimeToSecond(mTimeList[i].getStartTime());
					mStart = mStart*ANGEL_OF_SECOND;
					mSweep = mSweep*ANGEL_OF_SECOND;
					
					if(mTime >= mStart && mTime <= mStart + mSweep)
					{
						return true;
					}
					else if(mTime < mStart )
					{
						// The arrow falls in a gap, so it jumps forward to the start of this entry
						// and reports the new time with obj false.
						setTimeOnly(mTimeList[i].getStartTime());
						sendMessage(TIME_UPDATE, onTimeToSecond(mTimeList[i].getStartTime()), 0, false);
						return false;
					}
				}
				
			}
		
			// After the loop, mStart and mSweep hold the span of the last matching entry, so this
			// tests whether the arrow lies past every span.
			if(mTime > (mStart + mSweep))
			{
				// no later entry exists, fall back to the first one in the list.	
				if(-1 == min){
					// With no matching entry, index 0 is used even though that entry is filtered
					// out.
					min = 0;	
				}

				setTimeOnly(mTimeList[min].getStartTime());
				sendMessage(TIME_UPDATE, onTimeToSecond(mTimeList[min].getStartTime()), 0, false);
				return false;
			}
			
			
		}
		
		
		return true;
	}
	
	private void setTimeOnly(GregorianCalendar timeNew)
	{
		// The date is ignored; only the hour, minute and second of the day set the angle.
		mTime = onTimeToSecond(timeNew) * ANGEL_OF_SECOND;
	}

	public void setEventTypeOnly(EnumSet<TIMELINE.EventType> eventType){
		// An empty set gets All added, which changes the caller's set; the set is stored by
		// reference, so later edits by the caller change the filter.
		if(eventType.size()==0){
			eventType.add(TIMELINE.EventType.All);
		}
		this.mEventType = eventType;
	}
	
	public boolean setEventTypeAndDraw(EnumSet<TIMELINE.EventType> eventType)
	{
		setEventTypeOnly(eventType);
		setTimeOnly(0f);
		onMyDraw();
		isValidArrowTime();
		
		if(mAv != null) 
		{
			// Unlike setTimeLineInfo, the arrow is hidden when the filter leaves nothing drawn,
			// and the caller learns this from the return value.
			mAv.showArrow(isTimeLineDrawn);
			mAv.setDegree(mTime);
			mAv.invalidate();
		}
		return isTimeLineDrawn;
	}
	
	private void sendMessage(int type, int param1, int param2, Object obj)
	{
		// Without a handler, the message is dropped.
		if(null != mHandler)
		{
			Message msg = Message.obtain();
			msg.what = type;
			msg.arg1 = param1;
			msg.arg2 = param2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}	
	}
	
	private double getDegree(float centerX, float centerY, float touchX, float touchY)
	{
		float deltaX = touchX - centerX;
		float deltaY = touchY - centerY;
		// Passing x before y measures the angle from the downward axis: straight down gives 0, and
		// straight right gives 90.
		double rad = Math.atan2(deltaX, deltaY);
		double deg = rad*180 / Math.PI;
		
		// The result runs from 0 to 360 clockwise from the top: straight up gives 0, right gives
		// 90 and left gives 270, matching mTime's scale.
		return 180-deg;
	}
}
