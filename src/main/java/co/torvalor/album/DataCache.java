/*
 * Keeps the host activity's containers, handler and date picker, and builds or finds album item
 * views in them by string tag. attach must run first, since nearly every method reads the context,
 * a container or the handler it stores. Most add methods make a tag from a prefix and the current
 * time in milliseconds, post a task carrying that tag to the handler and return the tag at once;
 * later getters, removers and state changes find the view again with findViewWithTag in
 * contentContainer. Hints are tracked through pendingHint and messageResId, and dialog buttons are
 * handled by small listener classes that pass results to the caller's callback.
 */
package co.torvalor.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.torvalor.camera.CameraRecordView;
import co.torvalor.camera.FloatPanel;
import co.torvalor.header.HeaderView;
import co.torvalor.header.ShareCard;
import co.torvalor.header.ShareRenderer;
import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.layoutmgr.LayoutController;
import co.torvalor.highlight.HighlightView;
import co.torvalor.placeholder.BlankBitmapFactory;
import co.torvalor.placeholder.PlaceholderView;
import co.torvalor.setting.SettingAcer;
import co.torvalor.slide.SlideActivity;
import co.torvalor.media.TextOverlayView;
import co.torvalor.timeline.TimelineView;
import co.torvalor.video.PreviewCallback;
import co.torvalor.video.VideoPreview;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;
import com.galdador.android.lifeimage.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Manages the album item views, dialogs, hints and panels inside the host activity's containers.
 */
public class DataCache {
    /**
     * The y offset added to the first-time hints' anchors. Shared by all instances and reset to 0
     * by attach().
     */
    public static int hintOffset = 0;
    /**
     * Shared by parseFileDate and showDatePicker; showDatePicker relies on its fixed 19-character
     * output to cut off the time part at index 10.
     */
    static SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Set by attach; createBlankBitmap, renderShareCard and openSlideshow cast it to Activity, so
     * it must be an Activity for those calls.
     */
    Context context;
    /**
     * Set by addCameraView and read by clearCurrentView, which releases that view's camera before
     * clearing the container.
     */
    View currentView;

    FrameLayout sideContainer;
    FrameLayout contentContainer;
    FrameLayout listContainer;

    /**
     * Holds the FloatPanel; ensureFloatPanel makes a new panel whenever this container has no
     * children.
     */
    private FrameLayout floatContainer;

    FrameLayout toolbarContainer;
    /**
     * Every timeline method here does nothing while this is null.
     */
    TimelineView timeline;
    /**
     * Target for the posted view tasks; clearViews, clearSideContainer and replaceContent skip
     * their work while it is null, while the other posting methods do not check it.
     */
    public Handler handler;
    /**
     * Replaced by setBarListener and cleared by clearCurrentView.
     */
    ImportCallback actionListener;
    /**
     * While this is null, hideHintDelayed returns without touching pendingHint.
     */
    TextView hintLabel;
    LinearLayout bottomBar;
    /**
     * Reset to false by showDatePicker and set true by DateSetClickListener when the set button is
     * pressed, even if that date is then rejected as lying in the future.
     */
    boolean dateChosen = false;
    DatePickerDialog datePickerDialog;
    /**
     * Formats the date named in DateSetClickListener's future-date toast.
     */
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public AlbumPageLayout albumLayout;
    /**
     * Guards setAlbumLayout so that only its first call sends Main.noteRequestCode.
     */
    public boolean albumSet = false;
    FloatPanel floatPanel;
    public long lastTime;

    /**
     * Together with messageResId this lets postHint skip a repeat of the hint already pending and
     * lets hideHintDelayed act only for that same message.
     */
    boolean pendingHint = false;
    int messageResId;

    public static int getHintOffset() {
        return hintOffset;
    }

