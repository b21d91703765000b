/*
 * Shows an inflated header row made of a time label and a single-line editable title, built lazily
 * on the first layout pass. onMeasure records the view size and picks paddings from screen
 * density, orientation, device model and diagonal. The first onLayout then inflates the row with
 * those values, and every layout places it with small pixel offsets before measuring each child to
 * the constructor bounds. Attaching posts a ShowKeyboardTask that focuses the title after 500 ms,
 * and detaching hides the keyboard. Content is built and placed only when mode equals HEADER_MODE.
 */
package co.torvalor.header;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

public class HeaderView extends ViewGroup {

	/**
	 * Value of mode for which inflateHeader and layoutHeader build and place the header; any other
	 * mode leaves this view without the header row.
	 */
	public static int HEADER_MODE = 1;

	/**
	 * Cleared on the first onLayout so the row is inflated once; paddings and text offsets are
	 * read only then, so changes made by later onMeasure calls never reach the children.
	 */
	boolean needsInflate = true;

	boolean dirty = false;

	LinearLayout headerLayout;

	EditText titleEdit;
	TextView timeView;

	TextView captionView;
	TextView hintView;

	/**
	 * Subtracted from textSize for the time label and the title when inflating; onMeasure sets
	 * both to 0 in every branch.
	 */
	float timeTextOffset = 0.0f;
	float titleTextOffset = 0.0f;

	/**
	 * Top and left paddings in pixels for the time label and the title, possibly raised by
	 * onMeasure before the first layout reads them.
	 */
	int timePaddingTop = 0;
	int titlePaddingTop = 1;
	int titlePaddingLeft = 0;

	Context context;
	int mode;

	String timeText;
	String titleText;
	float textSize;
	int textUnit;
	int textColor;

	/**
	 * Bounds from the constructor: layoutHeader places headerLayout from them and onLayout
	 * measures each child to their width and height; the onLayout parameters of the same names
	 * shadow them, hence the this. prefix there.
	 */
	int left, top, right, bottom;

	/**
	 * Sizes from the last onMeasure specs; a width greater than the height is treated as
	 * landscape.
	 */
	int viewWidth, viewHeight;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the view.
	 */
	Handler handler;

	EditTextListener editTextListener;

