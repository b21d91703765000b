/*
 * Keeps one album view's photo items in a list ordered by top edge and recomputes the page size
 * after each add, move or removal. Adds, removals and clears are reported to the album view with
 * an operation code (2 add, 4 remove, 5 and 6 around a clear); repositioning is not reported.
 * exportHtml walks the items by index and writes one DrawPic script line per item with crop,
 * placement, style values and up to four placed appliques, saving PNG files along the way. Once
 * clear runs the album view is detached, so later changes are not reported.
 */
package co.torvalor.display;

import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileCopyTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class PhotoLayout {
  /**
   * Raw list of PhotoItem, ordered by y ascending and, at equal y, by height descending.
   */
  private LinkedList items = new LinkedList();
  private String albumName = null;
  public Album albumView = null;
  private int viewId = 0;
  public int width = 0;
  public int height = 0;
  
  public PhotoLayout(Album albumView, String albumName, int viewId)
  {
    super();
    this.albumView = albumView;
    this.albumName = albumName;
    this.viewId = viewId;
  }
  
  public synchronized PhotoItem getItem(int index) {
    PhotoItem item = null;
    // An out-of-range index yields null instead of an exception; exportHtml stops its walk on that
    // null.
    try {
      item = (PhotoItem)items.get(index);
    } catch (Throwable e) {
    }
    return item;
  }
  
  /**
   * Returns true when either cached dimension differed from the recomputed size.
   */
  public synchronized boolean updateSize() {
    int sz[] = this.computeSize(1.0f);
    boolean ret = false;
	if(this.width != sz[0])
	{
		ret = true;
		this.width = sz[0];
	}
	
	if (this.height != sz[1]) {
      ret = true;
      this.height = sz[1];
    }
    return ret;
  }

  public synchronized boolean addItem(PhotoItem item) 
  {
    // Items without a style or bitmap are refused; the style's tileManager must also be non-null,
    // since it is used below.
    if (item == null || item.style == null || item.bitmap == null)
    {
    	return false;
    }
    else
    {
    	if(item.y < 0)
    	{
    		item.y = 0;
    	}
    	int index = 0;
    	// Scans from the end: the item goes after the first smaller y, or among equal y after
    	// items at least as tall. E.g. existing (y, height) (50,100), (50,40), (200,30) and new
    	// (50,60): 200 is passed, (50,40) sets index 1, (50,100) sets index 1 and stops. With no
    	// smaller y, index stays 0 or the last equal-y position.
    	int i = this.items.size();
  		
    	// items stay sorted by y, then by height
    	for(i=i-1;i>=0;i--)
    	{
    		PhotoItem ur = (PhotoItem)this.items.get(i);
    		if(item.y > ur.y)
    		{
    			index=i+1;
    			break;
    		}
    		else if(item.y == ur.y)
    		{
    			if(item.height<=ur.height)
    			{
    				index=i+1;
    				break;
    			}
    			else
    			{
    				index=i;
    			}
    		}			
    	}
    	
  	    item.owner = this;
  	    item.style.tileManager.setOwner(item);
  	    this.items.add(index, item);
	    
	    // Page height grows to the new item's bottom edge if it is now the lowest; width stays the
	    // screen width.
	    int[] sz = this.computeSize(1.0f);
	    boolean changed = false;
	    if (this.width != sz[0]) {
	    	this.width = sz[0];
	    	changed = true;
	    }
	    
	    if (this.height != sz[1]) {
	    	this.height = sz[1];
	    	changed = true;
	    }
	    
	    // Reports op 2 with the item's vertical span and whether the page size changed.
	    if (this.albumView != null)
	    	this.albumView.notifyPageChanged(viewId, 2, item, item.y, item.y + item.height, changed);
	    
	    String path = App.getDataPath();
	    // Only bitmaps whose path contains the app data path get a copy queued into the album's
	    // Photo folder under the sanitized album name.
	    if(this.albumView != null && path!=null && path.isEmpty()!=true && item.getBitmap().getPath().indexOf(path)>=0)
	    {
			String albumName = Album.sanitizeFileName(albumView.getAlbumName());
			String dest = App.lifeImageDir + "/Albums/" + albumName + "/Photo/" + item.getBitmap().getFileName();

			FileCopyTask.enqueue(item.getBitmap().getPath(), dest);	
	    }	    

	    return true;
    }
  }
  
  /**
   * Returns false if writing fails or an applique position cannot be computed; a failed applique
   * save only blanks that path.
   */
  public boolean exportHtml(OutputStreamWriter wr, String albumName, boolean bMoveFiles){
    boolean ret = true;
    String homePath = App.lifeImageDir;
    String filePath = homePath + "/Albums/" + albumName + "/Photo";
    String tmp = filePath + "/Complete";
    File dir = new File(tmp);
    try {
      int index = 0;
      // Items are fetched one by one through getItem, so the loop ends at the first null, just
      // past the last index.
      while (true) {
        PhotoItem item = this.getItem(index);
        index = index + 1;
        if (item == null) {
          return ret;
        }
        if (item.getBitmap().directSave) {
          continue;
        }
        int position = 0;
        String picX = "";
        String picA = "";
        // Centre of the item, shifted horizontally by the renderer's scroll offset; fixed
        // appliques are placed relative to it.
        float sx = item.x + item.width / 2.0f + MyGLRenderer.scrollX;
        float sy = item.y + item.height / 2.0f;

        Applique[] aps = item.style.tileManager.values();
        if (aps != null) {
          for (int picioa = 0; picioa < aps.length; picioa++) {
            Applique ap = aps[picioa];
            if (ap == null) {
              continue;
            }
            // Missing applique bitmaps are loaded on demand; if still null afterwards, the
            // applique is skipped.
            if (ap.bitmap == null) {
              ap.loader.load(item);
            }
            if (ap.bitmap != null) {
              String picPath;
              try {
                // fails (and leaves the path empty) when the photo's file name has no extension
                picPath = item.bitmap.getFileName();
                picPath.substring(0, picPath.lastIndexOf('.'));

                // Each applique is saved as a PNG named after its own file name without extension;
                // appliques whose file name has no dot are skipped.
                picPath = ap.bitmap.getFileName();
                int subI = picPath.lastIndexOf('.');
                if (subI < 0) {
                  continue;
                }
                picPath.substring(subI + 1);
                String nName = picPath.substring(0, subI);
                picPath = String.format(App.lifeImageDir + "/Albums/" + albumName + "/Photo/%s.png", nName);
                ap.bitmap.savePicture(picPath, true);
                picPath = String.format("Photo/%s.png", nName);
              } catch (Throwable throwable1) {
                throwable1.printStackTrace();
                picPath = "";
              }
              if (ap.fixed && ap.vertexBuffer != null) {
                try {
                  // Vertex offsets are scaled by unitScale / zoom, added to the centre in x and
                  // subtracted in y.
                  float amountX = ap.vertexBuffer.get(0) * ap.unitScale / ap.zoom + sx;
                  float amountY = sy - ap.vertexBuffer.get(1) * ap.unitScale / ap.zoom;
                  // only four placed appliques go into the DrawPic call, the rest are listed as unused
                  if (position < 4) {
                    // Each slot holds nine values: path, source origin 0,0, source size, target x
                    // and y, target size.
                    picX = picX + String.format(",'%s', %d, %d, %d, %d, %d, %d, %d, %d", picPath, 0, 0,
                        ap.bitmap.getWidth(), ap.bitmap.getHeight(), (int) amountX, (int) amountY,
                        ap.bitmap.getWidth(), ap.bitmap.getHeight());
                    position++;
                  } else {
                    picA = picA + "'" + picPath + "',";
                  }
                } catch (Throwable e) {
                  e.printStackTrace();
                  ret = false;
                }
              } else {
                // Non-fixed appliques, or fixed ones without vertex data, go to the unused list as
                // quoted paths followed by commas.
                picA = picA + "'" + picPath + "',";
              }
            }
          }
        }
        // Empty slots pad the call to exactly four applique entries, so the DrawPic argument count
        // never varies.
        while (position < 4) {
          picX = picX + ",'', 0, 0, 0, 0, 0, 0, 0, 0";
          position = position + 1;
        }

        String picStr = item.bitmap.getPath();
        File destFile = new File(filePath + "/" + item.getBitmap().getFileName());
        // A copy of the same byte length already in the album's Photo folder is referenced by
        // relative path; otherwise the original absolute path stays.
        if (destFile.exists() && destFile.length() == new File(picStr).length()) {
          picStr = "Photo/" + item.getBitmap().getFileName();
        } else if (!bMoveFiles) {
          dir.delete();
        }

        int itemWidth = item.width;
        int itemHeight = item.height;
        int picW = item.bitmap.getSourceWidth();
        int picH = item.bitmap.getSourceHeight();
        float ratio = (float) itemWidth / itemHeight;
        // Header items point to header_1.png instead and take its pixel size from a bounds-only
        // decode, which reads dimensions without loading pixels.
        if (item.type.equals("Header")) {
          wr.write(String.format("        //%s\n", picStr));
          String headerPath = homePath + "/Albums/" + albumName + "/" + picStr.replace("header.png", "header_1.png");
          try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(headerPath, options);
            picW = options.outWidth;
            picH = options.outHeight;
            picStr = picStr.replace("header.png", "header_1.png");
          } catch (Throwable e) {
          }
        }

        // fit the item's aspect ratio into the image, then map the crop to the source picture
        float fitHeight = item.imageHeight;
        float fitWidth = fitHeight * ratio;
        if (fitWidth > item.imageWidth) {
          fitWidth = item.imageWidth;
          fitHeight = fitWidth / ratio;
        }
        // E.g. a 200x100 item (ratio 2) on a 400x300 image fits 400x200; with a 1600x1200 source,
        // scaledWidth is capped at 1600, factor is 4, offsetX 10 gives cropX 40 and crop 1600x800,
        // and since 40 + 1600 exceeds 1600 cropX is re-centred to 0.
        float scaledWidth = picH * ratio;
        if (scaledWidth > picW) {
          scaledWidth = picW;
        }
        float factor = scaledWidth / fitWidth;
        int cropX = (int) Math.floor(item.offsetX * factor);
        int cropY = (int) Math.floor(item.offsetY * factor);
        int cropW = (int) Math.floor(fitWidth * factor);
        int cropH = (int) Math.floor(factor * fitHeight);
        if (cropW > picW) {
          cropW = picW;
        }
        if (cropH > picH) {
          cropH = picH;
        }
        // A crop overflowing the source is centred instead; the halving is integer division before
        // the floor.
        if (picW < cropX + cropW) {
          cropX = (int) Math.floor((picW - cropW) / 2);
        }
        if (picH < cropY + cropH) {
          cropY = (int) Math.floor((picH - cropH) / 2);
        }

        String arrPath;
        // When moving files, any non-identity crop of a non-header item is rendered to a temp PNG
        // with a millisecond suffix, so the script can draw it uncropped.
        if (bMoveFiles && !item.type.equals("Header")
            && (cropX != 0 || cropY != 0 || cropW != item.width || cropH != item.height || cropW != picW || cropH != picH)) {
          String fileName = item.bitmap.getFileName();
          int subI = fileName.lastIndexOf('.');
          String tempName = (subI >= 0 ? fileName.substring(0, subI) : fileName) + "-" + System.currentTimeMillis() + ".png";
          arrPath = App.tempDir + "/" + tempName;
          int padding;
          if (item.style.hasFrame()) {
            padding = item.style.padding;
          } else {
            padding = 0;
          }
          int fitW = (int) Math.floor(fitWidth);
          int fitH = (int) Math.floor(fitHeight);
          boolean saved = false;
          try {
            saved = item.bitmap.saveRegion(arrPath, true, item.offsetX, item.offsetY, fitW, fitH,
                item.width - padding * 2, item.height - padding * 2);
          } catch (Throwable e) {
          }
          // On success the crop becomes the whole saved image, e.g. a 200x100 item with padding 5
          // gives a 190x90 picture drawn from 0,0.
          if (saved) {
            picW = item.width - padding * 2;
            cropH = item.height - padding * 2;
            cropW = picW;
            cropY = 0;
            cropX = 0;
            picH = cropH;
          } else {
            // A failed or throwing save falls back to the uncropped original path.
            arrPath = picStr;
          }
        } else {
          arrPath = picStr;
        }

        // Arguments in order: path, crop, item rectangle, source size, side overlay flag, frame
        // padding, tint as 0 to 255, then the four applique slots.
        wr.write(String.format("        DrawPic('Pic','%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d %s,1);\n", 
            arrPath,
            cropX, cropY, cropW, cropH, item.x, item.y, item.width, item.height, 
            picW, picH,
            item.style.hasSideOverlay() ? 1 : 0, 
            item.style.hasFrame() ? item.style.padding : 0,
            (int) (item.style.tintR * 255.0f), 
            (int) (item.style.tintG * 255.0f),
            (int) (item.style.tintB * 255.0f),
            picX));

        String tagStr = new String(item.tag.getBytes("utf8"), "utf8");
        if (tagStr != null) {
          wr.write(String.format("        //Tag=%s\n", tagStr.replace('\'', '\"')));
        }
        String statestr = item.style.toStateString();
        if (statestr != null) {
          wr.write(String.format("        //Features=%s\n", statestr.replace('\'', '\"')));
        }
        // The unused list is written only when longer than three characters, so a lone empty entry
        // '', is left out.
        if (picA.length() > 3) {
          wr.write(String.format("        //UnuseApqs=%s\n", picA));
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      ret = false;
    }
    return ret;
  }

  /**
   * Width is always the screen width; height is the lowest item bottom, 0 when empty; both are
   * multiplied by scale and truncated, e.g. bottom 1234 at scale 0.5 gives 617.
   */
  public synchronized int[] computeSize(float scale) {
	  int[] sz = {MyGLRenderer.screenWidth, 0};
	  
	  for (int a = 0; a < this.items.size(); ++a) {
		  PhotoItem item = (PhotoItem)this.items.get(a);
		  if (item != null) {
			  int ybound = item.y + item.height;
			  if (ybound > sz[1]) sz[1] = ybound;
		  }
	  }
	  sz[0] = (int)(sz[0] * scale);
	  sz[1] = (int)(sz[1] * scale);
	  return sz;
  }

  public synchronized int size(){
    return this.items.size();
  }

  /**
   * Returns false when the item was not in the list; the item is not recycled and stays usable.
   */
  public synchronized boolean removeItem(PhotoItem item) 
  {
    boolean removed = false;
    if (this.items.remove(item))
    {
      int y0 = item.y;
      int y1 = item.y + item.height;
      int[] sz = this.computeSize(1.0f);
      boolean changed = false;
      if (this.width != sz[0]) {
        changed = true;
        this.width = sz[0];
      }
      if (this.height != sz[1]) {
        changed = true;
        this.height = sz[1];
      }
      if (this.albumView != null) {
        this.albumView.notifyPageChanged(viewId, 4, item, y0, y1, changed);
      }
      removed = true;
    }
    return removed;
  }
  
  /**
   * Op 5 is sent with the old height before items are recycled, then op 6 with the new size once
   * the list is empty.
   */
  public synchronized void clear() {
    PhotoItem item = null;
    if (this.albumView != null)
      this.albumView.notifyPageChanged(viewId, 5, null, 0, this.height, false);
    int[] sz;
    for(int a = 0; a < this.items.size(); a++)
    {
      item = (PhotoItem)this.items.get(a);
      item.recycle();
    }      
    this.items.clear();
    sz = this.computeSize(1.0f);
    boolean changed = false;
    if (this.width != sz[0]) {
      changed = true;
      this.width = sz[0];
    }
    if (this.height != sz[1]) {
      changed = true;
      this.height = sz[1];
    }
    if (this.albumView != null)
      this.albumView.notifyPageChanged(viewId, 6, null, 0, this.height, changed);
    // From here on the layout sends no notifications and addItem queues no copies, since both need
    // albumView.
    this.albumView = null;
  }
  
  /**
   * Like removeItem, but recycles the item after notifying, so the listener still sees its style
   * and bitmap.
   */
  public synchronized boolean removeAndRelease(PhotoItem item) 
  {
    boolean removed = false;
    if (this.items.remove(item))
    {
      int y0 = item.y;
      int y1 = item.y + item.height;
      int[] sz = this.computeSize(1.0f);
      boolean changed = false;
      if (this.width != sz[0]) {
        changed = true;
        this.width = sz[0];
      }
      if (this.height != sz[1]) {
        changed = true;
        this.height = sz[1];
      }
      if (this.albumView != null) {
        this.albumView.notifyPageChanged(viewId, 4, item, y0, y1, changed);
      }
      item.recycle();
      removed = true;
    }
    return removed;
  }
  
  public synchronized void reset() {
	    this.clear();
  }
  
  /**
   * Re-sorts one item after its y or height changed, using the same order as addItem, and returns
   * whether the page size changed.
   */
  public synchronized boolean repositionItem(PhotoItem item) {	  
	  if(item==null)
	  {
		  return false;
	  }
	  else
	  {
		  this.items.remove(item);
		  	if (item != null)
			{
				// If style or bitmap is missing, false is returned with the item already out of
				// the list.
				if (item.style == null)
				{
					return false;
				}
				
				if (item.bitmap == null)
				{
					return false;
				}
				
				int index = 0;
				for(int i=this.items.size()-1;i>=0;i--)
				{
					PhotoItem it = (PhotoItem)this.items.get(i);
					if(item.y > it.y)
					{
						index = i+1;
						break;
					}
					else if((item.y == it.y))
					{
						if(item.height<=it.height)
						{
							index=i+1;
							break;
						}
						else
						{
							index=i;
						}
					}
				}	
				item.owner = this;
				item.style.tileManager.setOwner(item);
				this.items.add(index, item);
			}
			else
			{
				return false;
			}
	  }
	   int[] sz = this.computeSize(1.0f);
	   boolean changed = false;
	    if (this.width != sz[0]) {
	      changed = true;
	      this.width = sz[0];
	    }
	    if (this.height != sz[1]) {
	      changed = true;
	      this.height = sz[1];
	    }
	    
	    return changed;
  }
}
