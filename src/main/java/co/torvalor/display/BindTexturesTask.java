/*
 * Batch form of binding: for each non-null task with a texture, it binds that texture, loads its
 * bitmaps and binds its appliques. A failure on one texture sets success to false, and the loop
 * goes on to the next. After the loop it records lastBindTime and notifies threads waiting on this
 * task object.
 */
package co.torvalor.display;

/**
 * 异步加载纹理任务.
 */
public class BindTexturesTask implements Runnable {

    final MyGLRenderer renderer;

    TextureCheckTask[] tasks = null;
    int textureUnit = 0;
    int filter = 1;
    public boolean success = true;

    public BindTexturesTask(MyGLRenderer renderer, TextureCheckTask[] tasks, int textureUnit, int filter) {
        this.renderer = renderer;
        this.tasks = tasks;
        this.textureUnit = textureUnit;
        this.filter = filter;
    }

    @Override
    public void run() {
        try {
            renderer.prepareBind();
            // Locks the task itself, so a thread waiting on this object wakes only after the whole
            // batch.
            synchronized (this) {
                for (int i = 0; i < tasks.length; i++) {
                    if (tasks[i] != null) {
                        PictureTiles texture = tasks[i].texture;
                        if (texture != null) {
                            try {
                                if (!renderer.bindTexture(texture, textureUnit, "BindTexProxy", false,
                                        filter)) {
                                    success = false;
                                }
                                texture.loadBitmaps();
                                texture.tileManager.bindAll();
                            } catch (Throwable t) {
                                t.printStackTrace();
                                success = false;
                            }
                        }
                    }
                }
                renderer.lastBindTime = System.currentTimeMillis();
                notify();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
