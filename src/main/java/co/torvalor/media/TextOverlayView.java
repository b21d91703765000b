/*
 * Shows a memo's text on a themed background, either as an editable field (MODE_EDIT) or as
 * read-only text with shadow and label layers (MODE_TEXT). It also renders the same text at base
 * size to a bitmap or PNG file. The visible children are drawn at the given scale. A hidden
 * drawView keeps the unscaled size and is the source of every exported image. The children are
 * built on the first onLayout pass, not in the constructor, so calls made before that pass find
 * null views. In edit mode the keyboard opens through a delayed ShowKeyboardTask.
 */
package co.torvalor.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.MemoItem;
import co.torvalor.album.ThumbnailEntry;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;

public class TextOverlayView extends ViewGroup {

    /**
     * The mode decides which children createViews builds and which layoutChildren, layoutLabel and
     * layoutPreview place. Any other value builds no children.
     */
    public static int MODE_EDIT = 1;
    public static int MODE_TEXT = 2;
    int measuredWidth;
    int measuredHeight;
    TextEditListener listener;
    /**
     * Ratio of on-screen size to base size. Visible views multiply padding and text size by it,
     * and drawView divides its bounds by it.
     */
    double scale = 1.0;
    Context context;
    /**
     * Cleared before the setup runs, so the children are created only once.
     */
    boolean needsLayout = true;
    boolean ready = false;
    Typeface typeface = null;
    EditText editText;
    TextView drawView;
    TextView textView;
    TextView shadowView;
    TextView labelView;

    String text;
    /**
     * Child bounds in this view's coordinates, passed to the constructor. Placement uses these,
     * not the bounds onLayout receives.
     */
    int left, top, right, bottom;
    int textSize;
    float textSizeValue;
    int background;
    int mode;
    Handler handler;
    /**
     * 24 dp converted to pixels, for example 48 px at density 2. Visible views use padding *
     * scale, so 72 px at scale 1.5.
     */
    int padding = (int) (24 * LayoutController.getDensity());

    public TextOverlayView(Context context, int mode, String text, int textSize, float textSizeValue, int left,
	    int top, int right, int bottom, double scale, int background) {
	super(context);
	this.context = context;
	this.mode = mode;
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
	this.scale = scale;
	this.text = text;
	this.textSize = textSize;
	this.textSizeValue = textSizeValue;
	this.background = background;
	// Bound to the constructing thread's looper, so posted tasks run on that thread.
	handler = new Handler();
    }

    private void setupViews() {
	createViews();
    }

    private void layoutChildren() {
	if (mode == MODE_EDIT) {
	    editText.layout(left, top, right, bottom);
	    textView.layout(left, top, right, bottom);
	    // drawView gets the unscaled size. For example, left=10, right=310 and scale=1.5 give a
	    // 200 px width, spanning 10 to 210.
	    drawView.layout(left, top, (int) (left + (right - left) / scale), (int) (top + (bottom - top) / scale));
	}

	if (mode == MODE_TEXT) {
	    textView.layout(left, top, right, bottom);
	    drawView.layout(left, top, (int) (left + (right - left) / scale), (int) (top + (bottom - top) / scale));
	    shadowView.layout(left, top, right, bottom);
	    labelView.layout(left, top, right, bottom);
	}
    }