	public HeaderView(Context context, int mode, String timeText,
			String titleText, int textUnit, float textSize, int textColor,
			int left, int top, int right, int bottom) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.timeText = timeText;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.titleText = titleText;
		this.textUnit = textUnit;
		this.textSize = textSize;
		this.textColor = textColor;
		handler = new Handler();
	}

	private void initViews() {
		inflateHeader();
	}

	/**
	 * Shifts headerLayout by a pixel or two depending on density and orientation. Example: bounds
	 * 0,0,480,40 in low-density portrait become 1,-1,481,39, and in high-density landscape
	 * 0,2,480,42.
	 */
	private void layoutHeader() {

		if (mode == HEADER_MODE) {

			if (LayoutController.getDensity() > 1.2f) {
				if (viewWidth > viewHeight) {
					headerLayout.layout(left, top + 2, right, bottom + 2);
				} else {
					headerLayout.layout(left + 0, top + 1, right + 0,
							bottom + 1);
				}
			} else {
				if (viewWidth > viewHeight) {
					headerLayout.layout(left, top, right, bottom);

				} else {
					headerLayout.layout(left + 1, top - 1, right + 1,
							bottom - 1);

				}
			}

		}
	}

	/**
	 * Builds the row from R.layout.header with transparent backgrounds, one colour for both texts
	 * and sizes reduced by the offsets, then adds it to this view.
	 */
	private void inflateHeader() {
		if (mode == HEADER_MODE) {
			headerLayout = (LinearLayout) View.inflate(context,
					R.layout.header, null);
			headerLayout.setBackgroundColor(0);

			timeView = (TextView) headerLayout.findViewById(R.id.header_time);
			timeView.setOnClickListener(new HeaderClickListener(this));
			timeView.setBackgroundColor(0);
			timeView.setTextSize(textUnit, textSize - timeTextOffset);
			timeView.setTextColor(textColor);

			timeView.setPadding(0, timePaddingTop, 0, 0);
			// A timeText of 10:30 is shown as "  10:30 - ", with the title following on the same
			// row.
			timeView.setText("  " + timeText + " - ");

			titleEdit = (EditText) headerLayout.findViewById(R.id.header_title);
			titleEdit.setBackgroundColor(0);
			titleEdit.setPadding(titlePaddingLeft, titlePaddingTop, 0, 0);
			titleEdit.setSingleLine();
			titleEdit.setText(titleText);
			titleEdit.setTextColor(textColor);
			titleEdit.setTextSize(this.textUnit, textSize - titleTextOffset);

			// Draws an opaque white copy of the title one pixel below it with blur radius 1.
			titleEdit.setShadowLayer(1,
					 0, 1, 0xFFFFFFFF);

			headerLayout.setDrawingCacheEnabled(true);
			addView(headerLayout);

		}

	}

	public void layoutOverlay(int left2, int top2, int right2, int bottom2) {

	}

	public void layoutChildren(int left2, int top2, int right2, int bottom2) {

	}

	public String getLabel() {
		return "";
	}

	/**
	 * Returns null until the first layout has inflated the title, and whenever mode is not
	 * HEADER_MODE; otherwise the label from getLabel followed by the current title text.
	 */
	public String[] getHeaderValues() {

		return (titleEdit != null) ? new String[] { getLabel(),
				titleEdit.getText().toString() } : null;
	}

	public void removeHint() {
		if (hintView != null) {
			removeView(hintView);
		}
	}

	public void removeCaption() {
		if (captionView != null) {
			removeView(captionView);
		}
	}

	/**
	 * Does nothing before inflation; otherwise asks the input method service to hide the keyboard
	 * for the title's window.
	 */
	public void hideKeyboard() {
		if (titleEdit != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// The 500 ms delay gives the first layout time to create titleEdit; the task rechecks that
		// the header is shown and enabled when it runs.
		handler.postDelayed(new ShowKeyboardTask(this), 500);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Called before super so the title still has its window token when the keyboard is hidden.
		hideKeyboard();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Inflating here rather than in the constructor lets onMeasure set paddings first, since
		// the first measure pass comes before the first layout.
		if (needsInflate) {
			needsInflate = false;
			initViews();
		}

		// Runs on every layout, so the density and orientation offsets are applied again each
		// time.
		layoutHeader();

		// uniform method to layout all of its children view
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Only GONE children are skipped; INVISIBLE ones are made visible here.
			child.setVisibility(VISIBLE);
			int widthSpecMode = MeasureSpec.EXACTLY;
			int heightSpecMode = MeasureSpec.EXACTLY;
			// Each child is forced to the constructor bounds' width and height rather than this
			// view's own size, then laid out at the position it already has, which keeps the
			// offset set by layoutHeader.
			int childWidthSize = this.right - this.left;
			int childHeightSize = this.bottom - this.top;
			child.measure(
					MeasureSpec.makeMeasureSpec(childWidthSize, widthSpecMode),
					MeasureSpec.makeMeasureSpec(childHeightSize, heightSpecMode));
			child.layout(child.getLeft(), child.getTop(), child.getRight(),
					child.getBottom());
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Above density 1.2 only the time label's top padding changes, to 1. In every branch both
		// text offsets end as 0; the one other change is for low-density portrait screens whose
		// diagonal lies strictly between 7.7 and 8.0 and whose model matches none of the
		// substrings, where the title gets top padding 4 and left padding 1.
		if (LayoutController.getDensity() > 1.2f) {// high density
			timePaddingTop = 1;
			if (viewWidth > viewHeight) {// landscape

				timeTextOffset = 0.0f;
				titleTextOffset = 0.0f;

			} else {// portrait

				timeTextOffset = 0.0f;
				titleTextOffset = 0.0f;

			}
		} else {// low density
			if (viewWidth > viewHeight) {// landscape

				// App.deviceModel is tested for the four substrings in both orientations, so it
				// must be non-null here.
				String model = App.deviceModel;
				if (model.contains("A210") || model.contains("A200") ||model.contains("a210")
						|| model.contains("a200")) {
					timeTextOffset = 0.0f;
					titleTextOffset = 0.0f;
				} else {
					timeTextOffset = 0.0f;
					titleTextOffset = 0.0f;
				}

			} else {// portrait
				double diagonal = LayoutController.getScreenDiagonal();
				String model = App.deviceModel;
				if (model.contains("A210") || model.contains("A200") ||model.contains("a210")
						|| model.contains("a200")) {
					timeTextOffset = 0.0f;
					titleTextOffset = 0.0f;
				} else if ((diagonal > 7.7) && (diagonal < 8.0)) {
					titlePaddingTop = 4;
					titlePaddingLeft = 1;
					timeTextOffset = 0.0f;
					titleTextOffset = 0.0f;
				} else {
					timeTextOffset = 0.0f;
					titleTextOffset = 0.0f;
				}

			}
		}

		// Lets the default measurement set this view's own size; children are measured later, in
		// onLayout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setEditTextListener(EditTextListener listener) {
		this.editTextListener = listener;
	}

}
