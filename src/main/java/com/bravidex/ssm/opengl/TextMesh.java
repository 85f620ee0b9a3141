/*
 * Holds the shared state for text drawn as textured OpenGL quads: static sizes in pixels and in
 * normalized device units, one texture-coordinate buffer, and per-instance outline and text
 * Paints. initOnSurfaceCreated must run first, because it fills the dip-based sizes and the
 * texture coordinates. updateOnSurfaceChanged then scales those sizes to the current surface.
 * Subclasses render text into a texture with these paints and place it using the converted
 * positions.
 */
package com.bravidex.ssm.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.bravidex.ssm.R;
import com.bravidex.ssm.util.Tools;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class TextMesh extends AbstractMesh {
	
	private static final String TAG = "TextMesh";
	
	protected Context context;
	public static final int COLOR_BLUE = Color.rgb(42, 156, 255);
	public static final int COLOR_WHITE = 0xffffffff;
	public static final int COLOR_BLACK = 0xff000000;
	public static final int COLOR_GRAY = Color.rgb(177, 177, 177);

	protected static final Paint.Align ALIGN_LEFT = Paint.Align.LEFT;
	protected static final Paint.Align ALIGN_CENTER = Paint.Align.CENTER;
	protected static boolean isTextLiftUp = false;
	protected static String connectingMessage = "";
		
	protected static float PIXELS_05DIP;
	protected static float PIXELS_10DIP;
	protected static float PIXELS_12DIP;
	protected static float PIXELS_13DIP;
	protected static float PIXELS_15DIP;
	protected static float PIXELS_20DIP;
	protected static float PIXELS_40DIP;
	
	protected static float PIXELS_ZOOMVALUE_SIZE;
	protected static float PIXELS_DISPLAYNAME_SIZE;
	protected static float PIXELS_STREAM_WIDTH;
	protected static float PIXELS_STREAM_HEIGHT;
	
	protected static float PIXEL_WIDTH_RATIO;
	protected static float PIXEL_HEIGHT_RATIO;
	
	protected static float POS_TEXT_LEFT_PADDING;
	protected static float POS_TEXT_TOP_PADDING;
	
	protected static float POS_HEIGHT_DISPLAYTIME;
	protected static float POS_HEIGHT_ZOOMVALUE;
	
	protected static float POS_HEIGHT_DISPLAYNAME;
	protected static float POS_TEXTINFO_LIFTUP;	
	
	protected static FloatBuffer texCoordBuffer;
	protected FloatBuffer positionBuffer;
	
	protected String textString = "";
	protected Bitmap textBitmap = null;
	protected int textureHandle = 0;
	
	protected float textWidth;
	protected float textHeight;

	protected Paint outlinePaint;
	protected Paint textPaint;
	
	/**
	 * initPaints reads PIXELS_20DIP, which stays 0 until initOnSurfaceCreated runs, so instances
	 * made before then get a zero text size.
	 */
	public TextMesh(Context context){
		this.context = context;
		initPaints();
	}
	
	public static void initOnSurfaceCreated(final Context context){
		
		PIXELS_05DIP = Tools.getDipToPixel(context, 5);
		PIXELS_10DIP = Tools.getDipToPixel(context, 10);
		PIXELS_12DIP = Tools.getDipToPixel(context, 12);
		PIXELS_13DIP = Tools.getDipToPixel(context, 13);
		PIXELS_15DIP = Tools.getDipToPixel(context, 15);
		PIXELS_20DIP = Tools.getDipToPixel(context, 20);
		PIXELS_40DIP = Tools.getDipToPixel(context, 40);
		
		// Two triangles cover the unit square, with v = 0 at the bitmap's top. Position data must
		// follow the same vertex order: top-left, bottom-left, top-right, then bottom-left,
		// bottom-right, top-right.
		float[] texCoordData = new float[] {
				0.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 0.0f,
				
				0.0f, 1.0f,
				1.0f, 1.0f,
				1.0f, 0.0f
			};
		
		texCoordBuffer = getFloatBufferFromArray(texCoordData);
		
		connectingMessage = context.getText(R.string.Connecting).toString();
		PIXELS_ZOOMVALUE_SIZE = PIXELS_12DIP;	
	}
	
	public static void updateOnSurfaceChanged(final Context context, float width, float height, float density){
		// Normalized device coordinates span 2 units across the surface, so a pixel count times
		// these ratios gives its on-screen size; on a 1000-pixel-wide surface, 10 pixels becomes
		// 10 * 0.002 = 0.02.
		PIXEL_WIDTH_RATIO = 2f / width;
		PIXEL_HEIGHT_RATIO = 2f / height;
		
		POS_TEXT_LEFT_PADDING = PIXELS_05DIP * PIXEL_WIDTH_RATIO;
		POS_TEXT_TOP_PADDING = PIXELS_05DIP * PIXEL_HEIGHT_RATIO;
		
		POS_HEIGHT_DISPLAYTIME = PIXELS_12DIP * PIXEL_HEIGHT_RATIO;
		
		PIXELS_STREAM_WIDTH = width / density;
		PIXELS_STREAM_HEIGHT = height / density;
		
		// Display-name text is a tenth of the stream height, clamped to 10..15 dip; if the
		// conversion yields 20 dp, PIXELS_15DIP is used, while 12 dp keeps tempPixel.
		float tempPixel = PIXELS_STREAM_HEIGHT / 10;
		int dpValue = Tools.getPixelToDip(context, (int) tempPixel);
		if(dpValue < 10){
			PIXELS_DISPLAYNAME_SIZE = PIXELS_10DIP;			
		} else if(dpValue > 15){
			PIXELS_DISPLAYNAME_SIZE = PIXELS_15DIP;
		} else {
			PIXELS_DISPLAYNAME_SIZE = tempPixel;
		}
		
		POS_HEIGHT_DISPLAYNAME  = PIXELS_DISPLAYNAME_SIZE * PIXEL_HEIGHT_RATIO;
		
		
		POS_TEXTINFO_LIFTUP = PIXELS_40DIP * PIXEL_HEIGHT_RATIO;
		
		POS_HEIGHT_ZOOMVALUE = PIXELS_ZOOMVALUE_SIZE * PIXEL_HEIGHT_RATIO;
	}
	
	public static void updateTextLiftUp(){
		
		
		isTextLiftUp = !isLandscape;
	}
	
	public void initPaints(){
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setTextSize(PIXELS_20DIP);
		outlinePaint.setColor(COLOR_BLACK);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The outline stroke is wider than the text stroke, so drawing both gives glyphs a black
		// border; textPaint keeps Paint's default color until setTextPaintAlignAndColor sets one.
		outlinePaint.setStrokeWidth(2f);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(PIXELS_20DIP);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1f);
	}
	
	/**
	 * Both paints take the same alignment so the outline lines up with the text; only the text
	 * color changes, and the outline stays black.
	 */
	public void setTextPaintAlignAndColor(Paint.Align align, int color){
		outlinePaint.setTextAlign(align);
		textPaint.setTextAlign(align);
		textPaint.setColor(color);
	}
	
	protected static FloatBuffer getFloatBufferFromArray(float[] array) {
			
	    FloatBuffer mBuffer;
	    // GL reads vertex arrays from direct buffers in native byte order; resetting the position
	    // to 0 makes reads start at the first float.
	    ByteBuffer bb = ByteBuffer.allocateDirect(array.length * BYTES_PER_FLOAT).order(BYTEORDER_NATIVE);
	    mBuffer = bb.asFloatBuffer();
	    mBuffer.put(array).position(0);
	    return mBuffer;
	}
	
}