    /**
     * Children are added in draw order, so later views sit on top. In edit mode editText is on
     * top, and in text mode labelView is. drawView is always first and invisible.
     */
    private void createViews() {
	if (mode == MODE_EDIT) {
	    drawView = new TextView(context);
	    drawView.setGravity(Gravity.TOP | Gravity.LEFT);
	    // Unscaled padding and text size here make the captured bitmap base-sized while the
	    // visible copies are scaled.
	    drawView.setBackgroundResource(MemoItem.getBgRes(background));
	    drawView.setPadding(padding, padding, padding, padding);
	    // The drawing cache must be enabled for saveTextImage and createBitmap to read drawView's
	    // pixels.
	    drawView.setDrawingCacheEnabled(true);
	    drawView.setTextSize(textSize, textSizeValue);
	    drawView.setTextColor(0xFF401E02);
	    drawView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    drawView.setTypeface(typeface);
	    addView(drawView);
	    drawView.setVisibility(View.INVISIBLE);

	    textView = new TextView(context);
	    textView.setGravity(Gravity.TOP | Gravity.LEFT);
	    textView.setBackgroundResource(MemoItem.getBgRes(background));
	    textView.setPadding((int) (padding * scale), (int) (padding * scale), (int) (padding * scale),
		    (int) (padding * scale));
	    textView.setDrawingCacheEnabled(true);
	    textView.setTextSize(textSize, (float) (textSizeValue * scale));
	    textView.setTextColor(0xFF401E02);
	    textView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    textView.setTypeface(typeface);
	    addView(textView);

	    // The inflated layout's root must be an EditText, or this cast fails.
	    editText = (EditText) View.inflate(context, R.layout.capitalize_edittext, null);
	    editText.setGravity(Gravity.TOP | Gravity.LEFT);
	    editText.setBackgroundResource(MemoItem.getBgRes(background));
	    editText.setPadding((int) (padding * scale), (int) (padding * scale), (int) (padding * scale),
		    (int) (padding * scale));
	    editText.setDrawingCacheEnabled(true);
	    editText.setTextSize(textSize, (float) (textSizeValue * scale));
	    editText.setTextColor(0xFF401E02);
	    editText.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    editText.setText(text);
	    editText.setTypeface(typeface);
	    addView(editText);
	    // A null text makes text.length() throw. The exception is swallowed, and focus has already
	    // been requested by then.
	    try {
		editText.requestFocus();
		editText.setSelection(text.length());
	    } catch (Exception e) {

	    }
	    // The half-second delay gives the field time to be laid out and attached before the
	    // keyboard is requested.
	    handler.postDelayed(new ShowKeyboardTask(this), 500);
	}

	if (mode == MODE_TEXT) {
	    drawView = new TextView(context);
	    drawView.setGravity(Gravity.TOP | Gravity.LEFT);
	    drawView.setBackgroundResource(MemoItem.getBgRes(background));
	    drawView.setPadding(padding, padding, padding, padding);
	    drawView.setDrawingCacheEnabled(true);
	    drawView.setTextSize(textSize, textSizeValue);
	    drawView.setTextColor(0xFF401E02);
	    drawView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    drawView.setTypeface(typeface);
	    addView(drawView);
	    drawView.setVisibility(View.INVISIBLE);

	    textView = new TextView(context);
	    textView.setGravity(Gravity.TOP | Gravity.LEFT);
	    textView.setBackgroundResource(MemoItem.getBgRes(background));
	    textView.setPadding((int) (padding * scale), (int) (padding * scale), (int) (padding * scale),
		    (int) (padding * scale));
	    textView.setDrawingCacheEnabled(true);
	    textView.setTextSize(textSize, (float) (textSizeValue * scale));
	    textView.setTextColor(0xFF401E02);
	    textView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    textView.setText(text);
	    textView.setTypeface(typeface);
	    addView(textView);

	    // shadowView carries only the shadow background and a text size. It never gets text.
	    shadowView = new TextView(context);
	    shadowView.setGravity(Gravity.TOP | Gravity.LEFT);
	    shadowView.setBackgroundResource(R.drawable.shadow_bg);
	    shadowView.setDrawingCacheEnabled(true);
	    shadowView.setTextSize(textSize, (float) (textSizeValue * scale));
	    addView(shadowView);

	    labelView = new TextView(context);
	    labelView.setGravity(Gravity.TOP | Gravity.LEFT);
	    labelView.setBackgroundResource(MemoItem.getBgRes(background));
	    labelView.setPadding((int) (padding * scale), (int) (padding * scale), (int) (padding * scale),
		    (int) (padding * scale));
	    labelView.setDrawingCacheEnabled(true);
	    labelView.setTextSize(textSize, (float) (textSizeValue * scale));
	    labelView.setTextColor(0xFF401E02);
	    labelView.setShadowLayer(1.0f, 1.0f, 1.0f, 0xffffffff);
	    labelView.setText(text);
	    labelView.setTypeface(typeface);
	    addView(labelView);
	}

    }

