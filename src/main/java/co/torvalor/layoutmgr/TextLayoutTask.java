/*
 * Runs later to add a text caption for an album layout once the owner is ready, then shows it. The
 * caption bounds are computed the same way as in ImageLayoutTask, but there is no relayout step.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;

class TextLayoutTask implements Runnable {
	private final String text;
	private final AlbumPageLayout item;
	private final int index;
	private final double scale;
	final CaptionOverlay owner;

	TextLayoutTask(CaptionOverlay owner, String text, AlbumPageLayout item,
			int index, double scale) {
		this.owner = owner;
		this.text = text;
		this.item = item;
		this.index = index;
		this.scale = scale;
	}

	@Override
	public void run() {
		if (owner.ready) {
			String str = text;
			// The hint instance itself is replaced by an empty caption once
			if (str == App.captionHint && owner.captionAdded) {
				str = "";
				owner.captionAdded = false;
			}
			// The rectangle entries give the edges from which the scaled offsets are subtracted;
			// the last bound gets one added after truncation.
			int[] rect = owner.getRect(item, index);
			owner.captionKey = App.dataCache.addCaptionItem(str, 0,
					(int) (CaptionOverlay.getPadding() * scale),
					(int) (rect[0] + owner.getBaseOffset() * scale),
					(int) (rect[3] - (owner.getBaseOffset() + CaptionOverlay
							.getBandWidth()) * scale),
					(int) (rect[2] - owner.getBaseOffset() * scale),
					(int) (rect[3] - (owner.getBaseOffset() + owner
							.getLeftOffset()) * scale) + 1);
			owner.showCaption(owner.item, true, " ");
		}
	}
}
