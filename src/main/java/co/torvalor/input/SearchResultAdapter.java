/*
 * Turns each InputState of the shared results list into a row: headers show the album text with
 * the hint highlighted, item rows show their text with matches colored, a divider when pending, a
 * selected frame when active, and a thumbnail. Video thumbnails come from ThumbnailUtils and go
 * into bitmapCache; photo thumbnails come from a scaled BmpMgr that goes into thumbnailCache. Both
 * maps belong to SearchPanel, which frees their contents in releaseBitmaps.
 */
package co.torvalor.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.torvalor.layoutmgr.LayoutInserter;
import co.torvalor.picture.BmpMgr;
import co.torvalor.picture.PictureEntry;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultAdapter extends BaseAdapter {
   Bitmap thumbnail;
   Context context;
   List items;
   HashMap bitmapCache;
   HashMap thumbnailCache;
   BmpMgr bmpMgr;
   /**
    * Target length of a photo thumbnail's shorter side, passed on to getScaledManager.
    */
   int thumbSize = 87;

   public SearchResultAdapter(Context context, List items,
         HashMap bitmapCache, HashMap thumbnailCache) {
      this.context = context;
      this.items = items;
      this.bitmapCache = bitmapCache;
      this.thumbnailCache = thumbnailCache;
   }

   /**
    * Returns a frame of the video as a thumbnail, or null if any step throws, including a null
    * result from createVideoThumbnail, whose dereference is caught. The frame is copied at the
    * same size so the original can be recycled at once.
    */
   public Bitmap loadVideoThumbnail(String path) {
      Bitmap thumb = null;
      try {
         Bitmap returnVal = ThumbnailUtils.createVideoThumbnail(path, 3);
         thumb = Bitmap.createScaledBitmap(returnVal, returnVal.getWidth(),
               returnVal.getHeight(), false);
         returnVal.recycle();
         returnVal = null;
         System.gc();
         if (thumb != null) {
            // Keyed by the current time in ms, stepped past any key already in use.
            long key = System.currentTimeMillis();
            while (bitmapCache.containsKey(key + ""))
               key++;
            bitmapCache.put(key + "", thumb);
         }
         return thumb;
      } catch (Exception ex) {
         return null;
      }
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0;
   }

   /**
    * Inflates a new row whenever convertView is null, which is every call from refreshResults.
    * Entries with visible false are drawn as item rows, entries with visible true as album
    * headers.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup viewGroup) {
      if (convertView == null)
         convertView = View.inflate(context, R.layout.search_group_adapter,
               null);

      InputState current = (InputState) items.get(position);

      RelativeLayout objInfo = (RelativeLayout) convertView
            .findViewById(R.id.mysearch_image_objinfo);
      LinearLayout frame = (LinearLayout) convertView
            .findViewById(R.id.mysearch_image_frame);
      RelativeLayout headerLayout = (RelativeLayout) convertView
            .findViewById(R.id.mysearch_header_layout);
      TextView header = (TextView) convertView.findViewById(R.id.mysearch_header);
      ImageView info = (ImageView) convertView.findViewById(R.id.mysearch_div_line_1);

      if (!current.visible) {
         headerLayout.setVisibility(View.GONE);
         objInfo.setVisibility(View.VISIBLE);

         TextView text = (TextView) convertView.findViewById(R.id.mysearch_text);
         SpannableString spannableString = new SpannableString(
               current.primaryText);

         // Pattern.quote makes the hint match literally; matching runs on the original-case text,
         // so only occurrences in the hint's lowercase form are colored.
         Pattern pattern = Pattern.compile(Pattern.quote(current.hint));
         Matcher matcher = pattern.matcher(spannableString);
         while (matcher.find()) {
            int startLoc = matcher.start();
            int endLoc = matcher.end();

            spannableString.setSpan(new ForegroundColorSpan(0xff33b5e5),
                  startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         text.setText(spannableString);

         ImageView image = (ImageView) convertView.findViewById(R.id.mysearch_image);

         if (current.pending) {
            info.setVisibility(View.VISIBLE);
         } else {
            info.setVisibility(View.INVISIBLE);
         }

         if (current.active) {
            frame.setBackgroundResource(R.drawable.search_selected);
         } else {
            frame.setBackgroundResource(R.drawable.mysearch_image_frame_blank);
         }

         // A video gets a new thumbnail on every call, and each one is added to bitmapCache.
         if (LayoutInserter.isVideoFile(current.secondaryText)) {
            Bitmap videoThumb = loadVideoThumbnail(current.secondaryText);
            image.setImageBitmap(videoThumb);
            image.setScaleType(ScaleType.CENTER_CROP);
         } else {
            PictureEntry image2 = App.pictureManager.getEntryByPath(
                  current.secondaryText, null, null);

            BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
            bmpOpt.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the image size without allocating pixels; a failed
            // decode gives no positive size, and then no thumbnail is set.
            BitmapFactory.decodeFile(current.secondaryText, bmpOpt);
            int imageWidth = bmpOpt.outWidth;
            int imageHeight = bmpOpt.outHeight;

            if (imageWidth > 0 && imageHeight > 0) {
               int w = thumbSize;
               int h = thumbSize;
               // Scale so the shorter side matches thumbSize
               if (imageWidth >= imageHeight)
                  w = thumbSize * imageWidth / imageHeight;
               else
                  h = thumbSize * imageHeight / imageWidth;
               // Receives the scaled size, for example a 400x300 photo gives w = 87*400/300 = 116
               // and h = 87, and a 300x400 one gives w = 87 and h = 116.
               this.bmpMgr = image2.source.getScaledManager(w, h,
                     100);
               // The bitmap is requested under the activity's class name, so context must be an
               // Activity.
               thumbnail = this.bmpMgr.getBitmap(
                     ((Activity) this.context).getClass().getName(), 1);
               // Each manager is kept in thumbnailCache under a unique time-based key so
               // SearchPanel can release it; the bmpMgr and thumbnail fields hold only the latest
               // one.
               long cacheKey = System.currentTimeMillis();
               while (thumbnailCache.containsKey(cacheKey + ""))
                  cacheKey++;
               thumbnailCache.put(cacheKey + "", this.bmpMgr);

               image.setImageBitmap(this.thumbnail);
               image.setScaleType(ScaleType.CENTER_CROP);
            }
         }
      } else {
         headerLayout.setVisibility(View.VISIBLE);
         objInfo.setVisibility(View.GONE);

         SpannableString spannableString = new SpannableString(
               current.primaryText);
         // Headers can lack a hint, since buildResults sets one only when the title matched.
         // Matches are found in the lowercased text and their positions are applied to the
         // original-case text, so "Trip" is colored for hint "trip".
         if(current.hint!=null && current.hint.length() > 0)
         {
            Pattern pattern = Pattern.compile(Pattern.quote(current.hint));
            Matcher matcher = pattern.matcher(new SpannableString(
                  current.primaryText.toLowerCase()));
            while (matcher.find()) {
               int startLoc = matcher.start();
               int endLoc = matcher.end();

               spannableString.setSpan(new ForegroundColorSpan(0xff33b5e5),
                     startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
         }
         header.setText(spannableString);
      }

      return convertView;
   }
}
