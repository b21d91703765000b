/*
 * Runnable that runs the callback manager's loop once, then drops the callback reference; the
 * owner stays for the task's lifetime.
 */
package co.torvalor.display;

public class ReleaseTask implements Runnable {
	final AlbumManager owner;
	
	AlbumManager callback = null;
	
	ReleaseTask (AlbumManager owner, AlbumManager callback) {
	    this.owner = owner;
	    this.callback = callback;
	  }
	
	public void run(){
		callback.runLoop();
		callback = null;
	}
}
