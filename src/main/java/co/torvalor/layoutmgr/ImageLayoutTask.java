/*
 * Runs later to place the owner's caption on an album layout. Only when the owner is ready, it
 * takes the layout rectangle, lets the layout controller relayout from the rectangle's top, adds
 * the caption to the data cache within bounds derived from that rectangle, and shows it.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class ImageLayoutTask implements Runnable {
	private final AlbumPageLayout item;
	private final int index;
	private final double scale;
	final CaptionOverlay owner;

	ImageLayoutTask(CaptionOverlay owner, AlbumPageLayout item, int index, double scale) {
		this.owner = owner;
		this.item = item;
		this.index = index;
		this.scale = scale;
	}

	@Override
	public void run() {
		if (owner.ready) {
			int[] rect = owner.getRect(item, index);
			App.layoutController.maybeRelayout(rect[1]);
			// Each bound is the rectangle inset by one of the owner's offsets multiplied by scale
			// and truncated to an int; the key returned replaces owner.captionKey.
			owner.captionKey = App.dataCache.addCaptionItem(owner.caption, 0,
					(int) (CaptionOverlay.getPadding() * scale),
					(int) (rect[0] + owner.getBaseOffset() * scale),
					(int) (rect[3] - (owner.getBaseOffset() + CaptionOverlay
							.getBandWidth()) * scale), (int) (rect[2] - owner.getBaseOffset() * scale),
					(int)
							(rect[3] - (owner.getBaseOffset() + owner.getLeftOffset()) * scale) + 1);
			owner.showCaption(owner.item, true, " ");
		}
	}
}
