/*
 * Draws a zoom overlay in the lower left corner of the view: a white outer square, a yellow inner
 * rectangle from DigitalZoomControl, and a zoom value label beside them. initOnSurfaceCreated
 * converts dip sizes to pixels. updateOnSurfaceChanged then turns those pixels into normalized
 * device coordinates, and both must run before render. The meshes are static, created by the first
 * constructor call and shared by all instances.
 */
package com.bravidex.ssm.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.bravidex.ssm.util.Tools;

public class DigitalZoomMesh {
	
	private static final String TAG = "DigitalZoomeMesh";

	// color variables
	private static final float[] COLOR_ARRAY_WHITE = new float[] { 1f, 1f, 1f, 1f };
	private static final float[] COLOR_ARRAY_YELLOW = new float[] { 1f, 1f, 0f, 1f };

	// position variables
	private static final float POS_FRAME_LINE_LEN = 0.33333334f;

	protected static float PIXELS_05DIP;
	protected static float PIXELS_06DIP;
	protected static float PIXELS_12DIP;
	protected static float PIXELS_47DIP;

	protected static float PIXEL_WIDTH_RATIO;
	protected static float PIXEL_HEIGHT_RATIO;
	protected static float POS_FRAME_LEFT_PADDING;
	protected static float POS_FRAME_BOTTOM_PADDING;
	protected static float liftUpPixels = 0.0f;
	protected static float liftUpPosition = 0.0f;

	// for zoom
	private static DigitalZoomControl zoomControl = DigitalZoomControl
			.getInstance();

	private static FrameMesh outerFrame = null;
	private static FrameMesh innerFrame = null;
	private static ZoomValueMesh zoomValue = null;

	public DigitalZoomMesh(Context context) {
		
		// Later constructor calls reuse the existing meshes, so their context is not used for
		// zoomValue.
		if (outerFrame == null) {
			outerFrame = new FrameMesh();
		}

		if (innerFrame == null) {
			innerFrame = new FrameMesh();
		}

		if (zoomValue == null) {
			zoomValue = new ZoomValueMesh(context);
		}
	}
	
	public void render(float[] modelMatrix, float[] mvpMatrix, boolean isMain,
			boolean is1Row) {
						
		// For example, if 6 dip is 18 px on a 1080 px wide view, the padding is 0.0333. That puts
		// left at -0.9667 and right at -0.6333. Bottom ends at -1 plus the vertical padding.
		float left = -1 + POS_FRAME_LEFT_PADDING;
		float right = left + POS_FRAME_LINE_LEN;
		float top = POS_FRAME_BOTTOM_PADDING + POS_FRAME_LINE_LEN - 1;
		float bottom = top - POS_FRAME_LINE_LEN;
		
		float[] innerFrameCoord = zoomControl.getInnerZoomFrame(left, top, right, bottom);
		
		Matrix.setIdentityM(modelMatrix, 0);
		
		// The main view lifts the overlay by 47 dip, converted to normalized device coordinates.
		if(isMain)
			Matrix.translateM(modelMatrix, 0, 0.0f, liftUpPosition, 0.0f); 

		// The one-row layout halves the width, so the inner rectangle is recomputed for the
		// narrower box.
		if (is1Row) { // 1 row
			
			right = left + POS_FRAME_LINE_LEN / 2;
			innerFrameCoord = zoomControl.getInnerZoomFrame(left, top, right, bottom);
		}		

		// modelMatrix now holds mvp times model, and the frames use it as their final transform.
		// The model is passed as a copy: a result that overlaps an operand is undefined.
		Matrix.multiplyMM(modelMatrix, 0, mvpMatrix, 0, modelMatrix.clone(), 0);
		
		innerFrame.render(modelMatrix, innerFrameCoord[0],
				innerFrameCoord[1], innerFrameCoord[2], innerFrameCoord[3],
				COLOR_ARRAY_YELLOW);
		
		outerFrame.render(modelMatrix, left, top, right, bottom,
				COLOR_ARRAY_WHITE);

		// Anchors the label 6 dip to the right of, and 12 dip above, the outer frame's lower right
		// corner.
		right += PIXELS_06DIP * PIXEL_WIDTH_RATIO;
		bottom += PIXELS_12DIP * PIXEL_HEIGHT_RATIO;
		
		zoomValue.render(modelMatrix, mvpMatrix, zoomControl.getZoomValue(), right, bottom);

	}

	public static void initOnSurfaceCreated(Context context) {

		PIXELS_05DIP = Tools.getDipToPixel(context, 5);
		PIXELS_06DIP = Tools.getDipToPixel(context, 6);
		PIXELS_12DIP = Tools.getDipToPixel(context, 12);
		PIXELS_47DIP = Tools.getDipToPixel(context, 47);
		
		liftUpPixels = PIXELS_47DIP;
		
	}

	public static void updateOnSurfaceChanged(Context context, int width,
			int height) {

		// Two normalized units per view dimension. For example, a width of 1080 gives about
		// 0.00185 per pixel.
		PIXEL_WIDTH_RATIO = 2f / width;
		PIXEL_HEIGHT_RATIO = 2f / height;

		POS_FRAME_LEFT_PADDING = PIXELS_06DIP * PIXEL_WIDTH_RATIO;
		POS_FRAME_BOTTOM_PADDING = PIXELS_06DIP * PIXEL_HEIGHT_RATIO;
		// The lift is kept in pixels and converted again on every size change.
		liftUpPosition = liftUpPixels * PIXEL_HEIGHT_RATIO;

	}
}
