/*
 * Holds one album's pages of PhotoLayout objects along with size, title, language, session and
 * timestamp metadata, and writes the album as a standalone HTML5 page under
 * App.lifeImageDir/Albums/<sanitized name>/. Pages sit in a zero-based linked list that
 * getOrCreatePage grows one page at a time, while getFirstPage and findNextPage walk only
 * non-empty pages. exportHtml writes a header, hidden metadata divs and a JavaScript canvas
 * viewer, lets each non-empty page's layout append to the script's DrawAll function, closes the
 * page and renames it into place. Metadata setters call touch(), which stamps the time and raises
 * a reference count guarded by lock; releaseRefs lowers it.
 */
package co.torvalor.display;

import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileUtils;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Page-list methods synchronize on the Album instance, refCount uses lock, and moveTargets
 * synchronizes on the list itself; title, size, language and session fields are read and written
 * without locking.
 */
public class Album {

	/** Album name (album's identifier) */
	private String albumName = null;

	/** Session id of the album */
	private String sessionId = null;

	/** Timestamp of the album's last modification (in milliseconds) */
	private long timestamp = 0;

	/** The app language (2-character string, e.g. "zh", "en", etc.) */
	private String language = null;

	/**
	 * Set to the sort string by each non-temporary export and by setTag; exportHtml writes strSort
	 * itself, not this field.
	 */
	private String tag = null;

	/** The album's pages */
	private LinkedList pages = new LinkedList();

	/**
	 * (width, height) specifies the width/height (in pixels) of the client screen.
	 */
	private int width = 0;
	/**
	 * Serves as the lower bound for the exported canvas height.
	 */
	private int height = 0;

	/**
	 * Written HTML-escaped into the exported page's title element; empty by default.
	 */
	private String title = "";

	private int layoutMode = 0;

	/**
	 * Guarded by lock and kept at zero or above by touch, releaseRefs and getRefCount.
	 */
	private int refCount = 0;

	/**
	 * When true, exportHtml refuses non-temporary exports and returns false; it is unboxed at that
	 * check, so it must hold a non-null value.
	 */
	private Boolean locked = false;
	/**
	 * Distinct location strings in insertion order, exported joined with ';' into a hidden
	 * divMoveTo element.
	 */
	private LinkedList moveTargets = new LinkedList();

	private float scale = 1;

	/** Object for locking access of "refCount" */
	Object lock = new Object();

