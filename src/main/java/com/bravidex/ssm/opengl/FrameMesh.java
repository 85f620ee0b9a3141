/*
 * Draws a rectangle outline with GL_LINES, using a shader program whose handles updateHandles
 * stores statically for all instances. Each render builds 8 vertices into a new direct buffer and
 * sets the color and matrix uniforms. It then draws four separate segments 3 px wide.
 */
package com.bravidex.ssm.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameMesh {

	private static final String TAG = "FrameMesh";
	private static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();
	private static final int BYTES_PER_FLOAT = 4;
	private static final int POSITION_DATA_SIZE = 3;

	private static int programHandle;
	private static int positionHandle;
	private static int colorUnifromHandle;
	private static int modelMatrixHandle;

	private FloatBuffer positionBuffer;

	/**
	 * draw a line-based frame specified by the position points
	 * 
	 * @param modelMatrix
	 *            model matrix
	 * @param left
	 *            left position
	 * @param top
	 *            top position
	 * @param right
	 *            right position
	 * @param bottom
	 *            bottom position
	 * @param color
	 *            float array of length 4 for the line color
	 */
	public void render(float[] modelMatrix, float left, float top, float right,
			float bottom, float[] color) {

		// Four vertex pairs give the left, bottom, right and top edges. GL_LINES draws each pair
		// as its own segment, so every corner appears twice. z is 0.
		float[] positionData = new float[] { left, top, 0f, left, bottom, 0f,
				left, bottom, 0f, right, bottom, 0f, right, bottom, 0f, right,
				top, 0f, right, top, 0f, left, top, 0f };

		// A new buffer is made on every call. The field keeps only the latest one.
		positionBuffer = getFloatBufferFromArray(positionData);

		GLES20.glUseProgram(programHandle);

		((Buffer) positionBuffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE,
				GLES20.GL_FLOAT, false, 0, positionBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		// color supplies 4 floats (RGBA) from offset 0.
		GLES20.glUniform4fv(colorUnifromHandle, 1, color, 0);
		// The matrix is the complete transform, so the caller passes mvp times model. It is not
		// transposed, which matches the column-major layout from android.opengl.Matrix.
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);

		// GL clamps the width to the range the device supports.
		GLES20.glLineWidth(3f);
		// 8 vertices make 4 segments.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, 8);
	}

	public static void updateHandles(int aProgramHandle,
			int aPositionHandle, int aColorUniformHandle,
			int aModelMatrixHandle) {
		programHandle = aProgramHandle;
		positionHandle = aPositionHandle;
		colorUnifromHandle = aColorUniformHandle;
		modelMatrixHandle = aModelMatrixHandle;
	}

	private static FloatBuffer getFloatBufferFromArray(float[] src) {
		FloatBuffer dest = ByteBuffer.allocateDirect(src.length * BYTES_PER_FLOAT)
				.order(BYTEORDER_NATIVE).asFloatBuffer();
		((Buffer) dest.put(src)).position(0);

		return dest;
	}
}
