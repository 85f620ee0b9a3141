/*
 * Adapts GestureDetector callbacks: each gesture stores an ACTION_ code, readable through
 * getAction. Every gesture except a scroll is forwarded to the IGestureCallback with the id given
 * by setViewId. The stored code lasts until the next gesture or statusClean.
 */
package com.bravidex.ssm.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	public static final int ACTION_NONE = 0;
	public static final int ACTION_DOWN = 1;
	public static final int ACTION_LONG_PRESS = 2;
	public static final int ACTION_DOUBLE_TAP = 3;
	public static final int ACTION_SCROLL = 4;
	public static final int ACTION_SINGLE_TAP_CONFIRMED = 5;
	
	private IGestureCallback mifCallback = null;
	private int miViewId = 0;
	private int miAction = ACTION_NONE;
	
	public MyGestureDetector(IGestureCallback ifCallback) {
		mifCallback = ifCallback;
		miViewId = 0;
	}
	
	public void setViewId(int id) {
		miViewId = id;
	}
	
	public void statusClean() {
		miAction = ACTION_NONE;
	}
		
	public int getAction() {
		return miAction;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		miAction = ACTION_DOUBLE_TAP;
		
		if ( mifCallback != null )
			mifCallback.onDoubleTab(miViewId);
		
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		miAction = ACTION_DOWN;
		
		if ( mifCallback != null )
			mifCallback.onDown(miViewId);
		
		return true;
	}
	
	@Override
    public void onLongPress(MotionEvent e) {
		miAction = ACTION_LONG_PRESS;
		
		if ( mifCallback != null )
			mifCallback.onLongPress(miViewId);
    }
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		miAction = ACTION_SCROLL;
		
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		miAction = ACTION_SINGLE_TAP_CONFIRMED;
		
		if ( mifCallback != null )
			mifCallback.onTap(miViewId);
		
		return true;
	}
}
