package com.bravidex.ssm.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle in display pixels. DigitalZoomControl keeps one for the whole display and one for the
 * part currently shown (the pinched frame), which is kept inside the display and between 1x and 16x.
 */
public class VirtualFrame {

	private static final float MAX_ZOOM = 16f;

	private float left;
	private float top;
	private float width;
	private float height;

	public void reset(float w, float h) {
		left = 0;
		top = 0;
		width = w;
		height = h;
	}

	/** Size becomes display / zoom around the current centre. */
	public void applyZoomValue(float zoom, VirtualFrame display) {
		float cx = left + width / 2, cy = top + height / 2;
		width = display.width / zoom;
		height = display.height / zoom;
		left = cx - width / 2;
		top = cy - height / 2;
		clamp(display);
	}

	/**
	 * The caller passes the finger delta multiplied by the zoom; one screen pixel is 1/zoom frame
	 * pixels, so the frame moves by delta / zoom^2, against the finger so the content follows it.
	 */
	public void moved(float dx, float dy, VirtualFrame display) {
		float zoom = getZoomValue(display);
		left -= dx / (zoom * zoom);
		top -= dy / (zoom * zoom);
		clamp(display);
	}

	/** Positive values shrink the frame about its centre (zoom in). */
	public void pinched(float dw, float dh, VirtualFrame display) {
		float cx = left + width / 2, cy = top + height / 2;
		width = Math.max(display.width / MAX_ZOOM, Math.min(display.width, width - dw));
		height = Math.max(display.height / MAX_ZOOM, Math.min(display.height, height - dh));
		left = cx - width / 2;
		top = cy - height / 2;
		clamp(display);
	}

	public float getZoomValue(VirtualFrame display) {
		return width > 0 ? display.width / width : 1f;
	}

	private void clamp(VirtualFrame display) {
		left = Math.max(display.left, Math.min(left, display.left + display.width - width));
		top = Math.max(display.top, Math.min(top, display.top + display.height - height));
	}

	/** Texture coordinates of the pinched part, in the LT, LB, RT, LB, RB, RT order of the quads. */
	public static FloatBuffer getPartialTexCoordBuffer(VirtualFrame display, VirtualFrame pinched) {
		float u0 = (pinched.left - display.left) / display.width;
		float v0 = (pinched.top - display.top) / display.height;
		float u1 = u0 + pinched.width / display.width;
		float v1 = v0 + pinched.height / display.height;
		float[] data = { u0, v0, u0, v1, u1, v0, u0, v1, u1, v1, u1, v0 };
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) buffer.put(data)).position(0);
		return buffer;
	}

	/** Maps the pinched part into the outer box {left, top, right, bottom}, in the same units. */
	public static float[] getInnerZoomFrame(float[] outer, VirtualFrame display, VirtualFrame pinched) {
		float w = outer[2] - outer[0], h = outer[3] - outer[1];
		float l = outer[0] + w * (pinched.left - display.left) / display.width;
		float t = outer[1] + h * (pinched.top - display.top) / display.height;
		return new float[] { l, t, l + w * pinched.width / display.width, t + h * pinched.height / display.height };
	}
}
