/*
 * Custom view that draws a handle on a stick: a line of mLength from a center point, with a circle
 * of mRadius at its end, rotated by mDegree about the center. The setters only store values, so
 * callers must invalidate the view to see changes. contains tests a touch against the circle's
 * current position.
 */
package com.bravidex.ssm.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravidex.ssm.TheApp;

public class ArrowView extends View {
    
	private final static String TAG = "ArrowView";
	
	private float mLength;
	private float mCenterX;
	private float mCenterY;
	private float mDegree;
	private int mRadius;
	private boolean mShow = true;
	
	
	private Paint mFillPaint;
	private Paint mStrokePaint;
	
	private static int ARROW_FILL_COLOR = Color.rgb(255,218,0);
	private static int ARROW_STROKE_COLOR = Color.rgb(255,197,0);
	
	
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TheApp.ShowLog("d", TAG, "############ ArrowView()");
        
        init();
    }

    private void init() {
    	
    			
    	mFillPaint = new Paint();
    	mFillPaint.setAntiAlias(true);
    	mFillPaint.setColor(ARROW_FILL_COLOR);
    	
    	mStrokePaint = new Paint();
    	mStrokePaint.setStyle(Paint.Style.STROKE);
    	mStrokePaint.setStrokeWidth(1);
    	mStrokePaint.setAntiAlias(true);
    	mStrokePaint.setColor(ARROW_STROKE_COLOR);
    }

    public void showArrow(boolean show) {
    	mShow = show;
    }
    
    public boolean isShow() {
    	return mShow;
    }
    
    public void setCenter(float cx, float cy) {
    	this.mCenterX = cx;
    	this.mCenterY = cy;
    }

    public void setLineLength(float l) {
    	this.mLength = l;
    }
    
    public void setDegree(float d) {
    	this.mDegree = d;
    }
    
    public void setRadius(int r) {
    	this.mRadius = r;
    }
    
    /**
     * The canvas rotates clockwise from straight up, while cos and sin measure from the positive x
     * axis, so 90 degrees is subtracted. At mDegree 0 this gives (mCenterX, mCenterY - mLength -
     * mRadius), the drawn circle's center; at 90 the circle lies to the right. The test uses the
     * circle's bounding square and ignores mShow.
     */
    public boolean contains(float x, float y) {
    	
    	float cx = 0;
    	float cy = 0;
    	
    	cx = (float) ((mLength+mRadius) * Math.cos((mDegree-90) * Math.PI / 180) + mCenterX);
    	cy = (float) ((mLength+mRadius) * Math.sin((mDegree-90) * Math.PI / 180) + mCenterY);
    	
    	RectF rect = new RectF();
    	rect.left = cx - mRadius;
    	rect.top = cy - mRadius;
    	rect.right = cx + mRadius;
    	rect.bottom = cy + mRadius;
    	
		TheApp.ShowLog("d", TAG, "contains() return : " + rect.contains(x, y));
		
    	return rect.contains(x,y);
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
	    
	    if (mShow) {
		    
	    	// Rotating the canvas lets the arrow always be drawn pointing up; each shape is drawn
	    	// twice, filled and then outlined in the stroke color.
	    	canvas.rotate(mDegree, mCenterX, mCenterY);
		    
		    canvas.drawLine(mCenterX, mCenterY, mCenterX, mCenterY-mLength, mFillPaint);
		    canvas.drawLine(mCenterX, mCenterY, mCenterX, mCenterY-mLength, mStrokePaint);
	    	
		    
		    canvas.drawCircle(mCenterX, mCenterY-mLength-mRadius, mRadius, mFillPaint);
		    canvas.drawCircle(mCenterX, mCenterY-mLength-mRadius, mRadius, mStrokePaint);
	    }
	}
}
