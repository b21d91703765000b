package co.torvalor.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Caption editor placed over an item's caption line: a single-line field holding the caption,
 * with the keyboard forced open, and a translucent highlight box. DataCache reads the edited
 * caption back with getText and getValues.
 */
public class HighlightView extends android.view.ViewGroup {

	Context context;
	int textUnit;
	float textSize;
	/**
	 * The caption as given when the editor was opened.
	 */
	final String initialText;
	/**
	 * The caption as last read from the field; it outlives the field after releaseState.
	 */
	String text;
	int left, top, right, bottom;
	boolean needsLayout = true;
	boolean highlighted = false;
	Rect selection = new Rect();
	Paint paint = new Paint();
	EditText editText;
	Handler handler;

	public HighlightView(Context context, int textUnit, int textSize, String text, int left, int top,
			int right, int bottom) {
		super(context);
		this.context = context;
		this.textUnit = textUnit;
		this.textSize = textSize;
		this.initialText = text;
		this.text = text;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		handler = new Handler();
		paint.setColor(0x66D9D9D9);
		paint.setStyle(Paint.Style.FILL);
		setWillNotDraw(false);
	}

	private void createViews() {
		editText = new EditText(context);
		editText.setBackgroundColor(0);
		editText.setPadding(0, 0, 0, 0);
		editText.setSingleLine();
		editText.setTextSize(textUnit, textSize);
		editText.setText(text);
		addView(editText);
		editText.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		editText.layout(left, top, right, bottom);
		handler.postDelayed(new ShowKeyboardTask(this), 500);
	}

	/**
	 * Moves the editor to a new box. (Not named setFrame: View has a hidden setFrame of the same
	 * form.)
	 */
	public void setFrameRect(int l, int t, int r, int b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
		if (editText != null) {
			editText.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			editText.layout(l, t, r, b);
		}
		invalidate();
	}

	public void highlight(int l, int t, int r, int b) {
		highlighted = true;
		selection.set(l, t, r, b);
		invalidate();
	}

	public void clearState() {
		highlighted = false;
		invalidate();
	}

	/**
	 * Closes the field and its keyboard; the edited caption stays readable.
	 */
	public void releaseState() {
		if (editText != null) {
			text = editText.getText().toString();
			hideKeyboard();
			removeView(editText);
			editText = null;
		}
	}

	public String getText() {
		if (editText != null) {
			text = editText.getText().toString();
		}
		return text;
	}

	/**
	 * Returns the caption as opened and the edited caption.
	 */
	public String[] getValues() {
		return new String[] { initialText, getText() };
	}

	public void hideKeyboard() {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		hideKeyboard();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The field is created on the first layout and keeps the box given to it since.
		if (needsLayout) {
			needsLayout = false;
			createViews();
		}
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (highlighted) {
			canvas.drawRect(selection, paint);
		}
	}
}
