/*
 * Keeps the render state of one photo on a GL page. It splits the image into a grid of tile slots
 * and tracks zoom, pan, crop/tilt/flip modes and tint. When these change it rebuilds the quad and
 * texture-coordinate buffers of the first tile and up to four overlay meshes. Mutators mostly
 * synchronize on the shared lock object: geometry changes run updateCenter and/or updateTiles,
 * then report the affected vertical span to the owner's album view through notifyPageChanged. The
 * constructor runs computeLayout before buildTiles, and release drops the tiles before nulling
 * photo.
 */
package co.torvalor.display;

import android.graphics.Bitmap;

import co.torvalor.gallery3d.ui.DebugLog;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class is responsible for external rendering controls 
 * such as Image, Border, Frame and so on.
 */
public class PictureTiles
{
	public PhotoItem   photo  = null;    // Main data structure that defines the photo object
	/**
	 * Monitor for tiles, overlays and geometry fields; setAlpha, setDepth, setQuality, setBitmap
	 * and fitToBitmap write state without taking it.
	 */
	public Object      lock   = new Object();
	public int         lastX  = -1;
	public int         lastY  = -1;
	public long        lastTime = 0;
	public float       touchOffset = 0;
	/**
	 * When true, applyState builds a shadow border in overlay slot 0 instead of a frame in slot 2
	 * or a plain shadow in slot 1.
	 */
	boolean hasBorder = false; // Use a shadow border instead of a frame
	int     currentLevel = 1;
	int     sampleLevel = 0; // level of the last loadLevel; above a requested level forces a reload
	int     textureId = -1;
	
	public final int     slotMain = 0;
	public final int     slotAlt = 1;
	private final int    slotShadow = 2;
	private final int    slotBorder = 3;
	public int           padding = 0;    // Padding is the inner edge of a frame or border around this photo
	/**
	 * Added to padding, each scaled by zoom and truncated, to give the inset a frame takes from
	 * every side of the photo.
	 */
	private int          margin = 0;     // Margin is the border outside of the frame
	       float         alpha = (float)1.0;
	       float         angle = -1;
	       float         scale = (float)1.0;
	       float         skew = 0;
	       /**
	        * -1 means not yet set; once the renderer exists, applyState treats any negative mode
	        * argument as "leave unchanged" and stores only 0 or 1.
	        */
	       int           cropMode = -1;
	       int           flipMode = -1;	// 0: no flip, 1:flipping 
	       int           tiltMode = -1;	// 0: no tilt, 1:tilting
	       /**
	        * Colour multipliers passed to the frame and strip factories; when the renderer exists,
	        * applyState only accepts positive values.
	        */
	       float 	     tintR = (float)1.0;
	       float 	     tintG = (float)1.0;
		   float 	     tintB = (float)1.0;
		   /**
		    * Photo centre in units of viewHeight, written by updateCenter; centerZ is reset to -1
		    * there and overridden by setDepth.
		    */
		   float         centerX = 0;
		   float         centerY = 0;
		   float         centerZ = 0;
		   /**
		    * 0 means setViewport has not yet seen a pan or zoom change, which triggers the
		    * one-time initialisation there.
		    */
		   float         zoom = 0;
		   /**
		    * Pan in photo coordinates; it is subtracted before multiplying by zoom in updateCenter
		    * and getViewRect.
		    */
		   float         panX = 0;
		   float         panY = 0;
		   public boolean locked = false;
		   /**
		    * Fraction of image width/height at the centre of the visible crop window;
		    * computeLayout derives it from the offsets and updateTiles turns it back into clamped
		    * offsets.
		    */
		   float         anchorX = (float)0.5; // 0.5 means anchored to center
		   float         anchorY = (float)0.5;
		   /**
		    * View size in pixels; viewHeight is the unit that centre and vertex coordinates are
		    * normalised by.
		    */
		   float         viewWidth = 100;
		   float         viewHeight = 100;
		   ByteBuffer    scratchBuffer = null;
		   float         brightness = (float)1.0;
		   public boolean changed = false;
		   ItemState     quality = ItemState.Quiet;
		   public  float         zoomLimit = 1;
		           /**
		            * rows x cols grid built by buildTiles; in this class only tiles[0][0] receives
		            * a bitmap (loadLevel) and vertex/texture buffers (updateTiles).
		            */
		           TileSlot[][]  tiles = null;
		   public  float         density = (float)1.0;
		   /**
		    * Slot 0 holds a shadow border, whose first part having indices marks the photo as
		    * framed; slot 1 holds a plain shadow, slot 2 a coloured frame and slot 3 a strip
		    * border.
		    */
		   RectMesh[]            overlays = new RectMesh[4]; // Overlay meshes drawn around the picture, indexed by slot
		   public AppliqueCache  tileManager = null; // Appliques attached to this photo

    /**
     * Constructor
     */
    public PictureTiles(PhotoItem photo)
    {
    	if (App.appConfig.shouldSkipBorder())	
    		hasBorder = false;
    	this.photo = photo;
    	
    	// Overlays are all null and zoom is 0 here, so computeLayout sizes the crop window from
    	// the photo's full width and height before the tiles are built.
    	computeLayout();
        buildTiles();
    	// The applique cache is created last; updateTiles and setViewport read it, so neither may
    	// run before this line.
    	tileManager = new AppliqueCache(photo);
    }
    
