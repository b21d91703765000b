/*
 * Draws a placeholder bitmap of the given size: a gray dashed border inset 2 px, with the
 * blank_space label centered horizontally near the bottom edge.
 */
package co.torvalor.placeholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.TypedValue;

import co.torvalor.layoutmgr.LayoutController;

import com.galdador.android.lifeimage.R;

public class BlankBitmapFactory {
	
	public static Bitmap createBlankBitmap(Activity context,int textSizeUnit, float textSize, int width, int height) {
		
		   // any other unit leaves the text size at 0
		   float scaledTextSize = 0;
		   // PX and SP both multiply by the scaled density, so 14 at a scaled density of 2 draws
		   // at 28 px.
		   switch(textSizeUnit){
		   case TypedValue.COMPLEX_UNIT_PX:
		   case TypedValue.COMPLEX_UNIT_SP:
		    scaledTextSize = textSize * LayoutController.getScaledDensity();
		    break;
		   default:
		    break;
		   }

		   String label = context.getString(R.string.blank_space).trim();
		   Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		   // The 2 px inset on each side leaves room for half of the stroke, which is 2 × density
		   // wide.
		   Rect frame = new Rect(2,2,width - 2, height - 2);
		   Canvas canvas = new Canvas(bitmap);
		   canvas.drawColor(0xeeeeee);
		   
		   Paint borderPaint = new Paint();
		   borderPaint.setColor(Color.GRAY);
		   borderPaint.setStyle(Paint.Style.STROKE);
		   PathEffect dashEffect = new DashPathEffect(new float[]{5,3}, 1);
		   borderPaint.setPathEffect(dashEffect);
		   borderPaint.setStrokeWidth(2 * LayoutController.getDensity());
		   
		   canvas.drawRect(frame, borderPaint);
		   
		   Paint textPaint = new Paint();
		   textPaint.setColor(Color.GRAY);
		   textPaint.setTextSize(scaledTextSize);
		   float labelWidth = textPaint.measureText(label);
		   // Centers the label using its measured width; its baseline sits 10 px above the bottom
		   // edge.
		   canvas.drawText(label, (width - labelWidth) / 2, height - 10, textPaint);
		   
		   // Returns an immutable copy of the drawn bitmap.
		   return bitmap.copy(Bitmap.Config.ARGB_8888,  false);
		 }
}
