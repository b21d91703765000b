/*
 * Scrolls a memo item to its own index on the given page; the item must be a MemoItem or the cast
 * throws.
 */
package co.torvalor.layoutmgr;

class TextLayoutRunnable implements Runnable {

	final ItemDragHandler owner;
	private final LayoutItem item;
	private final AlbumPageLayout layer;

	TextLayoutRunnable(ItemDragHandler dragHandler, LayoutItem i, AlbumPageLayout l) {
		this.owner = dragHandler;
		this.item = i;
		this.layer = l;
	}

	@Override
	public void run() {
		MemoItem note = (MemoItem) item;
		note.scrollToItem(this.layer, item.index);
	}

}