    // Splits the image into tiles; does nothing if the tiles already exist
    private void buildTiles()
    {
        synchronized (lock)
        {
        	// Tiling happens once; the tile layout does not follow later changes to
        	// imageWidth/imageHeight from setBitmap.
        	if (tiles != null)
        		return;
        	
            // Per-column widths and per-row heights, with room for 15 entries.
            int[] ws = new int[15];
            int[] hs = new int[15];
            int remainH = photo.imageHeight;
            int remainW = photo.imageWidth;
            int cols = 0;
            int rows = 0;
            // Analyze width
            {
            	int unfit = remainW;
            	int step = photo.imageWidth;
	            // Greedy halving starting from the full dimension: the first pass fits exactly one
	            // step of the whole size, so for any size of 64 or more the result is a single
	            // column. For example, width 1000 gives ws[0]=1000 and unfit 0, and the smaller
	            // steps fit nothing.
	            while (step >= 64)
	            {
	                int m = unfit / step;
	                for (int i=0; i<m; i++)
	                {
	                	ws[cols] = step;
	                    unfit -= step;
	                    cols++;
	                }
	                step = step / 2;
	            }
	            // A leftover remains only when the loop never ran, that is for a size from 1 to
	            // 63; that size gets one 64-pixel column.
	            if (unfit > 0)
	            {
	                ws[cols] = 64;
	                cols++;
	            }
            }
            // Analyze height            
            {
            	int unfit = remainH;
            	int step = photo.imageHeight;            	
	            while (step >= 64)
	            {
	                int m = unfit / step;
	                for (int i=0; i<m; i++)
	                {
	                    hs[rows] = step;
	                    unfit -= step;
	                    rows++;
	                }
	                step = step / 2;
	            }
	            if (unfit > 0)
	            {
	                hs[rows] = 64;
	                rows++;
	            }
            }
            //check tile dims for sanity
            if ((rows <= 0) || (cols <= 0))
            {
                return;
            }

            tiles = new TileSlot[ rows ][ cols ];
            int top = 0;
            
            // 
            //     0,0                         tiles[0][cols-1]
            //     +-------------------------+                         
            //     |      |      |      |    |                         
            //     |   1  |   2  |   3  |  4 |                         
            //     |------+------+------+----+                         
            //     |      |      |      |    |                         
            //     |   6  |   7  |   8  |  9 |                         
            //     +------+------+------+----+                         
            //  tiles[rows-1][0]         tiles[rows-1][cols-1]         
            //     
            for (int i=0; i<rows; i++)
            {
                int left = 0;
                for (int c=0; c<cols; c++)
                {
                	TileSlot tile = new TileSlot(PictureTiles.this);
                    // Tiles that end before the image edge keep their full step. The tile reaching
                    // the edge takes the else branch: width is clipped to the remaining image
                    // pixels, while drawWidth keeps the full step. For example, width 50 gives
                    // width 50 and drawWidth 64.
                    if (ws[c]+left<photo.imageWidth)
                    {
                        tile.x = left;      tile.texWidth = left;
                        tile.width = ws[c]; tile.drawWidth = ws[c];
                    }
                    else
                    {
                        tile.x = left;
                        tile.texWidth = photo.imageWidth-ws[c];
                        tile.width = photo.imageWidth - left;
                        tile.drawWidth = ws[c];
                    }
                    if (hs[i]+top<photo.imageHeight)
                    {
                        tile.y = top;
                        tile.texHeight = top;
                        tile.height = hs[i];
                        tile.drawHeight = hs[i];
                    }
                    else
                    {
                        tile.y = top;
                        tile.texHeight = photo.imageHeight-hs[i];
                        tile.height = photo.imageHeight - top;
                        tile.drawHeight = hs[i];
                    }
                    tiles[i][c] = tile;
                    // left and top accumulate the step sizes, so each tile starts where the
                    // previous column or row ended.
                    left += ws[c];
                }
                top += hs[i];
            }
        }
    }

