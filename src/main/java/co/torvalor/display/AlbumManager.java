/*
 * Keeps a name-to-Album map in memory and ties it to album folders on disk under
 * App.lifeImageDir/Albums/<sanitized name>/, each holding Album.htm, a Photo folder and a
 * transient "lock" file. loadAlbumHtml parses Album.htm with DOM and rebuilds page 0 of an album
 * as PhotoItems for the shared MyGLRenderer. updateAlbum exports an album's HTML and then
 * pruneUnusedPhotos deletes photos the exported page no longer names. The "lock" file makes a
 * writer wait for another before touching a folder, while the in-process `lock` monitor keeps file
 * reads and exports from overlapping. buildAlbumTasks, loadAlbumList, readAlbumListInfo and
 * saveAlbumList build and cache the album list, and the placeholder page that buildAlbumTasks
 * creates is replaced once loadAlbumHtml runs.
 */
package co.torvalor.display;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileUtils;
import com.galdador.android.lifeimage.QuickSorter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AlbumManager {
	/**
	 * Raw map from album name to Album; getAlbum, findAlbum, recreateAlbum, clearAll and the
	 * removal in removeAlbum synchronize on the map itself.
	 */
	private HashMap albums = new HashMap();
	/**
	 * LayoutHost last accepted by setTask and handed on to the renderer.
	 */
	private LayoutHost task = null;
	/**
	 * One renderer per manager, shared with the surface view and published as App.glRenderer by
	 * attachView.
	 */
	public MyGLRenderer renderer = new MyGLRenderer();
	public GestureGLSurfaceView view = null;	
	/**
	 * In-process monitor held around reading Album.htm or an exported page and around exportHtml,
	 * so a page is not read while it is being written.
	 */
	Object lock = new Object();
	
    /**
     * Both background jobs start as soon as a manager is built: a ReleaseTask queued on
     * App.taskExecutor and a CleanupTask on a new thread.
     */
    public AlbumManager() {
    	App.taskExecutor.enqueue(new ReleaseTask(this, this));
		Thread myThread = new Thread(new CleanupTask());
		myThread.start();        	
    }
    
    // Deletes the pictures in the Photo folder that the given page no longer references.
    private void pruneUnusedPhotos(Album album, String folderPath)    {    
		// Stays null when the page cannot be opened or has length 0, which makes the method return
		// without deleting anything.
		byte[] buff = null;
    	synchronized (lock) {     
		    String fileName = album.getAlbumName();  
	    	fileName = Album.sanitizeFileName(fileName);
	    	// folderPath is relative to the album folder; updateAlbum passes the menuID it
	    	// exported, e.g. "index.htm" gives .../Albums/<sanitized name>/index.htm.
	    	fileName = App.lifeImageDir + "/Albums/" + fileName + "/" + folderPath;
	    	
			RandomAccessFile file = null;
			try {
				// A missing page is only logged; file stays null and nothing is read.
				file = new RandomAccessFile(fileName, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			long len = 0;
			if (file != null)   {    
				try {
					len = file.length();
				} catch (IOException e) {   
	    			file = null;
	    		}
	    		
	    		if ((file != null) && (len > 0))  {
	    			buff = new byte[(int) len];
	    			// 读整个文件到字节数组。
	    		    try {
	    		    	file.seek(0);
	    		    	file.readFully(buff);
	    		    } catch (IOException e) {
	    				// A read failure is only logged; buff keeps what was read, so the matching
	    				// below still runs on it.
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		if (file != null)    {
	    			try {
		    			file.close();
	    			} catch (IOException e) { 
	    			}
	    		}
			}
    	}
    	
		if (buff == null)   {
			return;
		}
    	
		// Page text and file names are both lowercased, and matching is a plain substring test:
		// "img_1.jpg" is kept if the page contains "IMG_1.JPG", or a longer name such as
		// "x_img_1.jpg".
		String strHtml = (new String(buff)).toLowerCase();
		if (strHtml.compareTo("") == 0)  {
			return;
		}
			
		String fileName = album.getAlbumName();  
	    fileName = Album.sanitizeFileName(fileName);
	    fileName = App.lifeImageDir + "/Albums/" + fileName + "/Photo";
	    
	    File dirPhoto = new File(fileName);
	    File[] photoFiles = dirPhoto.listFiles();
	    // listFiles gives null when the Photo folder is missing or is not a directory.
	    if (photoFiles == null) {
	    	return;
	    }
	    for (File item : photoFiles) {
	    	String curFile = item.getName().toLowerCase();
	    	// Names starting with "complete" (the marker localizeAlbumPaths writes) and names
	    	// containing playicon or videoicon are never deleted, even when the page does not name
	    	// them.
	    	if (curFile.indexOf("complete") == 0)    {
	    		continue;
	    	} else if (curFile.indexOf("playicon") >= 0)    {
	    		continue;
	    	} else if (curFile.indexOf("videoicon") >= 0)    {
	    		continue;
	    	} else if (strHtml.indexOf(curFile) < 0)  {
	    		// The delete result is ignored; a file that cannot be deleted stays.
	    		item.delete();
	    	}
	    }
	}
    
    /**
     * Returns null for a null or empty name; otherwise the mapped album, or a new Album(name,
     * true) that is first put into the map.
     */
    public Album getAlbum(String name) {
    	Album curAlbum = null;
    	if ((name == null) ||
    			name.isEmpty()) {
    		return null;
    	}
    	
    	curAlbum = findAlbum(name);
    	if (curAlbum == null)   {
    		curAlbum = new Album(name, true);
    		synchronized (albums)    {
    			albums.put(name, curAlbum);
    		}
    	}
    	
    	return curAlbum;
    }

    /**
     * Replaces every child of the frame with a new surface view bound to the shared renderer and
     * filling the frame; if the ID finds no frame, nothing changes and the earlier view, or null,
     * is returned.
     */
    public GestureGLSurfaceView attachView(Activity activity, int resourceID) {    	
    	ViewGroup viewFrame = (ViewGroup) activity.findViewById(resourceID);
        if (viewFrame != null) {
        	viewFrame.removeAllViews();
            this.view = new GestureGLSurfaceView(App.instance, this.renderer);
            App.glRenderer = renderer;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewFrame.addView(this.view, lp);
        }
    	return this.view;
    }

    /**
     * Looks for an existing copy of filePath in the album's Photo folder by trying "a.jpg", then
     * "a_1.jpg" up to "a_19.jpg"; e.g. source a.jpg of 2048 bytes, with Photo/a.jpg at 1000 bytes
     * and Photo/a_1.jpg at 2048, returns .../Photo/a_1.jpg, and null if none matches.
     */
    public String resolvePhotoPath(String albumName, String filePath) {
    	// 注意返回后用File:exists()判断文件是否存在。
    	String newName = null;
		if (filePath == null)
			return null;
		
		File file = new File(filePath);
		
		file.lastModified();
		// A missing source has length 0, so it can only match an existing empty file.
		long origLength = file.length();
		
		String destName = albumName;

	    destName = Album.sanitizeFileName(destName);

    	try {
            for(int i=0; i<20; ++i) {
    	    	newName = App.lifeImageDir + "/Albums/" + destName + "/Photo";
    	    	// The substring keeps the leading '/'; a path with no '/' makes substring(-1)
    	    	// throw, which is caught and gives null.
    	    	newName = newName + filePath.substring(filePath.lastIndexOf('/'));
    	    	
    	    	if (i > 0) {
    	    		// k is the last dot in the whole candidate path; with no dot at all, substring
    	    		// throws and the method returns null.
    	    		int k = newName.lastIndexOf('.');
    	    		String prefix = newName.substring(0, k);
    	    		String suffix = newName.substring(k);
    	    		newName = String.format("%s_%d%s", prefix, i, suffix);
    	    	}

        	    File f = new File(newName);
        	    
        	    // A copy of the same size counts as the same picture.
        	    if (f.exists() && (f.length() == origLength)) {
        	    	return newName;
        	    }
            }    		
    	} catch (Throwable e) {
    	}
    	return null;
    }
    
    /**
     * Never returns, so it ties up the thread that calls it. While the last touch is 200 to 1000
     * ms old it spins without sleeping, requesting a render and bumping renderTicks on each pass;
     * e.g. 500 ms after a touch it ticks, while at 1500 ms it sleeps 200 ms and checks again.
     */
    public void runLoop() {
    	while (true) {
			long deltaTime = System.currentTimeMillis() - LayoutHost.lastTouchTime;
	        if ((deltaTime >= 200) &&
	        		(deltaTime <= 1000)) {
		        MyGLRenderer.requestRender();				
			
		        synchronized (MyGLRenderer.renderLock) {
		        	try {
		        		// The tick is added and notify called while holding renderLock, so a
		        		// thread waiting on that lock wakes and sees the new count.
		        		MyGLRenderer.renderTicks += (float) (1.0);
		        		MyGLRenderer.renderLock.notify();
		        	} catch (Throwable e) {
		        	}
		        }
		        // No pause while the last activity is recent.
		        continue;
	        }
		    
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
        }
    }

    /**
     * A non-null host with no pages is refused and the current task stays; null is accepted and
     * detaches the renderer, as clearAll does with scale 0.
     */
    public boolean setTask(LayoutHost task, float scale) {
		if ((task != null) && (task.getPageCount() <= 0))    {
			return false;
		}
    	this.task = task;
    	renderer.setLayoutHost(this.task, scale);
    	return true;
    }
    
    /**
     * The three trailing names pass straight to updateAlbum as template path, destination
     * directory and menuID. Returns true for an unknown album or once its reference count is 0 or
     * less, and false as soon as an update fails.
     */
    public boolean processAlbum(String albumName, String gridName, String suffixName, String fileName) {

    	Album curAlbum = findAlbum(albumName);
    	
    	if (curAlbum == null) {
    		return true;
    	}
    	
    	// Keep updating while references remain and each update succeeds.
    	do {
    		// updateAlbum releases only the count it read at its start, so references added during
    		// an export stay and trigger another pass.
    		if (curAlbum.getRefCount() <= 0) {
    			// 没有引用计数的相册不能更新。直接返回。
    			return true;
    		}
    	} while (updateAlbum(albumName, gridName, suffixName, fileName));
    	
    	return false;
    }

    /**
     * Rebuilds page 0 of the album from Album.htm. When divAppLayoutArg is present its text goes
     * into prms[0], so prms needs at least one slot. Returns false on a parse failure, a missing
     * canvas, size or script element, or once App.initialized turns true; only the full run to the
     * end releases references, unlocks the album and deletes the lock file.
     */
    public boolean loadAlbumHtml(String albumName, String[] prms) {
		String fileName = Album.sanitizeFileName(albumName);
		String parentPath = App.lifeImageDir + "/Albums/" + fileName;
    	File parentDir = new File(parentPath);
    	if (!parentDir.exists()) {
    		// The folder is created so the lock check and the later parse have a directory to look
    		// in.
    		parentDir.mkdirs();
    		parentDir.setReadable(true);
    	}
    	String strLockName = parentPath + "/lock";
    	File lock = new File(strLockName);
    	// Wait for another writer to finish; a stale lock is dropped after 20 seconds.
    	while (lock.exists() == true)   {
    		long dur = System.currentTimeMillis() - lock.lastModified();
    		if (dur > 20000)    {
    			lock.delete();
    		} else {
    			try {
					// Polls once a second, so a fresh lock file held by another writer delays this
					// call by up to about 20 seconds.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
    		}
    	}
    	
    	File file = new File(App.lifeImageDir  + "/Albums/" + fileName + "/Album.htm");
    	
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Keep the parser from loading external entities.
        try {
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		}

    	Document dom = null;
		// The parse holds this.lock, not the local File named lock, so it cannot overlap an export
		// of the same process.
		synchronized (this.lock) {         
			try {
				dom = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
				return false;
        	} catch (IOException e) {
				e.printStackTrace();
				return false;
        	}        	
		}
    	    	
        String theme = "";
    	int background = 0;
        // The first title element, trimmed, becomes the album title; without one the title is set
        // to "".
        NodeList nodeList = dom.getElementsByTagName("title");
        if (nodeList.getLength() > 0) {
	        Element j = (Element) nodeList.item(0);
	        theme = j.getTextContent().trim();
        }
            
    	Element j = dom.getElementById("divAppLayoutArg");
    	if (j != null) {
    		prms[0] = j.getTextContent();
    	}
    	
    	Element bkg = dom.getElementById("divBackgroundResID");
    	if (bkg != null) {
	        String bkgResID = bkg.getTextContent();
	        // Non-numeric text throws NumberFormatException out of the method.
	        background = Integer.parseInt(bkgResID);
    	}
    	
    	Element canvas = dom.getElementById("myCanvas");   	    	
    	if (canvas == null) {
    		return false;
    	}
        String strWidth = canvas.getAttribute("width");
    	if ((strWidth == null) || (strWidth.isEmpty())) {
    		return false;
    	}

    	// Quotes and "px" are stripped before parsing, e.g. width "'1280px'" becomes 1280.
    	strWidth = strWidth.replace("'",  "");
    	strWidth = strWidth.replace("\"",  "");
    	strWidth = strWidth.replace("px",  "");
    	
    	int width = Integer.parseInt(strWidth);
        String strHeight = canvas.getAttribute("height");
    	if ((strHeight == null) || (strHeight.isEmpty())) {
    		return false;
    	}
    	
    	strHeight = strHeight.replace("'",  "");
    	strHeight = strHeight.replace("\"",  "");
    	strHeight = strHeight.replace("px",  "");
    	
    	int height = Integer.parseInt(strHeight);
    	// Maps page coordinates to the screen: a 1280-wide canvas on a 1080-wide screen gives
    	// scale 0.84375.
    	float scale = ((float) MyGLRenderer.screenWidth) / width;

    	// The album comes from App.displayController.getAlbum, which creates it if needed.
    	Album curAlbum = App.displayController.getAlbum(albumName);
    	
    	curAlbum.setTitle(theme);
    	// The album is sized to the screen, not to the canvas.
    	curAlbum.setWidth(MyGLRenderer.screenWidth);
    	curAlbum.setHeight(MyGLRenderer.screenHeight);
    	curAlbum.setScale(scale);
    	// A background of 0 or less leaves the layout mode as it was.
    	if (background > 0) {
    		curAlbum.setLayoutMode(background);
    	}
    	
    	Element j2 = dom.getElementById("divMoveTo");
    	if (j2 != null)   {
    		String strDestination = j2.getTextContent();
    		if (strDestination != null)   {
    			// Entries of one character or less are skipped, so "a;b;;" adds only "a" and "b".
    			String[] arDestinations = strDestination.split(";");
    			if (arDestinations != null)    {
    				if (arDestinations.length > 0)   {
    					for(String item : arDestinations) {
    						if (item.length() > 1)  {
        						curAlbum.addMoveTarget(item);
    						}
    					}
    				}
    			}
    		}
    	}

    	Element j3 = dom.getElementById("divAppTimeLanguage");
    	if (j3 != null)   {
    		String timeLang = j3.getTextContent();
    		String[] parts = timeLang.split(";");
    		// Needs exactly three fields, session;timestamp;language; a bad timestamp is ignored
    		// but session and language are still set.
    		if (parts.length == 3) {
    			curAlbum.setSessionId(parts[0]);
    			try {
    				curAlbum.setTimestamp(Long.parseLong(parts[1]));
    			} catch (Throwable e) {
    			}
    			curAlbum.setLanguage(parts[2]);
    		}
    	}
    	
    	Element scrpt = dom.getElementById("scrpt");
    	if (scrpt == null) {
    		return false;
    	}

    	// Every picture from the script is added to page 0.
    	PhotoLayout pageLayout = curAlbum.getOrCreatePage(new Integer(0));
    	String scriptText = scrpt.getTextContent();
        if ((scriptText == null) || 
        		(scriptText == ""))    {
        	return false;
        }
        
        String[] lines = scriptText.split("\n");
        
        PhotoItem pic = null;
        int[] InsteadPicParms = new int[2];
        
        for(int i=0; i<lines.length; ++i) {
        	
    		// Checked before each script line, so the load stops with false partway through once
    		// App.initialized is true.
    		if (App.initialized)    {
    			return false;
    		}
    		
        	String line = lines[i].trim();
        	// For a line like DrawPic('Pic', 'a.jpg', f1, ..., f10), cmd runs from the first comma
        	// to the last ')'; the first quoted string is the file, and splitting the rest on ','
        	// leaves "" at index 0, so the numbers are at indexes 1 to 10.
        	if (line.indexOf("DrawPic('Pic'") == 0)   {
        		try{
	        		String cmd = line.substring(line.indexOf(',') + 1, line.lastIndexOf(')'));
	        		int firstQuota = cmd.indexOf('\'');
	        		int secondQuota = cmd.indexOf('\'', firstQuota + 1);
	        		String picFileName = cmd.substring(firstQuota + 1, secondQuota);
	        		String[] arrayJpg = cmd.substring(secondQuota + 1).split(",");
	        		
	        		// Relative names resolve against the album folder; an absolute path that no
	        		// longer exists is redirected to the Photo folder under the same name, e.g.
	        		// /storage/x/a.jpg becomes .../Photo/a.jpg.
	        		if (picFileName.indexOf('/') != 0) {
	        			picFileName = App.lifeImageDir + "/Albums/" +  fileName + "/" + picFileName;
	        		} else {
	        			File testf = new File(picFileName);
	    				boolean ef = testf.exists();
	    				if (!ef) {
	    					int k = picFileName.lastIndexOf('/');
	    					String photo = picFileName.substring(k);
	    					picFileName = App.lifeImageDir + "/Albums/" + fileName + "/Photo" + photo;
	    				}
	        		}
	        		
	        		// Any path containing "header" after its first character has "header_1.png"
	        		// replaced by "header.png".
	        		int x = picFileName.lastIndexOf("header");
	        		if (x > 0)   {
	        			picFileName = picFileName.replace("header_1.png", "header.png");
	        		}
	        		
	        		// Fields 1-2 are the original size, 3-4 the destination size, 5-8 the page
	        		// rectangle scaled to the screen, and 9-10 go into InsteadPicParms.
	        		int originalWidth = Integer.parseInt(arrayJpg[1].trim());
	        		int originalHeight = Integer.parseInt(arrayJpg[2].trim());
	        		int destWidth = Integer.parseInt(arrayJpg[3].trim());
	        		int destHeight = Integer.parseInt(arrayJpg[4].trim());
	        		int x4 = (int) (Integer.parseInt(arrayJpg[5].trim()) * scale - 0);
	        		int y4 = (int) (Integer.parseInt(arrayJpg[6].trim()) * scale - 0);
	        		int w4 = (int) (Integer.parseInt(arrayJpg[7].trim()) * scale);
	        		int h4 = (int) (Integer.parseInt(arrayJpg[8].trim()) * scale - 0);
	        		InsteadPicParms[0] = Integer.parseInt(arrayJpg[9].trim());
	        		InsteadPicParms[1] = Integer.parseInt(arrayJpg[10].trim());
	        		float shrinkRatioOfSourceWidthVSDestWidth = 0;
	        		// The ratio comes from widths when destWidth equals field 9, else from
	        		// heights; e.g. w4 640 over destWidth 800 gives 0.8, so an originalWidth of
	        		// 1000 yields x5 800.
	        		if (destWidth == InsteadPicParms[0]) {
	        			shrinkRatioOfSourceWidthVSDestWidth = ((float) w4) / destWidth;
	        		} else {
	        			shrinkRatioOfSourceWidthVSDestWidth = ((float) h4) / destHeight;
	        		}
	        		int x5 = (int) (originalWidth * shrinkRatioOfSourceWidthVSDestWidth);
	        		int y5 = (int) (originalHeight * shrinkRatioOfSourceWidthVSDestWidth);
	        		int w5 = (int) (InsteadPicParms[0] * shrinkRatioOfSourceWidthVSDestWidth);
	        		int h5 = (int) (InsteadPicParms[1] * shrinkRatioOfSourceWidthVSDestWidth);
	        		// If either scaled size exceeds fields 9 or 10, both are reset to those
	        		// fields.
	        		if ((w5 > InsteadPicParms[0]) || (h5 > InsteadPicParms[1])) {
	        			w5 = InsteadPicParms[0];
	        			h5 = InsteadPicParms[1];
	        		}
	        		// Largest bitmap side allowed.
	        		int limit = 1900;
	        		// Shrinks both sides by the same factor: 3800x2000 gives rt 2 and 1900x1000;
	        		// the height check then runs on the shrunk values.
	        		if (w5 > limit) {
	        			float rt = ((float) w5) / limit;
	        			w5 /= rt;
	        			h5 /= rt;
	        		}
	        		if (h5 > limit) {
	        			float rt = ((float) h5) / limit;
	        			w5 /= rt;
	        			h5 /= rt;
	        		}
        		    
	                // The picture entry is fetched or created by path with the field 9 and 10
	                // size, and a bitmap manager of w5 by h5 is taken from its source.
	                final BmpMgr bmp = App.pictureManager.getOrCreateEntry(picFileName, null, null, InsteadPicParms[0], InsteadPicParms[1]).source.getScaledManager(w5, h5, 100);
	        		
	                pic = new PhotoItem(x4, y4, w4, h4, true, x5, y5, w5, h5, bmp);
	                // This default style is overwritten when a //Features= line follows for this
	                // picture.
	                pic.style.applyState(0, 7, 1.0f, 1.0f, 1.0f, 1,
	        				-1.0f, -1.0f, 0.0f, -1, false);
	        		
	                pageLayout.addItem(pic);
	        		
	                MyGLRenderer.requestRender();
        		}
        		catch(Throwable e) {
        			e.printStackTrace();
        		}
        		        		
        		continue;
        	} else if (line.indexOf("//Features=") == 0)   {
        		if (pic != null)    {
        			// 11 is the length of "//Features=".
        			pic.style.parseState(line.substring(11));
        		}
        		continue;
        	} else if (line.indexOf("//Tag=") == 0)   {
    			if (pic != null)  {
    				// 6 is the length of "//Tag=". The page parse decoded the "&amp;" that
    				// ObjInfo.toXml writes for each '&'; it is put back so parseXml reads the tag.
    				pic.tag = line.substring(6).replace("&", "&amp;");
    				
    				// At a scale other than 1 the tag is rewritten by
    				// AlbumPageLayout.applyBitmapLayout for the screen.
    				if (scale != 1.0)   {
    					pic.tag = AlbumPageLayout.applyBitmapLayout(curAlbum, pic, pic.tag);
    				}
    			}
        		
        		continue;
        	}
        }
		
		try {
			// Removes the first item when its bitmap is labelled "InsteadPic", the placeholder
			// buildAlbumTasks adds; an empty page throws and is ignored.
			PhotoItem pi = pageLayout.getItem(0);
			if (pi.bitmap.source.getLabel().compareTo("InsteadPic") == 0)  {
				pageLayout.removeAndRelease(pi);
			}
		} catch (Throwable e) {
		}
		
    	// Unlocking pairs with setLocked(true) in buildAlbumTasks.
    	curAlbum.releaseRefs(-1);
    	curAlbum.setLocked(false);
    	
    	// Deletes the lock file even though this method does not create one.
    	lock.delete();
    	
    	MyGLRenderer.requestRender();
		return true;
    }
    
    /**
     * Each page entry is an Object[] with the Album at index 1 and its PhotoLayout at index 3;
     * rows are tag, width, height and album name. Returns null for a null host or one with no
     * pages, and a null entry leaves a row of nulls.
     */
    public String[][] collectAlbumInfo(LayoutHost tasks) {
    	if (tasks == null) {
    		return null;
    	}
    	
    	if (tasks.getPageCount() <= 0) {
    		return null;
    	}
    	
    	int count = tasks.getPageCount();
    	String[][] items = new String[count][4];
    	for(int i=0; i<count; ++i)    {
    		Object[] task = tasks.getPageAt(i);
    		if (task != null)    {
    			Album album = (Album) task[1];
    			items[i][0] = album.getTag();
    			items[i][1] = String.format("%s", ((PhotoLayout) task[3]).width);
    			items[i][2] = String.format("%s", ((PhotoLayout) task[3]).height);
    			items[i][3] = album.getAlbumName();
    		}
    	}
    	
    	// The sorter is built over the rows with key column 0 and then discarded, so any ordering
    	// happens in the array itself.
    	new QuickSorter(items, 0);    	
    	return items;
    }
    
    /**
     * Replaces the album under this name with a fresh Album(name, true), carrying over session id,
     * timestamp and language only when an old album was found. Returns null for a null or empty
     * name.
     */
    public Album recreateAlbum(String albumName)   {
    	Album curAlbum = null;
    	String strSessionId = "";
    	long lTimestamp = 0;
    	String strLanguage = "";
    	if ((albumName == null) ||
    			albumName.isEmpty()) {
    		return null;
    	}
    	
    	curAlbum = findAlbum(albumName);
    	if (curAlbum != null)    {
    		strSessionId = curAlbum.getSessionId();
			lTimestamp = curAlbum.getTimestamp();
			strLanguage = curAlbum.getLanguage2();
    		synchronized (albums)    {
    			albums.remove(curAlbum);
    		}
    	}
    	
		curAlbum = new Album(albumName, true);
		if (strSessionId != "")    {
			curAlbum.setSessionId(strSessionId);
			curAlbum.setTimestamp(lTimestamp);
			curAlbum.setLanguage(strLanguage);
		}
    	synchronized (albums)    {
    		// put overwrites any entry under the same name, so the map ends with just the new
    		// album for it.
    		albums.put(albumName, curAlbum);
    	}
    	
    	return curAlbum;
    }

    public void clearAll() {
		// The renderer is detached before albums are cleared.
		setTask(null, 0);
		synchronized (albums) {
			// Iterate over a copy, removeAlbum() takes entries out of the map.
			for(Object item : new ArrayList<Object>(albums.keySet())) {
				// removeAlbum locks the map again, which is allowed because Java monitors are
				// reentrant; an album whose clearPages returns false stays in the map.
				removeAlbum((String) item);
			}
		}
	}
    
    /**
     * Exports with the final flag true and exportDirPath in the third position; returns false for
     * an unknown album or any exception from the export.
     */
    public boolean loadPhotoFile(String albumName, String exportDirPath) {
    	File file = new File(App.tempDir);
    	if (! file.exists())  {
    		file.mkdirs();
    	}
		
		Album curAlbum = findAlbum(albumName);

		boolean result = false;
    	if (curAlbum != null) {
    		synchronized (lock) {
    			try {
        			result = curAlbum.exportHtml("", "", exportDirPath, true);
    			} catch (NullPointerException e) {
            	} catch(Throwable e)  {
            	}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Returns true without writing for an unknown album or one with no references. Otherwise it
     * waits out any lock file, creates its own, exports, releases the count read at the start on
     * success, prunes photos the exported page no longer names, and deletes the lock.
     */
    public boolean updateAlbum(String albumName, String htmlTemplatePath, String htmlDestinationDirPath, String menuID) {

    	Album curAlbum = findAlbum(albumName);

    	boolean result = true;
		if (curAlbum != null) {
	    	// Read before the wait and the export, so only these references are released.
	    	int counter = curAlbum.getRefCount();
	    	if (counter <= 0)  {
	    		// 没有引用计数的相册不能更新。直接返回。
	    		return result;
	    	}
	    	
    		String fn = albumName;
    		fn = Album.sanitizeFileName(fn);
    		String parentPath = App.lifeImageDir + "/Albums/" + fn;
	    	File parentDir = new File(parentPath);
	    	if (!parentDir.exists()) {
	    		parentDir.mkdirs();
	    		parentDir.setReadable(true);
	    	}
	    	String strLockName = parentPath + "/lock";
	    	File lock = new File(strLockName);
	    	// Wait for another writer to finish; a stale lock is dropped after 20 seconds.
	    	while (lock.exists() == true)   {
	    		long dur = System.currentTimeMillis() - lock.lastModified();
	    		if (dur > 20000)    {
	    			lock.delete();
	    		} else {
	    			try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
	    		}
	    	}

    		synchronized (this.lock) {
    			try {
        			// A failed create is only logged and the export goes ahead without the lock
        			// file.
        			lock.createNewFile();
    			} catch (IOException e) {
					e.printStackTrace();
    			}
    			try {
    				result = curAlbum.exportHtml(htmlTemplatePath, htmlDestinationDirPath, menuID, false);
    				if (result) {
    					curAlbum.releaseRefs(counter);
    				}
    			} catch (NullPointerException e) {
    				result = false;
            	} catch(Throwable e)  {
            		result = false;
            	}
    			
    			// Runs after a failed export too, against whatever page file menuID names.
    			pruneUnusedPhotos(curAlbum, menuID);
    			lock.delete();
    		}
    	}

		return result;
    }
    
    /**
     * Returns null for a null or empty name or when nothing is mapped.
     */
    public Album findAlbum(String albumName) {
    	
    	if ((albumName == null) ||
    			albumName.isEmpty()) {
    		return null;
    	}
    	
    	Album alb = null;    	
    	synchronized (albums) {
	    	try {
	    		alb = (Album)(albums.get(albumName));
				
			} catch (Throwable e) {
			}
    	}
    	
		return alb == null ? null : alb;
	}
    
    /**
     * Lists every entry in the Albums folder, plain files such as AlbumListInfo.dat included; null
     * when the folder is missing.
     */
    public String[] listAlbumNames() {
    	
    	String fn = App.lifeImageDir + "/Albums/";
    	File parentDir = new File(fn);    	
		return parentDir.list();
    }
    
    /**
     * The album leaves the map only when clearPages returns true, and that result is returned.
     */
    public boolean removeAlbum(String albumName) {

    	Album curAlbum = (Album) albums.get(albumName);
		if (curAlbum == null) {
			return false;
		}
		
		boolean result = curAlbum.clearPages();
        if (result) {
			synchronized (albums) {
		        albums.remove(albumName);
			}
        }
    	return result;
    }

    /**
     * Prefers the cached list from AlbumListInfo.dat; without it, scans each album folder and
     * sorts the rows on column 0. Returns null when nothing can be read.
     */
    public String[][] loadAlbumList() {

    	String[][] albums = readAlbumListInfo();
    	
    	if (albums == null) {			
	        String[] names = listAlbumNames();
	        if (names == null) {
	        	return null;
	        }
	        
	        String[][] list = new String[names.length][4];
	        byte[] buff = new byte[60];
	        int counter = 0;
	        for(String name : names) {
	        	String fn = App.lifeImageDir + "/Albums/" + name + "/Album.htm";
	        	FileInputStream fis = null;
	        	try {
		    		fis = new FileInputStream(fn);
		    		// Only the first 60 bytes are read, so the header has to fit in them.
		    		fis.read(buff);
		    		fis.close();
		    		// The file starts with a comment holding four space-separated key=value fields.
		    		String strHead = new String(buff);
		    		int posNext = strHead.indexOf("-->");
		    		if (posNext < 0) {
		    			continue;
		    		}
		    		strHead = strHead.substring(0, posNext);
		    		// Splits on single spaces into exactly four tokens; "<!-- t=3 w=1280 h=800"
		    		// gives the row 3, 1280, 800, name, and the first token is ignored.
		    		String[] content = strHead.split(" ");
		    		if ((content == null) ||
		    				(content.length != 4))   {
		    			continue;
		    		}
		    		list[counter][0] = content[1].substring(content[1].indexOf('=') + 1);
		    		list[counter][1] = content[2].substring(content[2].indexOf('=') + 1);
		    		list[counter][2] = content[3].substring(content[3].indexOf('=') + 1);
		    		list[counter][3] = name;
		    		++counter;
	        	} catch (Throwable e) {
	        	}
	        }
	        
	        // No folder had a readable header, so there is no list.
	        if (counter <= 0) {
	        	return null;
	        }
	        
        	if (counter < names.length) {
	    		// Trims the array to the parsed rows so no null rows remain.
	    		albums = new String[counter][4];
	    		for(int i=0; i<counter; ++i) {
	    			albums[i] = list[i];
	    		}
	    	} else {
	    		albums = list;
	    	}
	    		
	    	new QuickSorter(albums, 0);
    	}
    	
		return albums;
    }
    
    /**
     * Writes one line per page of the renderer's layout host as tag;width;height;name, the format
     * readAlbumListInfo reads back. With no pages nothing is written and an existing file stays;
     * any error is swallowed.
     */
    public void saveAlbumList() {
    	try {   
			String[][] data = collectAlbumInfo(MyGLRenderer.instance.layoutHost);
			if (data != null)    {
				String styleFilePath = App.lifeImageDir + "/Albums/AlbumListInfo.dat";
				FileOutputStream fo = null;
				try {
					fo = new FileOutputStream(styleFilePath);
				} catch (Throwable e) {
					return;
				}
				try {
					for(int i=0; i<data.length; ++i)    {
						// getBytes uses the platform default charset, and readAlbumListInfo
						// decodes with it too.
						String strLine = String.format("%s;%s;%s;%s\n", data[i][0], data[i][1], data[i][2], data[i][3]);
				    	fo.write(strLine.getBytes());
					}
				} finally {
			    	fo.close();
				}
			}
		} catch (Throwable e) {
		}				
    }

    // Copies pictures referenced by absolute storage paths in Album.htm into the album's
    // Photo folder and rewrites those references to the local copies.
    public void localizeAlbumPaths(String folderName)    {
		folderName = Album.sanitizeFileName(folderName);
    	String complete = App.lifeImageDir + "/Albums/" + folderName + "/Photo/Complete";
		File completeFile = new File(complete);
		// The Complete marker means an earlier run made every path local, so nothing is done.
		if (completeFile.exists()) {
			return;
		}
		
		byte[] buff = null;
		File file;
		long origSize;
    	synchronized (lock) {     
		    String fileName = folderName;
			fileName = App.lifeImageDir + "/Albums/" + fileName + "/Album.htm";
		    
			file = new File(fileName);
			// Recorded so the rewrite is dropped if Album.htm changes length before the swap.
			origSize = file.length();
			if (origSize <= 0)      {
				return;
			}
			
			file.lastModified();

			RandomAccessFile fs = null;
			try {
				fs = new RandomAccessFile(file, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			long len = 0;
			if (fs != null)   {    
				try {
					len = fs.length();
				} catch (IOException e) {   
	    			fs = null;
	    		}
	    		
	    		if ((fs != null) && (len > 0))  {
	    			buff = new byte[(int) len];
	    			// 读整个文件到字节数组。
	    		    try {
	    		    	fs.seek(0);
	    		    	fs.readFully(buff);
	    		    } catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		if (fs != null)    {
	    			try {
	    				fs.close();
	    			} catch (IOException e) { 
	    			}
	    		}
			}
    	}
			
		if (buff == null)   {
			return;
		}
    	
		String strHtml = (new String(buff));
		if (strHtml.compareTo("") == 0)  {
			return;
		}
		
		int pos = 0;
		String newName = "";
		// Named by the current time in milliseconds; it becomes Album.htm only if every step
		// succeeds.
		File newHtml = new File(App.lifeImageDir + "/Albums/" + folderName + "/" + System.currentTimeMillis() + ".htm");
		try {
			newHtml.createNewFile();
		} catch (IOException e2) {
			return;
		}
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(newHtml), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return;
		} catch (FileNotFoundException e1) {
			return;
		}
		boolean allOK = true;
		boolean allLocal = true;
        while (true) {
			// Whichever of /mnt/ and /storage/ occurs first after pos is taken.
			int k = strHtml.indexOf("/mnt/", pos);
			int ks = strHtml.indexOf("/storage/", pos);
			if ((k < 0) || ((ks >= 0) && (ks < k))) {
				k = ks;
			}
			if (k >= 0) {
				// indexOf treats a negative start as 0. The start moves back to the first '/'
				// within the ten characters before the match, e.g. in '/data/mnt/p.jpg' the path
				// starts at "/data".
				int k2 = strHtml.indexOf("/", k - 10);
				if (k2 < k) {
					k = k2;
				}
				// The path ends at a quote, at a U+3008 bracket or, failing both, at the next dot.
				int h = strHtml.indexOf("'", k);
				int h3 = strHtml.indexOf("\u3008", k);
				// The U+3008 bracket ends the path only if it lies after position 0 and before the
				// quote; otherwise the quote does.
				if (((h3 <= 0) || 
						(h3 >= h)) && (h >= 0)) {
					h3 = h;
				}
				if (h3 < 0) {
					h3 = strHtml.indexOf(".", k);
					if (h3 < 0) {
						try {
							out.close();
						} catch (IOException e) {
						}
						newHtml.delete();
						return;				
					}
				}
				
				// The path is taken to end three characters after the last dot at or before h3 +
				// 1, e.g. "/storage/a/b.jpg'" ends after "jpg".
				h = strHtml.lastIndexOf('.', h3 + 1);
				if (h >= 0) {
					h += 4;
				} else {
					try {
						out.close();
					} catch (IOException e) {
					}
					newHtml.delete();
					return;				
				}
				String picFileName = strHtml.substring(k, h);					
    			// Picks the first free name among a.jpg, a_1.jpg to a_19.jpg, or stops early at
    			// one with the same length as the source or when the source is missing; after 20
    			// tries newName is the _19 candidate.
    			for(int n=0; n<20; ++n) {
    				newName = App.lifeImageDir + "/Albums/" + folderName + "/Photo";
    	    	    newName = newName + picFileName.substring(picFileName.lastIndexOf('/'));

    	    	    if (n > 0) {
    	    		    int m = newName.lastIndexOf('.');
    	    		    String piece1 = newName.substring(0, m);
    	    		    String piece2 = newName.substring(m);
    	    		    newName = String.format("%s_%d%s", piece1, n, piece2);
    	    	    }

        	    	File f = new File(newName);
    	    	    if (!f.exists()) {
    	    	    	break;
    	    	    }
    	    	    
    	    	    File src = new File(picFileName);
    	    	    if (!src.exists()) {
    	    	    	break;
    	    	    }
    	    	    
    	    	    if (f.length() == src.length()) {
    	    	    	break;
    	    	    }
    		    }

				// Recorded so that a failed copy deletes only a file this pass would have created.
				boolean existed = new File(newName).exists();
				if (FileUtils.copyFile(picFileName, newName, false)) {
    				try {
	    				out.write(strHtml.substring(pos, k));
						// The reference becomes relative to the album folder, e.g.
						// ".../Albums/x/Photo/a.jpg" is written as "Photo/a.jpg".
						out.write(newName.substring(newName.indexOf("/Photo/") + 1));
					} catch (IOException e) {
						allOK = false;
						// A write failure ends the loop and allOK false later discards the new
						// file.
						break;
					}
				} else {
					if (!existed) {
						new File(newName).delete();
					}
					try {
	    				out.write(strHtml.substring(pos, k));
						// A failed copy keeps the original absolute path in the page.
						out.write(picFileName);
					} catch (IOException e) {
						allOK = false;
					}
					    		    		
    				// Causes the Complete marker to be removed, so a later call tries again.
    				allLocal = false;
				}
					
				// The next search starts just past this path, and the text before the next match
				// is copied from here.
				pos = h;
			} else {
				try {
					out.write(strHtml.substring(pos));
				} catch (IOException e) {
					allOK = false;
				}
				break;
			}
        }
        
        try {
			out.close();
		} catch (IOException e) {
			allOK = false;
		}
        
        // The new page replaces Album.htm only if every write succeeded and the original length is
        // unchanged since it was read; otherwise it is deleted.
        if ((allOK) &&
        		(origSize == file.length())) {
        	File backup = new File(App.lifeImageDir + "/Albums/" + folderName + "/Album.htm");
			try {
				backup.delete();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The rename result is ignored.
			newHtml.renameTo(backup);
			if (allLocal) {
 				try {
					completeFile.createNewFile();
				} catch (IOException e) {
				}
			} else {
				completeFile.delete();
			}
        } else {
        	newHtml.delete();            	
        }
    }    
    
    /**
     * Removes the first registry item whose name matches ignoring case, then localizes the
     * folder's paths; failures of either step are swallowed.
     */
    public void deleteAlbum(String albumName) {
        for(int i=0; i<App.albumRegistry.getCount(); ++i)    {
        	if (App.albumRegistry.getItem(i).getName().equalsIgnoreCase(albumName))   {
        		try {
        			App.albumRegistry.remove(App.albumRegistry.getItem(i), false);
        		} catch (Throwable e) {
        			e.printStackTrace();
        		}
        		break;
        	}
        }
        
        try {
			localizeAlbumPaths(albumName);
		} catch (Throwable e) {
		}
    }
    
	/**
	 * Returns null when the file is missing, empty or unreadable, or when any line lacks exactly
	 * four ';' fields. Rows whose Album.htm is gone are skipped but the array keeps one slot per
	 * line, so 3 lines with 1 missing album give 2 filled rows and a null last row.
	 */
	public String[][] readAlbumListInfo()   {
    	String styleFilePath = App.lifeImageDir + "/Albums/AlbumListInfo.dat";
    	byte[] buff = null;
    	
    	File info = new File(styleFilePath);
    	if (! info.exists())    {
    		return null;
    	}
    	
    	long len = info.length();
    	if (len <= 0)   {
    		return null;
    	}
    	
		// The file is read whole with one read call; split drops the trailing empty piece after a
		// final newline.
		buff = new byte[(int) len];
    	FileInputStream fs = null;
		try {
			fs = new FileInputStream(styleFilePath);
			fs.read(buff);
	    	fs.close();
		} catch (Throwable e) {
			return null;
		}
		
		String strAlbumList = new String(buff);
		String[] lines = strAlbumList.split("\n");
		String[][] items = new String[lines.length][4];
		int counter = 0;
		for(int k=0; k<lines.length; ++k)    {
			String[] nums = lines[k].split(";");
			if (nums.length != 4)   {
				return null;
			}
			
			File htm = new File(App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(nums[3]) + "/Album.htm");
			if (! htm.exists())   {
				continue;
			}
			
			items[counter][0] = nums[0];
			items[counter][1] = nums[1];
			items[counter][2] = nums[2];
			items[counter][3] = nums[3];
			++counter;
		}
		
		return items;
	}
	
    /**
     * Builds a host with one placeholder page per listed album whose Album.htm exists; returns an
     * empty host when there is no list.
     */
    public LayoutHost buildAlbumTasks() {
    	
    	LayoutHost tasks = new LayoutHost(0);
    	String[][] albumList = loadAlbumList();
    	if (albumList == null) {
    		return tasks;
    	}

    	for(String[] item : albumList) {
    		// Stops at the first null row, such as the trailing null rows readAlbumListInfo can
    		// leave, and returns the albums added so far.
    		if ((item == null) ||
    				(item[1] == null))  {
    			return tasks;
    		}
    		
    		String filename = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(item[3]) + "/Album.htm";
    		if (!new File(filename).exists()) {
    			continue;
    		}

    		// Non-numeric sizes throw NumberFormatException out of the method.
    		int width = Integer.parseInt(item[1]);
    		int height = Integer.parseInt(item[2]);

    		// Fixed widths are snapped before scaling: 1171 becomes 1280, and on a 1080-wide
    		// screen a height of 659 becomes (int)(659 * 0.84375) = 556.
    		if (width == 1758) {
    			width = 1920;
    		}
    		
    		if ((width == 1171) || (width == 1172)) {
    			width = 1280;
    		}
    		if ((width == 937) || (width == 938)) {
    			width = 1024;
    		}
    		
    		if (width != MyGLRenderer.screenWidth) {
    			float ratio = ((float) (MyGLRenderer.screenWidth)) / width;
    			width = MyGLRenderer.screenWidth;
    			height = (int) (height * ratio);
    		}
    		
    		Album album = App.displayController.recreateAlbum(item[3]);
    		album.setTag(item[0]);
    		// Stays locked until loadAlbumHtml finishes and unlocks it.
    		album.setLocked(true);

    		int x = 0;
    		int y = 0;
    		int w = width;
    		int h = height;
    		PhotoLayout pageLayout = null;
    		pageLayout = album.getOrCreatePage(new Integer(0));
    		BmpMgr bmp = null;    
    		String fn = App.lifeImageDir  + "/None.png";
    		// The placeholder uses None.png labelled "InsteadPic", the label loadAlbumHtml looks
    		// for when it removes it; it covers the whole page with a 200 by 200 bitmap.
    		bmp = App.pictureManager.getEntryByPath(fn, "InsteadPic", "").source.getScaledManager(200, 200, 100);
    		PhotoItem pic = new PhotoItem(x, y, w, h, true, 0, 0, 200, 200, bmp);
    		pic.getStyle().applyState(0, 0, 0, 0, 0.0f, 0, 0, 
    				0.0f, 0.0f, 0, true);           	
    		pageLayout.addItem(pic);
    		
    		// Each album is added at index 0.
    		tasks.addAlbumAt(item[3], 0);
    	}
    	return tasks;
    }
}
