package com.bravidex.ssm.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.common.AudioDevice;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.AudioInfo;
import com.samsung.techwin.ipolis.stream.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One stream's cell: keeps the last frame (copied on the library thread, uploaded on the GL thread),
 * the connecting / playing / loss state with its timeouts, the overlays, flip, digital zoom, audio and
 * capture. row is the page and col the position on the page; pages lie side by side, 2 units apart.
 */
public class StreamMesh extends AbstractMesh {

	private static final String TAG = "StreamMesh";

	/** Frames above this size are refused: message 17, then message 19 closes the channel. */
	private static final int MAX_FRAME_PIXELS = 2048 * 1536;

	private static final int STATUS_BLANK = -1;
	private static final int STATUS_PLAYING = -2;

	private static final float[] FULL_TEX_COORDS = { 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };
	private static final float[] IDENTITY = new float[16];
	static {
		Matrix.setIdentityM(IDENTITY, 0);
	}

	/** Filled by StreamRenderer, indexed by TEXHANDLE_IDX_* and ICON_TEXHANDLE_IDX_*. */
	static final int[][] statusTextures = new int[5][];
	static final int[][] iconTextures = new int[5][];

	private static boolean isFullName = false;
	private static boolean isNameEnabled = true;
	private static int nameColor = 0xFFFFFFFF;
	private static boolean isTimeEnabled = false;
	private static int timeColor = 0xFFFFFFFF;

	private final Context context;
	private final int page;
	private final int position;
	private final int factor;
	private final Handler handler;
	private final int cameraUid;
	private final String displayName;

	private volatile int streamHandle = -1;
	private int videoStatus = VIDEO_ON;
	private boolean audioAuth = false;
	private volatile int status = STATUS_BLANK;
	private volatile boolean isPause = false;
	private boolean isSingle = false;
	private boolean useConnectTimeout = false;
	private long connectStartTime;
	private boolean useLossTimeout = false;
	private long lastFrameTime = 0;

	private final Object frameLock = new Object();
	private byte[] frameData;
	private int frameWidth;
	private int frameHeight;
	private int frameSequence;

	private int countedFrames;
	private int totalFrames;

	private boolean isShowName, isShowFps, isShowTime, isShowFavorite;
	private boolean isFavorite, isSecurity, isFlip;
	private DigitalZoomControl zoomControl;
	private boolean isZoomShown, isZoomMain;
	private AudioDevice audioDevice;

	// GL thread state
	private int videoTexture = 0;
	private int uploadedSequence = -1;
	private int textureWidth, textureHeight;
	private Label nameLabel, timeLabel, fpsLabel, messageLabel;
	private DigitalZoomMesh zoomMesh;
	private final float[] zoomMatrix = new float[16];
	private final float[] zoomModelMatrix = new float[16];
	private float iconWidth, iconHeight, iconPaddingX, iconPaddingY;
	private int fpsFrames;
	private long fpsTime;
	private float displayFps;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public StreamMesh(Context context, int row, int col, int factor, Handler handler, int cameraUid, String title, String cameraName) {
		this.context = context;
		this.page = row;
		this.position = col;
		this.factor = factor;
		this.handler = handler;
		this.cameraUid = cameraUid;
		String name = cameraName == null ? "" : cameraName;
		this.displayName = (isFullName && title != null && title.length() > 0) ? title + " - " + name : name;
	}

	/** Name overlay: title plus camera name or the camera name only, enabled, and its colour. */
	public static void setDisplayNameConf(boolean fullName, boolean enabled, int color) {
		isFullName = fullName;
		isNameEnabled = enabled;
		nameColor = color;
	}

	/** Time overlay: enabled, format (only 0, "yyyy-MM-dd HH:mm:ss"), and its colour. */
	public static void setDateTimeConf(boolean enabled, int format, int color) {
		isTimeEnabled = enabled;
		timeColor = color;
	}

	public int getCameraUid() {
		return cameraUid;
	}

	public void setMediaStreamHandle(int handle) {
		streamHandle = handle;
	}

	public int getStreamHandle() {
		return streamHandle;
	}

