/*
 * Runnable that calls release on a target renderer, then clears its reference to it.
 */
package co.torvalor.display;

public class ReleaseTask2 implements Runnable {

	final MyGLRenderer renderer;

	MyGLRenderer target = null;

	ReleaseTask2(MyGLRenderer renderer, MyGLRenderer mCache) {
		this.renderer = renderer;
		this.target = mCache;
	}

	@Override
	public void run() {
		target.release();
		target = null;
	}
}
