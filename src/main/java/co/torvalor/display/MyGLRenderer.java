package co.torvalor.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;

import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The album view's renderer. It draws the pages of the LayoutHost top to bottom, each item as a
 * textured quad with its shadow, frame and appliques. Units: one GL unit is the view height, x runs
 * from the view centre, y up from the bottom (0) to the top (1). The constructor touches no GL.
 * Textures live in 1000 slots: textureNames holds the GL names and textureLevels the level loaded
 * in each slot (-1: the name must be recreated).
 */
public class MyGLRenderer implements GLSurfaceView.Renderer, LayoutListener {
	public static MyGLRenderer instance = null;
	/** The GL view this renderer draws into, set by setSurfaceView. */
	public static GestureGLSurfaceView glView = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/** Design width of unscaled items; 0 leaves item sizes as given. */
	public static int designWidth = 0;
	/** Smallest canvas height of an exported album. */
	public static int minHeight = 0;
	public static int backgroundResId = 0;
	/** Horizontal offset in pixels added to every item. */
	public static float scrollX = 0;
	/** Zoom of the pages; captions are rendered at this scale unless fixedScale is set. */
	public static float scale = 1;
	public static boolean fixedScale = false;
	public static boolean paused = false;
	public static Object renderLock = new Object();
	public static float renderTicks = 0;
	public static PhotoItem focusedItem = null;

	public LayoutHost layoutHost = null;
	int[] textureLevels = new int[1000];
	int[] textureNames = new int[1000];
	public long lastBindTime = 0;
	/** When renderPending is set, the next frame is copied into cachedBitmap and renderHandler is told. */
	public Bitmap cachedBitmap = null;
	public boolean renderPending = false;
	public Handler renderHandler = null;

	private Object[] slotOwners = new Object[1000];
	private int nextSlot = 0;
	private float alpha = 1;
	private float scrollY = 0;
	private LinkedList hiddenItems = new LinkedList();
	private boolean poolPending = false;

	private int program = 0;
	private int aPosition, aTexCoord, aColor, uCenter, uScale, uItemScale, uColor, uShadow, uMode;
	private int[] backgroundName = new int[1];
	private int loadedBackground = 0;
	private FloatBuffer backgroundVertices = null;
	private FloatBuffer backgroundTexCoords = null;

	private static final String VERTEX_SHADER =
			"uniform vec2 uCenter;\n" +
			"uniform vec2 uScale;\n" +
			"uniform float uItemScale;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTexCoord;\n" +
			"attribute vec4 aColor;\n" +
			"varying vec2 vTexCoord;\n" +
			"varying vec2 vLocal;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"  vTexCoord = aTexCoord;\n" +
			"  vLocal = aPosition.xy;\n" +
			"  vColor = aColor;\n" +
			"  vec2 p = aPosition.xy * uItemScale + uCenter;\n" +
			"  gl_Position = vec4(p.x * uScale.x, p.y * uScale.y - 1.0, 0.0, 1.0);\n" +
			"}\n";

	// Modes: 0 texture times tint, 1 plain colour, 2 soft shadow quad, 3 colour per vertex.
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D uTexture;\n" +
			"uniform vec4 uColor;\n" +
			"uniform vec4 uShadow;\n" +
			"uniform int uMode;\n" +
			"varying vec2 vTexCoord;\n" +
			"varying vec2 vLocal;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"  if (uMode == 0) gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;\n" +
			"  else if (uMode == 1) gl_FragColor = uColor;\n" +
			"  else if (uMode == 2) {\n" +
			"    vec2 d = max(abs(vLocal) - (uShadow.xy - 6.0 * uShadow.w), 0.0);\n" +
			"    gl_FragColor = vec4(0.0, 0.0, 0.0, uColor.a * 0.3 * (1.0 - min(length(d) / (6.0 * uShadow.w), 1.0)));\n" +
			"  } else gl_FragColor = vec4(vColor.rgb, vColor.a * uColor.a);\n" +
			"}\n";

	public MyGLRenderer() {
		instance = this;
	}

	public static void requestRender() {
		GestureGLSurfaceView view = glView;
		if (view != null) {
			view.requestRender();
		}
	}

