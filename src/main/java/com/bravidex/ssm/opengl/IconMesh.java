package com.bravidex.ssm.opengl;

/**
 * Shared icon geometry for the favorite and security marks drawn in the top-right corner of a
 * stream. Sizes are global (last call wins); each StreamMesh copies them in updateIconPositions.
 */
public class IconMesh extends AbstractMesh {

	/** Display density, set by the renderer when the surface is created. */
	static float density = 1f;
	static float iconSizePixels = 16f;

	static float POS_ICON_WIDTH;
	static float POS_ICON_HEIGHT;
	static float POS_ICON_PADDING_X;
	static float POS_ICON_PADDING_Y;

	/** Icons are 24dp in single view and 16dp in a grid. */
	public static void updateIconSizePixels(boolean isSingle) {
		iconSizePixels = density * (isSingle ? 24 : 16);
	}

	/** Converts the pixel size and a 5dp padding to device units of a viewW x viewH surface. */
	public static void updateIconVariables(int viewW, int viewH) {
		POS_ICON_WIDTH = iconSizePixels * 2f / viewW;
		POS_ICON_HEIGHT = iconSizePixels * 2f / viewH;
		POS_ICON_PADDING_X = density * 5 * 2f / viewW;
		POS_ICON_PADDING_Y = density * 5 * 2f / viewH;
	}
}