    /**
     * Returns null, after printing the stack trace, when the text does not match
     * yyyy-MM-dd-HH-mm-ss. DateFormat.parse(String) reads from the start and ignores text after a
     * full match, so a name in that pattern followed by .jpg still parses.
     */
    public static Date parseFileDate(String fileName) {
        Date d = null;
        try {
            d = fileDateFormat.parse(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Returns the dialog already shown so the caller can dismiss it; the yes and no buttons hand
     * the same callback to ChoicePositiveListener and ChoiceNegativeListener.
     */
    public Dialog showConfirmDialog(Context context, String title, String message, ConfirmCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.dialog_yes), new ChoicePositiveListener(this, callback)).setNegativeButton(context.getString(R.string.dialog_no), new ChoiceNegativeListener(this, callback)).create();
        dialog.show();
        return dialog;
    }

    public Dialog showActionDialog(Context context, String title, String message, String actionLabel, ActionCallback callback) {
        // The single action button sits in the negative-button slot, with ActionPositiveListener
        // as its handler.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton(actionLabel, new ActionPositiveListener(this, callback)).create();
        dialog.show();
        return dialog;
    }

    public Bitmap createBlankBitmap(int depth, float orientation, int width, int height) {
        return BlankBitmapFactory.createBlankBitmap((Activity) context, depth, orientation, width, height);
    }

    /**
     * Returns null when no full-screen thumbnail can be made, either because ThumbnailUtils
     * returns null for an unreadable video or because the call throws.
     */
    public Bitmap loadVideoThumbnail(String filePath) {
        Bitmap b;
        try {
            b = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    public ShareCard renderShareCard(String fileName, String serviceName, int depth, float orientation, int width, int height, int padding, int spacing, int tableRows, boolean tablePeriod) {
        return ShareRenderer.renderShareCard((Activity) context, fileName, serviceName, depth, orientation, width, height, padding, spacing, tableRows, tablePeriod);
    }

    /**
     * The tag is "ItemBlank" followed by the millisecond count, and it is returned before the
     * handler has run the posted task, so a lookup by this tag right after the call can still find
     * nothing.
     */
    public String addBlankItem(int width) {
        String tag = "ItemBlank" + System.currentTimeMillis();
        handler.post(new AddListItemTask(this, width, tag));
        return tag;
    }

    /**
     * Shares the ItemBlank prefix with addBlankItem; every argument goes unchanged to the posted
     * AddRangeViewTask.
     */
    public String addRangeItem(int index, float bucket, int x1, int y1, int x2, int y2, double cacheLimit) {
        String tag = "ItemBlank" + System.currentTimeMillis();
        handler.post(new AddRangeViewTask(this, index, bucket, x1, y1, x2, y2, cacheLimit, tag));
        return tag;
    }

    /**
     * Uses the firstTime prefix, as addIconView, addLabelView, addToolbarItem, addSwitchView,
     * addCheckView and addTextHint also do.
     */
    public String addPlaceholderView(int resId, int mode) {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddItemViewTask(this, resId, mode, tag));
        return tag;
    }

    /**
     * Tagged ItemEditText, while addAltMediaItem posts a different task with the same arguments
     * under the ItemText prefix.
     */
    public String addMediaItem(String filePath, int startX, float startY, int endX, int endY, int attitude, int rotateY, double rotateX, int mode) {
        String tag = "ItemEditText" + System.currentTimeMillis();
        handler.post(new AddMediaItemRunnable(this, filePath, startX, startY, endX, endY, attitude, rotateY, rotateX, mode, tag));
        return tag;
    }

    public String addVideoView(String filePath, int startX, int startY, int screenWidth, int screenHeight, double screenRatio, PreviewCallback callback, int headerWidth) {
        String tag = "videoView" + System.currentTimeMillis();
        handler.post(new AddVideoViewTask(this, filePath, startX, startY, screenWidth, screenHeight, screenRatio, callback, headerWidth, tag));
        return tag;
    }

    /**
     * AddItemTileRunnable takes primary and totalWidth before value, unlike this method's
     * parameter order.
     */
    public String addCaptionItem(String value, int primary, int totalWidth, int maxIterations, int scrollHeight, int xOffset, int step) {
        String tag = "ItemCaption" + System.currentTimeMillis();
        handler.post(new AddItemTileRunnable(this, primary, totalWidth, value, maxIterations, scrollHeight, xOffset, step, tag));
        return tag;
    }

    /**
     * Unlike the posting add methods, this builds the HeaderView and adds it to contentContainer
     * on the calling thread, so it must be called on the UI thread, and the tag can be looked up
     * as soon as it returns.
     */
    public String addHeaderView(String header1, String header2, int headerMinimum, float ratio, int width, int height, int maxWidth, int maxHeight, int mode) {
        String tag = "ItemHeader" + System.currentTimeMillis();
        HeaderView headerView = new HeaderView(context, HeaderView.HEADER_MODE, header1, header2, headerMinimum, ratio, width, height, maxWidth, maxHeight, mode);
        headerView.setTag(tag);
        contentContainer.addView(headerView);
        return tag;
    }

    /**
     * Also added on the calling thread. The view becomes currentView, so a later clearCurrentView
     * releases its camera; the constructor takes record before hide, the reverse of this method's
     * parameter order.
     */
    public String addCameraView(boolean photo, int startX, int startY, int width, int height, boolean hide, String path, boolean record) {
        String tag = "ItemCamera" + System.currentTimeMillis();
        CameraRecordView cameraView = new CameraRecordView(context, photo, record, hide, path);
        cameraView.setTag(tag);
        cameraView.setStartRect(startX, startY, width, height);
        contentContainer.addView(cameraView);
        currentView = cameraView;
        return tag;
    }

    public void resetHintOffset() {
        hintOffset = 0;
    }

    public void collapseTimeline(int amount, boolean commit) {
        if (timeline != null) {
            timeline.collapseIfAllowed(amount, commit);
        }
    }

    /**
     * Posts the copying-from-SD-card hint unless App.ready is false or the app data path is the
     * storage root itself (see isAtSdRoot). The ignore flag is passed on as the hint's notify
     * flag.
     */
    public void requestCopy(long amount, boolean ignore) {
        if (!App.ready)
            return;
        if (!isAtSdRoot()) {
            postHint(amount, ignore, R.string.copying_files_from_sdcard);
        }
    }

    /**
     * Posts a CreateHintRunnable only when no hint is pending or the pending one has another
     * message. For example, two requestCopy calls in a row post once, but a showNoSdHint between
     * them switches messageResId to no_sd, and the second requestCopy then posts again.
     */
    void postHint(long amount, boolean notify, int messageId) {
        if (!pendingHint || messageResId != messageId) {
            pendingHint = true;
            messageResId = messageId;
            handler.post(new CreateHintRunnable(this, amount, messageId, notify));
        }
    }

    /**
     * Must be called before any other instance method that uses the handler or a container. It
     * also resets the static hintOffset, which every instance shares.
     */
    public void attach(Context context, FrameLayout contentContainer, FrameLayout sideContainer, FrameLayout listContainer, FrameLayout floatContainer, FrameLayout toolbarContainer, LinearLayout bottomBar, Handler handler) {
        this.context = context;
        this.contentContainer = contentContainer;
        this.sideContainer = sideContainer;
        this.listContainer = listContainer;
        this.floatContainer = floatContainer;
        this.toolbarContainer = toolbarContainer;
        this.bottomBar = bottomBar;
        this.handler = handler;
        resetHintOffset();
    }

    /**
     * Unlike showConfirmDialog, this does not return the dialog, so the caller cannot dismiss it
     * later.
     */
    public void showDeleteDialog(Context context, ConfirmCallback inner) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.delete_event)).setMessage(context.getString(R.string.dialog_delete)).setPositiveButton(context.getString(R.string.dialog_yes), new ConfirmPositiveListener(this, inner)).setNegativeButton(context.getString(R.string.dialog_no), new ConfirmNegativeListener(this, inner)).create().show();
    }

    public void setAlbumLayout(AlbumPageLayout l) {
        albumLayout = l;
        // noteRequestCode is sent only for the first layout; later calls just replace
        // albumLayout.
        if (!albumSet) {
            albumSet = true;
            handler.sendEmptyMessage(Main.noteRequestCode);
        }
    }

    /**
     * Does nothing when the tag is not found or names a view other than a TextOverlayView, since
     * instanceof is false for null.
     */
    public void setTextBackground(String tag, int backgroundId) {
        View v = contentContainer.findViewWithTag(tag);
        if (v instanceof TextOverlayView) {
            ((TextOverlayView) v).setBackgroundTheme(backgroundId);
        }
    }

    /**
     * The view is looked up now on the calling thread and handed to the posted task, so it may be
     * null if its own add task has not run yet; hideBounds and updateListItems work the same way.
     */
    public void showBounds(String tag, int startX, int startY, int endX, int endY) {
        View v = contentContainer.findViewWithTag(tag);
        handler.post(new ShowBoundsTask(this, v, startX, startY, endX, endY));
    }

    /**
     * With delay <= 0 this calls removeFinishableView, which itself posts, so even the immediate
     * path removes the view only when the handler runs that task.
     */
    public void clearTaggedDelayed(String tag, long delay) {

        if (delay > 0) {
            handler.postDelayed(new ClearTaggedViewTask(this, tag), delay);
        } else {
            removeFinishableView(tag);
        }
    }

    /**
     * The tag must name an existing CameraRecordView: a missing view gives a NullPointerException
     * and another view type a ClassCastException. The callback is stored in actionListener as well
     * as set on the view.
     */
    public void setBarListener(String tag, ImportCallback callback) {
        CameraRecordView cameraView = (CameraRecordView) contentContainer.findViewWithTag(tag);
        actionListener = callback;
        cameraView.setBarActionListener(callback);
    }

    /**
     * y becomes GeocodeRunnable's first value, which it parses as latitude, and x its second,
     * parsed as longitude. The result reaches the callback from the task queued on
     * App.backgroundService, not from this call.
     */
    public synchronized void reverseGeocode(String x, String y, ThumbnailCallback callback, int index, int zoom, int type) {
        App.backgroundService.enqueue(new GeocodeRunnable(this, y, x, callback));

    }

    /**
     * markerName fills the first coordinate slot and geolocation the second, in both the geo: path
     * and the q= query. The label in parentheses is defaultMarker or, when that is null, the
     * no_marked string. For markerName "48.1", geolocation "11.5" and defaultMarker "Home" the URI
     * is geo:48.1,11.5?q=48.1,11.5(Home)&z=13.
     */
    public void openMap(String geolocation, String markerName, String defaultMarker) {
        Uri uri;
        if (defaultMarker != null) {
            uri = Uri.parse("geo:" + markerName + "," + geolocation + "?q=" + markerName + "," + geolocation + "(" + defaultMarker + ")&z=13");
        } else {
            uri = Uri.parse("geo:" + markerName + "," + geolocation + "?q=" + markerName + "," + geolocation + "(" + context.getResources().getString(R.string.no_marked) + ")&z=13");
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(mapIntent);
    }

    /**
     * Looks the view up in listContainer, not contentContainer.
     */
    public void updateListItems(String id, ArrayList values) {
        View v = listContainer.findViewWithTag(id);
        handler.post(new UpdateListItemTask(this, v, values));
    }

    public void showDatePicker(String message, Date chosenDate, DateCallback callback) {
        dateChosen = false;
        String currentDate = fileDateFormat.format(new Date(System.currentTimeMillis()));
        // fileDateFormat yields 19 characters and substring(10) starts at the dash after the day,
        // so at 14:05:09 this is "-14-05-09". DateSetClickListener appends it to the chosen day,
        // which places that day at the time the picker was opened.
        String currentTime = currentDate.substring(10, currentDate.length());
        int year, monthOfYear, dayOfMonth;
        // The given date is formatted as yyyy/MM/dd and cut at fixed positions: 0-4 year, 5-7
        // month, 8-10 day. DatePicker months start at 0, so the month is lowered by 1;
        // Calendar.MONTH in the else branch is already 0-based.
        if (chosenDate != null) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String dateString = sDateFormat.format(chosenDate);
            year = Integer.parseInt(dateString.substring(0, 4));
            monthOfYear = Integer.parseInt(dateString.substring(5, 7)) - 1;
            dayOfMonth = Integer.parseInt(dateString.substring(8, 10));
        } else {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            monthOfYear = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        }
        // The set listener passed to the constructor does nothing. The setButton calls below
        // replace both buttons, so DateSetClickListener and DateCancelClickListener handle clicks,
        // while DatePickerCancelDialog reports cancels such as the back key.
        datePickerDialog = new DatePickerCancelDialog(this, context, R.style.DatePicherDialog, new NoopDateSetListener(this), year, monthOfYear, dayOfMonth, callback);
        datePickerDialog.setTitle(message);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setCalendarViewShown(false);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.header_set), new DateSetClickListener(this, datePicker, currentTime, callback));
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.header_cancle), new DateCancelClickListener(this, callback));
        datePickerDialog.show();
    }

    /**
     * Dismisses the date picker opened by showDatePicker, if it is still showing.
     */
    public void closeDatePicker() {
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = null;
    }

    /**
     * A missing tag is ignored, but a tag naming another view type makes the cast throw.
     */
    public void setCameraPhotoMode(String tag, boolean photo) {
        CameraRecordView cameraView = (CameraRecordView) contentContainer.findViewWithTag(tag);
        if (cameraView != null) {
            cameraView.setPhotoMode(photo);
        }
    }

    public void setTimelineDate(Date displayDate) {
        if (timeline != null) {
            timeline.setDate(displayDate);
        }
    }

    /**
     * Does nothing for a null or empty path list. Bundle needs ArrayList<CharSequence>, so the
     * LinkedLists are copied; captions are read with the path count, so itemCaptions must have at
     * least as many entries as itemPaths. A null itemCaptions is stored as a null captions extra.
     */
    public void openSlideshow(LinkedList itemPaths, LinkedList itemCaptions, int albumIndex, int startIndex, boolean start) {
        if (itemPaths != null && itemPaths.size() > 0) {
            ArrayList<CharSequence> paths = new ArrayList<CharSequence>();
            int size = itemPaths.size();
            for (int i = 0; i < size; i++) {
                paths.add((String) itemPaths.get(i));
            }

            ArrayList<CharSequence> captions = null;
            if (itemCaptions != null) {
                captions = new ArrayList<CharSequence>();
                for (int j = 0; j < size; j++) {
                    captions.add((String) itemCaptions.get(j));
                }
            }
            Intent intent = new Intent(context, SlideActivity.class);
            Bundle extras = new Bundle();
            extras.putCharSequenceArrayList("paths", paths);
            extras.putCharSequenceArrayList("captions", captions);
            extras.putInt("albumIndex", albumIndex);
            extras.putInt("index", startIndex);
            extras.putBoolean("showImmediately", start);
            intent.putExtras(extras);
            ((Activity) context).startActivityForResult(intent, Main.ignoredRequestCode);
        }
    }

    public void setTimelineTouchEnabled(boolean flag) {
        if (timeline != null) {
            timeline.setEnableTouch(flag);
        }
    }

    public String addIconView(int resId, int margin) {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddIconViewTask(this, resId, margin, tag));
        return tag;
    }

    public String addAltMediaItem(String filePath, int startX, float startY, int endX, int endY, int attitude, int rotateY, double rotateX, int mode) {
        String tag = "ItemText" + System.currentTimeMillis();
        handler.post(new AddAltMediaItemRunnable(this, filePath, startX, startY, endX, endY, attitude, rotateY, rotateX, mode, tag));
        return tag;
    }

    /**
     * Hides only the copying hint; if the no_sd hint is the one pending, hideHintDelayed leaves
     * it.
     */
    public void hideHint(long amount, boolean notify) {
        if (!isAtSdRoot()) {
            hideHintDelayed(amount, notify, R.string.copying_files_from_sdcard);
        }
    }

    /**
     * pendingHint is cleared at once but the hint is hidden only after delay ms, so a postHint for
     * the same message during that delay posts a new hint.
     */
    void hideHintDelayed(long delay, boolean notify, int messageId) {
        if (hintLabel == null)
            return;
        if (pendingHint && messageResId == messageId) {
            pendingHint = false;
            handler.postDelayed(new HideHintRunnable(this, notify), delay);
        }
    }

    public void hideBounds(String tag, int startX, int startY, int endX, int endY) {
        View v = contentContainer.findViewWithTag(tag);
        handler.post(new HideBoundsTask(this, v, startX, startY, endX, endY));

    }

    /**
     * With delay <= 0, clearViewState runs at once on the calling thread, while the removal itself
     * is still posted by removeFinishableView.
     */
    public void removeViewDelayed(String tag, long delay) {
        if (delay > 0) {
            handler.postDelayed(new ResetTaggedViewTask(this, tag), delay);
        } else {
            clearViewState(tag);
            removeFinishableView(tag);
        }
    }

    public void showTimelineDate(Date displayDate) {
        if (timeline != null) {
            timeline.showDate(displayDate);
        }
    }

    /**
     * Only ever makes the panel visible: in editing state without the camera open it shows
     * regardless of show, otherwise only when show is true. show false outside that state leaves
     * the visibility as it is; hideFloatPanel does the hiding.
     */
    public void showFloatPanel(boolean show) {
        if (!SettingAcer.isCameraShortcutEnabled())
            return;
        if (floatPanel == null)
            return;
        if (App.layoutController.isEditingState() && !App.layoutController.isCameraOpen()) {
            floatPanel.setVisibility(View.VISIBLE);
            return;
        } else if (show) {
            floatPanel.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Like isCameraRecording and isBackCamera, this answers true when no view has the tag.
     */
    public boolean isPhotoMode(String tag) {
        CameraRecordView cameraView = (CameraRecordView) contentContainer.findViewWithTag(tag);
        return cameraView != null ? cameraView.photoMode : true;
    }

    public String addLabelView(int labelId, int value) {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddLabelViewTask(this, labelId, value, tag));
        return tag;
    }

    /**
     * Returns null when the tag is not found.
     */
    public String stopCameraCapture(String tag) {
        CameraRecordView cameraView = (CameraRecordView) contentContainer.findViewWithTag(tag);
        String path = null;
        if (cameraView != null)
            path = cameraView.stopCapture();
        return path;
    }

    /**
     * Does nothing before attach has set the handler.
     */
    public void clearViews() {
        if (handler != null) {
            handler.post(new ClearViewsTask(this));
        }
    }

    public void showNoSdHint(long amount, boolean notify) {
        if (!isAtSdRoot()) {
            postHint(amount, notify, R.string.no_sd);
        }
    }

    /**
     * With delay <= 0, releaseViewState runs at once on the calling thread and no task is posted.
     * A missing tag does nothing there, since each instanceof test is false for null.
     */
    public void removeFromContainerDelayed(String tag, long delay) {
        if (delay > 0) {
            handler.postDelayed(new DismissTaggedTask(this, tag), delay);
        } else {
            releaseViewState(tag);
        }
    }

    public void selectTimelineDate(Date date) {
        if (timeline != null) {
            timeline.selectDate(date);
        }
    }

    /**
     * Runs on the calling thread. The camera of currentView is released before the views are
     * removed, and currentView and actionListener are cleared even when the container was already
     * empty.
     */
    public void clearCurrentView() {
        if (currentView instanceof CameraRecordView) {
            ((CameraRecordView) currentView).releaseCamera();
        }
        if (contentContainer.getChildCount() > 0) {
            contentContainer.removeAllViews();
        }
        currentView = null;
        actionListener = null;
    }

    public void hideNoSdHint(long amount, boolean notify) {
        if (!isAtSdRoot()) {
            hideHintDelayed(amount, notify, R.string.no_sd);
        }
    }

    /**
     * Unlike isPhotoMode, a tag naming another view type also gives true here instead of a cast
     * failure.
     */
    public boolean isCameraRecording(String tag) {
        boolean flag = true;
        View v = contentContainer.findViewWithTag(tag);
        if (v != null && v instanceof CameraRecordView) {
            flag = ((CameraRecordView) v).isRecording();
        }
        return flag;
    }

    public void clearSideContainer() {
        if (handler != null) {
            handler.post(new ClearSideContainerTask(this));
        }
    }

    public boolean isBackCamera(String tag) {
        boolean back = true;
        View v = contentContainer.findViewWithTag(tag);
        if (v != null && v instanceof CameraRecordView) {
            back = ((CameraRecordView) v).isBackCamera();
        }
        return back;
    }

    public void replaceContent() {
        if (handler != null) {
            handler.post(new ReplaceContentViewTask(this));
        }
    }

    public void showBottomBar() {
        showBottomBarNow();
    }

    public void removeFromContainer(String tag) {
        handler.post(new RemoveFromContainerTask(this, tag));
    }

    public void hideBottomBar() {
        hideBottomBarNow();
    }

    public void removeFinishableView(String tag) {
        handler.post(new RemoveFinishableViewTask(this, tag));
    }

    public String addToolbarItem() {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddToolbarItemTask(this, tag));
        return tag;
    }

    /**
     * A TextOverlayView gets removeShadowView and then removeMainViews; a missing tag does
     * nothing.
     */
    public void clearViewState(String tag) {
        View view = contentContainer.findViewWithTag(tag);
        if (view != null) {
            if (view instanceof PlaceholderView) {
                ((PlaceholderView) view).unhighlight();
            }
            if (view instanceof TextOverlayView) {
                ((TextOverlayView) view).removeShadowView();
            }
            if (view instanceof TextOverlayView) {
                ((TextOverlayView) view).removeMainViews();
            }
            if (view instanceof HeaderView) {
                ((HeaderView) view).removeHint();
            }
            if (view instanceof HighlightView) {
                ((HighlightView) view).clearState();
            }
        }
    }

    public String addSwitchView() {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddSwitchViewTask(this, tag));
        return tag;
    }

    public void releaseViewState(String tag) {
        View view = contentContainer.findViewWithTag(tag);
        if (view instanceof PlaceholderView) {
            ((PlaceholderView) view).hide();
        }
        if (view instanceof TextOverlayView) {
            ((TextOverlayView) view).removeEditViews();
        }
        if (view instanceof HeaderView) {
            ((HeaderView) view).removeCaption();
        }
        if (view instanceof HighlightView) {
            ((HighlightView) view).releaseState();
        }
    }

    public String addCheckView() {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddCheckViewTask(this, tag));
        return tag;
    }

    /**
     * The result depends on the view type: the text image path, the header label, the highlight
     * text or, for a PlaceholderView, whatever saveToFile returns. It is null for a missing tag or
     * any other type.
     */
    public String getViewText(String tag) {
        String text = null;
        View v = contentContainer.findViewWithTag(tag);
        if (v instanceof TextOverlayView) {
            text = ((TextOverlayView) v).getTextImagePath();
        }
        if (v instanceof HeaderView) {
            text = (((HeaderView) v).getLabel());
        }
        if (v instanceof HighlightView) {
            text = (((HighlightView) v).getText());
        }
        if (v instanceof PlaceholderView) {
            text = (((PlaceholderView) v).saveToFile());
        }
        return text;
    }

    /**
     * Null unless the tag names a TextOverlayView or a PlaceholderView.
     */
    public Bitmap getViewBitmap(String tag) {
        Bitmap bitmap = null;
        View v = contentContainer.findViewWithTag(tag);
        if (v instanceof TextOverlayView) {
            bitmap = ((TextOverlayView) v).getBitmap();
        }
        if (v instanceof PlaceholderView) {
            bitmap = ((PlaceholderView) v).renderBitmap();
        }
        return bitmap;
    }

    public String addTextHint() {
        String tag = "firstTime" + System.currentTimeMillis();
        handler.post(new AddTextHintRunnable(this, tag));
        return tag;
    }

    public void hideBottomBarNow() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Null unless the view is a TextOverlayView, HeaderView or HighlightView.
     */
    public String[] getViewPaths(String tag) {
        String[] paths = null;
        View v = contentContainer.findViewWithTag(tag);
        if (v instanceof TextOverlayView) {
            paths = ((TextOverlayView) v).getPathAndText();
        }
        if (v instanceof HeaderView) {
            paths = ((HeaderView) v).getHeaderValues();
        }
        if (v instanceof HighlightView) {
            paths = ((HighlightView) v).getValues();
        }
        return paths;
    }

    public ThumbnailEntry getThumbnailEntry(String tag) {
        ThumbnailEntry entry = null;
        View v = contentContainer.findViewWithTag(tag);
        if (v instanceof TextOverlayView) {
            entry = ((TextOverlayView) v).getResult();
        }
        return entry;
    }

    /**
     * Shows the bar only when the timeline setting is on and the tablet layout is active;
     * otherwise the bar is left as it is, while hideBottomBarNow always sets it GONE.
     */
    public void showBottomBarNow() {
        if (SettingAcer.isTimelineEnabled() && LayoutController.isTabletLayout()) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 for a missing tag; a tag naming another view type makes the cast throw.
     */
    public int getVideoPosition(String tag) {
        int pos = 0;
        VideoPreview videoView = (VideoPreview) contentContainer.findViewWithTag(tag);
        if (videoView != null)
            pos = videoView.getPastTime();
        return pos;
    }

    /**
     * Acts only for the tablet layout. A new panel is made when there is none or the container has
     * lost its children, and it is hidden at once when the camera shortcut setting is off.
     */
    public void ensureFloatPanel() {
        if (!LayoutController.isTabletLayout())
            return;
        if (floatPanel == null || floatContainer.getChildCount() == 0) {
            floatPanel = new FloatPanel(context);
            floatContainer.addView(floatPanel);
            floatPanel.setFloatPanelOnClickListener(new MainActionHandler(this));
            if (!SettingAcer.isCameraShortcutEnabled())
                hideFloatPanel();
        }
    }

    public void hideFloatPanel() {
        if (floatPanel != null) {
            floatPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Searches sideContainer, unlike the other tag lookups.
     */
    public boolean hasView(String tag) {
        return sideContainer.findViewWithTag(tag) != null;
    }

    /**
     * A slash is appended to the external storage path before comparing, so this is true only when
     * App.getDataPath() equals that root with a trailing slash, such as /storage/emulated/0/.
     * requestCopy, hideHint and the no-SD hint methods skip their hints in that case.
     */
    public boolean isAtSdRoot() {
        boolean sdRoot = false;
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appPath = App.getDataPath();
        sdPath += "/";
        sdRoot = sdPath.equals(appPath);
        return sdRoot;
    }

}
