package com.bravidex.ssm.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.bravidex.ssm.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VirtualFrame's zoom and pan maths as DigitalZoomControl drives it (buttons, drags, pinches) on an 800x600 video area. */
@RunWith(RobolectricTestRunner.class)
public class DigitalZoomControlTest {
	private final DigitalZoomControl zoom = DigitalZoomControl.getInstance();

	@Before
	public void fullView() {
		zoom.clear();
		zoom.setDisplaySize(800, 600);
		// a still tap ends whatever gesture an earlier test left in the shared instance
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
	}

	/** A touch event with one pointer per (x, y) pair. */
	private void touch(int action, float... xy) {
		zoom.setEvent(Device.motion(action, xy));
	}

	/** The shown part as {u0, v0, u1, v1} of the texture. */
	private float[] shown() {
		float[] t = new float[12];
		zoom.getTexCoordBuffer().get(t);
		// quads are LT, LB, RT, LB, RB, RT
		assertArrayEquals(new float[] { t[0], t[1], t[0], t[3], t[4], t[1], t[0], t[3], t[4], t[3], t[4], t[1] }, t, 0f);
		return new float[] { t[0], t[1], t[4], t[3] };
	}

	@Test
	public void buttonsZoomAboutTheCentreAndDragsPanWithinTheFrame() {
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, shown(), 1e-3f);
		zoom.zoomIn();
		zoom.zoomIn();
		assertEquals(2f, zoom.getZoomValue(), 0f);
		assertArrayEquals(new float[] { .25f, .25f, .75f, .75f }, shown(), 1e-3f);
		// the zoom overlay's inner box: the same part of its outer box
		assertArrayEquals(new float[] { 25f, 18.75f, 75f, 56.25f }, zoom.getInnerZoomFrame(0, 0, 100, 75), .05f);
		// the move buttons pan as a drag of a tenth of the view would (80x60 screen pixels here)
		zoom.moveLeft();
		zoom.moveUp();
		assertArrayEquals(new float[] { .30f, .30f, .80f, .80f }, shown(), 1e-3f);
		zoom.moveRight();
		zoom.moveDown();
		assertArrayEquals(new float[] { .25f, .25f, .75f, .75f }, shown(), 1e-3f);

		// 80x30 screen pixels at 2x are 40x15 pixels of the picture; the picture follows the finger
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 480, 330);
		assertArrayEquals(new float[] { .20f, .225f, .70f, .725f }, shown(), 2e-3f);
		// no further than the picture's edge
		touch(MotionEvent.ACTION_MOVE, 2000, 2000);
		assertArrayEquals(new float[] { 0, 0, .5f, .5f }, shown(), 2e-3f);
		touch(MotionEvent.ACTION_UP, 2000, 2000);
		// a flipped picture pans the other way
		zoom.setFlip(true);
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 480, 300);
		assertArrayEquals(new float[] { .05f, 0, .55f, .5f }, shown(), 2e-3f);

		for (int i = 0; i < 40; i++)
			zoom.zoomOut();
		assertEquals(1f, zoom.getZoomValue(), 0f);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, shown(), 1e-3f);
	}

	@Test
	public void pinchZoomsBetween1And16() {
		touch(MotionEvent.ACTION_DOWN, 300, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 300, 500, 300);
		assertEquals(1f, zoom.getZoomValue(), 0f);
		// fingers 200 px further apart: 160x120 less of the 800x600 frame is shown (diagonal 1000)
		touch(MotionEvent.ACTION_MOVE, 200, 300, 600, 300);
		assertEquals(1.25f, zoom.getZoomValue(), 1e-4f);
		assertArrayEquals(new float[] { .1f, .1f, .9f, .9f }, shown(), 1e-4f);
		// the second finger lifted and put down elsewhere: the pinch goes on from the new spacing
		touch(MotionEvent.ACTION_POINTER_UP, 200, 300, 600, 300);
		touch(MotionEvent.ACTION_POINTER_DOWN, 200, 300, 700, 300);
		touch(MotionEvent.ACTION_MOVE, 200, 300, 700, 300);
		assertEquals(1.25f, zoom.getZoomValue(), 1e-4f);
		// the first one-finger move after a pinch only re-anchors
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		assertArrayEquals(new float[] { .1f, .1f, .9f, .9f }, shown(), 1e-4f);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 5000, 5000);
		assertEquals(16f, zoom.getZoomValue(), 1e-3f);
		zoom.zoomIn();
		assertEquals(16f, zoom.getZoomValue(), 1e-3f);
		// fingers closer again: back to the whole picture, not below
		touch(MotionEvent.ACTION_MOVE, 100, 100, 101, 100);
		assertEquals(1f, zoom.getZoomValue(), 0f);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, shown(), 1e-4f);
	}
}
