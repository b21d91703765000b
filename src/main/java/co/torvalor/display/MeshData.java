/*
 * Holder for an indexed mesh: float vertices, short indices, texture coordinates and their counts.
 */
package co.torvalor.display;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class MeshData {

    int vertexCount;
    int indexCount;
    FloatBuffer vertices = null;
    ShortBuffer indices = null;
    FloatBuffer texCoords = null;

    public MeshData() {}

}
