/*
 * Runnable that, for each of the first 1000 texture slots whose level is -1, deletes the GL
 * texture name and generates a fresh one in the same slot of textureNames, then sets its level to
 * 0. renderer must be set before run, and run must execute on the thread that owns the GL context.
 */
package co.torvalor.display;

import android.opengl.GLES20;

class TextureRecreateTask implements Runnable {
	
	MyGLRenderer renderer;

	@Override
	public void run() {

		// 释放卸载纹理
		for (int i = 0; i < 1000; i++) {
			if (renderer.textureLevels[i] == -1) {
				GLES20.glDeleteTextures(1, renderer.textureNames, i);
				renderer.checkError("glUseProgram");
				GLES20.glGenTextures(1, renderer.textureNames, i);
				renderer.checkError("glUseProgram");
				renderer.textureLevels[i] = 0;
			}
		}
	}
	
}
