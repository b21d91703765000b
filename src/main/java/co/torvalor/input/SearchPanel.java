/*
 * Builds a search panel that matches keywords against album titles, captions, memo texts and, when
 * enabled, photo thumbnail paths from App.layoutController, and lists the hits as rows grouped
 * under album headers. runSearch (one lowercased key from the edit text) and buildResults (a list
 * of keywords) both refill the shared results list with InputState entries, switch between the
 * empty-state view and the scroll view, then call refreshResults, which asks SearchResultAdapter
 * for one row per entry. The adapter reads that same list and fills the bitmaps and bmpMgrs maps,
 * which releaseBitmaps frees. Tapping a row calls selectItem, which highlights the row and scrolls
 * the layout controller to its cell.
 */
package co.torvalor.input;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.CaptionOverlay;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.layoutmgr.LayoutItem;
import co.torvalor.layoutmgr.MemoItem;
import co.torvalor.layoutmgr.PhotoItem;
import co.torvalor.layoutmgr.VideoItem;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SearchPanel extends LinearLayout {
   /**
    * When true, a photo whose caption does not match is tried again on its lowercased thumbnail
    * path; it starts false and nothing in this class changes it.
    */
   boolean includeTextMatches = false;

   ScrollView scrollView;
   LinearLayout searchLayout;
   LinearLayout deleteContainer;
   LinearLayout hintIcon;

   LinearLayout resultContainer;
   LinearLayout rightIn;
   Handler handler;
   /**
    * Backing list of the adapter; searches clear and refill this same instance rather than
    * replacing it, so the adapter sees new entries without being recreated.
    */
   List results;
   Context context;
   SearchResultAdapter adapter;
   /**
    * Handed to the adapter, which stores each video thumbnail here under a unique time-based key;
    * releaseBitmaps recycles them.
    */
   HashMap bitmaps = new HashMap<String, Bitmap>();
   /**
    * Handed to the adapter, which stores each photo thumbnail's BmpMgr here; releaseBitmaps
    * releases them.
    */
   HashMap bmpMgrs = new HashMap<String, BmpMgr>();
   EditText editText;
   SimpleDateFormat dateFormat;
   /**
    * Scratch reference to the entry being built inside the search loops; after a search it points
    * at the last entry created.
    */
   InputState currentItem;
   LinearLayout noContentView;


   /**
    * width fixes the width of the rightIn pane; the layout is inflated into this panel first, so
    * every findViewById below relies on search_group holding those ids.
    */
   public SearchPanel(Context context, int width) {
      super(context);
      this.context = context;
      handler = new Handler();
      inflate(context, R.layout.search_group, this);

      rightIn = (LinearLayout) this.findViewById(R.id.mysearch_right_in);
      hintIcon = (LinearLayout) this.findViewById(R.id.mysearch_icon_hint);
      deleteContainer = (LinearLayout) this
            .findViewById(R.id.mysearch_delete_text_cantainer);
      scrollView = (ScrollView) this.findViewById(R.id.scroolview);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
            LinearLayout.LayoutParams.MATCH_PARENT);
      rightIn.setLayoutParams(params);
      editText = (EditText) findViewById(R.id.mysearch_edittext);
      editText.setHintTextColor(getResources().getColor(R.color.search_color));
      // Needs editText, so it must stay after the lookup above.
      updateHint();
      searchLayout = (LinearLayout) findViewById(R.id.mysearch_search_layout);
      noContentView = (LinearLayout) findViewById(R.id.mysearch_no_content_c);
      dateFormat = new SimpleDateFormat("yyyy/MM/dd");

      this.editText.setOnClickListener(new SearchClickListener(this));

      this.editText.addTextChangedListener(new SearchTextWatcher(this));

      this.searchLayout.setOnClickListener(new SearchOpenListener(this,context));

      // Must run before any search, since runSearch, buildResults and refreshResults all use
      // results and adapter.
      initAdapter();

      this.rightIn.setOnClickListener(new EmptyClickListener(this));
      this.deleteContainer.setOnClickListener(new ClearClickListener(this));

   }

   /**
    * Gives the adapter the same results list and cache maps this panel holds, so panel and adapter
    * share that state.
    */
   public void initAdapter() {
      this.resultContainer = (LinearLayout) this.findViewById(R.id.searchLayout);
      this.results = new ArrayList();
      this.adapter = new SearchResultAdapter(
            this.context, this.results, this.bitmaps, this.bmpMgrs);
   }

   /**
    * Walks the results in step with the container's children, which refreshResults added one per
    * entry in the same order, so child i shows entry i. The chosen row is highlighted and scrolled
    * to only if it was not already active; a second tap on an active row does nothing. Every other
    * row loses its active flag and gets the blank frame back.
    */
   public void selectItem(int idx) {
      for (int i = 0; i < this.results.size(); i++) {
         View container = this.resultContainer.getChildAt(i);
         LinearLayout frame = (LinearLayout) container
               .findViewById(R.id.mysearch_image_frame);
         InputState current = (InputState) this.results.get(i);
         if (idx == i) {
            if (!current.active) {
               frame.setBackgroundResource(R.drawable.search_selected);
               current.active = true;

               // selection holds album index and layout index; a header entry carries -1 as layout
               // index, which reaches scrollToCell unchanged.
               int x = ((InputState) this.results.get(idx)).selection[0];
               int y = ((InputState) this.results.get(idx)).selection[1];
               boolean scroll = true;

               if (LayoutController.isTabletLayout() == false) {
                  // Phone layouts call releasePending before scrollToCell; tablet layouts skip
                  // it.
                  App.layoutController.releasePending();
               }

               App.layoutController.scrollToCell(x, y, scroll, true);
            }
         } else {
            current.active = false;
            frame.setBackgroundResource(R.drawable.mysearch_image_frame_blank);
         }
      }
   }

   /**
    * Multi-keyword form of runSearch: inputItems must hold at least one String, since item 0
    * becomes the field text and get(0) throws on an empty list. An entry matches when its
    * lowercased text contains any keyword lowercased, and its hint is the first keyword that
    * matches. App.selectedItems receives the keywords before inputItems is cleared at the end, so
    * the caller's list comes back empty.
    */
   public void buildResults(ArrayList inputItems) {
      App.selectedItems.clear();
      App.selectedItems.addAll(inputItems);
      this.results.clear();
      // Setting the text fires SearchTextWatcher, which adjusts the text size and hint icon for
      // the new content.
      this.editText.setText((CharSequence) inputItems.get(0));

      int numAlbums = App.layoutController.getItemCount();
      for (int i = 0; i < numAlbums; i++) {

         AlbumPageLayout currentAlbum = App.layoutController.getAlbum(i);
         String title = currentAlbum.getTitle();
         Date date = currentAlbum.getDate();
         // Each album must have a date, since SimpleDateFormat.format does not accept null.
         String dateString = this.dateFormat.format(date);

         // Album header entry
         this.currentItem = new InputState();
         // Header entry for every album, added before its items are scanned and removed again
         // below when neither an item nor the title matches; visible true is what makes the
         // adapter draw it as a header.
         this.currentItem.visible = true;
         if ((title != null) && (!title.isEmpty()))
            this.currentItem.primaryText = (dateString + " - " + title);
         else {
            this.currentItem.primaryText = dateString;
         }
         this.currentItem.enabled = true;
         this.currentItem.selection = new int[] { i, -1 };
         this.results.add(this.currentItem);
         // Size right after adding the header; if it is unchanged after the item loop, no item of
         // this album matched.
         int resultSizeBefore = this.results.size();

         int numLayouts = currentAlbum.getLayoutCount();
         for (int j = 0; j < numLayouts; j++) {
            LayoutItem currentLayout = currentAlbum.getLayout(j);
            // For a caption holder, the lowercased caption is tested against every keyword, while
            // the row shows the caption in its original case.
            if ((currentLayout instanceof CaptionOverlay)) {
               String cmpStr = ((CaptionOverlay) currentLayout).getCaption();
               if (cmpStr != null) {
                  cmpStr = cmpStr.toLowerCase();
               }
               if ((cmpStr != null) && (containsAnyKeyword(cmpStr, inputItems))) {
                  this.currentItem = new InputState();
                  this.currentItem.visible = false;
                  this.currentItem.primaryText = ((CaptionOverlay) currentLayout).getCaption();
                  this.currentItem.hint = findMatchingKeyword(cmpStr, inputItems);

                  if ((currentLayout instanceof PhotoItem)) {
                     this.currentItem.secondaryText = currentLayout.getPath();
                  } else if ((currentLayout instanceof VideoItem)) {
                     this.currentItem.secondaryText = currentLayout.getPath();
                     // For a video whose path equals VideoItem.defaultPath, the row's secondary
                     // text is the video label instead of the path.
                     if (VideoItem.defaultPath.equals(currentLayout.getPath())) {
                        this.currentItem.secondaryText = ((VideoItem) currentLayout).getLabel();
                     }
                  }
                  this.currentItem.selection = new int[] { i, j };
                  this.results.add(this.currentItem);
               }
               else if ((this.includeTextMatches)
                     && ((currentLayout instanceof PhotoItem))) {
                  cmpStr = ((PhotoItem) currentLayout).getThumbnailPath();
                  if (cmpStr != null) {
                     cmpStr = cmpStr.toLowerCase();
                  }
                  if ((cmpStr != null) && ((containsAnyKeyword(cmpStr, inputItems)))) {
                     this.currentItem = new InputState();
                     this.currentItem.visible = false;
                     this.currentItem.primaryText = cmpStr;
                     this.currentItem.hint = findMatchingKeyword(cmpStr, inputItems);
                     this.currentItem.secondaryText = currentLayout.getPath();
                     this.currentItem.selection = new int[] { i, j };
                     this.results.add(this.currentItem);
                  }
               }
            }
            else if ((currentLayout instanceof MemoItem)) {
               String cmpStr = ((MemoItem) currentLayout).getText();
               if (cmpStr != null) {
                  cmpStr = cmpStr.toLowerCase();
               }
               if ((cmpStr != null) && ((containsAnyKeyword(cmpStr, inputItems)))) {
                  this.currentItem = new InputState();
                  this.currentItem.visible = false;
                  this.currentItem.primaryText = ((MemoItem) currentLayout).getText();
                  this.currentItem.hint = findMatchingKeyword(cmpStr, inputItems);
                  this.currentItem.secondaryText = currentLayout.getPath();
                  this.currentItem.selection = new int[] { i, j };
                  this.results.add(this.currentItem);
               }
            }

         }

         // No item matched: the header survives only when the title contains a keyword, and is
         // then disabled and given that keyword as hint; a null title always drops it. For
         // example, keyword "beach" with title "Beach Trip" and no matching items keeps a disabled
         // header hinted "beach".
         if (resultSizeBefore == this.results.size())
         {
            // No matching items: keep the header only if the title matches
            if (title == null || !containsAnyKeyword(title.toLowerCase(), inputItems)) {
               this.results.remove(this.results.size() - 1);
            } else {
               ((InputState) this.results.get(this.results.size() - 1)).enabled = false;
               ((InputState) this.results.get(this.results.size() - 1)).hint = findMatchingKeyword(
                     title.toLowerCase(), inputItems);
            }
         } else {
            // spread is the number of matched items of this album; all but the last get pending,
            // which makes the adapter show its divider image. With 3 matches the first two are
            // marked, the last and the header are not.
            int spread = this.results.size() - resultSizeBefore;
            if (spread != 1) {
               for (int k = 0; k < spread - 1; k++) {
                  ((InputState) this.results.get(this.results.size() - (k + 2))).pending = true;
               }
            }
         }
      }
      // getCount is the size of results, so the no-content view shows exactly when nothing
      // matched.
      if(adapter.getCount()==0)
      {
         noContentView.setVisibility(View.VISIBLE);
         this.scrollView.setVisibility(View.GONE);
      }
      else
      {
         noContentView.setVisibility(View.GONE);
         this.scrollView.setVisibility(View.VISIBLE);
      }
      refreshResults();
      inputItems.clear();
   }

   /**
    * True when string contains any keyword lowercased; callers pass string already lowercased. A
    * null or empty string, or an empty keyword list, gives false, and every keyword must be a
    * String or the cast throws.
    */
   public boolean containsAnyKeyword(String string, ArrayList inputItems) {
      if ((string != null) && (string.length() > 0)) {
         int size = inputItems.size();
         for (int i = 0; i < size; i++) {
            if (string.contains(((String) inputItems.get(i)).toLowerCase())) {
               return true;
            }
         }
         return false;
      }
      return false;
   }

   /**
    * Returns the first keyword, lowercased, that string contains, or null; each caller calls it
    * only after containsAnyKeyword returned true for the same string, so there it never returns
    * null. string must not be null.
    */
   public String findMatchingKeyword(String string, ArrayList inputItems) {
      int size = inputItems.size();
      String hint = null;
      for (int i = 0; i < size; i++) {
         hint = ((String) inputItems.get(i)).toLowerCase();
         if (string.contains(hint))
            return hint;
      }
      return null;
   }

   /**
    * Recycles every cached video thumbnail and releases every BmpMgr for this activity, so context
    * must be an Activity. A map is set to null only when it held entries; an empty map is kept.
    * Rows still showing these bitmaps must not be drawn afterwards, since recycled bitmaps cannot
    * be drawn.
    */
   public void releaseBitmaps() {
      Set<String> keys;
      if (this.bitmaps.size() != 0) {
         keys = this.bitmaps.keySet();
         for (String key : keys) {
            Bitmap bitmap = (Bitmap) this.bitmaps.get(key);
            if ((bitmap != null) && (!bitmap.isRecycled()))
               bitmap.recycle();
         }
         this.bitmaps.clear();
         this.bitmaps = null;
      }
      if (this.bmpMgrs.size() != 0) {
         keys = this.bmpMgrs.keySet();
         for (String key : keys) {
            BmpMgr bmpMgr = (BmpMgr) this.bmpMgrs.get(key);
            if (bmpMgr != null) {
               bmpMgr.releaseForActivity((Activity) this.context);
            }
         }
         this.bmpMgrs.clear();
         this.bmpMgrs = null;
      }
      System.gc();
   }

   /**
    * Rebuilds every row: getView gets no convertView, so each call inflates a new row per entry
    * and loads its thumbnail again. The tag is the row index as a string, which
    * ResultClickListener parses back for selectItem.
    */
   public void refreshResults() {
      this.resultContainer.removeAllViews();
      for (int i = 0; i < this.adapter.getCount(); i++) {
         View view = this.adapter.getView(i, null, null);
         view.setTag(i + "");
         view.setOnClickListener(new ResultClickListener(this));
         this.resultContainer.addView(view);
      }
   }

   /**
    * Single-key search on the field text, lowercased and trimmed; a blank key leaves results
    * empty, so the no-content view shows, and App.selectedItems is left as it was. Unlike
    * buildResults, every entry, headers included, gets the key as hint and starts inactive. For
    * example, typing " Beach " gives key "beach", which matches a memo "Beach day" because memo
    * text is lowercased before the test.
    */
   public void runSearch() {
      this.results.clear();

      String key = this.editText.getText().toString().toLowerCase().trim();

      // key cannot be null here; the empty check is what gates the search.
      if ((key != null) & (!key.equals(""))) {
         App.selectedItems.clear();
         App.selectedItems.add(key);

         int numAlbums = App.layoutController.getItemCount();
         for (int i = 0; i < numAlbums; i++) {
            AlbumPageLayout currentAlbum = App.layoutController.getAlbum(i);

            String title = currentAlbum.getTitle();
            Date date = currentAlbum.getDate();
            String dateString = this.dateFormat.format(date);

            this.currentItem = new InputState();
            this.currentItem.visible = true;
            if ((title != null) && (!title.isEmpty()))
               this.currentItem.primaryText = (dateString + " - " + title);
            else {
               this.currentItem.primaryText = dateString;
            }
            this.currentItem.hint = key;
            this.currentItem.enabled = true;
            this.currentItem.selection = new int[] { i, -1 };
            this.currentItem.active = false;
            this.results.add(this.currentItem);
            // Size right after the header is added; unchanged after the item loop means no item of
            // this album matched.
            int resultSizeBefore = this.results.size();

            int numLayouts = currentAlbum.getLayoutCount();
            for (int j = 0; j < numLayouts; j++) {
               LayoutItem currentLayout = currentAlbum.getLayout(j);
               if ((currentLayout instanceof CaptionOverlay)) {
                  String cmpStr = ((CaptionOverlay) currentLayout).getCaption();
                  if (cmpStr != null) {
                     cmpStr = cmpStr.toLowerCase();
                  }
                  if ((cmpStr != null) && (cmpStr.contains(key))) {
                     this.currentItem = new InputState();
                     this.currentItem.visible = false;
                     this.currentItem.primaryText = ((CaptionOverlay) currentLayout).getCaption();
                     this.currentItem.hint = key;

                     if ((currentLayout instanceof PhotoItem)) {
                        this.currentItem.secondaryText = currentLayout.getPath();
                     } else if ((currentLayout instanceof VideoItem)) {
                        this.currentItem.secondaryText = currentLayout.getPath();
                        if (VideoItem.defaultPath.equals(currentLayout.getPath())) {
                           this.currentItem.secondaryText = ((VideoItem) currentLayout).getLabel();
                        }
                     }
                     this.currentItem.selection = new int[] { i, j };
                     this.currentItem.active = false;
                     this.results.add(this.currentItem);
                  }
                  else if ((this.includeTextMatches)
                        && ((currentLayout instanceof PhotoItem))) {
                     cmpStr = ((PhotoItem) currentLayout).getThumbnailPath();
                     if (cmpStr != null) {
                        cmpStr = cmpStr.toLowerCase();
                     }
                     if ((cmpStr != null) && (cmpStr.contains(key))) {
                        this.currentItem = new InputState();
                        this.currentItem.visible = false;
                        this.currentItem.primaryText = cmpStr;
                        this.currentItem.hint = key;
                        this.currentItem.secondaryText = currentLayout.getPath();
                        this.currentItem.selection = new int[] { i, j };
                        this.currentItem.active = false;
                        this.results.add(this.currentItem);
                     }
                  }
               }
               else if ((currentLayout instanceof MemoItem)) {
                  String cmpStr = ((MemoItem) currentLayout).getText();
                  // The lowercased copy is used only for the test; the row keeps the original
                  // text.
                  if ((cmpStr != null) && (cmpStr.toLowerCase().contains(key))) {
                     this.currentItem = new InputState();
                     this.currentItem.visible = false;
                     this.currentItem.primaryText = ((MemoItem) currentLayout).getText();
                     this.currentItem.hint = key;
                     this.currentItem.secondaryText = currentLayout.getPath();
                     this.currentItem.selection = new int[] { i, j };
                     this.currentItem.active = false;
                     this.results.add(this.currentItem);
                  }
               }

            }

            // No item matched: the header stays, disabled, only when the title contains the key;
            // otherwise it is removed.
            if (resultSizeBefore == this.results.size()) {
               if ((title != null) && (title.toLowerCase().contains(key))) {
                  ((InputState) this.results.get(this.results.size() - 1)).enabled = false;
               } else {
                  this.results.remove(this.results.size() - 1);
               }
            } else {
               // All matched items but the last get pending; the header is never marked.
               int spread = this.results.size() - resultSizeBefore;
               if (spread != 1) {
                  for (int k = 0; k < spread - 1; k++) {
                     ((InputState) this.results.get(this.results.size() - (k + 2))).pending = true;
                  }
               }
            }
         }
      }
      if(adapter.getCount()==0)
      {
         noContentView.setVisibility(View.VISIBLE);
         this.scrollView.setVisibility(View.GONE);
      }
      else
      {
         noContentView.setVisibility(View.GONE);
         this.scrollView.setVisibility(View.VISIBLE);
      }
      refreshResults();
   }

   /**
    * Does nothing before editText exists; otherwise asks the input method manager to close the
    * keyboard for the field's window.
    */
   public void hideKeyboard() {
      if (editText != null) {
         InputMethodManager imm = (InputMethodManager) this.context
               .getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
   }

   /**
    * Picks search_hint in landscape and search_hint1 in portrait; any other orientation value
    * leaves the current hint in place.
    */
   public void updateHint() {
      Configuration configuration = this.context.getResources().getConfiguration();
      int orientation = configuration.orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
         editText.setHint(context.getString(R.string.search_hint));
      } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
         editText.setHint(context.getString(R.string.search_hint1));
      }
   }

   @Override
   protected void onAttachedToWindow() {
      // FocusInputTask runs 500 ms after attaching, on the handler created in the constructor.
      this.handler.postDelayed(new FocusInputTask(this), 500);
      super.onAttachedToWindow();
   }

   @Override
   protected void onDetachedFromWindow() {
      // Hides the keyboard while the panel is still attached and editText still has a window
      // token.
      hideKeyboard();
      super.onDetachedFromWindow();
   }
}