    /**
     * Releases the photo's bitmap manager under the same tag that loadLevel passes to getBitmap.
     * Any Throwable, including one from a null bitmap, is printed and swallowed.
     */
    public void loadBitmaps()
    {
    	try {
    		photo.bitmap.release("GLParaLoadPicBmps"); //bitmap might have been released as this thread is running
    	}
    	catch (Throwable t)
    	{
    		t.printStackTrace();
    	}
    }

/**
 * Set Alpha
 */
	public void setAlpha(float alpha)
	{
		// Writes alpha directly, without the lock, overlay rebuild or owner notification that
		// applyState performs.
		this.alpha = alpha;
	}
    // at this moment the viewport has zoom and scrolling factor
    public void setViewport(float width, float height, float newZoom, float newPanX, float newPanY)
    {
    	synchronized (lock) {
    		if (photo == null)
    			return;
    		
    		viewWidth = width;
	    	// viewWidth is stored but does not by itself trigger an update. A height change counts
	    	// as a zoom change because all normalised sizes divide by viewHeight.
	    	boolean panChanged = (this.panX != newPanX || this.panY != newPanY);
	    	boolean zoomChanged = (this.zoom != newZoom);
	    	if (viewHeight != height)
	    	{
	    		viewHeight = height;
	    		zoomChanged = true;
	    	}
	    	Applique[] apps = tileManager.values();
	    	if (apps != null)
	    	{
	    		// Refresh the fixed appliques that need a new layout
	    		for (int i=0; i<apps.length; i++)
	    		{
	    			Applique a = apps[i];
	    			if (a == null)
	            		continue;
	    			// Fixed appliques that ask for a layout are re-laid out on every call, even
	    			// when nothing below changes.
	    			if (a.fixed && a.needsLayout)
	    			{
	    				a.updateGeometry(false,viewHeight);
	    			}    			
	    		}
	    	}

    		if (panChanged || zoomChanged)
    		{
	        	//the following portion is for when zoom is first set up
		    	if (zoom == 0)
		        {
		        	// zoom is set to 1 temporarily so the overlay sizes computed in applyState use
		        	// a nonzero factor. The current fields are passed back with flagContinuous
		        	// set, so overlays are built without notifying the owner.
		        	zoom = 1;
		        	tileManager.setOwner(photo);
		        	applyState(cropMode, padding, tintR, tintG, tintB, flipMode, alpha, scale, skew, tiltMode, true);
		        }
	
	            zoom = newZoom;
	            
	            this.panX = newPanX;
	            this.panY = newPanY;
		        // Scale the photo geometry once by the screen aspect ratio
		        if (photo.scaled == false)
		        {
		        	// Photo geometry is multiplied once by the screen aspect ratio, and the scaled
		        	// flag stops repeated viewport calls from compounding it. For example, on a
		        	// 1920x1080 screen the factor is about 1.778, so a width of 300 becomes 533.
		        	float adj = ((float)MyGLRenderer.screenWidth/(float)MyGLRenderer.screenHeight);
	            	photo.x = (int)((float)photo.x*adj);
	            	photo.y = (int)((float)photo.y*adj);
		        	photo.width = (int)((float)photo.width*adj);
		        	photo.height = (int)((float)photo.height*adj);
		        	photo.scaled = true;
	            }
		        if (panChanged || zoomChanged)
			        updateCenter();
	            // Vertex and overlay sizes depend on zoom and viewHeight, so only a zoom change
	            // rebuilds them; a pure pan only moves the centre.
	            if (zoomChanged)
	            	updateTiles();
    		}
    	}
    }
    /**
     * Pan horizontally with left offsetX, vertically with top offsetY 
     * @param offsetX
     * @param offsetY
     */
	public void pan(int offsetX, int offsetY)
	{
		synchronized (lock) {
			if (photo != null)
			{
				// Without an owner the photo cannot be repositioned, so the call is ignored before
				// the offsets are even checked.
				if (photo.owner == null)
					return;
			
				// The pre-move span is captured so that the notified span covers both the old and
				// new positions after the min/max below.
				int top = photo.y;
				int bottom = photo.y + photo.height;
				if (offsetX == 0 && offsetY == 0)
					return;
				changed = true;
				// Offsets are screen pixels and are converted to photo units; 30 pixels at zoom 2
				// moves the photo 15. Only y is clamped at 0.
				photo.x += offsetX/zoom;
				photo.y += offsetY/zoom;
				if (photo.y < 0)
		        {
		        	photo.y = 0;
		        }
				boolean visible = (photo.owner.repositionItem(photo));
				updateCenter();
				try
				{
					bottom = Math.max(bottom, photo.y + photo.height);
					top = Math.min(top, photo.y);
					photo.owner.albumView.notifyPageChanged(0, 3,photo, top, bottom, visible);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}			
	}

    /**
     * Applies the crop, tilt and flip states and rebuilds the overlays that changed.
     * When flagContinuous is set the owner is not notified.
     */
	public void applyState(int cropMode, int padding, float r, float g, float b, int flipMode, float alpha, float scale, float skew, int tiltMode, boolean flagContinuous)
	{ 
		synchronized (lock) {
			boolean changed = false;
			boolean notifyChanged = false;
			// A negative alpha, skew or scale means "keep the current value".
			if (alpha >= 0 && this.alpha != alpha)
		    {
		    	this.alpha = alpha;
		    	notifyChanged = true;
		    }
			if (skew >= 0 && this.skew != skew)
		    {
		    	this.skew = skew;
		    	notifyChanged = true;
		    }
			if (scale >= 0 && this.scale != scale)
		    {
		    	this.scale = scale;
		    	notifyChanged = true;
		    }
			// Without a renderer the modes, padding and tint are stored raw and no overlay is
			// built or notification sent. The parameters are replayed later through setViewport's
			// first-zoom call.
			if (MyGLRenderer.instance == null) 
			{
				this.cropMode = cropMode;
				this.padding  = padding;
				this.tintR = r;
				this.tintG = g;
				this.tintB = b;
				this.flipMode = flipMode;
				this.tiltMode = tiltMode;
			}
			else {
		    	// A positive crop mode builds a frame. The photo shrinks by the inset on both
		    	// sides (<<1), and the result is scaled by zoom again. For example, padding 10,
		    	// margin 0 and zoom 1.5 give an inset of 15, so width 400 becomes 370 and then
		    	// round(555).
		    	if (cropMode > 0) {
		    		this.cropMode = 1;
			        if (padding > 0) this.padding  = padding;
			        if (r > 0 ) this.tintR = r;
			        if (g > 0 ) this.tintG = g;
			        if (b > 0 ) this.tintB = b;
			        // Update overlays
			        if (hasBorder) {
			            float w = photo.width;
			            float h = photo.height;
	        			w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
	        			h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
			        	int offset = ((((int)(this.padding*zoom))+((int)(this.margin*zoom))));
			        	
			        	RectMesh tmpRect = ShadowBorderFactory.getShadowBorder(Math.round(w*zoom)+2*offset, Math.round(h*zoom)+2*offset, offset, viewHeight, zoom, false);
				        // Overlays count as changed only when the factory returns a different
				        // object, so identical cached meshes cause no update.
				        if (overlays[0] != tmpRect)
				        {
				        	overlays[0] = tmpRect;
				        	changed = true;
				        	notifyChanged = true;
				        }
			        } else {	        	
			        	float w = photo.width;
			        	float h = photo.height;
		        		w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
		        		h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
			
			        	RectMesh tmpRect = ShadowBorderFactory.getBorder(
			        			Math.round(w*zoom), 
			        			Math.round(h*zoom), 
			        			viewHeight, (int)(this.padding*zoom), this.tintR, this.tintG, this.tintB, zoom, false);
				        if (overlays[2] != tmpRect)
				        {
				        	overlays[2] = tmpRect;
				        	changed = true;
				        	notifyChanged = true;
				        }
			        }
		    	}
		    	else if (cropMode == 0) { 
		    		this.cropMode = 0;
		    		if (overlays[2] != null) { 
		    			overlays[2] = null;
		    			changed = true;
		    			notifyChanged = true;
		    		}
		    	
		    		if (overlays[0] != null) {
			        	float w = photo.width;
			        	float h = photo.height;		    			
		    			overlays[0] = ShadowBorderFactory.getShadowBorder(Math.round(w*zoom), Math.round(h*zoom), 0.0f, viewHeight, zoom, false);
			        	changed = true;
			        	notifyChanged = true;
		    		}
		    	}
			        
		    	// Positive tilt builds the strip border in slot 3 with the same frame inset; tilt
		    	// 0 removes it.
		    	if (tiltMode > 0 ) {
			        this.tiltMode = 1;
			        if ( padding > 0 ) this.padding  = padding;
				    if ( r > 0 ) this.tintR = r;
				    if ( g > 0 ) this.tintG = g;
				    if ( b > 0 ) this.tintB = b;
				    // Update tilt overlays
			        float w = photo.width;
		        	float h = photo.height;
		        	w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
		        	h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
		        	RectMesh tmpRect = ShadowBorderFactory.getStripBorder(Math.round(w*zoom), Math.round(h*zoom), viewHeight, (int)(this.padding*zoom), 5, 2, this.tintR, this.tintG, this.tintB);
		        	if (overlays[3] != tmpRect)
		        	{
		        		overlays[3] = tmpRect;
		        		changed = true;
		        		notifyChanged = true;
		        	}
		        } else if (tiltMode == 0) {
		        	this.tiltMode = 0;
			        if (overlays[3] != null) { 
			        	overlays[3] = null;
			        	changed = true;
			        	notifyChanged = true;
			        }
		        }
				
		        if (flipMode > 0 ) { 
			        this.flipMode = 1;
					float w = photo.width;
		        	float h = photo.height;
		        	// The inset is subtracted only when the photo is framed, using the same test
		        	// as hasFrame, so the shadow wraps the frame's outer edge.
		        	if (overlays[2] != null 
		        		|| (overlays[0] != null && overlays[0].parts[0].indexCount > 0)) {
		        		w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
		        		h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
		        	}
				        	
		        	int offset = 0;
		        	if (overlays[2] != null
		        		|| (overlays[0] != null && overlays[0].parts[0].indexCount > 0)) {
		        		offset = (((int)(this.padding*zoom))+((int)(this.margin*zoom)));
		        	}
		        	if (hasBorder) {
				        RectMesh tmpRect = ShadowBorderFactory.getShadowBorder(Math.round(w*zoom)+2*offset, Math.round(h*zoom)+2*offset, offset, viewHeight, zoom, false);
				        if (overlays[0] != tmpRect)
				        {
				        	overlays[0] = tmpRect;
				        	changed = true;
				        	notifyChanged = true;
				        }	
			        } else {
			        	// Replacing the plain shadow in slot 1 only raises notifyChanged, unlike
			        	// the other slots, so it does not rebuild the tiles.
			        	RectMesh tmpRect = ShadowBorderFactory.getShadow(Math.round(w*zoom)+offset, Math.round(h*zoom)+offset, viewHeight, zoom, false);
				        if (overlays[1] != tmpRect)
				        {
				        	overlays[1] = tmpRect;
				        	notifyChanged = true;
				        }
			        }
		        } else if (flipMode == 0) { 
		        	this.flipMode = 0;
				    if (overlays[1] != null) { 
				    	overlays[1] = null;
				    	notifyChanged = true;
				    }
				    if (overlays[0] != null) { 
				    	overlays[0] = null;
				    	changed = true;
				    	notifyChanged = true;
				    }
			    }
			        
				// changed drives the buffer and overlay rebuild; notifyChanged only controls the
				// owner callback, which flagContinuous suppresses.
				if (changed)
				{
					updateTiles();
				}
				// notify the owner that the photo changed
				if (notifyChanged)
			    {
					try
			        {
				        int top = photo.y;
				    	int bottom = photo.y + photo.height;
				        if (!flagContinuous && photo.owner != null && photo.owner.albumView != null)
				        {
					        photo.owner.albumView.notifyPageChanged(0, 3, photo, top,bottom, false);
				        }
			        }
			        catch (Throwable t)
			        {
			        	t.printStackTrace();
			        }
			    }				
			}
		}
	}

	/**
	 * @param quality
	 */
	public void setQuality(ItemState quality)
	{
		// Stores the state without the lock and repaints the photo's current span; a missing owner
		// or view raises an exception that is printed and ignored.
		this.quality = quality;
		try
        {
	        int top = photo.y;
	    	int bottom = photo.y + photo.height;
			photo.owner.albumView.notifyPageChanged(0, 3, photo, top, bottom, false);
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
        }
	}

    public void setBitmap(BmpMgr mMgr,boolean highRes)
    {
    	if (mMgr != null ) {
	    	// Offsets scale by the width ratio between the new and old bitmap, on both axes. For
	    	// example, going from 1000 to 2000 pixels wide gives a rate of 2, so offsetX 50
	    	// becomes 100.
	    	float rate = (float)(mMgr.getWidth())/(float)photo.imageWidth;
	        photo.offsetX = (int)((float)photo.offsetX*rate);
	        photo.offsetY = (int)((float)photo.offsetY*rate);
	        photo.bitmap = mMgr;
	        photo.imageWidth = mMgr.getWidth();
	        photo.imageHeight = mMgr.getHeight();
	        
	        if (tiles != null)
	        {
	        	// This requires MyGLRenderer.instance to be set whenever tiles exist.
	        	loadLevel(1);
	        	MyGLRenderer.instance.onTilesChanged(this,1,highRes);
	        }
	        // Rebuilds the texture coordinates against the new image dimensions, which the offsets
	        // above were scaled to.
	        updateTiles();
	        
	        try
	        {
	        	int top = photo.y;
		    	int bottom = photo.y + photo.height;
			    photo.owner.albumView.notifyPageChanged(0,3,photo, top, bottom, false);
	        }
	        catch (Throwable t)
	        {
	        	t.printStackTrace();
	        }
        }
    }

    public void parseState(String state) { 
    	String[] p = state.split(" ");
    	// Fields follow toStateString's order: crop, flip, alpha, scale, skew, tilt, padding, then
    	// r, g, b. Strings with fewer than 10 fields are ignored.
    	if (p.length >= 10) {
    		try {
    			int cropMode = Integer.parseInt(p[0]);
   				int padding = Integer.parseInt(p[6]);
    			int flipMode = Integer.parseInt(p[1]);
    	    	int tiltMode = Integer.parseInt(p[5]);
    	    	float alpha = Float.parseFloat(p[2]);
    	    	float scale = Float.parseFloat(p[3]);
    	    	float skew = Float.parseFloat(p[4]);
    	    	float r = Float.parseFloat(p[7]);
		    	float g = Float.parseFloat(p[8]);
		    	float b = Float.parseFloat(p[9]);
   				// All fields are parsed before anything is applied, so a malformed value changes
   				// nothing. flagContinuous suppresses the owner notification.
   				applyState(cropMode, padding, r, g, b, flipMode, alpha, scale, skew, tiltMode, true);    
    		} catch (Throwable t) {
    			t.printStackTrace();
    		}
    	}
    }

    /** Loads the bitmap of the given level into the first tile,
     * switching to a larger bitmap first when zoomed in.
     * @param level Zoom level
     * @return <tt>true</tt> for success
     */
    public boolean loadLevel(int level)
    {
    	boolean res = true;
    	if (tiles == null)
    		return res;
    	PhotoItem current = photo;
    	// When zoomed in at level 1, a target texture size is derived. The photo's aspect is
    	// fitted into the source, each axis is capped at 1920, and the size is limited to zoom
    	// times the current bitmap width and zoom times the photo width.
    	if (level == 1 && zoom > 1)
    	{
    		if (current == null || current.bitmap == null)
    			return true;
    		int w = current.bitmap.getSourceWidth();
    		int h = current.bitmap.getSourceHeight();
    		// For example, with source 4000x3000, photo 400x300, bitmap 800x600 and zoom 3, the
    		// width fits to 4000, is capped to 1920x1440, and is limited to 1200x900 by the photo.
    		// Since 1200 >= 880, a 1200x900 manager replaces the bitmap.
    		float ratio = (float)current.width/(float)current.height;
    		int fakeWidth = (int)((float)h*ratio);
    		if (fakeWidth > w)
    		{
    			h = (int)((float)w/ratio);
    		}
    		else
    		{
    			w = fakeWidth;
    		}
    		if (w > 1920)
    		{
    			h = (int) Math.floor((float)h*1920.0f/(float)w);
    			w = 1920;    	
    		}
    		
    		if (h > 1920)
    		{
    			w = (int) Math.floor((float)w*1920.0f/(float)h);
    			h = 1920; 
    		}    		
    		
    		if (w > (int)((float)current.bitmap.getWidth() * zoom) )
        	{
        		w = (int)(zoom * current.bitmap.getWidth());
        		h = (int)(zoom * current.bitmap.getHeight());
        	}
        	if (w > (int)(zoom * current.width) )
        	{
        		w = (int)(zoom * current.width);
        		h = (int)(zoom * current.height);
        	}
    		// A new manager is requested only when the target is at least 10% wider than the
    		// current bitmap, which avoids reloading for small gains.
    		if ( w >= current.bitmap.getWidth() * 1.1f )
    		{
    			current.bitmap = current.bitmap.getManager(w, h, level);
    		}
    	}
		if (current == null)
			return true;
		// The bitmap is fetched outside the lock. Tiles are re-checked inside it because release
		// may have cleared them in the meantime.
		Bitmap bmp = current.bitmap.getBitmap("GLParaLoadPicBmps",level);
		synchronized (lock)
		{
			if (tiles == null)
				return true;
			if (bmp == null || bmp.isRecycled())
			{
				// false is returned only when no usable bitmap came back; the tile keeps its
				// previous bitmap.
				res = false;
				return res;
			}
			TileSlot tile = tiles[0][0];
			if (tile.bitmap != bmp)
			{
				tile.bitmap = bmp;
			}
			// The loaded flag protects this bitmap from recycleTiles, and sampleLevel records the
			// level that was bound.
			tile.loaded = true;
			sampleLevel = level;
		}
    	return res;
    }
    
    public void recycleTiles()
    {
    	synchronized (lock) {	
			if (tiles != null)
			{
				for (int i=0;i<tiles.length;i++)
				{
					for (int j=0; j<tiles[i].length; j++)
					{
						TileSlot tile = tiles[i][j];
						// Only bitmaps not marked loaded are recycled here; ones bound by
						// loadLevel stay untouched.
						if (tile != null && tile.bitmap != null && !tile.loaded)
						{
							if ( !tile.bitmap.isRecycled() ) { 
								tile.bitmap.recycle();
		    				}
						}
					}
				}
			}
			
			// After the tiles, the photo's bitmap manager is released through loadBitmaps.
			if (photo != null && photo.bitmap != null) {
    			this.loadBitmaps();
	    	}
		}
    }

    /**
     * Resize the photo by deltaWidth and deltaHeight
     */
	public void resize(int deltaWidth, int deltaHeight)
	{
		synchronized (lock) {
			// The positivity check uses the raw deltas, while the applied change is delta divided
			// by zoom. For example, at zoom 2, width 150 with a delta of -100 passes the check (50
			// > 0) and ends at 100.
			if (photo != null && photo.owner != null
				&& (deltaWidth != 0 || deltaHeight != 0)
				&& photo.width + deltaWidth > 0 && photo.height + deltaHeight > 0)
			{
				int top = photo.y;
				int bottom = photo.y + photo.height;
				changed = true;
				photo.width += deltaWidth/zoom;
				photo.height += deltaHeight/zoom;
				boolean visible = (photo.owner.repositionItem(photo));
				updateCenter();
				// The size changes the crop window and quad, so both the centre and the buffers
				// are recomputed before the old/new span is reported.
				updateTiles();
				try
				{
					bottom = Math.max(bottom, photo.y + photo.height);
					top = Math.min(top, photo.y);
					photo.owner.albumView.notifyPageChanged(0, 3, photo, top, bottom, visible);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies loadLevel's sizing steps with value in place of zoom. It answers whether
	 * loadLevel(1) at that zoom would switch to a larger bitmap; only the final width matters, so
	 * height is not clamped to 1920 here.
	 */
	public boolean canZoomTo(float value)
	{
		boolean res = false;
		if (photo != null && photo.bitmap != null)
		{
    		int w = photo.bitmap.getSourceWidth();
    		int h = photo.bitmap.getSourceHeight();
    		float ratio = (float)photo.width/(float)photo.height;
    		int fakeWidth = (int)((float)h*ratio);
    		if (fakeWidth > w)
    		{
    			h = (int)((float)w/ratio);
    		}
    		else
    		{
    			w = fakeWidth;
    		}
    		
    		if (w > 1920)
    		{
    			h = (int) Math.floor((float)h*1920.0f/(float)w);
    			w = 1920;    	
    		}
    		
    		if (h > 1920)
    		{
    			w = (int) Math.floor((float)w*1920.0f/(float)h);
    		}    		    		
    		
    		if (w > (int)(value * photo.bitmap.getWidth()) )
        	{
        		w = (int)(value * photo.bitmap.getWidth());
        		h = (int)(value * photo.bitmap.getHeight());
        	}
        	if (w > (int)( value * photo.width) )
        	{
        		w = (int)(value * photo.width);
        		h = (int)(value * photo.height);
        	}
        	
			res =  w >= photo.bitmap.getWidth() * 1.1f;
		}
		return res;
	}

    
    public int getPadding()
    {
    	return padding; 
    }

    
	/**
	 * Moves the crop window inside the image, opposite to the drag and scaled by zoom. Offsets are
	 * clamped at 0 here; updateTiles clamps the far side through the anchors.
	 */
	public void moveOrigin(int offsetX, int offsetY)
	{
		synchronized (lock) {
			if (photo != null)
			{
				if (offsetX == 0 && offsetY == 0)
					return;
				changed = true;
				photo.offsetX -= offsetX/zoom;
				photo.offsetY -= offsetY/zoom;
				if (photo.offsetX < 0)
				{
					photo.offsetX = 0;
				}
				if (photo.offsetY < 0)
				{
					photo.offsetY = 0;
				}
				// New offsets are turned into anchors first, because updateTiles recomputes the
				// offsets from the anchors.
				computeLayout();
				updateTiles();
				
				try
				{
					int top = photo.y;
			    	int bottom = photo.y + photo.height;
					photo.owner.albumView.notifyPageChanged(0, 3, photo, top,bottom, false);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}
	
    // Derives the anchor point from the current image offsets
    private void computeLayout()
    {
        // The crop window is the largest rectangle with the photo's aspect (minus any frame inset)
        // that fits in the image. Its centre is stored as a fraction of the image size.
        float w = photo.width;
        float h = photo.height;

    	if (overlays[2] != null
    		|| (overlays[0] != null && overlays[0].parts[0].indexCount > 0)) {
    		w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
    		h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
    	}
    	// For example, image 1000x800 and photo 400x200 give ratio 2, so the window is 1000x500.
    	// With offsetY 100, anchorX = 500/1000 = 0.5 and anchorY = (100+250)/800 = 0.4375.
    	float ratio = w/h;
    	int height = photo.imageHeight;
    	int width = (int)((float)height * ratio);
    	if (width > photo.imageWidth)
    	{
    		width = photo.imageWidth;
    		height = (int)((float)width/ratio);
    	}

    	int offsetX = photo.offsetX;
    	anchorX = (float)(width/2 + offsetX)/photo.imageWidth;
    	anchorY = (float)(photo.offsetY + height/2)/photo.imageHeight;
    }

    
    /**
     * Raises the photo above the others (the renderer draws it last) until updateCenter resets the
     * depth to -1.
     */
    public void setDepth(float depth)
    {
    	centerZ = depth;
    }

    public float getAlpha() 
    {
    	return alpha;
    }

    
    public float getScale() 
    {
    	return scale;
    }

    
    public float getSkew() 
    {
    	return skew;
    }

    
    public int getCropMode() 
    {
    	return cropMode;
    }

    
    public int getFlipMode() 
    {
    	return flipMode;
    }

    
    public int getTiltMode() 
    {
    	return tiltMode;
    }

    
    public String toStateString() 
    {
    	synchronized (lock) {
			// Locale.US keeps '.' as the decimal separator so that parseState's parseFloat can
			// read the string back.
			return String.format(java.util.Locale.US, "%d %d %f %f %f %d %d %f %f %f", cropMode, flipMode, alpha, scale, skew, tiltMode, padding, tintR, tintG, tintB);
		}
    }
    

    /**
     * Getter for hasSideOverlay
     * @return
     */
	public Boolean hasSideOverlay()
	{
		synchronized (lock) {
			if (overlays == null)
				return false;
			// True when either shadow slot (0 or 1) holds a mesh, regardless of whether the photo
			// is framed.
			if (overlays[1] != null ||
			        overlays[0] != null)
			{
			    return true;
			}
			else
			    return false;
		}
	}
	
	/**
	 * Getter for hasframe
	 * @return
	 */
	public Boolean hasFrame()
	{
		synchronized (lock) {
	        if ( overlays == null)
	            return false;
	    	// Framed means a coloured frame in slot 2, or a shadow border whose first part has
	    	// indices; the sizing code in applyState, computeLayout and updateTiles uses the same
	    	// test.
	    	if (overlays[2] != null
	    		|| (overlays[0] != null && overlays[0].parts[0].indexCount > 0)) {
	    			return true;
	    	}
	    }        
	    return false;
	}
	
	/**
	 * Update the center
	 */
	public void updateCenter()
	{
		synchronized (lock) {
			if (photo != null)
			{
		    	// The centre is computed in screen pixels (pan removed, zoom applied, horizontal
		    	// page scroll added) and then normalised by viewHeight with y flipped upward.
		    	float offset = MyGLRenderer.scrollX;
	        	float cx = photo.x + (photo.width/2.0f) - this.panX;
	        	float cy = photo.y + (photo.height/2.0f) - this.panY;
				cx = cx * zoom + offset;
				cy = cy * zoom;
				// For example, x 100, width 200, zoom 1, no pan or scroll, and a view of 800x600
				// give cx 200 and centerX (200-400)/600 ≈ -0.333. With y 50 and height 100,
				// centerY is (600-100)/600 ≈ 0.833.
				float roundX = Math.round(cx); 
		    	float roundY = Math.round(cy);
		    	
				centerX = (roundX - viewWidth/2.0f)/viewHeight;
				//Y negative to top
				centerY = (viewHeight - roundY)/ viewHeight;
				// Any depth raised by setDepth is dropped here.
				centerZ = -1.0f;
	        	
	        	if (!photo.type.equals("Header")) {
	        		DebugLog.log("HHH", String.format("Center:%f %f %f %f %f %f", roundX, roundY, zoom, viewHeight, centerX, centerY));
	        	}
			}
		}
	}	

    
	public void updateTiles() 
	{
		synchronized (lock) {
			if (photo == null || tiles == null)
				return;
			float w = photo.width;
        	float h = photo.height;
        	if (overlays[2] != null
        		|| (overlays[0] != null && overlays[0].parts[0].indexCount > 0)) {
	        		w = w - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
	        		h = h - ((((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1);
	        }     	
        	
        	float ratio = w/h;
	    	int height = photo.imageHeight;
	    	// The window is computed as in computeLayout; the frame inset shrinks both the
	    	// window's aspect and the quad.
	    	int width = (int)((float)height * ratio);
	    	if (width > photo.imageWidth)
	    	{
	    		width = photo.imageWidth;
	    		height = (int)((float)width/ratio);
	    	}

	    	// When the window is narrower than the image it is placed by the anchor and clamped
	    	// inside the image; otherwise the offset is 0. Continuing computeLayout's example, the
	    	// height offset is 0.4375*800 - 250 = 100.
	    	int width_offset = (photo.imageWidth-width)/2;
	    	if (width_offset > 0)
	    	{
	    		width_offset = (int)(anchorX*(float)photo.imageWidth - width/2);
	    		if (width_offset < 0)
	    			width_offset = 0;
	    		if (width_offset + width > photo.imageWidth)
	    		{
	    			width_offset = photo.imageWidth-width;
	    		}
	    	}
	    	// The clamped offsets are written back into the photo, so later computeLayout and
	    	// setBitmap calls see them.
	    	photo.offsetX = width_offset;
	    	int offsetX = photo.offsetX;
	    	int height_offset = (photo.imageHeight-height)/2;
	    	if (height_offset > 0)
	    	{
	    		height_offset = (int)(anchorY*(float)photo.imageHeight - height/2);
	    		if (height_offset < 0)
	    			height_offset = 0;
	    		if (height_offset + height > photo.imageHeight)
	    		{
	    			height_offset = photo.imageHeight-height;
	    		}
	    		
	    	}
	    	photo.offsetY = height_offset;
	    	int offsetY = photo.offsetY;
			
			float zoomedWidth = (float)Math.round(zoom*w);
			float zoomedHeight = (float)Math.round(zoom*h);
			
			TileSlot overlay = tiles[0][0];
			{	
				// Half extents in viewHeight units; a zoomed width of 600 in a 600-pixel-high view
				// gives dx 0.5. The vertices run top-left, bottom-left, bottom-right, top-right.
				float dx = zoomedWidth/(viewHeight*2f);
				float dy = zoomedHeight/(viewHeight*2f);
				float vertices[] = new float[12];	// 4 vertices (x, y, z)
				
				vertices[0]  = 0-dx; vertices[1]  = dy; vertices[2] = 0; 
				vertices[3]  = 0-dx; vertices[4]  = 0-dy; vertices[5] = 0; 
				vertices[6]  = dx; vertices[7]  = 0-dy; vertices[8] = 0;
				vertices[9]  = dx; vertices[10] = dy; vertices[11] = 0; 
				
				// Direct native-order buffers are allocated once per tile and then refilled;
				// position(0) rewinds them for the renderer.
				if (overlay.vertexBuffer == null)
				{
					ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
					vbb.order(ByteOrder.nativeOrder());
					overlay.vertexBuffer = vbb.asFloatBuffer();
				}
				overlay.vertexBuffer.clear();
				overlay.vertexBuffer.put(vertices);
				overlay.vertexBuffer.position(0);
			}
			
			// Update the texture co-ordinate buffer			
			{
				float texVertices[] = new float[8];	// 4 texture coordinate points (x, y)
				// Texture coordinates follow the vertex order, with v growing downward from the
				// window's top offset, so each corner samples the matching corner of the crop
				// window.
				texVertices[0]  = (float)offsetX/photo.imageWidth; 	  texVertices[1]  = (float)offsetY/photo.imageHeight;
				texVertices[2]  = (float)offsetX/photo.imageWidth;      texVertices[3]  = (float)(offsetY + height)/photo.imageHeight;
				texVertices[4]  = (float)(offsetX + width)/photo.imageWidth; texVertices[5]  = (float)(offsetY + height)/photo.imageHeight;												
				texVertices[6]  = (float)(offsetX + width)/photo.imageWidth; texVertices[7]  = (float)offsetY/photo.imageHeight;
				if (overlay.texCoordBuffer == null)
				{
					ByteBuffer vbb = ByteBuffer.allocateDirect(texVertices.length * 4); 
					vbb.order(ByteOrder.nativeOrder());
					overlay.texCoordBuffer = vbb.asFloatBuffer();
				}
				overlay.texCoordBuffer.clear();
				overlay.texCoordBuffer.put(texVertices);
				overlay.texCoordBuffer.position(0);
			}
			// Anchors are recomputed from the clamped offsets so that subsequent moves start from
			// the window actually shown.
			computeLayout();
			// Rebuild the overlays for the new size
			if (overlays[2] != null) {
				overlays[2] = ShadowBorderFactory.getBorder(zoomedWidth, zoomedHeight, viewHeight, (int)(this.padding*zoom), this.tintR, this.tintG, this.tintB, zoom, false);
			}
			if (overlays[3] != null) {
				overlays[3] = ShadowBorderFactory.getStripBorder(zoomedWidth, zoomedHeight, viewHeight, (int)(this.padding*zoom), 5, 2, this.tintR, this.tintG, this.tintB);
			}
			int offset = 0;
			if (overlays[1] != null) {
				if (overlays[2] != null) {
					// The shadow around a coloured frame grows by the full inset on both sides;
					// without a frame it matches the quad.
					offset = (((int)(this.padding*zoom))+((int)(this.margin*zoom))) << 1;
				}
				overlays[1] = ShadowBorderFactory.getShadow(zoomedWidth+offset, zoomedHeight+offset, viewHeight, zoom, false);
			}
        	if (overlays[0] != null) {
        		offset = 0;
        		// A shadow border keeps wrapping the frame only if its current mesh has indices;
        		// otherwise it is rebuilt with zero offset.
        		if (overlays[0].parts[0].indexCount > 0) { 
        			offset = ((int)(this.padding*zoom))+((int)(this.margin*zoom));
        		}
	        	overlays[0] = ShadowBorderFactory.getShadowBorder(zoomedWidth+2*offset, zoomedHeight+2*offset, offset, viewHeight, zoom,false);
        	}
        	Applique[] l = tileManager.values();
			if (l != null)
			{
				for (int k=0; k<l.length; k++)
				{
					Applique a = l[k];
					if (a == null)
	            		continue;
					if (a.fixed)
					{
						// Fixed appliques whose name carries any of the three reload tags are
						// reloaded before their geometry is updated to the new size.
						if ((a.name.indexOf(LayoutItem.RELOAD_ON_RESIZE_TAG) >= 0)
				    		|| (a.name.indexOf(LayoutItem.RELOAD_ON_RESIZE_ALT_TAG) >= 0)
				    		|| (a.name.indexOf(LayoutItem.RELOAD_ON_RESIZE_EXTRA_TAG) >= 0)) 
						{
							a.reload();
						}
						a.updateGeometry(false,viewHeight);
					}
				}
			}
		}
	}
	
	public void release()
	{
		synchronized(lock) {
			if (scratchBuffer != null)
			{
				scratchBuffer.clear();
				scratchBuffer = null;
			}
			// recycleTiles reads photo to release its bitmap, so it runs before photo is cleared
			// at the end.
			this.recycleTiles();		
			
			if (tiles != null)				
			{
				for (int i=0;i<tiles.length;i++)
				{
					for (int j=0; j<tiles[i].length; j++)
					{
						TileSlot tile = tiles[i][j];
						if (tile.vertexBuffer != null)
						{
							tile.vertexBuffer.clear();
							tile.vertexBuffer = null;
						}
						if (tile.texCoordBuffer != null)
						{
							tile.texCoordBuffer.clear();
							tile.texCoordBuffer = null;
						}
					}
				}
				tiles = null;
			}
			// With photo null, the methods that check for it return early afterwards.
			photo = null;
		}
	}
	
	public ItemState getQuality()
	{
		return quality;
	}

	/**
	 * fit Bitmap
	 */
	public void fitToBitmap()
	{
    	boolean bNeedToChangeBitmap = false;
    	// A bitmap change is needed only when the photo is displayed larger than the image on some
    	// axis and the source has more pixels on at least one axis.
    	if ((photo.imageWidth < photo.width) || (photo.imageHeight < photo.height)) 
    	{
    		bNeedToChangeBitmap = true;
    		if (photo.imageWidth >= photo.bitmap.getSourceWidth()
    			&& photo.imageHeight >= photo.bitmap.getSourceHeight())
    			bNeedToChangeBitmap = false;
    	}
    	if (bNeedToChangeBitmap)
    	{
    		int sourceWidth = photo.bitmap.getSourceWidth();
    		int sourceHeight = photo.bitmap.getSourceHeight();
    		// The image is scaled by the larger display ratio, falling back to the source size if
    		// that overshoots, then capped at 1900 per axis. For example, image 500x400 shown at
    		// 1000x600 gives ratio 2, so the target is 1000x800.
    		float ratio = Math.max((float)photo.width/(float)photo.imageWidth,(float)photo.height/(float)photo.imageHeight);
    		int newWidth = (int)(photo.imageWidth*ratio);
    		int newHeight = (int)(photo.imageHeight*ratio);

	        // keep the aspect ratio of the source
	        if (newWidth > sourceWidth || newHeight > sourceHeight)
	        { 
	        	newWidth = sourceWidth;
	        	newHeight = sourceHeight;
	        }
    		
    		if ( newWidth > 1900 )
    		{
    			float res = (float)newWidth / 1900.0f;
    			newWidth = (int)((float)newWidth/res);
    			newHeight = (int)((float)newHeight/res);
    		}
    		if ( newHeight > 1900 )
    		{
    			float res = (float)newHeight / 1900.0f;
    			newWidth = (int)((float)newWidth/res);
    			newHeight = (int)((float)newHeight/res);
    		}
    		// No manager is requested when the target equals the current bitmap or exceeds the
    		// source; otherwise setBitmap swaps it in as high resolution.
    		if ( newWidth == photo.bitmap.getWidth() && newHeight == photo.bitmap.getHeight())
    			return;
    		if (newWidth > sourceWidth || newHeight > sourceHeight)
            	return;
    		BmpMgr mManager = photo.bitmap.getManager(newWidth, newHeight, 100);
    		if ( mManager != null)
    			this.setBitmap(mManager, true);
		}
	}

	public int[] getViewRect()
 	{
 		synchronized (lock) {
	 		if (photo == null)
				return null;
			// Screen rectangle as x, y, width, height; x and y use the same pan, zoom and scroll
			// transform as updateCenter, without rounding or normalisation.
			return new int[] {
					(int) ((photo.x - panX) * zoom + MyGLRenderer.scrollX),
					(int) ((photo.y - panY) * zoom),
					(int) (photo.width * zoom),
					(int) (photo.height * zoom)
			};
 		}
 	}
}
