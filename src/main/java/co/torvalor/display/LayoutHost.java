package co.torvalor.display;

import com.galdador.android.lifeimage.App;

import java.util.ArrayList;

/**
 * The album grid the renderer shows: an ordered list of album pages, one entry each, laid out top
 * to bottom with spacing pixels between two pages. An entry is {album name, Album, page id,
 * PhotoLayout of that page}; each album's page changes go to the renderer.
 */
public class LayoutHost {
	/** Time of the last touch; AlbumManager.runLoop keeps drawing for a second after it. */
	public static long lastTouchTime = 0;

	int spacing;
	private ArrayList entries = new ArrayList();

	public LayoutHost(int spacing) {
		this.spacing = spacing;
	}

	private Object[] newEntry(String name, int pageId) {
		Album album = App.displayController.getAlbum(name);
		album.setListener(MyGLRenderer.instance);
		return new Object[] { name, album, Integer.valueOf(pageId), album.getOrCreatePage(Integer.valueOf(pageId)) };
	}

	public synchronized int getPageCount() {
		return entries.size();
	}

	/** Returns null for an index out of range. */
	public synchronized Object[] getPageAt(int index) {
		return (index >= 0 && index < entries.size()) ? (Object[]) entries.get(index) : null;
	}

	public synchronized void addAlbumAt(String name, int pageId) {
		entries.add(newEntry(name, pageId));
	}

	/** Inserts the page at pos; false when pos lies outside 0..count. */
	public synchronized boolean addPage(String name, int pageId, int pos) {
		if (pos < 0 || pos > entries.size()) {
			return false;
		}
		entries.add(pos, newEntry(name, pageId));
		return true;
	}

	/** Whether the entry at index from can move to index to. */
	public synchronized boolean canPlaceAt(int from, int to) {
		return from >= 0 && from < entries.size() && to >= 0 && to < entries.size();
	}

	public synchronized void removeAt(int index) {
		entries.remove(index);
	}

	public synchronized void reset() {
		entries.clear();
	}
}
