/*
 * Pairs a cache id and lookup path with a BitmapSource built from the second path, both size
 * strings and the target size.
 */
package co.torvalor.picture;

public class PictureEntry {
	public String path;
	public int id;
	public BitmapSource source;

	public PictureEntry(String str1, int id, String str2, String str3,
			String str4, int width, int height) {
		this.path = null;
		this.id = 0;
		this.source = null;
		this.path = str1;
		this.id = id;
		this.source = new BitmapSource(str2, id, str3, str4, width, height);
	}
}
