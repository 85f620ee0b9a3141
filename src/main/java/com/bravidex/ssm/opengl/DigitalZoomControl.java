/*
 * A singleton that turns touch gestures and button steps into a digital zoom. displayFrame covers
 * the whole view, and pinchedFrame is the part shown, kept by VirtualFrame relative to
 * displayFrame. One finger drags pinchedFrame, two fingers resize it, and zoomIn, zoomOut and the
 * move methods do the same in fixed steps. setDisplaySize should come first, because the step
 * sizes and the pinch split use displayWidth, displayHeight and the diagonal. Renderers read the
 * result through getTexCoordBuffer and getInnerZoomFrame.
 */
package com.bravidex.ssm.opengl;

import android.util.Log;
import android.view.MotionEvent;

import com.bravidex.ssm.common.VirtualFrame;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class DigitalZoomControl {
	/**
	 * Created lazily on the first getInstance call, without locking.
	 */
	private static DigitalZoomControl instance = null;
	private static String TAG = DigitalZoomControl.class.getName();
	private static final int BYTES_PER_FLOAT = 4;
	private static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();
	
	private static final float MAX_ZOOM_VALUE = 16.0f;
	private static final float MINIMUM_ZOOM_VALUE = 1.0f;
	private static final float ZOOM_VALUE_ADDITION = 0.5f;
	private static final int ZOOM_SENSITIVITY = 2;

	private static final float MOVE_DISTANCE_RATE = 10.0f;
	private static final int MINIMUM_MOVE_DISTANCE = 1;

	/**
	 * zoomIn and zoomOut keep this within [1, 16]. A pinch sets it from pinchedFrame instead,
	 * without a clamp here.
	 */
	private float zoomValue = MINIMUM_ZOOM_VALUE;

	private boolean isMouseDown = false;
	private boolean isFirstMove = false;
	private boolean isPrevTwoTouch = false;
	/**
	 * Slot 0 is the last position of the first finger. Slot 1 is used only while two fingers
	 * pinch.
	 */
	private float[] mouseDownX = new float[2];
	private float[] mouseDownY = new float[2];
	/**
	 * Finger distance at the previous two-finger move.
	 */
	private float lastDistance = 0;
	
	private float displayWidth = 0;
	private float displayHeight = 0;
	/**
	 * Used to split a pinch change between width and height.
	 */
	private float displayDiagnal = 0;
	
	private float movedX = 0;
	private float movedY = 0;
	
	private boolean isFlipped = false;

	private VirtualFrame displayFrame = new VirtualFrame();
	private VirtualFrame pinchedFrame = new VirtualFrame();
	
	public static DigitalZoomControl getInstance() {
		if (instance == null) {
			instance = new DigitalZoomControl();
		}
		
		return instance;
	}
	
	public void clear(){
		zoomValue = MINIMUM_ZOOM_VALUE;
		isFlipped = false;
		displayFrame.reset(displayWidth, displayHeight);
		pinchedFrame.reset(displayWidth, displayHeight);
	}
	
	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		// For 1920x1080 this is sqrt(3686400 + 1166400), about 2202.9.
		displayDiagnal = (float) Math.sqrt(width * width + height * height);
		displayFrame.reset(width, height);
		
		// At minimum zoom the shown part is the whole view. Otherwise the current zoom is
		// reapplied to the new size, so the zoom level survives a resize.
		if (zoomValue == MINIMUM_ZOOM_VALUE) {
			Log.d(TAG, String.format("[setDisplaySize] reset pinchedFrame %dx%d", width, height));
			pinchedFrame.reset(width, height);
		} else {
			pinchedFrame.applyZoomValue(zoomValue, displayFrame);
		}
	}
	
	public void setFlip(boolean isFlipped) {
		this.isFlipped = isFlipped;
	}

	public float getZoomValue() {
		return zoomValue;
	}
	
	public void setEvent(MotionEvent event) {

		int action = event.getAction();
		// ACTION_MASK drops the pointer index bits. A second finger is handled through ACTION_MOVE
		// with two pointers; its ACTION_POINTER_DOWN only makes the next pinch start afresh.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mouseDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isFirstMove = true;
			break;
		case MotionEvent.ACTION_UP:
			// Ends dragging. Move events are then ignored until the next ACTION_DOWN.
			isMouseDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mouseMove(event);
			break;
		}
	}
	
	public void zoomIn() {
		// Steps by 0.5. For example, 15.8 would clamp to 16.
		zoomValue = Math.min(MAX_ZOOM_VALUE, zoomValue + ZOOM_VALUE_ADDITION);
		zoom();
	}
	
	public void zoomOut() {
		zoomValue = Math.max(MINIMUM_ZOOM_VALUE, zoomValue - ZOOM_VALUE_ADDITION);
		zoom();
	}
	
	public void moveLeft() {
		// A tenth of the width, truncated. For example, 1080 px gives 108.
		int distance = getMoveDistance(displayWidth, MOVE_DISTANCE_RATE);
		// Moves the shown part as a drag of that distance (a tenth of the view) would.
		drag(-distance, 0);
	}
	
	public void moveRight() {
		int distance = getMoveDistance(displayWidth, MOVE_DISTANCE_RATE);
		drag(distance, 0);
	}
	
	public void moveUp() {
		int distance = getMoveDistance(displayHeight, MOVE_DISTANCE_RATE);
		drag(0, -distance);
	}
	
	public void moveDown() {
		int distance = getMoveDistance(displayHeight, MOVE_DISTANCE_RATE);
		drag(0, distance);
	}
	
	public FloatBuffer getTexCoordBuffer() {
		return VirtualFrame.getPartialTexCoordBuffer(displayFrame, pinchedFrame);
	}
	
	/**
	 * Packs the rectangle as {left, top, right, bottom}. VirtualFrame maps it using the two
	 * frames, and DigitalZoomMesh draws the result as its inner rectangle.
	 */
	public float[] getInnerZoomFrame(float left, float top, float right, float bottom) {
		float[] inputFrame = new float[4];
		inputFrame[0] = left;
		inputFrame[1] = top;
		inputFrame[2] = right;
		inputFrame[3] = bottom;
		
		return VirtualFrame.getInnerZoomFrame(inputFrame, displayFrame, pinchedFrame);
	}
	
	private void mouseDown(MotionEvent event) {
		
		isMouseDown = true;
		// Forces the next two-finger move to take a fresh distance baseline.
		isFirstMove = true;
		
		mouseDownX[0] = event.getX(0);
		mouseDownY[0] = event.getY(0);
	}
	
	/** Moves the shown part as a drag of (motionX, motionY) pixels on the view does. */
	private void drag(int motionX, int motionY) {
		// Flipping reverses the direction. The step is then scaled by zoom, so a 10 px drag at
		// zoom 2 passes 20 to moved.
		movedX = (isFlipped ? -1 : 1) * motionX;
		movedY = (isFlipped ? -1 : 1) * motionY;
		
		movedX *= zoomValue;
		movedY *= zoomValue;
		
		pinchedFrame.moved(movedX, movedY, displayFrame);
	}
	
	private void mouseMove(MotionEvent event) {
		
		if (isMouseDown) {
			
			float moved;

			int touchCount = event.getPointerCount();
			switch (touchCount) {
			case 1:
				
				// The first one-finger move after a pinch only re-anchors. Without this, the jump
				// to the remaining finger's position would be read as a drag.
				if (isPrevTwoTouch) {
					mouseDownX[0] = event.getX(0);
					mouseDownY[0] = event.getY(0);
					isPrevTwoTouch = false;
					break;
				}
				
				// Truncating to int drops the sub-pixel part, because the anchor below moves to
				// the exact position anyway.
				int motionX = (int)(event.getX(0) - mouseDownX[0]);
				int motionY = (int)(event.getY(0) - mouseDownY[0]);
				drag(motionX, motionY);
   
				mouseDownX[0] = event.getX(0);
				mouseDownY[0] = event.getY(0);
				
				break;
				
			case 2:
				
				isPrevTwoTouch = true;
				
				for (int i = 0; i < touchCount; i++) {
					mouseDownX[i] = event.getX(i);
					mouseDownY[i] = event.getY(i);
				}
				
				// On the first two-finger move the baseline equals the current distance, so moved
				// is 0 for that event.
				if (isFirstMove) {
					lastDistance = getDistance(mouseDownX[0], mouseDownX[1], mouseDownY[0], mouseDownY[1]);
					isFirstMove = false;
				}
				
				float distance = getDistance(mouseDownX[0], mouseDownX[1], mouseDownY[0],	mouseDownY[1]);
				// Spreading the fingers gives a positive value and closing them a negative one.
				// For example, distance 300, last 280 and zoom 2 give 40. On 1920x1080 that
				// becomes about 34.9 wide and 19.6 high.
				moved = distance - lastDistance;
				moved *= zoomValue;
				
				float pinchedWidth = displayWidth * moved / displayDiagnal;
				float pinchedHeight = displayHeight * moved / displayDiagnal;
				
				pinchedFrame.pinched(pinchedWidth, pinchedHeight, displayFrame);

				// The zoom is read back from the resized frame rather than computed here.
				zoomValue = pinchedFrame.getZoomValue(displayFrame);
				
				lastDistance = distance;

				break;

			default:
				break;
			}
		}
	}
	
	private void zoom() {
		pinchedFrame.applyZoomValue(zoomValue, displayFrame);		
		
		// correct vertex position as if zoom-in from center pixel
		float pinchedWidth = displayWidth * 0.5f / displayDiagnal;
		float pinchedHeight = displayHeight * 0.5f / displayDiagnal;
		pinchedFrame.pinched(pinchedWidth, pinchedHeight, displayFrame);		
	}
	
	/**
	 * The parameters are ordered as both X values, then both Y values, which is how the callers
	 * pass them.
	 */
	private float getDistance(float startX, float endX, float startY,
			float endY) {
		return (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));
	}
	
	private int getMoveDistance(float baseLength, float percent) {
		// At least 1 px. A 5 px base at 10% truncates to 0 and becomes 1.
		return Math.max(MINIMUM_MOVE_DISTANCE, (int)(baseLength * percent / 100.0f));
	}
}
