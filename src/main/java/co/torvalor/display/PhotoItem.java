/*
 * A photo placed on a layout, sized from its bitmap unless positive dimensions are given and
 * converted from design to screen units when needed. Its PictureTiles style is built from the
 * finished item at construction. copy rebuilds an item from the same bitmap and then carries the
 * style state across, and recycle releases the style and drops the bitmap and owner before the
 * item is discarded.
 */
package co.torvalor.display;

import co.torvalor.picture.BmpMgr;

// an item placed on a PhotoLayout
public class PhotoItem {
  public int x = -1;
  public int y = -1;
  public int width = 0;
  public int height = 0;
  
  boolean scaled = true;
  int offsetX = 0;
  int offsetY = 0;
  int imageWidth = -1;
  int imageHeight = -1;  
  BmpMgr bitmap = null;  
  PictureTiles style = null; //Picture Layout Styles
  public PhotoLayout owner = null;// the layout that owns this item 
  String tag = "";
  String type = "";
  private String features = "";
  
  public void setTag (String str) {
    tag = str;
  }
  
  public void setFeatures (String str, int flags, int o) {
    // Null on either side is treated as an empty string before comparing.
    if (str == null) str = "";
    if (features == null) features = "";
    if (str.compareTo (features) != 0) {
      features = str;
    }
  }
  
  public int[] getOffset () {
    return new int[] { offsetX, offsetY };
  }
  
  public PhotoItem(int x, int y, int w, int h, boolean scaled, int offsetX, int offsetY, int imageWidth, int imageHeight, BmpMgr b)
  {
    super();
    this.x = x;
    this.y = y;
    this.bitmap = b;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.scaled = scaled;
    // the image size always comes from the bitmap

    this.imageWidth = b.getWidth();
    this.imageHeight = b.getHeight();

    // A width or height of zero or less falls back to the bitmap's size, so passing 0 keeps the
    // image's natural size.
    if (w > 0)
      this.width = w;
    else
      this.width = this.imageWidth;
    
    if (h > 0)
      this.height = h;
    else
      this.height = this.imageHeight;
    
    // Design-unit values become screen units, e.g. design width 1080 on a 720 screen gives scale
    // 0.667, so x = 300 becomes 200, truncated to int by the compound assignment.
    if (!this.scaled && MyGLRenderer.designWidth > 0)
    {
    	float scale = MyGLRenderer.screenWidth/(float)(MyGLRenderer.designWidth);
    	this.x *= scale;
    	this.y *=scale;
    	this.width *= scale;
    	this.height *= scale;
    	this.scaled = true;
    }
    
    // Created after every field is set, since it receives this item.
    style = new PictureTiles (this);
    
  }

  public PhotoItem copy()
  {
    // The constructor reads the bitmap's size, so without a bitmap null is returned instead.
    if (bitmap == null)
      return null;

    PhotoItem c = new PhotoItem(x, y, width, height, scaled, offsetX, offsetY, imageWidth, imageHeight, bitmap);
    c.type = type;
    // Assumes the new style's tile grid has the same shape as the source's.
    if (c.style.tiles != null) {
      for (int a = 0; a < c.style.tiles.length; a++) {
        for (int b = 0; b < c.style.tiles[a].length; b++) {
          c.style.tiles[a][b].loaded = style.tiles[a][b].loaded;
        }
      }
    }
    c.style.quality = style.quality;
    for (int a = 0; a < style.overlays.length; a++) {
      c.style.overlays[a] = style.overlays[a];
    }
    if (style.tileManager != null) {
      c.style.tileManager = style.tileManager.copy();
    }
    c.style.alpha = style.alpha;
    c.style.scale = style.scale;
    c.style.skew = style.skew;
    c.style.cropMode = style.cropMode;
    c.style.flipMode = style.flipMode;
    c.style.tiltMode = style.tiltMode;
    c.style.padding = style.padding;
    c.style.tintR = style.tintR;
    c.style.tintG = style.tintG;
    c.style.tintB = style.tintB;
    return c;
  }  
    
  public void setType(String type) {
    this.type = type;
  }
  
  //Call this function before discard item.
  public void recycle(){
    if(style!=null)
    {
    	style.release();
    }
    bitmap=null;
    owner = null;

  }

  public PictureTiles getStyle()
  {
	  return style;
  }
  
  public BmpMgr getBitmap()
  {
	  return bitmap;
  }
  
  public String getTag()
  {
	  return tag;
  }  
  
}