    /**
     * Copies edited text into drawView, snapshots it and writes a PNG to the temp directory.
     * Returns the absolute path, or null when views are missing or writing fails.
     */
    private String saveTextImage() {
	if (drawView == null || (mode == MODE_EDIT && editText == null))
	    return null;
	String path = null;
	Bitmap bmp = null;
	// Limits drawView to whole lines that fit. For example, height 200 with 48 px padding top and
	// bottom and a 40 px line height gives 104 / 40 = 2 lines.
	int len = (drawView.getHeight() - drawView.getPaddingBottom() - drawView.getPaddingTop())
		/ drawView.getLineHeight();
	drawView.setLines(len);
	if (mode == MODE_EDIT && editText != null) {
	    // In edit mode the text field is refreshed from the editor here, so callers see the latest
	    // text afterwards.
	    text = editText.getText().toString();
	    drawView.setText(text);
	    hideKeyboard();
	    bmp = drawView.getDrawingCache();
	}

	if (mode == MODE_TEXT && drawView != null) {
	    bmp = drawView.getDrawingCache();
	}

	App.createTempDir();
	// The current time in milliseconds makes each file name distinct from earlier saves.
	File bmpFile = new File(App.tempDir, "" + System.currentTimeMillis() + "_text.jpg");

	FileOutputStream fos = null;
	try {
	    fos = new FileOutputStream(bmpFile);
	    // Quality 100 has no effect for PNG, which is lossless.
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    fos.flush();
	    fos.close();
	} catch (Exception e) {
	    if (fos != null) {
		try {
		    fos.close();
		} catch (Exception ignored) {
		}
	    }
	    return null;
	}
	path = bmpFile.getAbsolutePath();
	return path;
    }

    /**
     * Same steps as saveTextImage, but returns the image in memory. The cache bitmap is copied
     * because the view owns and reuses it. The copy is immutable ARGB_8888.
     */
    private Bitmap createBitmap() {
	if (drawView == null || (mode == MODE_EDIT && editText == null))
	    return null;
	Bitmap bmp = null;
	int len = (drawView.getHeight() - drawView.getPaddingBottom() - drawView.getPaddingTop())
		/ drawView.getLineHeight();
	drawView.setLines(len);
	if (mode == MODE_EDIT && editText != null) {
	    text = editText.getText().toString();
	    drawView.setText(text);
	    hideKeyboard();
	    bmp = drawView.getDrawingCache();
	}

	if (mode == MODE_TEXT && drawView != null) {
	    bmp = drawView.getDrawingCache();
	}
	bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
	return bmp;
    }

    public String getTextImagePath() {
	return saveTextImage();
    }

    /**
     * Does nothing when the theme is unchanged. Only views that exist are restyled, and shadowView
     * keeps its own background.
     */
    public void setBackgroundTheme(int bg) {
	if (bg == background)
	    return;
	background = bg;
	if (drawView != null) {
	    drawView.setBackgroundResource(MemoItem.getBgRes(bg));
	}
	if (textView != null) {
	    textView.setBackgroundResource(MemoItem.getBgRes(bg));
	}
	if (editText != null) {
	    editText.setBackgroundResource(MemoItem.getBgRes(bg));
	}

	if (labelView != null) {
	    labelView.setBackgroundResource(MemoItem.getBgRes(bg));
	}
    }

