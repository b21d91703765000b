/*
 * When run, plays the controller's video item for its current item at the video's stored
 * frameIndex.
 */
package co.torvalor.layoutmgr;

class RedrawRunnable implements Runnable {
	final AlbumController owner;
	
	@Override
	public void run()
	{
		owner.videoItem.playVideo(owner.currentItem, owner.videoItem.frameIndex);
	}
	
	RedrawRunnable(AlbumController albumcontroller)
	{
		owner = albumcontroller;
	}
	
}