	/**
	 * sessionId is set only when newSessionId is true; otherwise it stays null until setSessionId
	 * or the first export fills it.
	 */
	public Album(String strAlbumName, boolean newSessionId) {
		albumName = strAlbumName;
		if (newSessionId) {
			sessionId = FileUtils.getTimestamp();
		}

		// Prefers the renderer's screen size once it is known; otherwise reads the display metrics
		// and forces a landscape shape.
		if (MyGLRenderer.screenWidth > 0) {
			width = MyGLRenderer.screenWidth;
			height = MyGLRenderer.screenHeight;
		} else {
			WindowManager windowManager = (WindowManager) App.instance.getSystemService(App.instance.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int sx = metrics.widthPixels;
			int sy = metrics.heightPixels;
			// In portrait the dimensions swap and 48 is added to the long side: metrics of
			// 1080x1920 give width 1968 and height 1080.
			if (sx > sy) {
				width = sx;
				height = sy;
			} else {
				width = sy + 48;
				height = sx;
			}
		}
	}

	/** Listener notified when an item of a page changes. */
	private LayoutListener listener = null;

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns
	 * notifications off.
	 */
	public void setListener(LayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Notify a slot has been changed.
	 * @param pageid	Page index
	 * @param slot		Slot index within the page
	 * @param newObject New object associated with the slot (can be null)
	 */
	public void notifyPageChanged(int pageid, int slot, Object newObject, float rotation, float strength, boolean fastRotate) {
		// Does nothing when no listener is set.
		if (listener != null) {
			listener.onItemChanged(albumName, pageid, slot, newObject, rotation, strength, fastRotate);
		}
	}

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	/**
	 * Each listed character, including space and tab, becomes an underscore, so "My Trip: 1/2"
	 * becomes "My_Trip__1_2". A null name throws NullPointerException from the first replace.
	 */
	public static String sanitizeFileName(String fileName) {
		String s = fileName;
		s = s.replace('/', '_');
		s = s.replace('\\', '_');
		s = s.replace(':', '_');
		s = s.replace('\"', '_');
		s = s.replace('<', '_');
		s = s.replace('>', '_');
		s = s.replace('|', '_');
		s = s.replace('*', '_');
		s = s.replace('?', '_');
		s = s.replace(' ', '_');
		s = s.replace('\t', '_');
		return s;
	}

	/**
	 * Expects an already sanitized name; creates the Photo folder and any missing parents, and
	 * marks it readable only when it was just created.
	 */
	private void ensureAlbumDir(String strAlbumName) {
		File dirAlbum = new File(App.lifeImageDir + "/Albums/" + strAlbumName + "/Photo");
		if (!dirAlbum.exists()) {
			dirAlbum.mkdirs();
			dirAlbum.setReadable(true);
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Returns the Photo folder path with a trailing slash, creating the folders first if needed,
	 * so callers can append a file name directly.
	 */
	public String getAlbumDir() {
		String strAlbumName = sanitizeFileName(albumName);
		String path = App.lifeImageDir + "/Albums/" + strAlbumName + "/Photo/";
		File dirAlbum = new File(path);
		if (!dirAlbum.exists()) {
			dirAlbum.mkdirs();
		}
		return path;
	}

	/**
	 * Builds <Photo dir>/<current millis>.<ext>, retrying while a file of that name exists; the
	 * file itself is not created. ext is joined after a dot, so pass it without one, e.g. "jpg".
	 */
	public String newOutputPath(String ext) {
		String strAlbumName = sanitizeFileName(albumName);
		String path = App.lifeImageDir + "/Albums/" + strAlbumName + "/Photo/";
		File dirAlbum = new File(path);
		if (!dirAlbum.exists()) {
			dirAlbum.mkdirs();
		}

		String fullName;
		while (true) {
			fullName = path + System.currentTimeMillis() + "." + ext;
			File f = new File(fullName);
			if (!f.exists()) {
				break;
			}
		}
		return fullName;
	}

	public void setLayoutMode(int mode) {
		layoutMode = mode;
		// Touching updates the timestamp and raises refCount.
		touch();
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * Writes the album to a temporary <millis>.htm file in the album folder and, only when every
	 * step succeeded, deletes any existing strFn there and renames the temporary file to it; the
	 * return value reports that outcome. Temporary exports skip the lock check and leave tag
	 * unchanged.
	 */
	public boolean exportHtml(String strSort, String strLayoutArg, String strFn, boolean temporaryFile) {
		if (locked && !temporaryFile) {
			return false;
		}

		boolean ok = true;
		if (!temporaryFile) {
			setTag(strSort);
		}

		// Fills any missing session id, timestamp or language before they are written into
		// divAppTimeLanguage.
		if (sessionId == null || sessionId == "") {
			sessionId = FileUtils.getTimestamp();
		}
		if (timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		if (language == null || language == "") {
			language = Locale.getDefault().getLanguage();
		}

		// The sanitized name is used for every path below and is also passed to each page's
		// exporter.
		String strAlbumName = sanitizeFileName(albumName);
		ensureAlbumDir(strAlbumName);

		// Named by the current millisecond so the target file stays untouched until the new page
		// is complete.
		File tmpFile = new File(App.lifeImageDir + "/Albums/" + strAlbumName + "/" + System.currentTimeMillis() + ".htm");
		try {
			tmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
			return ok;
		}

		// Failures while opening the writer return false at once, leaving the empty temporary file
		// on disk.
		OutputStreamWriter output;
		try {
			output = new OutputStreamWriter(new FileOutputStream(tmpFile), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ok = false;
			return ok;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ok = false;
			return ok;
		}

		try {
			int totalHeight = 0;
			// The first non-empty page's layout height goes into the leading comment; it is 0 when
			// no page has items.
			LayoutSlot p = getFirstPage();
			if (p != null) {
				totalHeight = p.layout.height;
			}
			output.write(String.format("<!-- Sort=%s Width=%d Height=%d -->\n", strSort, width, totalHeight));
			output.write("<!DOCTYPE html>\n\n");
			output.write("<html>\n");
			output.write("<head>\n");
			output.write("    <meta http-equiv='Content-Type' content='text/html; charset=utf-8' />\n");
			{
				// Escape the title as HTML entities
				String title = this.title.replace("&", "&amp;");
				// The ampersand replacement above runs first so the '&' inside entities added here
				// is not escaped a second time.
				title = title.replace("<", "&lt;");
				title = title.replace(">", "&gt;");
				title = title.replace("\"", "&quot;");
				title = title.replace(" ", "&#160;");
				title = title.replace("©", "&#169;");
				title = title.replace("®", "&#174;");
				title = title.replace("\'", "&apos;");

				output.write(String.format("    <title> %s </title>\n", title));
			}
			output.write("<style type='text/css'>  *{margin:0; padding:0;}  </style>");
			output.write("</head>\n");
			// The body background points at Photo/background_body_<id>.png, which the end of this
			// method creates if it is missing.
			output.write("<body style='background-image:url(Photo/background_body_" + MyGLRenderer.backgroundResId + ".png);background:background-repeat;font-size:12px;'>\n");
			{
				{
					// Single quotes become double quotes and angle brackets become square
					// brackets, so the argument cannot open or close a tag inside the hidden div.
					strLayoutArg = strLayoutArg.replace('\'', '"').replace('<', '[').replace('>', ']');
					output.write("    <div id='divAppLayoutArg' style='display:none;'>" + strLayoutArg + "</div>\n");
					// Written as sessionId;timestamp;language, the language being a 2-letter code
					// such as "en".
					output.write("    <div id='divAppTimeLanguage' style='display:none;'>" + String.format("%s;%d;%s", sessionId, timestamp, language) + "</div>\n");
				}
				output.write("    <div id='divSort' style='display:none;'>" + strSort + "</div>\n");
				output.write("    <div id='divBackgroundResID' style='display:none;'>" + String.format("%d", MyGLRenderer.backgroundResId) + "</div>\n");
				// Joined with a trailing separator: targets "A" and "B" give "A;B;". The div is
				// omitted when there are none.
				String strMoveTo = "";
				synchronized (moveTargets) {
					for (Iterator it = moveTargets.iterator(); it.hasNext();) {
						String str = (String) it.next();
						strMoveTo += str + ";";
					}
				}
				if (strMoveTo.length() > 0) {
					output.write("    <div id='divMoveTo' style='display:none;'>" + strMoveTo + "</div>\n");
				}

				// The canvas height is the larger of the album height and the first page's layout
				// height, raised to MyGLRenderer.minHeight if smaller, plus 30. Example: height
				// 1080 and a 2500-pixel first page give 2530 when minHeight is at most 2500.
				int realHeight = height;
				if (p != null) {
					realHeight = p.layout.height;
				}
				if (realHeight < height) {
					realHeight = height;
				}

				// minimum size
				if (realHeight < MyGLRenderer.minHeight) {
					realHeight = MyGLRenderer.minHeight;
				}

				realHeight = realHeight + 30;

				output.write("    <div id='divCanvas'> <table align='center'> <tr> <td align='center'>\n");
				output.write(String.format("    <canvas id='myCanvas' width='%dpx' height='%dpx'>Please browse the web page in a browser with html5 supported.</canvas>\n", width, realHeight));
				output.write("    </td></tr> </table> </div>\n");
				output.write("    <div id='divNavs'> <table align='center'> <tr> <td align='center'>\n");
				output.write("        <input type='button' id='btnPreviousPage' value='Previous Page' onclick='ShowPreviousPage()' />\n");
				output.write("        <input type='button' id='btnNextPage' value='Next Page' onclick='ShowNextPage()' />\n");
				output.write("        <input type='button' id='btnAllPages' value='Show All' onclick='ShowAllPages()' />\n");
				output.write("    </td></tr> </table> </div>\n");
				// The script keeps a visible band [FromPx, ToPx) of the full canvas, in unscaled
				// pixels, and redraws it scaled by ratio; DrawAll's body is written by the page
				// layouts.
				output.write("    <script type='text/javascript' id='scrpt'>\n");
				output.write("        var c = document.getElementById('myCanvas');\n");
				output.write("        var ctx = c.getContext('2d');\n");
				output.write("        var ratio = 1;\n");
				// Draws an overlay image, started by ImgOnLoad, with its own source and
				// destination rectangles.
				output.write("        function ApqOnLoad(img, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY, destWidth, destHeight) {\n");
				output.write("            ctx.drawImage(img, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY, destWidth, destHeight);\n");
				output.write("        }\n");
				// Runs once the main image loads: sets or clears a grey shadow, strokes a border
				// of the given colour and width, draws the image, then starts loading each
				// non-empty overlay image1 to image4, each drawn in its own onload.
				output.write("        function ImgOnLoad(img, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY, destWidth, destHeight, shadow, borderWidth, r, g, b, image1, sourceX1, sourceY1, sourceWidth1, sourceHeight1, destX1, destY1, destWidth1, destHeight1,image2, sourceX2, sourceY2, sourceWidth2, sourceHeight2, destX2, destY2, destWidth2, destHeight2,image3, sourceX3, sourceY3, sourceWidth3, sourceHeight3, destX3, destY3, destWidth3, destHeight3, image4, sourceX4, sourceY4, sourceWidth4, sourceHeight4, destX4, destY4, destWidth4, destHeight4) {\n");
				output.write("            img.AlternateText = '' ;\n");
				output.write("            if (shadow == 0) {\n");
				output.write("                ctx.shadowBlur = 0;\n");
				output.write("            }\n");
				output.write("            else {\n");
				output.write("                ctx.shadowBlur = 2;\n");
				output.write("                ctx.shadowColor = 'rgb(180,180,180)';\n");
				output.write("                ctx.shadowOffsetX = 0;\n");
				output.write("                ctx.shadowOffsetY = 0;\n");
				output.write("            }\n");
				output.write("            if (borderWidth > 0) {\n");
				output.write("                ctx.strokeStyle = 'rgb(' + r + ',' + g + ',' + b + ')';\n");
				output.write("                ctx.lineWidth = borderWidth;\n");
				output.write("                ctx.strokeRect(destX + borderWidth / 2, destY + borderWidth / 2, destWidth - borderWidth, destHeight - borderWidth);\n");
				output.write("                ctx.shadowBlur = 0;\n");
				output.write("            }\n");
				// When the source starts at 0,0 and matches the destination less both borders, the
				// image is drawn at natural size instead of through the cropping drawImage.
				output.write("            var NoScale = false;\n");
				output.write("            if (sourceX == 0)\n");
				output.write("                if (sourceY == 0)\n");
				output.write("                    if (sourceWidth == (destWidth - borderWidth*2))\n");
				output.write("                        if (sourceHeight == (destHeight - borderWidth*2))\n");
				output.write("                            NoScale = true;\n");
				output.write("            if(NoScale)\n");
				output.write("                ctx.drawImage(img, destX + borderWidth, destY + borderWidth);\n");
				output.write("            else \n");
				output.write("                ctx.drawImage(img, sourceX, sourceY, sourceWidth, sourceHeight, destX + borderWidth, destY + borderWidth, destWidth - borderWidth, destHeight - borderWidth);\n");
				output.write("            if(image1 != '') {\n");
				output.write("                var img1 = new Image();\n");
				output.write("                img1.src = image1;\n");
				output.write("                img1.onload = function () { ApqOnLoad(img1, sourceX1, sourceY1, sourceWidth1, sourceHeight1, destX1, destY1, destWidth1, destHeight1); }\n");
				output.write("            }\n");
				output.write("            if(image2 != '') {\n");
				output.write("                var img2 = new Image();\n");
				output.write("                img2.src = image2;\n");
				output.write("                img2.onload = function () { ApqOnLoad(img2, sourceX2, sourceY2, sourceWidth2, sourceHeight2, destX2, destY2, destWidth2, destHeight2); }\n");
				output.write("            }\n");
				output.write("            if(image3 != '') {\n");
				output.write("                var img3 = new Image();\n");
				output.write("                img3.src = image3;\n");
				output.write("                img3.onload = function () { ApqOnLoad(img3, sourceX3, sourceY3, sourceWidth3, sourceHeight3, destX3, destY3, destWidth3, destHeight3); }\n");
				output.write("            }\n");
				output.write("            if(image4 != '') {\n");
				output.write("                var img4 = new Image();\n");
				output.write("                img4.src = image4;\n");
				output.write("                img4.onload = function () { ApqOnLoad(img4, sourceX4, sourceY4, sourceWidth4, sourceHeight4, destX4, destY4, destWidth4, destHeight4); }\n");
				output.write("            }\n");
				output.write("        }\n");

				// Clears the canvas, multiplies the context scale by the new factor and redraws;
				// canvas scale calls accumulate, so repeated calls compound.
				output.write("        function SetScale(sacle) {\n");
				output.write("            ratio = sacle;\n");
				output.write("            ctx.clearRect(0,0," + width + "," + realHeight + ");\n");
				output.write("            ctx.scale(ratio, ratio);\n");
				output.write("        \t DrawAll();\n");
				output.write("        }\n");

				// orgwidth and orgheight keep the full unscaled canvas size; FromPx and ToPx start
				// out covering the whole height.
				output.write(String.format("        var orgwidth = %d;\n", width));
				output.write(String.format("        var orgheight = %d;\n", (realHeight)));
				output.write(String.format("        var CurPageSize = %d;\n", realHeight));
				output.write("        var curPageNo = 0;\n");
				output.write("        var FromPx = 0;\n");
				output.write(String.format("        var ToPx = %d;\n", realHeight));

				// Defaults used until Default() applies the URL options or window size; AbsoluteY1
				// below 0 means no fixed band.
				output.write("        var ShowNavs = 1;\n");
				output.write("        var PageWidth = 800;\n");
				output.write("        var PageHeight = 1280;\n");
				output.write("        var TitleHeight = 0;\n");
				output.write("        var AbsoluteY1 = -1;\n");
				output.write("        var AbsoluteY2 = -1;\n");

				// Skips items lying wholly outside the current band and items whose image path
				// contains "blank", then shifts all Y positions up by FromPx and all X positions
				// left by 4 before loading the image.
				output.write("        function DrawPic(mark, image, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY, destWidth, destHeight, picWidth, picHeight, shadow, borderWidth, r, g, b, image1, sourceX1, sourceY1, sourceWidth1, sourceHeight1, destX1, destY1, destWidth1, destHeight1, image2, sourceX2, sourceY2, sourceWidth2, sourceHeight2, destX2, destY2, destWidth2, destHeight2, image3, sourceX3, sourceY3, sourceWidth3, sourceHeight3, destX3, destY3, destWidth3, destHeight3, image4, sourceX4, sourceY4, sourceWidth4, sourceHeight4, destX4, destY4, destWidth4, destHeight4, cnt) {\n");
				output.write("            if ((FromPx - destY - destHeight) >= 0  || destY >= ToPx)\n");
				output.write("                return;\n");
				output.write("            if (image.indexOf('blank') >= 0)\n");
				output.write("                return;\n");
				output.write("            destY  -= FromPx;\n");
				output.write("            destY1 -= FromPx;\n");
				output.write("            destY2 -= FromPx;\n");
				output.write("            destY3 -= FromPx;\n");
				output.write("            destY4 -= FromPx;\n");
				output.write("            destX  -= 4;\n");
				output.write("            destX1 -= 4;\n");
				output.write("            destX2 -= 4;\n");
				output.write("            destX3 -= 4;\n");
				output.write("            destX4 -= 4;\n");
				// Clamps the source rectangle to the picture: picWidth 500, sourceWidth 600 and
				// sourceX 100 give sourceWidth 500, and because 100 + 500 exceeds 500, sourceX
				// becomes (500 - 500) / 2 = 0.
				output.write("            if(sourceWidth > picWidth)\n");
				output.write("                sourceWidth = picWidth;\n");
				output.write("            if(sourceHeight > picHeight)\n");
				output.write("                sourceHeight = picHeight;\n");
				output.write("            if((sourceX + sourceWidth) > picWidth)\n");
				output.write("                sourceX = (picWidth - sourceWidth) / 2;\n");
				output.write("            if((sourceY + sourceHeight) > picHeight)\n");
				output.write("                sourceY = (picHeight - sourceHeight) / 2;\n");
				// onload is attached before src is set, so the handler is already in place when
				// loading begins.
				output.write("            try {\n");
				output.write("                var img = new Image();\n");
				output.write("                img.AlternateText = cnt ;\n");
				output.write("                img.onload = function () { ImgOnLoad(img, sourceX, sourceY, sourceWidth, sourceHeight, destX, destY, destWidth, destHeight, shadow, borderWidth, r, g, b, image1, sourceX1, sourceY1, sourceWidth1, sourceHeight1, destX1, destY1, destWidth1, destHeight1, image2, sourceX2, sourceY2, sourceWidth2, sourceHeight2, destX2, destY2, destWidth2, destHeight2, image3, sourceX3, sourceY3, sourceWidth3, sourceHeight3, destX3, destY3, destWidth3, destHeight3, image4, sourceX4, sourceY4, sourceWidth4, sourceHeight4, destX4, destY4, destWidth4, destHeight4); }\n");
				output.write("                img.src = image;\n");
				output.write("            }\n");
				output.write("            catch(e) {\n");
				output.write("                //window.alert(e.message);\n");
				output.write("            }\n");
				output.write("        }\n");
				output.write("        function SetPageSize(width, height, showNav,titleHeight) {\n");
				output.write("            PageWidth = width;\n");
				output.write("            PageHeight = height;\n");
				output.write("            ShowNavs = showNav;\n");
				output.write("            TitleHeight = titleHeight;\n");
				output.write("        }\n");
				// Converts the window page to unscaled pixels: orgwidth 1600 and PageWidth 800
				// give ratio 0.5, so PageHeight 1280 spans 2560 pixels. Page 0 adds the title
				// height to its end; later pages shift by it, so page 1 with TitleHeight 40 covers
				// 2640 to 5200.
				output.write("        function ShowPage(pageno) {\n");
				output.write("            ratio = PageWidth / orgwidth;\n");
				output.write("            CurPageSize = PageHeight / ratio;\n");
				output.write("            if (pageno == 0) {\n");
				output.write("                FromPx = pageno * CurPageSize;\n");
				output.write("                ToPx = FromPx + CurPageSize + TitleHeight / ratio;\n");
				output.write("            }\n");
				output.write("            else {\n");
				output.write("                FromPx = pageno * CurPageSize + TitleHeight / ratio;\n");
				output.write("                ToPx = FromPx + CurPageSize;\n");
				output.write("            }\n");
				// A fixed band from the URL overrides the page computation.
				output.write("            if (AbsoluteY1 >= 0) {\n");
				output.write("                FromPx = AbsoluteY1;\n");
				output.write("                ToPx = AbsoluteY2;\n");
				output.write("            }\n");
				// The canvas is replaced by one sized to the band and the context rescaled, since
				// a new canvas starts with an unscaled context.
				output.write("            var objDivCanvas = document.getElementById('divCanvas');\n");
				output.write("            divCanvas.innerHTML = \"<canvas id='myCanvas' width='\" + PageWidth + \"px' height='\" + (ToPx - FromPx) + \"px'>Please browse the web page in a browser with html5 supported.</canvas>\";\n");
				output.write("            c = document.getElementById('myCanvas');\n");
				output.write("            ctx = c.getContext('2d');\n");
				output.write("            ctx.scale(ratio, ratio);\n");
				output.write("            if (ShowNavs == 0) {\n");
				output.write("                var objDivNavs = document.getElementById('divNavs');\n");
				output.write("                objDivNavs.style.display = 'none';\n");
				output.write("            }\n");
				output.write("            ctx.clearRect(0, 0, 1280, 2654);\n");
				output.write("            DrawAll();\n");
				output.write("            var objPreviousPage = document.getElementById('btnPreviousPage');\n");
				output.write("            var objNextPage = document.getElementById('btnNextPage');\n");
				output.write("            var objAllPages = document.getElementById('btnAllPages');\n");
				// All three buttons are disabled when one page covers the whole height; otherwise
				// Previous is disabled at the top and Next within 10 pixels of the bottom.
				output.write("            if(CurPageSize >= orgheight) {\n");
				output.write("                objAllPages.disabled = 'disabled';\n");
				output.write("                objPreviousPage.disabled = 'disabled';\n");
				output.write("                objNextPage.disabled = 'disabled';\n");
				output.write("            }\n");
				output.write("            else {\n");
				output.write("                objAllPages.disabled = '';\n");
				output.write("                if(0 >= FromPx)\n");
				output.write("                    objPreviousPage.disabled = 'disabled';\n");
				output.write("                else \n");
				output.write("                    objPreviousPage.disabled = '';\n");
				output.write("                if(ToPx >= (orgheight - 10))\n");
				output.write("                    objNextPage.disabled = 'disabled';\n");
				output.write("                else\n");
				output.write("                    objNextPage.disabled = '';\n");
				output.write("            }\n");
				output.write("        }\n");
				// Reads '*'-separated options after '?' in the URL, e.g.
				// page.htm?width=800*height=1280*pageno=1; any recognised option sets defined.
				// Without options the window or document client size replaces the 800x1280
				// defaults.
				output.write("        function Default() {\n");
				output.write("            var winWidth = 800;\n");
				output.write("            var winHeight = 1280;\n");
				output.write("            var defined = false;\n");
				output.write("            var url = window.location.href;\n");
				output.write("            var pos = url.indexOf('?');\n");
				output.write("            if (pos > 0) {\n");
				output.write("                var sArg = url.substr(pos + 1);\n");
				output.write("                if (sArg != null) {\n");
				output.write("                    var arrArg = sArg.split('*');\n");
				output.write("                    for (i = 0; arrArg.length > i; i++) {\n");
				output.write("                        var arg = arrArg[i];\n");
				output.write("                        pos = arg.indexOf('width=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            winWidth = parseInt(arg.substr(pos + 6),10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('height=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            winHeight = parseInt(arg.substr(pos + 7), 10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('pageno=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            curPageNo = parseInt(arg.substr(pos + 7), 10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('shownavs=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            ShowNavs = parseInt(arg.substr(pos + 9), 10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('TitleHeight=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            TitleHeight = parseInt(arg.substr(pos + 12), 10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('AbsoluteY1=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            AbsoluteY1 = parseInt(arg.substr(pos + 11), 10);\n");
				output.write("                        }\n");
				output.write("                        pos = arg.indexOf('AbsoluteY2=');\n");
				output.write("                        if (pos >= 0) {\n");
				output.write("                            defined = true;\n");
				output.write("                            AbsoluteY2 = parseInt(arg.substr(pos + 11), 10);\n");
				output.write("                        }\n");
				output.write("                    }\n");
				output.write("                }\n");
				output.write("            }\n");
				output.write("            if (!defined) {\n");
				output.write("     \t       if(window.innerWidth)\n");
				output.write("       \t         winWidth = window.innerWidth;\n");
				output.write("           \t else if (document.body) {\n");
				output.write("               \t if(document.body.clientWidth)\n");
				output.write("                   \t winWidth = document.body.clientWidth;\n");
				output.write("      \t      }\n");
				output.write("       \t     if (window.innerHeight)\n");
				output.write("           \t     winHeight = window.innerHeight;\n");
				output.write("            \telse if (document.body) {\n");
				output.write("               \t if(document.body.clientHeight)\n");
				output.write("                   \t winHeight = document.body.clientHeight;\n");
				output.write("      \t      }\n");
				// The document element's size, when both dimensions are non-zero, overrides the
				// values read above.
				output.write("       \t     if (document.documentElement) {\n");
				output.write("           \t     if (document.documentElement.clientHeight) {\n");
				output.write("               \t     if (document.documentElement.clientWidth) {\n");
				output.write("                   \t     winHeight = document.documentElement.clientHeight;\n");
				output.write("                       \t winWidth = document.documentElement.clientWidth;\n");
				output.write("\t                    }\n");
				output.write("   \t             }\n");
				output.write("       \t     }\n");
				output.write("            }\n");
				output.write("            SetPageSize(winWidth,winHeight,ShowNavs,TitleHeight);\n");
				output.write("            ShowPage(curPageNo);\n");
				output.write("        }\n");
				// Stops at page 0; ShowNextPage has no such check and relies on ShowPage disabling
				// the Next button at the end.
				output.write("        function ShowPreviousPage() {\n");
				output.write("            if (0 >= curPageNo)\n");
				output.write("                return;\n");
				output.write("            curPageNo -= 1;\n");
				output.write("            ShowPage(curPageNo);\n");
				output.write("        }\n");
				output.write("        function ShowNextPage() {\n");
				output.write("            curPageNo += 1;\n");
				output.write("            ShowPage(curPageNo);\n");
				output.write("        }\n");
				// Sets the page size to the original canvas with no navigation and no title, so
				// ratio is 1 and page 0 spans the whole height, unless an AbsoluteY1 band from the
				// URL still overrides it.
				output.write("        function ShowAllPages() {\n");
				output.write("            SetPageSize(orgwidth, orgheight,0,0);\n");
				output.write("            ShowPage(0);\n");
				output.write("        }\n");
				// Called before DrawAll appears in the text; JavaScript hoists function
				// declarations within a script, so ShowPage's call to DrawAll still resolves.
				output.write("        Default();\n");
				// Opened here and closed after the page loop; each page layout's exportHtml writes
				// its part of the body in between, in page order.
				output.write("        function DrawAll() {\n");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			ok = false;
		}

		if (ok) {
			// Walks non-empty pages only and stops at the first page whose export fails, leaving
			// ok false.
			for (LayoutSlot p = getFirstPage(); p != null; p = findNextPage(p.index)) {
				ok = p.layout.exportHtml(output, strAlbumName, temporaryFile);
				if (!ok) {
					break;
				}
			}

			// The closing brace and end tags are written only when every page succeeded.
			try {
				output.write("    }\n");
				output.write("    </script>\n");
				output.write("</body>\n");
				output.write("</html>\n");
			} catch (IOException e) {
				e.printStackTrace();
				ok = false;
			}
		}

		// The writer is closed on every path past its creation, including after a failed write.
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}

		String head;
		File f;

		// Both background images are regenerated from drawable resources when missing or under 200
		// bytes; this runs whether or not the export succeeded.
		head = App.lifeImageDir + "/Albums/" + strAlbumName + "/Photo/background_head.png";
		f = new File(head);
		if (!f.exists() || f.length() < 200) {
			App.pictureManager.getEntryByResource(R.drawable.background_head, null, null).source.getScaledManager(64, 64, 100).saveToFile(head, false);
		}

		head = App.lifeImageDir + "/Albums/" + strAlbumName + "/Photo/background_body_" + MyGLRenderer.backgroundResId + ".png";
		f = new File(head);
		if (!f.exists() || f.length() < 200) {
			App.pictureManager.getEntryByResource(MyGLRenderer.backgroundResId, null, null).source.getScaledManager(64, 64, 100).saveToFile(head, false);
		}

		if (ok) {
			// Deleting first lets renameTo take the name of an existing file; if the rename fails,
			// false is returned and the temporary file remains.
			f = new File(App.lifeImageDir + "/Albums/" + strAlbumName + "/" + strFn);
			try {
				f.delete();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			ok = tmpFile.renameTo(f);
		}
		return ok;
	}

	/**
	 * Set the album title.
	 *
	 * @param title Album title
	 */
	public void setTitle(String title) {
		this.title = title;
		touch();
	}

	/**
	 * Retrieve a page specified by a zero-based index
	 *
	 * @param idx A zero-based page index
	 * @return A page, or null
	 */
	public synchronized PhotoLayout getPage(Integer idx) {
		// The bound admits idx equal to the size; pages.get then throws and the catch yields null,
		// which getOrCreatePage relies on to append. A null idx throws on unboxing.
		PhotoLayout p = null;
		if (idx >= 0 && idx <= pages.size()) {
			try {
				p = (PhotoLayout) pages.get(idx);
			} catch (Throwable t) {
			}
		}
		return p;
	}

	public synchronized PhotoLayout getOrCreatePage(Integer idx) {
		// Accepts idx only up to the current size, so pages grow one at a time: with 3 pages, idx
		// 3 appends page 3 (its id equals the old size) and idx 5 returns null.
		PhotoLayout p = null;
		if (idx >= 0 && idx <= pages.size()) {
			p = getPage(idx);
			if (p == null) {
				int pageID = pages.size();
				p = new PhotoLayout(this, albumName, pageID);
				pages.addLast(p);
			}
		}
		return p;
	}

	/**
	 * Return the album language
	 *
	 * @return 2-letter language string
	 */
	public String getLanguage2() {
		return language;
	}

	/**
	 * Force to update album's timestamp and refcount.
	 */
	public void touch() {
		// Every metadata setter passes through here, so each change updates the timestamp and adds
		// one reference.
		synchronized (lock) {
			// keep the count non-negative
			if (refCount < 0) {
				refCount = 0;
			}

			timestamp = System.currentTimeMillis();
			++refCount;
		}
	}

	/**
	 * Release the album's reference count. When the count reaches zero, it
	 * becomes idle.
	 *
	 * @param n Number of reference counts to release.
	 */
	public void releaseRefs(int n) {
		// A negative n resets the count to zero; otherwise the count drops by n and floors at
		// zero, so a count of 3 released by 5 becomes 0.
		synchronized (lock) {
			if (n < 0) {
				refCount = 0;
			} else {
				refCount -= n;
				if (refCount < 0) {
					refCount = 0;
				}
			}
		}
	}

	/**
	 * Return the album's current reference count.
	 *
	 * @return Album's reference count
	 */
	public int getRefCount() {
		int ref;
		synchronized (lock) {
			// Reads under lock so the value is consistent with concurrent touch and releaseRefs
			// calls.
			ref = (refCount <= 0 ? 0 : refCount);
		}
		return ref;
	}

	/**
	 * Set the album's timestamp.
	 *
	 * @param timestamp Album's timestamp to be set.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		touch();
	}

	/**
	 * Return the album's timestamp.
	 *
	 * @return timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Set the album's language in ISO 2-letters language format.
	 *
	 * @param language Album's 2-letter language string. This value can be
	 *                 retrieved by using {@link #getLanguage2()}.
	 */
	public void setLanguage(String language) {
		this.language = language;
		touch();
	}

	/**
	 * Set the session id.
	 *
	 * @param sessionId Session id string.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		touch();
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void addMoveTarget(String strNewLocation) {
		// Compares case-sensitively with compareTo and appends only unseen strings, so adding "A"
		// twice keeps one entry.
		synchronized (moveTargets) {
			boolean found = false;
			for (Iterator it = moveTargets.iterator(); it.hasNext();) {
				String str = (String) it.next();
				if (str.compareTo(strNewLocation) == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				moveTargets.addLast(strNewLocation);
			}
		}
	}

	public String getTag() {
		return this.tag;
	}

	public String getAlbumName() {
		return albumName;
	}

	/**
	 * Return the first non-empty page (zero-based)
	 *
	 * @return LayoutSlot object
	 */
	public synchronized LayoutSlot getFirstPage() {
		// Scanning from -1 makes index 0 the first candidate.
		return findNextPage(-1);
	}

	/**
	 * Return the next non-empty page (zero-based)
	 *
	 * @param lastId Current page index (zero-based). If -1, the first page
	 *               will be returned.
	 * @return LayoutSlot object
	 */
	public synchronized LayoutSlot findNextPage(Integer lastId) {
		// Starts at lastId + 1 and skips null or empty pages: with pages [empty, A, empty, B],
		// lastId 1 returns B at index 3. When the loop runs off the end, p still holds the last
		// page examined, so it is reset to return null.
		PhotoLayout p = null;
		int pageid = -1;

		if (!pages.isEmpty()) {
			int k = lastId + 1;
			for (pageid = k; pageid < pages.size(); ++pageid) {
				p = (PhotoLayout) pages.get(pageid);
				if (p != null && p.size() > 0) {
					break;
				}
			}
			if (pageid >= pages.size()) {
				pageid = -1;
				p = null;
			}
		}

		return (p != null) ? (new LayoutSlot(p, pageid)) : null;
	}

	/**
	 * Return the count of non-empty pages
	 *
	 * @return Non-empty page count
	 */
	public synchronized int countNonEmptyPages() {
		// Counts only non-null pages holding at least one item, matching what findNextPage visits.
		int cnt = 0;
		for (int pageid = 0; pageid < pages.size(); ++pageid) {
			PhotoLayout p = (PhotoLayout) pages.get(pageid);
			if (p != null && p.size() > 0) {
				++cnt;
			}
		}
		return cnt;
	}

	/**
	 * Delete all pages.
	 */
	public synchronized boolean clearPages() {
		// Each page is cleared before the list is emptied; always returns true.
		for (int i = 0; i < pages.size(); i++) {
			PhotoLayout p = (PhotoLayout) pages.get(i);
			p.clear();
		}
		pages.clear();
		return true;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getWidth() {
		return width;
	}

	public float getScale() {
		return scale;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Copy the global screen size into the album's width/height.
	 */
	public void applyGlobalSize() {
		// Unlike the constructor, does nothing until the renderer's screen width is known, and
		// applies no landscape swap.
		if (MyGLRenderer.screenWidth > 0) {
			this.width = MyGLRenderer.screenWidth;
			this.height = MyGLRenderer.screenHeight;
		}
	}

}
