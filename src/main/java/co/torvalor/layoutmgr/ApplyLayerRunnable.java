package co.torvalor.layoutmgr;

/**
 * Takes the placeholder dropped for a gallery pick off its page (the picked file goes in at its
 * position), then reports the page as changed, so the notice follows the change.
 */
class ApplyLayerRunnable implements Runnable {

	final ItemDragHandler owner;
	private final AlbumPageLayout layer;
	private final LayoutItem item;

	ApplyLayerRunnable(ItemDragHandler dragHandler, AlbumPageLayout l, LayoutItem item) {
		this.owner = dragHandler;
		this.layer = l;
		this.item = item;
	}

	@Override
	public void run() {
		owner.controller.removeItemAndRefresh(layer, item, false);
		owner.controller.notifyItemChanged(layer, true);
	}

}
