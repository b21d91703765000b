/*
 * One tile of a PictureTiles, holding its source rectangle, texture and draw sizes, bitmap, GL
 * texture id and quad buffers.
 */
package co.torvalor.display;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

public class TileSlot {

    final PictureTiles owner;

    int x;
    int y;
    int width;
    int height;
    int texWidth;
    int texHeight;
    int drawWidth;
    int drawHeight;

    Bitmap bitmap;
    // 是否加载完毕
    boolean loaded;
    // 纹理ID
    int textureId;
    // 矩形顶点缓冲
    FloatBuffer vertexBuffer;
    // 纹理坐标缓冲
    FloatBuffer texCoordBuffer;

    public TileSlot(PictureTiles owner) {

        this.owner = owner;
        bitmap = null;
        loaded = false;
        // -1 means no texture yet; TextureCheckTask treats a negative id as needing a load.
        textureId = -1;
        vertexBuffer = null;
        texCoordBuffer = null;

    }

}