	/**
	 * A frame for this stream, or null on every poll and for frames of other streams; null only runs
	 * the connecting and loss timeouts.
	 */
	public void onReceiveVideo(VideoInfo videoInfo) {
		long now = SystemClock.uptimeMillis();
		if (videoInfo == null) {
			if (isPause) {
			} else if (useConnectTimeout && status == TEXHANDLE_IDX_PROGRESS && now - connectStartTime > videoLossTimeout * 1000) {
				setStatus(TEXHANDLE_IDX_DISCONNECT);
			} else if (useLossTimeout && status == STATUS_PLAYING && now - lastFrameTime > videoLossTimeout * 1000) {
				setStatus(TEXHANDLE_IDX_VIDEOLOSS);
			}
			return;
		}
		if (status == STATUS_BLANK || status == TEXHANDLE_IDX_PIXELSEXCEED)
			return;
		int width = videoInfo.getWidth(), height = videoInfo.getHeight();
		if (width * height > MAX_FRAME_PIXELS) {
			status = TEXHANDLE_IDX_PIXELSEXCEED;
			sendMessage(TheApp.MEGA_PIXEL_CHECK, 0, 0);
			sendMessage(TheApp.CLOSE_CHANNEL, cameraUid, 0);
			return;
		}
		synchronized (frameLock) {
			if (frameData == null || frameData.length != width * height * 4)
				frameData = new byte[width * height * 4];
			System.arraycopy(videoInfo.getPixels(), 0, frameData, 0, frameData.length);
			frameWidth = width;
			frameHeight = height;
			frameSequence++;
		}
		countedFrames++;
		totalFrames++;
		lastFrameTime = now;
		useConnectTimeout = false;
		status = STATUS_PLAYING;
	}

	public boolean isPlaying() {
		return status == STATUS_PLAYING;
	}

	public void setPause(boolean bPause) {
		isPause = bPause;
	}

	public boolean isPause() {
		return isPause;
	}

	/** Shows the progress texture; with bUseTimeout, no frame within the loss timeout shows disconnect. */
	public void setConnecting(boolean bUseTimeout) {
		setStatus(TEXHANDLE_IDX_PROGRESS);
		useConnectTimeout = bUseTimeout;
		connectStartTime = SystemClock.uptimeMillis();
	}

	/** bMsg true: an error (disconnect texture); false: no permission (video loss texture). */
	public void setLossVideo(boolean bMsg) {
		setStatus(bMsg ? TEXHANDLE_IDX_DISCONNECT : TEXHANDLE_IDX_VIDEOLOSS);
	}

	/** Placeholder and unknown cameras always show the logo instead. */
	private void setStatus(int textureIndex) {
		useConnectTimeout = false;
		status = (cameraUid == 0 || videoStatus == VIDEO_NONE) ? TEXHANDLE_IDX_SAMSUNG : textureIndex;
	}

	public void setBlankVideo() {
		useConnectTimeout = false;
		status = STATUS_BLANK;
		synchronized (frameLock) {
			frameData = null;
		}
	}

	public void setVideoStatus(int videoStatus) {
		this.videoStatus = videoStatus;
	}

	public int getVideoStatus() {
		return videoStatus;
	}

	/** Live or playback right: video off (0) and covert without the right (2, 3) are refused. */
	public boolean getAuth() {
		return videoStatus == VIDEO_ON || videoStatus == VIDEO_NONE;
	}

	public void setAudioAuth(boolean audioAuth) {
		this.audioAuth = audioAuth;
	}

	public boolean getAudioAuth() {
		return audioAuth;
	}