	/** Recreates the texture names marked -1 on the GL thread and reloads the visible pictures. */
	public static void restore() {
		GestureGLSurfaceView view = glView;
		if (instance != null && view != null) {
			TextureRecreateTask task = new TextureRecreateTask();
			task.renderer = instance;
			view.queueEvent(task);
		}
		updateImagePool();
	}

	/** Loads the bitmaps of the visible items on a worker, then binds them on the GL thread (runDelegate). */
	public static void updateImagePool() {
		if (instance != null) {
			instance.poolPending = true;
			App.taskExecutor.enqueue(new MyGLRenderer$MethodDelegate(instance, instance));
		}
	}

	public void setSurfaceView(GestureGLSurfaceView view) {
		glView = view;
	}

	public void setLayoutHost(LayoutHost host, float position) {
		layoutHost = host;
		scrollY = position;
		if (glView != null) {
			glView.scrollTo(glView.getScrollX(), (int) position);
		}
		if (host != null) {
			updateImagePool();
		}
		requestRender();
	}

	/** The view is gone: its GL context and textures go with it. */
	public void release() {
		glView = null;
		program = 0;
		loadedBackground = 0;
		synchronized (hiddenItems) {
			hiddenItems.clear();
		}
	}

	public void runDelegate() {
		ArrayList items = visibleItems();
		TextureCheckTask[] tasks = new TextureCheckTask[items.size()];
		for (int i = 0; i < tasks.length; i++) {
			tasks[i] = new TextureCheckTask(this);
			tasks[i].setTexture(((PhotoItem) items.get(i)).getStyle(), 1);
			tasks[i].run();
		}
		poolPending = false;
		GestureGLSurfaceView view = glView;
		if (view != null) {
			view.queueEvent(new BindTexturesTask(this, tasks, 0, 1));
		}
		requestRender();
	}

	public void prepareBind() {
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	}

	/** Uploads the picture and fixed appliques of texture whose slots are missing or stale. Runs on the GL thread. */
	public boolean bindTexture(PictureTiles texture, int textureUnit, String tag, boolean forceReload, int filter) {
		boolean ok = true;
		synchronized (texture.lock) {
			if (texture.tiles == null) {
				return false;
			}
			TileSlot tile = texture.tiles[0][0];
			if (forceReload || tile.textureId < 0 || textureLevels[tile.textureId] != texture.currentLevel) {
				// An uploaded picture's bitmap is recycled: a lost texture decodes it again, paused or not.
				if (tile.bitmap == null || tile.bitmap.isRecycled()) {
					texture.loadLevel(1);
				}
				if (tile.bitmap == null || tile.bitmap.isRecycled()) {
					ok = false;
				} else {
					if (tile.textureId < 0) {
						tile.textureId = allocSlot(tile);
					}
					upload(textureNames[tile.textureId], tile.bitmap, textureUnit, filter);
					textureLevels[tile.textureId] = texture.currentLevel;
				}
			}
		}
		Applique[] apps = texture.tileManager.values();
		for (int i = 0; apps != null && i < apps.length; i++) {
			Applique a = apps[i];
			if (a == null || !a.fixed || a.bitmap == null) {
				continue;
			}
			if (forceReload || a.textureSlot < 0 || textureLevels[a.textureSlot] != texture.currentLevel) {
				Bitmap b = a.bitmap.getBitmap(tag, 1);
				if (b == null) {
					ok = false;
					continue;
				}
				if (a.textureSlot < 0) {
					a.textureSlot = allocSlot(a);
				}
				upload(textureNames[a.textureSlot], b, textureUnit, filter);
				textureLevels[a.textureSlot] = texture.currentLevel;
				a.bitmap.release(tag);
			}
		}
		return ok;
	}

