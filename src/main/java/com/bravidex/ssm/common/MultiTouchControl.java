/*
 * Classifies single- and two-finger touches into one action code, which callers read through
 * GetAction. A single touch runs Down, then optional Move calls, then Up, which sets a double
 * click, a swipe of at least 100 pixels or a short click. A two-finger touch runs MultiDown,
 * MultiMove and MultiUp, which compares finger spread to set zoom in or out. One TimeDelta timer
 * measures how long a press lasts, and another the gap since the last release.
 */
package com.bravidex.ssm.common;

import com.bravidex.ssm.util.TimeDelta;

public class MultiTouchControl {
	public static final int ACT_NONE = 0;
	public static final int ACT_CLICK = 1;
	public static final int ACT_LONG_CLICK = 2;
	public static final int ACT_LEFT = 3;
	public static final int ACT_RIGHT = 4;
	public static final int ACT_UP = 5;
	public static final int ACT_DOWN = 6;
	public static final int ACT_ZOOM_IN = 7;
	public static final int ACT_ZOOM_OUT = 8;
	public static final int ACT_DOUBLE_CLICK = 9;

	int miAction;

	int miStartX1;
	int miStartY1;
	int miStartX2;
	int miStartY2;

	int miEndX1;
	int miEndY1;
	int miEndX2;
	int miEndY2;

	boolean mbMultiTouch;
	boolean mbDown = false;

	TimeDelta mTimePress = new TimeDelta();
	TimeDelta mTimeNextPress = new TimeDelta();
	boolean	mbDoubleClick = false;

	public MultiTouchControl() {
		Reset();
	}

	public int GetAction() {
		return miAction;
	}

	public void Down(int x, int y) {
		mbDown = true;
		
		Reset();

		miStartX1 = x;
		miStartY1 = y;
		
		mTimePress.reset();
		
		// A gap since the previous Up of under 0.1 marks a double click. The next Down then clears
		// the flag instead of testing again, so a third quick tap does not start another double
		// click. Reset above leaves this flag untouched.
		if ( mbDoubleClick == false ) {
			if( mTimeNextPress.getTimeDelta() < 0.1f ) {
				mbDoubleClick = true;
				miAction = ACT_DOUBLE_CLICK;
			}
		} else {
			mbDoubleClick = false;
		}
	}

	public void Up(int x, int y) {
		
		if ( mbDown == false ) {
			miAction = ACT_NONE;
			return;
		}

		mbDown = false;
		
		miEndX1 = x;
		miEndY1 = y;
		
		mTimeNextPress.reset();
		
		if (mbMultiTouch) {
		}
		else {
			// Double Click
			if ( mbDoubleClick == true ) {
				miAction = ACT_DOUBLE_CLICK;
				return;
			}
			
			// These are start minus end, so a finger moving right gives a negative iLX and
			// ACT_LEFT. For example, start 50 and end 200 give -150 and ACT_LEFT. Movement under
			// 100 that is not a click leaves ACT_NONE from the Reset in Down.
			int iLX = miStartX1 - miEndX1, iLY = miStartY1 - miEndY1;

			// Swipe Action
			if (Math.abs(iLX) >= 100 || Math.abs(iLY) >= 100) {
				if (Math.abs(iLX) >= Math.abs(iLY)) {
					if (iLX < 0)
						miAction = ACT_LEFT;
					else
						miAction = ACT_RIGHT;
				} else {
					if (iLY < 0)
						miAction = ACT_UP;
					else
						miAction = ACT_DOWN;
				}
			}
			// Click Action
			else if (Math.abs(iLX) < 10 && Math.abs(iLY) < 10 && mTimePress.getTimeDelta() < 0.3) {
				miAction = ACT_CLICK;
			}
		}
	}

	public void MultiDown(int x1, int y1, int x2, int y2) {
		mbMultiTouch = true;

		miStartX1 = x1;
		miStartY1 = y1;
		miStartX2 = x2;
		miStartY2 = y2;
	}

	public void MultiUp(int x1, int y1, int x2, int y2) {
		miEndX1 = x1;
		miEndY1 = y1;
		miEndX2 = x2;
		miEndY2 = y2;

		int iSLX = Math.abs(miStartX1 - miStartX2), iSLY = Math.abs(miStartY1 - miStartY2);
		int iELX = Math.abs(miEndX1 - miEndX2), iELY = Math.abs(miEndY1 - miEndY2);
		// Positive when the fingers close in. For example, a spread going from 300 to 100 gives
		// 200 and ACT_ZOOM_OUT; no change also counts as zoom out.
		int iLX = iSLX - iELX, iLY = iSLY - iELY;

		int iZoom = Math.abs(iLX) >= Math.abs(iLY) ? iLX : iLY;

		if (iZoom >= 0)
			miAction = ACT_ZOOM_OUT;
		else
			miAction = ACT_ZOOM_IN;
	}

	public void Move(int x, int y) {
		miEndX1 = x;
		miEndY1 = y;
	}

	public void MultiMove(int x1, int y1, int x2, int y2) {
		miEndX1 = x1;
		miEndY1 = y1;

		miEndX2 = x2;
		miEndY2 = y2;
	}

	void Reset() {
		mbMultiTouch = false;

		miAction = ACT_NONE;

		miStartX1 = miStartY1 = 0;
		miStartX2 = miStartY2 = 0;

		miEndX1 = miEndY1 = 0;
		miEndX2 = miEndY2 = 0;
	}
}
