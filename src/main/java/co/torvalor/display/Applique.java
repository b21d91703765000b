/*
 * Positions one decoration bitmap relative to its PhotoItem and builds the vertex and
 * texture-coordinate buffers that draw it as a quad. Margins and the mirror flag choose a
 * horizontal and vertical gravity, and updateGeometry turns these into coordinates centred on the
 * owner, scaled by the owner's style zoom divided by the scale it is given. Most setters
 * (reconfigure, setMargins, reload) set needsLayout and ask the owner's album view to repaint the
 * owner's vertical span through notifyPageChanged, so the next updateGeometry rebuilds the
 * buffers. bindTexture and unbindTexture get and release the bitmap under the same
 * "BindAppliquesTex" tag.
 */
package co.torvalor.display;

import android.graphics.Bitmap;

import co.torvalor.picture.BmpMgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Applique {

	// 名称
	String name = null;
	// 容器
	PhotoItem owner = null;
	/**
	 * Produces the bitmap through load(owner), called lazily by updateGeometry and bindTexture and
	 * again by reload; when null, bindTexture returns true without loading.
	 */
	BitmapLoader loader = null;
	// 风格图层bitmap
	BmpMgr bitmap = null;
	// 是否水平镜象
	boolean mirrored = false;
	// 与父图层的边距, -1: 居中显示
	int left = 0;
	/**
	 * Paired with left: -1 on both centres the bitmap, while left -1 with right set aligns it to
	 * the right edge minus right.
	 */
	int right = 0;
	// 与父图层的边距, -1: 居中显示
	int top = 0;
	int bottom = 0;
	// 大小是否固定
	boolean fixed = false;
	// 是否显示
	boolean visible = false;
	boolean dirty = true;

	// 参数决定的渲染边界
	float boundLeft = 0, boundRight = 0;
	/**
	 * Owner rectangle at the last rebuild; updateGeometry compares these with the owner's current
	 * rectangle to detect moves or resizes.
	 */
	float boundTop = 0, boundBottom = 0;
	/**
	 * Copy of owner.style.zoom at the last rebuild; a change triggers a rebuild, and it multiplies
	 * every vertex coordinate.
	 */
	public float zoom = 1;
	// 矩形顶点缓冲
	FloatBuffer vertexBuffer = null;
	// 纹理坐标缓冲
	FloatBuffer texCoordBuffer = null;
	// 纹理槽
	int textureSlot = -1;
	// 是否需要重新计算顶点
	boolean needsLayout = true;

	/**
	 * The scale passed to the last updateGeometry that filled the buffers.
	 */
	public float unitScale = 0;

	/**
	 * The bitmap is not loaded here; updateGeometry or bindTexture loads it on first use.
	 */
	public Applique(String name, BitmapLoader loader, boolean mirrored, int left, int right,
			int top, int bottom, boolean fixed, boolean visible, PhotoItem owner) {
		this.name = name;
		this.loader = loader;
		this.mirrored = mirrored;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.fixed = fixed;
		this.visible = visible;
		this.owner = owner;
		if (owner != null) {
			this.needsLayout = true;
		}
	}

	/**
	 * Rebuilds only when forced, when needsLayout is set, or when zoom or the owner rectangle
	 * changed. With no owner or no loadable bitmap it returns and leaves needsLayout set, so the
	 * next call tries again.
	 */
	final void updateGeometry(boolean update, float scale) {

		if (owner != null) {
			if (update || needsLayout || zoom != owner.style.zoom || boundLeft != owner.x
					|| boundRight != owner.x + owner.width || boundTop != owner.y
					|| boundBottom != owner.y + owner.height) {

				boundLeft = owner.x;
				boundRight = owner.x + owner.width;
				boundTop = owner.y;
				boundBottom = owner.y + owner.height;
				zoom = owner.style.zoom;

				// There is no try here, so an exception from the loader propagates to the caller.
				if (bitmap == null) {
					bitmap = loader.load(owner);
				}
				if (bitmap != null) {
					// Gravity mapping: left -1 with right -1 gives 0.5, left -1 otherwise gives 1,
					// left 0 gives 0, and a positive left gives left/(left+right) when right is
					// positive, else 0. Any other negative left leaves 0. The vertical case below
					// follows the same rules.
					float hGravity = 0, vGravity = 0;
					if (left == -1) {
						if (right == -1) {
							// 水平居中
							hGravity = 0.5f;
						} else {
							// 靠右
							hGravity = 1;
						}
					} else if (left == 0) {
						// 靠左
						hGravity = 0;
					} else if (left > 0) {
						// 指定左右边距、按比例定位
						if (right <= 0) {
							hGravity = 0;
						} else {
							// Example: left 30 and right 10 give hGravity 30/40 = 0.75.
							hGravity = (float) left / (left + right);
						}
					}
					if (top == -1) {
						if (bottom == -1) {
							// 垂直居中
							vGravity = 0.5f;
						} else {
							// 靠底
							vGravity = 1;
						}
					} else if (top == 0) {
						// 靠顶
						vGravity = 0;
					} else if (top > 0) {
						// 指定上下边距、按比例定位
						if (bottom <= 0) {
							vGravity = 0;
						} else {
							vGravity = (float) top / (top + bottom);
						}
					}

					// Gravity 0 places the bitmap centre at the near margin and gravity 1 at the
					// size minus the far margin. A value in between places it at that fraction of
					// the size, so with hGravity 0.75 and width 200, appliqueX is 150. Mirroring
					// negates the near margin and adds the far one, pushing the centre outside the
					// owner by that margin.
					float appliqueX, appliqueY;
					if (!mirrored) {
						// 不镜像
						if (hGravity == 0) {
							// 靠左
							appliqueX = left;
						} else if (hGravity == 1) {
							// 靠右
							appliqueX = owner.width - right;
						} else if (hGravity > 0 && hGravity < 1) {
							// 指定左右边距、按比例定位
							appliqueX = owner.width * hGravity;
						} else {
							appliqueX = 0;
						}

						if (vGravity == 0) {
							// 靠顶
							appliqueY = top;
						} else if (vGravity == 1) {
							// 靠底
							appliqueY = owner.height - bottom;
						} else if (vGravity > 0 && vGravity < 1) {
							// 指定上下边距、按比例定位
							appliqueY = owner.height * vGravity;
						} else {
							appliqueY = 0;
						}
					} else {
						// 镜象
						if (hGravity == 0) {
							// 靠左
							appliqueX = -left;
						} else if (hGravity == 1) {
							// 靠右
							appliqueX = owner.width + right;
						} else if (hGravity > 0 && hGravity < 1) {
							// 指定左右边距、按比例定位
							appliqueX = owner.width * hGravity;
						} else {
							appliqueX = 0;
						}
						if (vGravity == 0) {
							// 靠顶
							appliqueY = -top;
						} else if (vGravity == 1) {
							// 靠底
							appliqueY = owner.height + bottom;
						} else if (vGravity > 0 && vGravity < 1) {
							// 指定上下边距、按比例定位
							appliqueY = owner.height * vGravity;
						} else {
							appliqueY = 0;
						}
					}

					// Shifts the origin to the owner's centre and flips y upward. Example: owner
					// 200x100, bitmap 40x20, centre (150, 50) gives l 30, r 70, t 10, b -10.
					float l = appliqueX - bitmap.getWidth() / 2.0f - owner.width / 2.0f;
					float r = appliqueX + bitmap.getWidth() / 2.0f - owner.width / 2.0f;
					float t = owner.height / 2.0f - (appliqueY - bitmap.getHeight() / 2.0f);
					float b = owner.height / 2.0f - (appliqueY + bitmap.getHeight() / 2.0f);
					// 绘制矩形的顶点位置
					float left = l * zoom / scale;
					float top = t * zoom / scale;
					float right = r * zoom / scale;
					float bottom = b * zoom / scale;
					// Corners run top-left, bottom-left, bottom-right, top-right, each as x, y, z
					// with z at 0.
					float[] drawPoints = { left, top, 0, left, bottom, 0, right, bottom, 0, right,
							top, 0 };

					// 顶点坐标
					if (vertexBuffer == null) {
						// 定义顶点缓冲
						vertexBuffer = ByteBuffer.allocateDirect(4 * drawPoints.length).order(
								ByteOrder.nativeOrder()).asFloatBuffer();
					} else {
						vertexBuffer.clear();
					}
					// position(0) rewinds the buffer so a reader starts at the first vertex.
					vertexBuffer.put(drawPoints).position(0);

					// 纹理坐标
					float[] textureCoordinates = { 0, 0, 0, 1, 1, 1, 1, 0 };
					if (texCoordBuffer == null) {
						// 定义纹理坐标缓冲
						texCoordBuffer = ByteBuffer.allocateDirect(4 * textureCoordinates.length)
								.order(ByteOrder.nativeOrder()).asFloatBuffer();
					} else {
						texCoordBuffer.clear();
					}

					texCoordBuffer.put(textureCoordinates).position(0);

					// needsLayout is cleared only here, after both buffers are filled.
					this.unitScale = scale;
					this.needsLayout = false;
				}
			}
		}
	}

	/**
	 * Copies only the configuration, with no owner, bitmap, buffers or texture slot; setNode
	 * attaches it later.
	 */
	public Applique copy() {
		return new Applique(name, loader, mirrored, left, right, top, bottom, fixed, visible, null);
	}

	/**
	 * A non-null owner forces a rebuild, and null leaves the flag as it was.
	 */
	public void setNode(PhotoItem owner) {
		this.owner = owner;
		if (owner != null) {
			this.needsLayout = true;
		}
	}

	/**
	 * Updates each setting that differs, and requests layout and a repaint only if something
	 * changed and owner is non-null. When fixed is true, the bitmap is reloaded and textureSlot
	 * reset even if nothing else changed. If the load throws, the previous bitmap stays.
	 */
	public void reconfigure(BitmapLoader loader, boolean mirrored, int left, int right, int top,
			int bottom, boolean fixed, boolean visible, PhotoItem owner) {

		boolean requestLayout = false;

		if (this.loader != loader) {
			this.loader = loader;
			requestLayout = true;
		}
		if (fixed) {
			// 固定的才重新加载图层资源
			if (this.loader != null) {
				try {
					bitmap = this.loader.load(owner);
				} catch (Throwable t) {
				}
			}
			textureSlot = -1;
		}
		if (this.mirrored != mirrored) {
			this.mirrored = mirrored;
			requestLayout = true;
		}
		if (this.left != left) {
			this.left = left;
			requestLayout = true;
		}
		if (this.right != right) {
			this.right = right;
			requestLayout = true;
		}
		if (this.top != top) {
			this.top = top;
			requestLayout = true;
		}
		if (this.bottom != bottom) {
			this.bottom = bottom;
			requestLayout = true;
		}
		if (this.fixed != fixed) {
			this.fixed = fixed;
			requestLayout = true;
		}
		if (this.visible != visible) {
			this.visible = visible;
			requestLayout = true;
		}
		// The owner is replaced every time, but this alone does not count as a change.
		this.owner = owner;
		if (requestLayout && this.owner != null) {
			this.needsLayout = true;
			try {
				// Repaints the owner's y to y+height range; any Throwable from this chain is
				// printed and not rethrown.
				this.owner.owner.albumView.notifyPageChanged(0, 3, this.owner, this.owner.y, this.owner.y
						+ this.owner.height, false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Acts only on a change: it reloads the bitmap, drops the texture slot and repaints, but it
	 * does not set needsLayout.
	 */
	public void setFixed(boolean fixed) {
		if (this.fixed != fixed) {
			this.fixed = fixed;
			if (loader != null) {
				try {
					bitmap = loader.load(owner);
				} catch (Throwable t) {
				}
			}
			textureSlot = -1;
			try {
				this.owner.owner.albumView.notifyPageChanged(0, 3, this.owner, this.owner.y, this.owner.y
						+ this.owner.height, false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * A margin of -1 counts as a change even when equal, so centred layouts request layout and a
	 * repaint on every call.
	 */
	public void setMargins(boolean mirrored, int left, int right, int top, int bottom) {

		boolean requestLayout = false;

		if (this.mirrored != mirrored) {
			this.mirrored = mirrored;
			requestLayout = true;
		}
		if ((this.left != left) || (left == -1)) {
			this.left = left;
			requestLayout = true;
		}
		if ((this.right != right) || (right == -1)) {
			this.right = right;
			requestLayout = true;
		}
		if ((this.top != top) || (top == -1)) {
			this.top = top;
			requestLayout = true;
		}
		if ((this.bottom != bottom) || (bottom == -1)) {
			this.bottom = bottom;
			requestLayout = true;
		}

		if (requestLayout) {
			this.needsLayout = true;
			try {
				this.owner.owner.albumView.notifyPageChanged(0, 3, this.owner, this.owner.y, this.owner.y
						+ this.owner.height, false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when there is no loader. It returns false when loading throws or yields null,
	 * or when the underlying Bitmap is null or recycled.
	 */
	public boolean bindTexture() {
		boolean ret = true;
		// 加载指定风格、模型的贴图
		if (loader == null) {
			return true;
		}
		if (bitmap == null) {
			try {
				bitmap = loader.load(owner);
			} catch (Throwable tx) {
				ret = false;
			}
		}
		if (bitmap == null) {
			ret = false;
		} else if (ret) {
			Bitmap b = bitmap.getBitmap("BindAppliquesTex", 1);
			if ((b == null) || b.isRecycled()) {
				ret = false;
			}
		}
		return ret;
	}

	public void unbindTexture() {
		if (bitmap != null) {
			bitmap.release("BindAppliquesTex");
		}
	}

	/**
	 * Marks dirty even if loading throws; only a successful load sets needsLayout, drops the
	 * texture slot and repaints.
	 */
	public void reload() {
		if (loader != null) {
			boolean requiresRedraw = false;
			try {
				bitmap = loader.load(owner);
				requiresRedraw = true;
			} catch (Throwable t) {
			}
			this.dirty = true;
			if (requiresRedraw) {
				this.needsLayout = true;
				if (textureSlot >= 0) {
					textureSlot = -1;
				}
				try {
					this.owner.owner.albumView.notifyPageChanged(0, 3, this.owner, this.owner.y, this.owner.y
							+ this.owner.height, false);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

}