	public void checkError(String op) {
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("MyGLRenderer", op + ": glError " + error);
		}
	}

	/** The picture of tiles got a new bitmap: upload it again on the GL thread. */
	public void onTilesChanged(PictureTiles tiles, int level, boolean highRes) {
		GestureGLSurfaceView view = glView;
		if (view != null) {
			view.queueEvent(new BindTextureTask(this, tiles, 0, highRes ? 1 : 0, true));
		}
		requestRender();
	}

	/** Shows an item taken out by removeItem again. */
	public void addItem(PhotoItem item) {
		synchronized (hiddenItems) {
			hiddenItems.remove(item);
		}
		requestRender();
	}

	/** Takes an item out of the drawing until addItem puts it back. */
	public void removeItem(PhotoItem item) {
		synchronized (hiddenItems) {
			if (!hiddenItems.contains(item)) {
				hiddenItems.add(item);
			}
		}
		requestRender();
	}

	public void refresh() {
		updateImagePool();
		requestRender();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		requestRender();
	}

	public void replaceBitmap(String albumName, PhotoItem item, BmpMgr bitmap) {
		item.getStyle().setBitmap(bitmap, true);
		requestRender();
	}

	public void setOffset(float offset) {
		scrollX = offset;
		// setViewport moves an item only when its pan or zoom changes: place every item at the new offset.
		for (int i = 0; layoutHost != null && i < layoutHost.getPageCount(); i++) {
			PhotoLayout layout = (PhotoLayout) layoutHost.getPageAt(i)[3];
			PhotoItem item;
			for (int k = 0; (item = layout.getItem(k)) != null; k++) {
				item.getStyle().updateCenter();
			}
		}
		requestRender();
	}

	public void setZoom(float zoom) {
		scale = zoom;
		requestRender();
	}

	/** Sets the drawable drawn behind the pages; 0 draws none. */
	public void setBackground(int resId) {
		backgroundResId = resId;
		requestRender();
	}

	/** Writes the current scroll offset (x, y) in pixels. */
	public void fillOffset(float[] offset) {
		offset[0] = scrollX;
		offset[1] = scrollTop();
	}

	/** {x, top, width, height} in pixels of an album's page in the grid (top in view space, as its callers add the scroll back), or null when host lacks it. */
	public int[] getItemRect(LayoutHost host, String albumName, int pageIndex) {
		int top = 0;
		for (int i = 0; host != null && i < host.getPageCount(); i++) {
			Object[] entry = host.getPageAt(i);
			PhotoLayout layout = (PhotoLayout) entry[3];
			if (albumName.equals(entry[0]) && ((Integer) entry[2]).intValue() == pageIndex) {
				return new int[] { (int) scrollX, top - (int) scrollTop(), (int) (layout.width * scale), (int) (layout.height * scale) };
			}
			top += (int) (layout.height * scale) + host.spacing;
		}
		return null;
	}

	/** The page's rect as getItemRect, then its content top and height in album units. */
	public int[] getBounds(String albumName, int pageIndex) {
		int[] r = getItemRect(layoutHost, albumName, pageIndex);
		return (r == null) ? null : new int[] { r[0], r[1], r[2], 0, (int) (r[3] / scale) };
	}

	@Override
	public void onItemChanged(String albumName, int pageId, int op, Object holder, float first, float second,
			boolean updatePageSize) {
		if (op == 2) {
			updateImagePool();
		}
		requestRender();
	}

	private float scrollTop() {
		GestureGLSurfaceView view = glView;
		return (view != null) ? view.getScrollY() : scrollY;
	}

	/** Items of the host whose pages reach into the view or one view height around it. */
	private ArrayList visibleItems() {
		ArrayList list = new ArrayList();
		LayoutHost host = layoutHost;
		float scroll = scrollTop();
		float top = 0;
		for (int i = 0; host != null && i < host.getPageCount(); i++) {
			PhotoLayout layout = (PhotoLayout) host.getPageAt(i)[3];
			float bottom = top + layout.height * scale;
			if (bottom >= scroll - screenHeight && top <= scroll + 2 * screenHeight) {
				PhotoItem item;
				for (int k = 0; (item = layout.getItem(k)) != null; k++) {
					list.add(item);
				}
			}
			top = bottom + host.spacing;
		}
		return list;
	}

	private int allocSlot(Object owner) {
		int slot = nextSlot;
		nextSlot = (nextSlot + 1) % slotOwners.length;
		Object prev = slotOwners[slot];
		if (prev instanceof TileSlot && ((TileSlot) prev).textureId == slot) {
			((TileSlot) prev).textureId = -1;
		} else if (prev instanceof Applique && ((Applique) prev).textureSlot == slot) {
			((Applique) prev).textureSlot = -1;
		}
		slotOwners[slot] = owner;
		return slot;
	}

	private void upload(int name, Bitmap bitmap, int textureUnit, int filter) {
		int f = (filter == 0) ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, f);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, f);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		checkError("texImage2D");
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		checkError("glCompileShader");
		return shader;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		checkError("glUseProgram");
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		aColor = GLES20.glGetAttribLocation(program, "aColor");
		uCenter = GLES20.glGetUniformLocation(program, "uCenter");
		uScale = GLES20.glGetUniformLocation(program, "uScale");
		uItemScale = GLES20.glGetUniformLocation(program, "uItemScale");
		uColor = GLES20.glGetUniformLocation(program, "uColor");
		uShadow = GLES20.glGetUniformLocation(program, "uShadow");
		uMode = GLES20.glGetUniformLocation(program, "uMode");
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glClearColor(1f, 1f, 1f, 1f);
		// A new context: every texture name is recreated and every picture uploaded again.
		Arrays.fill(textureLevels, -1);
		TextureRecreateTask task = new TextureRecreateTask();
		task.renderer = this;
		task.run();
		GLES20.glGenTextures(1, backgroundName, 0);
		loadedBackground = 0;
		updateImagePool();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		screenWidth = width;
		screenHeight = height;
		float hw = width / (2f * height);
		backgroundVertices = floatBuffer(new float[] { -hw, 1, 0, -hw, 0, 0, hw, 0, 0, hw, 1, 0 });
		backgroundTexCoords = floatBuffer(new float[] { 0, 0, 0, 1, 1, 1, 1, 0 });
		updateImagePool();
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (program == 0 || screenWidth <= 0 || screenHeight <= 0) {
			return;
		}
		GLES20.glUseProgram(program);
		GLES20.glUniform2f(uScale, 2f * screenHeight / screenWidth, 2f);
		GLES20.glUniform1f(uItemScale, 1f);
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glVertexAttrib4f(aColor, 0, 0, 0, 1);
		drawBackground();

		boolean missing = false;
		ArrayList front = new ArrayList();
		LayoutHost host = layoutHost;
		float scroll = scrollTop();
		float top = 0;
		for (int i = 0; host != null && i < host.getPageCount(); i++) {
			PhotoLayout layout = (PhotoLayout) host.getPageAt(i)[3];
			float bottom = top + layout.height * scale;
			if (bottom >= scroll && top <= scroll + screenHeight) {
				PhotoItem item;
				for (int k = 0; (item = layout.getItem(k)) != null; k++) {
					synchronized (hiddenItems) {
						if (hiddenItems.contains(item)) {
							continue;
						}
					}
					PictureTiles style = item.getStyle();
					style.setViewport(screenWidth, screenHeight, scale, 0, (scroll - top) / scale);
					if (style.centerZ != -1f) {
						front.add(style);
						continue;
					}
					missing |= !drawItem(style);
				}
			}
			top = bottom + host.spacing;
		}
		// Items given a depth by setDepth are drawn last, over the others.
		for (int i = 0; i < front.size(); i++) {
			missing |= !drawItem((PictureTiles) front.get(i));
		}
		if (missing && !poolPending) {
			updateImagePool();
		}
		GLES20.glDisableVertexAttribArray(aPosition);
		if (renderPending) {
			renderPending = false;
			cachedBitmap = readFrame();
			if (renderHandler != null) {
				renderHandler.sendEmptyMessage(0);
			}
		}
	}

	private void drawBackground() {
		if (backgroundResId <= 0 || backgroundVertices == null) {
			return;
		}
		if (loadedBackground != backgroundResId) {
			Bitmap b = BitmapFactory.decodeResource(App.instance.getResources(), backgroundResId);
			if (b == null) {
				return;
			}
			upload(backgroundName[0], b, 0, 1);
			b.recycle();
			loadedBackground = backgroundResId;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundName[0]);
		drawQuad(backgroundVertices, backgroundTexCoords, 0, 0, 1, 1, 1, alpha);
	}

	/** Draws one item; false when its picture has no texture yet. */
	private boolean drawItem(PictureTiles style) {
		synchronized (style.lock) {
			if (style.tiles == null || style.tiles[0][0].vertexBuffer == null || style.quality == ItemState.UnVisiable) {
				return true;
			}
			TileSlot tile = style.tiles[0][0];
			float a = style.alpha * alpha;
			GLES20.glUniform1f(uItemScale, style.scale);
			drawMesh(style.overlays[1], style.centerX, style.centerY, a);
			drawMesh(style.overlays[0], style.centerX, style.centerY, a);
			boolean loaded = tile.textureId >= 0 && textureLevels[tile.textureId] == style.currentLevel;
			if (loaded) {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[tile.textureId]);
				drawQuad(tile.vertexBuffer, tile.texCoordBuffer, style.centerX, style.centerY, style.tintR * style.brightness,
						style.tintG * style.brightness, style.tintB * style.brightness, a);
			}
			drawMesh(style.overlays[2], style.centerX, style.centerY, a);
			drawMesh(style.overlays[3], style.centerX, style.centerY, a);
			Applique[] apps = style.tileManager.values();
			for (int i = 0; apps != null && i < apps.length; i++) {
				Applique ap = apps[i];
				if (ap != null && ap.fixed && ap.visible && ap.vertexBuffer != null && ap.textureSlot >= 0) {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureNames[ap.textureSlot]);
					drawQuad(ap.vertexBuffer, ap.texCoordBuffer, style.centerX, style.centerY, 1, 1, 1, a);
				}
			}
			GLES20.glUniform1f(uItemScale, 1f);
			return loaded;
		}
	}

	private void drawQuad(FloatBuffer vertices, FloatBuffer texCoords, float cx, float cy, float r, float g, float b, float a) {
		GLES20.glUniform1i(uMode, 0);
		GLES20.glUniform2f(uCenter, cx, cy);
		GLES20.glUniform4f(uColor, r, g, b, a);
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, vertices);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		GLES20.glDisableVertexAttribArray(aTexCoord);
	}

	/**
	 * Border and strip parts are lines in one colour, as wide as indexCount; shadow parts are lines
	 * with a colour per vertex; the shadow border is one quad shaded from its parameters.
	 */
	private void drawMesh(RectMesh mesh, float cx, float cy, float a) {
		if (mesh == null || mesh.parts == null) {
			return;
		}
		GLES20.glUniform2f(uCenter, cx, cy);
		for (int i = 0; i < mesh.parts.length; i++) {
			MeshData part = mesh.parts[i];
			if (part == null || part.vertices == null || part.texCoords == null) {
				continue;
			}
			GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, part.vertices);
			if ("ShadowBorder".equals(mesh.name)) {
				GLES20.glUniform1i(uMode, 2);
				GLES20.glUniform4f(uShadow, part.texCoords.get(0), part.texCoords.get(1), part.texCoords.get(2),
						part.texCoords.get(3));
				GLES20.glUniform4f(uColor, 0, 0, 0, a);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
				continue;
			}
			if (part.indices == null) {
				continue;
			}
			if (mesh.shadow) {
				GLES20.glUniform1i(uMode, 3);
				GLES20.glUniform4f(uColor, 0, 0, 0, a);
				GLES20.glEnableVertexAttribArray(aColor);
				GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, 0, part.texCoords);
			} else {
				GLES20.glUniform1i(uMode, 1);
				GLES20.glUniform4f(uColor, part.texCoords.get(0), part.texCoords.get(1), part.texCoords.get(2),
						part.texCoords.get(3) * a);
			}
			GLES20.glLineWidth(Math.max(1, part.indexCount));
			GLES20.glDrawElements(GLES20.GL_LINES, part.indices.limit(), GLES20.GL_UNSIGNED_SHORT, part.indices);
			if (mesh.shadow) {
				GLES20.glDisableVertexAttribArray(aColor);
			}
		}
	}

	/** The frame just drawn, top row first. */
	private Bitmap readFrame() {
		int w = screenWidth;
		int h = screenHeight;
		int[] pixels = new int[w * h];
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = pixels[y * w + x];
				argb[(h - 1 - y) * w + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}
}