	public void onReceiveAudio(AudioInfo audioInfo) {
		AudioDevice device = audioDevice;
		if (device == null) {
			device = new AudioDevice(audioInfo.getSampleRate(), audioInfo.getChannels() == 2
					? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioDevice = device;
		}
		device.write(audioInfo.getData());
	}

	public void stopAudio() {
		AudioDevice device = audioDevice;
		audioDevice = null;
		if (device != null)
			device.stop();
	}

	/** Frames per second counted since resetCounting. */
	public double getFpsOfFrame(long startMs, long endMs) {
		return endMs > startMs ? countedFrames * 1000.0 / (endMs - startMs) : 0;
	}

	public void resetCounting() {
		countedFrames = 0;
	}

	/** Seconds since the last frame (0 before the first one). */
	public float getmNetworkIconTime() {
		return lastFrameTime == 0 ? 0 : (SystemClock.uptimeMillis() - lastFrameTime) / 1000f;
	}

	/** The last frame (rotated when flipped), or null when there is none. */
	public Bitmap getLastBitmap() {
		int[] colors;
		int width, height;
		synchronized (frameLock) {
			if (frameData == null)
				return null;
			width = frameWidth;
			height = frameHeight;
			// RGBA bytes to ARGB ints; a 180 degree turn is the pixels in reverse order.
			colors = new int[width * height];
			for (int i = 0, j = 0; i < colors.length; i++, j += 4)
				colors[isFlip ? colors.length - 1 - i : i] = (frameData[j + 3] & 0xff) << 24
						| (frameData[j] & 0xff) << 16 | (frameData[j + 1] & 0xff) << 8 | (frameData[j + 2] & 0xff);
		}
		return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
	}

	public Bitmap getLastBitmap(int width, int height) {
		Bitmap bitmap = getLastBitmap();
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Writes the last frame as a PNG under <external storage>/Pictures and posts message 3 with the result. */
	public void onCapture(String fileName) {
		int result = CAPTURE_FAIL;
		Bitmap bitmap = getLastBitmap();
		String root = Tools.getSDCardPath();
		if (bitmap != null && root != null) {
			File file = new File(new File(root, Environment.DIRECTORY_PICTURES), fileName);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
					result = CAPTURE_SUCCESS;
			} catch (Exception e) {
				Log.e(TAG, "[onCapture] " + e);
			}
			if (result == CAPTURE_SUCCESS)
				Tools.mediaScanFile(context, file.getAbsolutePath());
		}
		sendMessage(TheApp.CAPTURE_MSG, 0, result);
	}

	/** Rotates the picture by 180 degrees; the zoom drag follows through DigitalZoomControl. */
	public void setFlip(boolean flip) {
		isFlip = flip;
		DigitalZoomControl.getInstance().setFlip(flip);
	}

	public void setDigitalZoom(DigitalZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	/** bottom above left means the overlay is lifted over the controls (DigitalZoomMesh isMain). */
	public void setDigitalZoomLocation(boolean bShow, int left, int bottom) {
		isZoomShown = bShow;
		isZoomMain = bottom > left;
	}

	public void setFavoriteChannel(boolean favorite) {
		isFavorite = favorite;
	}

	public void showDisplayFavorite(boolean bShow) {
		isShowFavorite = bShow;
	}

	public void setSecurityMode(boolean security) {
		isSecurity = security;
	}

	public void showDisplayName(boolean bShow) {
		isShowName = bShow;
	}

	public void showDisplayFps(boolean bShow) {
		isShowFps = bShow;
	}

	public void showTime(boolean bShow) {
		isShowTime = bShow;
	}

	public void setVideoLossTimeout(boolean bCheck, float seconds) {
		useLossTimeout = bCheck;
		videoLossTimeout = seconds;
	}

	public void setSingleChannel() {
		isSingle = true;
	}

	public void setMultiChannel() {
		isSingle = false;
	}

	public void updateIconPositions() {
		iconWidth = IconMesh.POS_ICON_WIDTH;
		iconHeight = IconMesh.POS_ICON_HEIGHT;
		iconPaddingX = IconMesh.POS_ICON_PADDING_X;
		iconPaddingY = IconMesh.POS_ICON_PADDING_Y;
	}

	/** Pixel hit test of this cell, including the page offset. */
	public boolean hasCoordinate(int x, int y, int viewW, int viewH, int originY) {
		float[] cell = getCell(viewW, viewH, originY);
		float nx = x * 2f / viewW - 1f, ny = 1f - y * 2f / viewH;
		return cell[0] <= nx && nx < cell[2] && cell[3] < ny && ny <= cell[1];
	}

	/**
	 * {left, top, right, bottom} in device units. The video area is the whole view in landscape and
	 * a 4:3 band starting originY pixels from the top in portrait; single view fills it.
	 */
	private float[] getCell(int viewW, int viewH, int originY) {
		float areaTop = 1f - originY * 2f / viewH;
		float areaHeight = (viewW < viewH ? viewW * 3f / 4f : viewH - originY) * 2f / viewH;
		int f = isSingle ? 1 : factor;
		int cell = isSingle ? 0 : position;
		float width = 2f / f, height = areaHeight / f;
		float left = -1f + 2f * page + (cell % f) * width + horizontalOffset + horizontalMove;
		float top = areaTop - (cell / f) * height;
		return new float[] { left, top, left + width, top - height };
	}

	private void sendMessage(int what, int arg1, int arg2) {
		if (handler != null)
			handler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	/** A new GL context: every texture of this stream must be created again. */
	void onSurfaceCreated() {
		videoTexture = 0;
		uploadedSequence = -1;
		textureWidth = textureHeight = 0;
		nameLabel = timeLabel = fpsLabel = messageLabel = null;
	}

	/** GL thread: uploads a pending frame and draws the cell and its overlays. */
	void render(int viewW, int viewH, int originY) {
		int current = status;
		if (current == STATUS_BLANK || viewW <= 0 || viewH <= 0)
			return;
		float[] cell = getCell(viewW, viewH, originY);
		if (cell[2] <= -1f || cell[0] >= 1f)
			return;
		float pixelW = 2f / viewW, pixelH = 2f / viewH;
		if (iconWidth == 0)
			updateIconPositions();

		if (current == STATUS_PLAYING) {
			drawVideo(cell);
		} else {
			int[] texture = statusTextures[current];
			float side = Math.min((cell[2] - cell[0]) / pixelW, (cell[1] - cell[3]) / pixelH) * 0.4f;
			float cx = (cell[0] + cell[2]) / 2, cy = (cell[1] + cell[3]) / 2;
			if (texture != null && texture[IDX_TEXTUREHANDLE] != -1)
				drawQuad(texture[IDX_TEXTUREHANDLE], cx - side * pixelW / 2, cy + side * pixelH / 2,
						cx + side * pixelW / 2, cy - side * pixelH / 2, FULL_TEX_COORDS);
			if (current == TEXHANDLE_IDX_PROGRESS) {
				if (messageLabel == null)
					messageLabel = new Label(Paint.Align.LEFT);
				messageLabel.draw(TextMesh.connectingMessage, TextMesh.PIXELS_12DIP, TextMesh.COLOR_WHITE,
						cx, cy - side * pixelH / 2 - TextMesh.POS_TEXT_TOP_PADDING, pixelW, pixelH, true);
			}
		}

		float left = cell[0] + TextMesh.POS_TEXT_LEFT_PADDING;
		float top = cell[1] - TextMesh.POS_TEXT_TOP_PADDING;
		if (isNameEnabled && isShowName) {
			if (nameLabel == null)
				nameLabel = new Label(Paint.Align.LEFT);
			top = nameLabel.draw(displayName, TextMesh.PIXELS_DISPLAYNAME_SIZE, nameColor, left, top, pixelW, pixelH, false);
		}
		if (isShowFps && current == STATUS_PLAYING) {
			long now = SystemClock.uptimeMillis();
			if (now - fpsTime >= 1000) {
				displayFps = fpsTime == 0 ? 0 : (totalFrames - fpsFrames) * 1000f / (now - fpsTime);
				fpsFrames = totalFrames;
				fpsTime = now;
			}
			if (fpsLabel == null)
				fpsLabel = new Label(Paint.Align.LEFT);
			fpsLabel.draw(String.format("%.1f fps", displayFps), TextMesh.PIXELS_12DIP, TextMesh.COLOR_WHITE, left, top, pixelW, pixelH, false);
		}
		if (isTimeEnabled && isShowTime) {
			if (timeLabel == null)
				timeLabel = new Label(Paint.Align.LEFT);
			timeLabel.draw(timeFormat.format(new Date()), TextMesh.PIXELS_12DIP, timeColor,
					left, cell[3] + TextMesh.POS_TEXT_TOP_PADDING + TextMesh.POS_HEIGHT_DISPLAYTIME, pixelW, pixelH, false);
		}

		// Icons from the top-right corner leftwards: security, then favorite.
		float right = cell[2] - iconPaddingX;
		float iconTop = cell[1] - iconPaddingY;
		if (isSecurity)
			right = drawIcon(ICON_TEXHANDLE_IDX_SECURITY, right, iconTop);
		if (isFavorite && isShowFavorite)
			drawIcon(ICON_TEXHANDLE_IDX_FAVORITE, right, iconTop);

		if (zoomControl != null && isZoomShown && current == STATUS_PLAYING) {
			if (zoomMesh == null)
				zoomMesh = new DigitalZoomMesh(context);
			// The overlay draws from the bottom-left of the screen; move it to the video area's.
			Matrix.setIdentityM(zoomMatrix, 0);
			Matrix.translateM(zoomMatrix, 0, cell[0] + 1f, cell[3] + 1f, 0f);
			zoomMesh.render(zoomModelMatrix, zoomMatrix, isZoomMain, false);
		}
	}

	private void drawVideo(float[] cell) {
		synchronized (frameLock) {
			if (frameData == null)
				return;
			if (frameSequence != uploadedSequence) {
				if (videoTexture == 0) {
					int[] handles = new int[1];
					GLES20.glGenTextures(1, handles, 0);
					videoTexture = handles[0];
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTexture);
					TextureTools.setParameters();
				}
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoTexture);
				if (frameWidth != textureWidth || frameHeight != textureHeight) {
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameWidth, frameHeight, 0,
							GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frameData));
					textureWidth = frameWidth;
					textureHeight = frameHeight;
				} else {
					GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameWidth, frameHeight,
							GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frameData));
				}
				uploadedSequence = frameSequence;
			}
		}
		float[] texCoords = FULL_TEX_COORDS.clone();
		if (zoomControl != null && isZoomShown) {
			zoomControl.getTexCoordBuffer().get(texCoords);
		}
		if (isFlip) {
			for (int i = 0; i < texCoords.length; i++)
				texCoords[i] = 1f - texCoords[i];
		}
		drawQuad(videoTexture, cell[0], cell[1], cell[2], cell[3], texCoords);
	}

	/** Draws an icon ending at right and returns the right edge for the next one. */
	private float drawIcon(int index, float right, float top) {
		int[] texture = iconTextures[index];
		if (texture != null && texture[IDX_TEXTUREHANDLE] != -1)
			drawQuad(texture[IDX_TEXTUREHANDLE], right - iconWidth, top, right, top - iconHeight, FULL_TEX_COORDS);
		return right - iconWidth - iconPaddingX;
	}

	/** One textured quad in device units, drawn with the shared texture program. */
	private static void drawQuad(int texture, float left, float top, float right, float bottom, float[] texCoords) {
		FloatBuffer positions = getFloatBufferFromArray(new float[] {
				left, top, 0f, left, bottom, 0f, right, top, 0f,
				left, bottom, 0f, right, bottom, 0f, right, top, 0f });
		GLES20.glUseProgram(programHandle);
		GLES20.glVertexAttribPointer(positionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, TEXCOORD_DATA_SIZE, GLES20.GL_FLOAT, false, 0, getFloatBufferFromArray(texCoords));
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(texUniformHandle, 0);
		GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, IDENTITY, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	/** A text texture that is rebuilt only when its text, size or colour changes. */
	private class Label {
		private final Paint textPaint = new Paint(), outlinePaint = new Paint();
		private String text;
		private int[] texture = { -1, 0, 0 };

		Label(Paint.Align align) {
			textPaint.setAntiAlias(true);
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setStrokeWidth(1f);
			textPaint.setTextAlign(align);
			outlinePaint.setAntiAlias(true);
			outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			outlinePaint.setStrokeWidth(2f);
			outlinePaint.setColor(TextMesh.COLOR_BLACK);
			outlinePaint.setTextAlign(align);
		}

		/** Draws at (x, top), centred on x when centered; returns the bottom edge. */
		float draw(String s, float size, int color, float x, float top, float pixelW, float pixelH, boolean centered) {
			if (!s.equals(text) || size != textPaint.getTextSize() || color != textPaint.getColor()) {
				if (texture[IDX_TEXTUREHANDLE] > 0)
					GLES20.glDeleteTextures(1, texture, IDX_TEXTUREHANDLE);
				textPaint.setTextSize(size);
				textPaint.setColor(color);
				outlinePaint.setTextSize(size);
				texture = TextureTools.loadTextureFromText(context, 0, s, textPaint, outlinePaint);
				text = s;
			}
			if (texture[IDX_TEXTUREHANDLE] == -1)
				return top;
			float width = texture[IDX_BITMAP_WIDTH] * pixelW, bottom = top - texture[IDX_BITMAP_HEIGHT] * pixelH;
			float left = centered ? x - width / 2 : x;
			drawQuad(texture[IDX_TEXTUREHANDLE], left, top, left + width, bottom, FULL_TEX_COORDS);
			return bottom;
		}
	}
}
