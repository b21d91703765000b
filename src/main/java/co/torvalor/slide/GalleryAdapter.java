/*
 * Supplies the slide gallery's image views from a list of file paths, decoding each position's
 * bitmap once and keeping it in a map keyed by the position written as a string. getView shows the
 * cached bitmap when it is still usable. Otherwise it fetches a thumbnail through loadBitmap for a
 * video path, or decodes any other path with a sample size picked from its dimensions plus its
 * EXIF rotation. recycleNeighbors frees the entries two steps away from a position. recycleAll
 * frees every entry and then sets the map to null, so getView and recycleNeighbors must not run
 * after it.
 */
package co.torvalor.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.torvalor.details.util.PhotoUtils;
import co.torvalor.layoutmgr.LayoutInserter;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	Context context;
	List paths;
	/**
	 * Keys are positions turned into strings, so position 3 is stored under "3". Values are
	 * checked for null and for being recycled before any use.
	 */
	Map bitmapCache;
	
	public GalleryAdapter(Context context, List paths) {
		this.context = context;
		this.paths = paths;
		bitmapCache = new HashMap();
	}
	
	/**
	 * getView calls this only for paths that LayoutInserter reports as video, and puts the result
	 * straight into the cache.
	 */
	public Bitmap loadBitmap(String path) {
		return App.dataCache.loadVideoThumbnail(path);
	}
	
	public void recycleAll() {
		if(bitmapCache == null) return;
		// Each bitmap is recycled while the map still holds it, and the map is cleared only after
		// the loop, so it is never changed during iteration.
		Iterator iterator = bitmapCache.keySet().iterator();
		while(iterator.hasNext()) {
			String key = (String) iterator.next();
			Bitmap bitmap = (Bitmap) bitmapCache.get(key);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}

		bitmapCache.clear();
		bitmapCache = null;
	}
	
	public void recycleNeighbors(int position) {
		// Only keys exactly two away are touched. For position 5, the entries "7" and "3" are
		// recycled and removed, while 4, 5 and 6 stay cached and entries further out are left
		// alone.
		if (bitmapCache.containsKey("" + (position + 2))) {
			Bitmap bitmap = (Bitmap) bitmapCache.get("" + (position + 2));
			bitmapCache.remove("" + (position + 2));
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			System.gc();
		}
		
		if (bitmapCache.containsKey("" + (position - 2))) {
			Bitmap bitmap = (Bitmap) bitmapCache.get("" + (position - 2));
			bitmapCache.remove("" + (position - 2));
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			System.gc();
		}
	}
	
	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int pos) {
		return paths.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View content = convertView;
		if (content == null) {
			content = View.inflate(context, R.layout.slide_gallery_adapter, null);
		}
		ImageView image = (ImageView) content.findViewById(R.id.slide_gallry_img);
		ImageView playIcon = (ImageView) content.findViewById(R.id.slide_gallry_play_icon);
		// A key that is present with a null or recycled bitmap still counts as cached. Only the
		// play icon is hidden, and nothing is decoded again for that position while the key stays.
		if(bitmapCache.containsKey("" + position)) {
			if((Bitmap)bitmapCache.get(position+"") != null && !((Bitmap)bitmapCache.get(position+"")).isRecycled()) {
				image.setImageBitmap((Bitmap) bitmapCache.get(position+""));
				if(LayoutInserter.isVideoFile(paths.get(position).toString())) {
					playIcon.setVisibility(View.VISIBLE);
				} else {
					playIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				playIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			if(LayoutInserter.isVideoFile(paths.get(position).toString())) {
				playIcon.setVisibility(View.VISIBLE);
				Bitmap bitmap = loadBitmap(paths.get(position).toString());
				bitmapCache.put("" + position, bitmap);
				image.setImageBitmap(bitmap);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
				String path = paths.get(position).toString();
				int width = 0;
		    	int height = 0;
		    	int sampleSize = 1;
		    	BitmapFactory.Options options;
		    	options = new BitmapFactory.Options();
		        // With inJustDecodeBounds set, only outWidth and outHeight are filled, so the size
		        // check uses no pixel memory.
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(path, options); 
		        width = options.outWidth;
		        height = options.outHeight;
		        // Larger images are decoded with a coarser sample size
		        if(width > 4800 || height > 4800) {
		        	// Example: a 4000x3000 photo is over 3200 but not over 4800, giving 4. A
		        	// 1500x1000 photo takes the last branch and keeps 1, the same value as
		        	// anything up to 1280.
		        	sampleSize = 8;
		        } else if(width > 3200 || height > 3200) {
		        	sampleSize = 4;
		        } else if(width > 1900 || height > 1900) {
		        	sampleSize = 2;
		        } else if(width > 1280 || height > 1280) {
		        	sampleSize = 1;
		        }
				// The EXIF rotation read from the file is handed to PhotoUtils together with the
				// sample size in a single decode call.
				int orientation = PhotoUtils.getExifRotation(path);
				Bitmap bitmap = PhotoUtils.decodeSampledBitmap(path, orientation, sampleSize);
				bitmapCache.put("" + position, bitmap);
				image.setImageBitmap(bitmap);
			}
		}
		return content;
	}

}
