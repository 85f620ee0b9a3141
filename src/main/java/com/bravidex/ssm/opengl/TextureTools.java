package com.bravidex.ssm.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Texture loading for the GL thread. Results are {handle, bitmap width, bitmap height}
 * (AbstractMesh.IDX_*), with handle -1 on failure.
 */
public class TextureTools {

	/** Loads a drawable as an unscaled bitmap texture. */
	public static int[] loadTexture(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null)
			return new int[] { -1, 0, 0 };
		return upload(0, bitmap);
	}

	/**
	 * Draws the text with the outline paint and then the fill paint into a bitmap that just fits
	 * it, and uploads it. A positive oldHandle is reused (binding a deleted name creates it again).
	 */
	public static int[] loadTextureFromText(Context context, int oldHandle, String text, Paint textPaint, Paint outlinePaint) {
		if (text == null || text.length() == 0)
			return new int[] { -1, 0, 0 };
		Paint.FontMetrics fm = outlinePaint.getFontMetrics();
		float stroke = outlinePaint.getStrokeWidth();
		int width = (int) Math.ceil(outlinePaint.measureText(text) + stroke * 2);
		int height = (int) Math.ceil(fm.descent - fm.ascent + stroke * 2);
		if (width <= 0 || height <= 0)
			return new int[] { -1, 0, 0 };
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float x = stroke;
		if (textPaint.getTextAlign() == Paint.Align.CENTER)
			x = width / 2f;
		else if (textPaint.getTextAlign() == Paint.Align.RIGHT)
			x = width - stroke;
		float y = stroke - fm.ascent;
		canvas.drawText(text, x, y, outlinePaint);
		canvas.drawText(text, x, y, textPaint);
		return upload(oldHandle, bitmap);
	}

	private static int[] upload(int handle, Bitmap bitmap) {
		if (handle <= 0) {
			int[] handles = new int[1];
			GLES20.glGenTextures(1, handles, 0);
			handle = handles[0];
		}
		int[] result = { handle, bitmap.getWidth(), bitmap.getHeight() };
		if (handle == 0) {
			result[0] = -1;
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
			setParameters();
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		bitmap.recycle();
		return result;
	}

	/** Linear filtering and clamped edges, so non-power-of-two sizes work without mipmaps. */
	static void setParameters() {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}
}
