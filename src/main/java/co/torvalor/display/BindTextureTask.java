/*
 * Runnable that binds one PictureTiles to a texture unit through the renderer, then loads its
 * bitmaps and its appliques and wakes any thread waiting on the texture. When forceReload is set,
 * sampleLevel is set to 100 before binding. success turns false when the renderer's bind reports
 * failure.
 */
package co.torvalor.display;

/**
 * 异步加载纹理任务.
 */
public class BindTextureTask implements Runnable {

    final MyGLRenderer renderer;

    PictureTiles texture = null;
    int textureUnit = 0;
    // 贴图过滤算法
    int filter = 1;
    // 是否强制重新加载
    boolean forceReload = false;
    public boolean success = true;

    public BindTextureTask(MyGLRenderer renderer, PictureTiles texture, int textureUnit, int filter,
            boolean forceReload) {
        this.renderer = renderer;
        this.texture = texture;
        this.textureUnit = textureUnit;
        this.filter = filter;
        this.forceReload = forceReload;
    }

    @Override
    public void run() {
        // With a null texture, run does nothing: success stays true and there is no notify.
        if (texture != null) {
            try {
                renderer.prepareBind();
                // Holding the texture's monitor lets notify wake waiters only after the bind and
                // both loads finish.
                synchronized (texture) {
                    if (forceReload) {
                        texture.sampleLevel = 100;
                    }
                    if (!renderer.bindTexture(texture, textureUnit, "BindTexProxy2", forceReload,
                            filter)) {
                        success = false;
                    }
                    texture.loadBitmaps();
                    texture.tileManager.bindAll();
                    texture.notify();
                }
                // A Throwable skips the notify and this timestamp; it is printed, and success
                // keeps its value.
                this.renderer.lastBindTime = System.currentTimeMillis();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
