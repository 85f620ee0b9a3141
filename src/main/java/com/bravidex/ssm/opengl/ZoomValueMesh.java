/*
 * Draws the current zoom factor as a small white label with a black outline, at a given top-left
 * position in normalized device coordinates. Each render call formats the value, builds a fresh
 * text texture and draws one quad of two triangles with the shared texture coordinates. It then
 * deletes the texture before returning, so no texture persists between frames.
 */
package com.bravidex.ssm.opengl;

import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.bravidex.ssm.TheApp;

public class ZoomValueMesh extends TextMesh{
	
	private static final String TAG = "ZoomValueMesh";
	
	private Context context;
	
	public ZoomValueMesh(Context context){
		super(context);
		this.context = context;
		initPaints();
	}
	
	/**
	 * Uses 12 dip text instead of the base 20 dip; the super constructor already dispatches to
	 * this override, and this constructor calls it again.
	 */
	@Override
	public void initPaints(){
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setTextSize(PIXELS_12DIP);
		outlinePaint.setColor(COLOR_BLACK);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		outlinePaint.setStrokeWidth(2f);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(PIXELS_12DIP);
		textPaint.setColor(COLOR_WHITE);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setStrokeWidth(1f);
	}
	
	public void render(float[] modelMatrix, float[] projectionMatrix, float zoomValue, float left, float top){
		// For example, 2.345 becomes "X 2.3".
		String zoomValueText = String.format("X %.1f", zoomValue);
		
		int[] textureInfo = TextureTools.loadTextureFromText(context, textureHandle, 
				zoomValueText, textPaint, outlinePaint);
		
		if(textureInfo[IDX_TEXTUREHANDLE] != -1){
			
			textureHandle = textureInfo[IDX_TEXTUREHANDLE];
			textWidth = textureInfo[IDX_BITMAP_WIDTH];
			textHeight = textureInfo[IDX_BITMAP_HEIGHT];
			
			TheApp.ShowLog("d", TAG, "render() zoomValue : " + zoomValueText 
					+ " / x,y : " + textWidth + ", " + textHeight);
			
			// Width follows the bitmap's pixel width, but height is fixed at 12 dip rather than
			// the bitmap height; y decreases downward in device coordinates.
			float right = left + (textWidth * PIXEL_WIDTH_RATIO);
			float bottom = top - PIXELS_12DIP * PIXEL_HEIGHT_RATIO;
			
			float[] textPositionData = {
					left, top, 0f,
					left, bottom, 0f,
					right, top, 0f,
					
					left, bottom, 0f,
					right, bottom, 0f,
					right, top, 0f
			};
			
			positionBuffer = getFloatBufferFromArray(textPositionData);
			
			GLES20.glUseProgram(programHandle);
			
			// Resetting to identity and then multiplying by the projection leaves modelMatrix
			// equal to the projection. The clone keeps the result array from also being an
			// operand, which multiplyMM does not allow.
			Matrix.setIdentityM(modelMatrix, 0);
			
			positionBuffer.position(0);
			GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positionBuffer);
			GLES20.glEnableVertexAttribArray(positionHandle);
			
			texCoordBuffer.position(0);
			GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
			GLES20.glEnableVertexAttribArray(texCoordHandle);
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
			GLES20.glUniform1i(texUniformHandle, 0);
			
			Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, modelMatrix.clone(), 0);
			
			GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);
			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
			
			int[] textureHandles = new int[1];
			textureHandles[0] = textureHandle;
			GLES20.glDeleteTextures(1, textureHandles, 0);
		}
	}
}
