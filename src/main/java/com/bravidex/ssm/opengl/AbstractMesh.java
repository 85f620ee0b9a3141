/*
 * Holds state and helpers shared by the GL meshes. Shader handles are stored statically through
 * updateHandles. A horizontal offset and move are kept in normalized device coordinates, with an
 * orientation flag beside them. getFloatBufferFromArray copies vertex arrays into buffers that GL
 * can read. The integer constants give names to states and array slots.
 */
package com.bravidex.ssm.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class AbstractMesh {
		
	private static final String TAG = "AbstractMesh";

	public static final int CAPTURE_SUCCESS = 0;
	public static final int CAPTURE_FAIL = 1;
	
	public static final int VIDEO_NONE = -1;
	public static final int VIDEO_OFF = 0;
	public static final int VIDEO_ON = 1;
	public static final int VIDEO_COVERT1 = 2;
	public static final int VIDEO_COVERT2 = 3;
	
	protected static final int ICON_TEXHANDLE_IDX_NETWORK100 = 0;
	protected static final int ICON_TEXHANDLE_IDX_NETWORK050 = 1;
	protected static final int ICON_TEXHANLDE_IDX_NERWORK020 = 2;
	protected static final int ICON_TEXHANDLE_IDX_FAVORITE = 3;
	protected static final int ICON_TEXHANDLE_IDX_SECURITY = 4;
	
	protected static final int TEXHANDLE_IDX_VIDEOLOSS = 0;
	protected static final int TEXHANDLE_IDX_SAMSUNG = 1;
	protected static final int TEXHANDLE_IDX_DISCONNECT = 2;
	protected static final int TEXHANDLE_IDX_PROGRESS = 3;
	protected static final int TEXHANDLE_IDX_PIXELSEXCEED = 4;
	
	protected static final int IDX_TEXTUREHANDLE = 0;
	protected static final int IDX_BITMAP_WIDTH = 1;
	protected static final int IDX_BITMAP_HEIGHT = 2;
		
	/**
	 * GL reads vertex data in the platform's byte order, so buffers are built in native order.
	 */
	protected static final ByteOrder BYTEORDER_NATIVE = ByteOrder.nativeOrder();

	protected static final int BYTES_PER_FLOAT = 4;
    /**
     * Floats per vertex: x, y, z for positions and s, t for texture coordinates.
     */
    protected static final int POSITION_DATA_SIZE = 3;
    protected static final int TEXCOORD_DATA_SIZE = 2;
    
    protected static final float MIN_POSITION = -1f;
    protected static final float MAX_POSITION = 1f;
    
    /**
     * Static, so every mesh shares one program. Each handle stays 0 until updateHandles is called.
     */
    protected static int programHandle;
	protected static int positionHandle;
	protected static int texCoordHandle;
	protected static int texUniformHandle;
	protected static int modelMatrixHandle;
    
	protected static float horizontalOffset = 0f;
	protected static float horizontalMove = 0f;
	protected static float videoLossTimeout = 60;
	protected static boolean isLandscape = false;
	
	public static float getHorizontalOffset() {
		return horizontalOffset;
	}
	
	public static void setHorizontalOffset(float horizontalOffset) {
		AbstractMesh.horizontalOffset = horizontalOffset;
	}
	
	public static void updateHandles(int aProgramHandle, int aPositionHandle, int aTexCoordHandle, int aTexUniformHandle, int aModelMatrixHandle){
		programHandle = aProgramHandle;
		positionHandle = aPositionHandle;
		texCoordHandle = aTexCoordHandle;
		texUniformHandle = aTexUniformHandle;
		modelMatrixHandle = aModelMatrixHandle;
	}
	
    /**
     * Converts pixels to normalized device coordinates: the view spans 2 units (from -1 to 1)
     * across width pixels. For example, 90 px on a 1080 px wide view adds 0.1667. This method adds
     * to the current offset, while setHorizontalMove replaces the move.
     */
    public static void adjustHorizontalOffset(float pixels, float width) {
    	
    	horizontalOffset += (pixels * 2f) / width;
    	
    }
    
    public static void setHorizontalMove(float pixels, float width){
    	horizontalMove = (pixels * 2f) / width;
    }
    
    public static void setOrientation(boolean isLandscape){
    	AbstractMesh.isLandscape = isLandscape;
    }
    
    protected static FloatBuffer getFloatBufferFromArray(float[] src)
    {
    	// A direct buffer lets native GL code read the floats in place. Its size is 4 bytes per
    	// float.
    	FloatBuffer dest = ByteBuffer.allocateDirect(src.length * BYTES_PER_FLOAT).order(BYTEORDER_NATIVE).asFloatBuffer();
    	((Buffer) dest.put(src)).position(0);
        
        return dest;
    }    
}
