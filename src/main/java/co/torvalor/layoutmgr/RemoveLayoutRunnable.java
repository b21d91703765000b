/*
 * When run, resets the given layout item through its controller, then invalidates the controller's
 * layout, in that order.
 */
package co.torvalor.layoutmgr;

class RemoveLayoutRunnable implements Runnable {
	final LayoutController owner;

	private final LayoutItem layout;

	RemoveLayoutRunnable(LayoutController owner, LayoutItem item) {
		this.owner = owner;
		layout = item;
	}

	@Override
	public void run() {
		owner.resetItem(layout);
		owner.invalidateLayout();
	}
}
