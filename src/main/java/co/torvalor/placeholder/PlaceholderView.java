/*
 * Displays a dashed-frame placeholder with a centered gray label, scaled on screen by scale, and
 * can show a translucent highlight over a selection rectangle. highlight and setFrameRect move the
 * rectangles and post a redraw. renderBitmap and saveToFile redraw the selection area at unscaled
 * size, dividing its size by scale, as a bitmap or as a file in App.tempDir. All drawing shares
 * borderPaint, so each path sets its color and style before use.
 */
package co.torvalor.placeholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;

public class PlaceholderView extends View{
	
		/**
		 * Inset from the given bounds by 6 dp at the top left and 8 dp at the bottom right; onDraw
		 * draws the dashed border and label here.
		 */
		Rect frame;
		boolean highlighted = false;
		boolean visible = true;
		/**
		 * The outer bounds shrunk by 2 px on the right and bottom; highlighted and exported at
		 * this size.
		 */
		Rect selection;
		Paint borderPaint = new Paint();
		Paint textPaint = new Paint();
		PathEffect dashEffect = new DashPathEffect(new float[]{5,3}, 1);
		double scale;
		/**
		 * Unscaled text size in pixels. PT and any other unit leave it at 0.
		 */
		float textSize = 0;
		float density = 1.0f;
		float labelWidth;
		String label;
		Context context;
		
	 	public PlaceholderView(Context context,int textSizeUnit, float textSize, int x1, int y1, int x2, int y2,double scale) {
	  		super(context);
	  		this.context = context;
	  		this.density = LayoutController.getDensity();
	  		frame = new Rect(x1 + (int)(6 * density),y1 + (int)(6 * density),x2 - (int)(8 * density),(int)(y2 - 8 * density));
	  		selection = new Rect(x1,y1, x2 - 2, y2 - 2);
	  		this.scale = scale;
	   	 	
	  		switch(textSizeUnit){
	  		case TypedValue.COMPLEX_UNIT_PX:
	  			this.textSize = textSize;
	  			break;
	  		case TypedValue.COMPLEX_UNIT_SP:
	  			this.textSize = textSize * LayoutController.getScaledDensity();
	  			break;
	  		case TypedValue.COMPLEX_UNIT_PT:
				break;
			default:
				break;
	  		}
	  		borderPaint.setColor(Color.TRANSPARENT);
	  		borderPaint.setStyle(Paint.Style.FILL);
	  		textPaint.setColor(Color.GRAY);
	  		// The paint holds the on-screen size textSize × scale; labelWidth is measured once at
	  		// this size.
	  		textPaint.setTextSize((float) (this.textSize * scale));
	  		
	  		label = context.getString(R.string.blank_space).trim();
	  		labelWidth = textPaint.measureText(label);	  		
	 }
	 
	 public void unhighlight() {
		 // Neither this nor hide posts a redraw, so the change shows on the next draw.
		 highlighted = false;
	 }
	 
	 public void setFrameRect(int x1, int y1, int x2, int y2) {
		 frame.left = x1 + (int)(6 * density);
		 frame.top = y1 + (int)(6 * density);
		 frame.right = x2 - (int)(8 * density);
		 frame.bottom = y2 - (int)(8 * density);
		 // postInvalidate lets this be called off the UI thread.
		 postInvalidate();
	 }
	 
	 public void hide() {
		 visible = false;
	 }
	 
	 public void highlight(int x1, int y1, int x2, int y2) {
		 highlighted = true;
		 selection.left = x1;
		 selection.top = y1;
		 selection.right = x2 - 2;
		 selection.bottom = y2 - 2;
		 postInvalidate();
	 }
	 
	 public String saveToFile() {
		 // The size is the selection divided by scale, plus 3. For example, a 200 px wide
		 // selection at scale 2 gives a 103 px bitmap with the border at x 2 to 98.
		 Bitmap bitmap = Bitmap.createBitmap((int)((selection.right - selection.left)/scale + 3),(int)((selection.bottom - selection.top)/scale + 3),Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(bitmap);
		 canvas.drawColor(Color.TRANSPARENT);
		 Rect rect = new Rect(2,2,(int)((selection.right - selection.left)/scale - 2), (int)((selection.bottom - selection.top)/scale - 2));
		 borderPaint.setColor(Color.GRAY);
		 borderPaint.setStyle(Paint.Style.STROKE);
		 borderPaint.setPathEffect(dashEffect);
		    borderPaint.setStrokeWidth(2 * LayoutController.getDensity());
		    
		    canvas.drawRect(rect, borderPaint);
		    
		    canvas.drawText(label,rect.left + (rect.right - rect.left - labelWidth) / 2, rect.bottom - 10, textPaint);
		 App.createTempDir();
		  // Each file is named by the current time in milliseconds.
		  File f = new File(App.tempDir, System.currentTimeMillis()+".jpg");
		 try {
			 f.createNewFile();
			 FileOutputStream fos = new FileOutputStream(f);
			 try {
			    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			    fos.flush();
			 } finally {
			    fos.close();
			 }
		 }catch(Exception x) {
			 // A write failure is only printed, and the path is still returned.
			 x.printStackTrace();
		 }

		 return f.getAbsolutePath();
	 }
	 
	 public Bitmap renderBitmap() {	 
		 Bitmap bitmap = Bitmap.createBitmap((int)((selection.right - selection.left)/scale + 3),(int)((selection.bottom - selection.top)/scale + 3),Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(bitmap);
		 canvas.drawColor(Color.TRANSPARENT);
		 Rect rect = new Rect(2,2,(int)((selection.right - selection.left)/scale - 2), (int)((selection.bottom - selection.top)/scale - 2));
		 borderPaint.setColor(Color.GRAY);
		 borderPaint.setStyle(Paint.Style.STROKE);
		 borderPaint.setPathEffect(dashEffect);
		    borderPaint.setStrokeWidth(2 * LayoutController.getDensity());
		    
		    canvas.drawRect(rect, borderPaint);
		    
		    // Sets textPaint to the unscaled size for the bitmap, then restores the scaled size
		    // used by onDraw.
		    textPaint.setTextSize(textSize);
		    canvas.drawText(label,rect.left + (rect.right - rect.left - labelWidth) / 2, rect.bottom - 10, textPaint);
		    textPaint.setTextSize((float) (textSize * scale));
		 
		 return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	 }
	  
	 @Override
	 protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  if(visible) {
	  
	  canvas.drawColor(0xffffff);

	  if(highlighted) {
	   // The translucent fill goes under the dashed selection border drawn below.
	   borderPaint.setColor(0x66D9D9D9);
	   borderPaint.setStyle(Paint.Style.FILL);
	   borderPaint.setStrokeWidth(2);
	   canvas.drawRect(selection, borderPaint);
	  }
	  
	  // These are reset on every draw because the export methods leave borderPaint as a gray
	  // dashed stroke.
	  borderPaint.setColor(Color.GRAY);
	  borderPaint.setStyle(Paint.Style.STROKE);
	  borderPaint.setPathEffect(dashEffect);
	  borderPaint.setStrokeWidth(2);
	  
	  
	  if(highlighted) {
	   canvas.drawRect(selection, borderPaint);
	  }

	  canvas.drawText(label,frame.left + (frame.right - frame.left - labelWidth) / 2, frame.bottom - 10, textPaint);  
	  // The label is drawn before the frame, so the border is drawn over it.
	  canvas.drawRect(frame, borderPaint);
	  }
	 }
}
