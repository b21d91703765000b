/*
 * Prepares one PictureTiles for a requested level before binding. When paused it marks itself
 * ready but invalid. Otherwise it reloads the level if needed and ensures each fixed applique has
 * its bitmap. valid turns false on any reported failure, and ready is set when the work is done.
 * setTexture resets the task for reuse, and a null texture counts as ready at once.
 */
package co.torvalor.display;

class TextureCheckTask implements Runnable {

	final MyGLRenderer renderer;

	// 纹理资源
	PictureTiles texture = null;
	int slot;

	// 是否已完成
	boolean ready = false;
	// 本次任务是否有效
	boolean valid = true;

	TextureCheckTask(MyGLRenderer renderer) {
		this.renderer = renderer;
		this.texture = null;
		this.ready = false;
		this.valid = true;
	}

	public void setTexture(PictureTiles texture, int slot) {
		this.texture = texture;
		this.slot = slot;
		if (texture == null) {
			this.valid = true;
			this.ready = true;
		} else {
			this.valid = true;
			this.ready = false;
		}
	}

	@Override
	public void run() {
		if (MyGLRenderer.paused) {
			this.ready = true;
			this.valid = false;
		} else {
			this.valid = true;
			if (texture != null) {
				try {
					// The first tile stands for the texture. A negative id, a renderer level that
					// differs from currentLevel, or a sampleLevel above slot triggers loadLevel.
					TileSlot tile = texture.tiles[0][0];
					if (tile.textureId < 0 || renderer.textureLevels[tile.textureId] != texture.currentLevel
							|| texture.sampleLevel > slot) {

						if (!texture.loadLevel(slot)) {
							valid = false;
						}
					}
					Applique[] items = texture.tileManager.values();
					if (items != null) {
						for (int i = 0; i < items.length; i++) {
							Applique item = items[i];
							if (item != null) {
								if (item.fixed) {
									// Only fixed appliques are checked. One without a slot, or
									// whose slot level differs, loads its bitmap through
									// bindTexture.
									if (item.textureSlot < 0
											|| renderer.textureLevels[item.textureSlot] != texture.currentLevel) {
										if (!item.bindTexture()) {
											valid = false;
										}
									}
								}
							}
						}
					}
				} catch (Throwable t) {
				}
				// ready is set even after an exception; valid reflects only failures reported
				// before it.
				this.ready = true;
			}
		}
	}

}