    /**
     * Text mode only. Raises the label above the other children and sizes it exactly to the
     * rectangle. OR-ing EXACTLY with the size works because the mode lives in the spec's top bits.
     */
    public void layoutLabel(int l, int t, int r, int b) {
	if (mode == MODE_TEXT) {
	    labelView.bringToFront();
	    labelView.measure(MeasureSpec.EXACTLY | (r - l), MeasureSpec.EXACTLY | (b - t));
	    labelView.layout(l, t, r, b);
	    invalidate();
	}
    }

    public Bitmap getBitmap() {
	return createBitmap();
    }

    /**
     * Moves the text mode preview to a new rectangle. drawView again gets the size divided by
     * scale, and labelView stays where it was.
     */
    public void layoutPreview(int l, int t, int r, int b) {
	if (mode == MODE_TEXT) {
	    textView.measure(MeasureSpec.EXACTLY | (r - l), MeasureSpec.EXACTLY | (b - t));
	    textView.layout(l, t, r, b);
	    drawView.measure(MeasureSpec.EXACTLY | (int) ((r - l) / scale), MeasureSpec.EXACTLY
		    | (int) ((b - t) / scale));
	    drawView.layout(l, t, (int) (l + (r - l) / scale), (int) (t + (b - t) / scale));
	    shadowView.layout(l, t, r, b);
	    invalidate();
	}
    }

    public String[] getPathAndText() {
	// Array elements are evaluated left to right, so saveTextImage refreshes text from the editor
	// before text is read.
	return new String[] { getTextImagePath(), text };
    }

    public ThumbnailEntry getResult() {
	// getBitmap runs first so that, in edit mode, text holds the editor's current contents when
	// the entry is built.
	Bitmap bmp = getBitmap();
	ThumbnailEntry result = new ThumbnailEntry(text, bmp);
	return result;
    }

    /**
     * drawView is kept, because image export still reads from it.
     */
    public void removeMainViews() {
	if (textView != null) {
	    removeView(textView);
	}
	removeShadowView();
    }

    public void removeEditViews() {
	if (labelView != null) {
	    removeView(labelView);
	}
	if (editText != null) {
	    removeView(editText);
	}
    }

    public void removeShadowView() {
	if (shadowView != null) {
	    removeView(shadowView);
	}
    }

    /**
     * Does nothing in text mode, where editText is never created.
     */
    public void hideKeyboard() {
	if (editText != null) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
    }

    @Override
    protected void onAttachedToWindow() {

	super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {

	// Hides the keyboard while editText still has a window token, before the base detach.
	hideKeyboard();

	super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

	// child views are created and placed on the first layout pass
	if (needsLayout) {
	    needsLayout = false;
	    setupViews();
	    layoutChildren();
	    // Requires drawView, so mode must be MODE_EDIT or MODE_TEXT. Set once: setText asks for
	    // another layout, so doing it on every pass laid the overlay out without end.
	    drawView.setText(text);
	}
	// Each child that is not GONE is re-measured and re-laid at its current bounds, so positions
	// set by layoutChildren, layoutLabel or layoutPreview persist.
	final int count = getChildCount();
	for (int i = 0; i < count; i++) {
	    final View child = getChildAt(i);
	    if (child.getVisibility() != GONE) {
		if (child.getVisibility() == VISIBLE) {
		    child.setVisibility(VISIBLE);
		} else {
		    child.setVisibility(INVISIBLE);
		}
		child.measure(MeasureSpec.EXACTLY | (child.getRight() - child.getLeft()),
			MeasureSpec.EXACTLY | (child.getBottom() - child.getTop()));
		child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
	    }
	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	// Records the offered sizes. The base measure then sets this view's size, and the children are
	// measured in onLayout instead.
	measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// Touches are not consumed by this view group itself.
	return false;
    }

    public void setEditTextListener(TextEditListener listener) {
	this.listener = listener;
    }

}
