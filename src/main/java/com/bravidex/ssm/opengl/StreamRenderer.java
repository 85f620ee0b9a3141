/*
 * Draws the stream meshes with OpenGL ES 2.0 on the GL thread. onSurfaceCreated compiles two
 * programs, one for textured quads and one for solid-colour lines, and stores their handles in
 * static mesh state. It then reloads the status and icon textures into StreamMesh's static arrays.
 * onSurfaceChanged writes the viewport size and Y origin back into the view and resizes text, zoom
 * and icon layout. onDrawFrame clears the screen and renders each stream from a copy of the list
 * it shares with its owner, using those view fields.
 */
package com.bravidex.ssm.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.bravidex.ssm.R;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of AbstractGLStreamView: builds the shaders and shared textures, keeps the view
 * geometry (viewWidth, viewHeight, pixelOriginY) and the digital zoom display size up to date, and
 * draws every StreamMesh.
 */
public class StreamRenderer implements GLSurfaceView.Renderer {

	/**
	 * The textured vertex shader passes the texture coordinate through and transforms the position
	 * by u_MVPMatrix. Its attribute and uniform names must match the lookups in onSurfaceCreated.
	 */
	private static final String TEXTURE_VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix; attribute vec4 a_Position; attribute vec2 a_TexCoordinate;"
			+ " varying vec2 v_TexCoordinate;"
			+ " void main() { v_TexCoordinate = a_TexCoordinate; gl_Position = u_MVPMatrix * a_Position; }";
	private static final String TEXTURE_FRAGMENT_SHADER =
			"precision mediump float; uniform sampler2D u_Texture; varying vec2 v_TexCoordinate;"
			+ " void main() { gl_FragColor = texture2D(u_Texture, v_TexCoordinate); }";
	/**
	 * The line program has no texture: every fragment gets the colour set in u_Color.
	 */
	private static final String LINE_VERTEX_SHADER =
			"uniform mat4 u_MVPMatrix; attribute vec4 a_Position; void main() { gl_Position = u_MVPMatrix * a_Position; }";
	private static final String LINE_FRAGMENT_SHADER =
			"precision mediump float; uniform vec4 u_Color; void main() { gl_FragColor = u_Color; }";

	/** Drawables in the order of AbstractMesh.TEXHANDLE_IDX_* and ICON_TEXHANDLE_IDX_*. */
	private static final int[] STATUS_DRAWABLES = { R.drawable.gl_videoloss, R.drawable.gl_logo,
			R.drawable.gl_disconnect, R.drawable.gl_progress, R.drawable.gl_pixelsexceed };
	/**
	 * The position in this array is the index into StreamMesh.iconTextures.
	 */
	private static final int[] ICON_DRAWABLES = { R.drawable.gl_network100, R.drawable.gl_network050,
			R.drawable.gl_network020, R.drawable.gl_favorite, R.drawable.gl_security };

	private final Context context;
	private final AbstractGLStreamView view;
	/**
	 * This is the same list object the caller holds. It is read only through snapshot(), under its
	 * own monitor.
	 */
	private final ArrayList<StreamMesh> streamList;

	public StreamRenderer(Context context, AbstractGLStreamView view, ArrayList<StreamMesh> streamList) {
		this.context = context;
		this.view = view;
		this.streamList = streamList;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Source colours are added unscaled, so this blend expects colour values already
		// multiplied by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// A name missing from the linked program comes back from glGetAttribLocation or
		// glGetUniformLocation as -1.
		int program = createProgram(TEXTURE_VERTEX_SHADER, TEXTURE_FRAGMENT_SHADER);
		AbstractMesh.updateHandles(program, GLES20.glGetAttribLocation(program, "a_Position"),
				GLES20.glGetAttribLocation(program, "a_TexCoordinate"),
				GLES20.glGetUniformLocation(program, "u_Texture"),
				GLES20.glGetUniformLocation(program, "u_MVPMatrix"));
		program = createProgram(LINE_VERTEX_SHADER, LINE_FRAGMENT_SHADER);
		FrameMesh.updateHandles(program, GLES20.glGetAttribLocation(program, "a_Position"),
				GLES20.glGetUniformLocation(program, "u_Color"),
				GLES20.glGetUniformLocation(program, "u_MVPMatrix"));

		// Text and digital zoom meshes rebuild their GL resources for the new context. The density
		// lets icon sizes follow the screen's pixel density.
		TextMesh.initOnSurfaceCreated(context);
		DigitalZoomMesh.initOnSurfaceCreated(context);
		IconMesh.density = context.getResources().getDisplayMetrics().density;

		// A new surface means a new GL context: every texture is loaded again.
		for (int i = 0; i < STATUS_DRAWABLES.length; i++)
			StreamMesh.statusTextures[i] = TextureTools.loadTexture(context, STATUS_DRAWABLES[i]);
		for (int i = 0; i < ICON_DRAWABLES.length; i++)
			StreamMesh.iconTextures[i] = TextureTools.loadTexture(context, ICON_DRAWABLES[i]);
		// Each stream rebuilds its own GL objects only after the shared textures above exist.
		for (StreamMesh stream : snapshot())
			stream.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);

		view.viewWidth = width;
		view.viewHeight = height;
		// Portrait shows the video as a 4:3 band below the status bar and the title area.
		view.pixelOriginY = width < height ? view.topPixPosition : 0;

		// A single layout is used when a standalone stream is selected or there is at most one
		// stream, and then text scaling uses factor 1.
		boolean isSingle = view.standalone >= 0 || streamList.size() <= 1;
		// Only width > height counts as landscape, so a square surface is treated as portrait.
		AbstractMesh.setOrientation(width > height);
		TextMesh.updateTextLiftUp();
		TextMesh.updateOnSurfaceChanged(context, width, height, isSingle ? 1 : view.streamCountFactor);
		DigitalZoomMesh.updateOnSurfaceChanged(context, width, height);
		IconMesh.updateIconSizePixels(isSingle);
		IconMesh.updateIconVariables(width, height);
		// Icon positions depend on the icon sizes and variables computed just above, so this loop
		// has to follow them.
		for (StreamMesh stream : snapshot())
			stream.updateIconPositions();

		// In portrait 1080x1920 the zoom area is 1080x810 (1080*3/4), the 4:3 band. In landscape
		// 1920x1080 it is the full 1920x1080.
		DigitalZoomControl.getInstance().setDisplaySize(width, width < height ? width * 3 / 4 : height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// This clears to the opaque black set in onSurfaceCreated.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// The geometry fields are written in onSurfaceChanged on this same GL thread, before
		// frames are drawn.
		for (StreamMesh stream : snapshot())
			stream.render(view.viewWidth, view.viewHeight, view.pixelOriginY);
	}

	/** The UI thread appends to the list without a lock, so draw from a copy. */
	private StreamMesh[] snapshot() {
		// Copying under the list's monitor gives the loop a fixed array, so streams added during a
		// pass do not disturb the iteration.
		synchronized (streamList) {
			return streamList.toArray(new StreamMesh[0]);
		}
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		// Both shaders are attached before the link. The link status is not read here.
		GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
