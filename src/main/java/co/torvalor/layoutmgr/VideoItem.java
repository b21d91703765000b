/*
 * A video on an album page. Its file path is kept in step with the display item's bitmap manager,
 * written to and read from ObjInfo XML, and resolved against the album's Photo folder. Tapping the
 * centered play square starts playback in a data-cache video view. During playback the item is
 * registered as the adapter's current video, orientation is locked and GL rendering is paused.
 * Ending playback, through VideoStopListener or resetState(), undoes those steps and clears the
 * frame background.
 */
package co.torvalor.layoutmgr;

import android.graphics.Bitmap;

import co.torvalor.data.ItemData;
import co.torvalor.display.Album;
import co.torvalor.objinfo.ObjInfo;
import co.torvalor.objinfo.ObjType;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.FileCopyTask;

import java.io.File;

public class VideoItem extends CaptionOverlay {
    public static String defaultPath = "";
    private String label = defaultPath;
    private String path;
    private String requestId;
    /**
     * Playback position; startPlayback() reads it from the data cache, and stopPlayback() or
     * resetState() set it back to 0.
     */
    int frameIndex;

    public VideoItem() {
        this.frameIndex = 0;
        if (displayItem != null) {
            displayItem.setType("Video");
        }
    }

    /**
     * Side of the square play target in pixels; for example, density 3 gives (int) 280.02 = 280.
     */
    static int getThumbSize() {
        return (int) (LayoutController.getDensity() * 93.34f);
    }

    /**
     * The cached frame is recycled and set to null, so VideoFrameHandler no longer applies it as a
     * background.
     */
    static void clearBackground() {
        App.layoutController.scrollView.setBackgroundColor(0);
        if (App.glRenderer.cachedBitmap != null) {
            App.glRenderer.cachedBitmap.recycle();
            App.glRenderer.cachedBitmap = null;
        }
        App.layoutController.scrollView.setNewScrollY(0);
    }

    /**
     * Undoes playback for whichever video the adapter holds, without needing a VideoItem instance.
     */
    static void resetState() {
        if (App.layoutController.adapter != null && App.layoutController.adapter.videoItem != null) {
            App.layoutController.adapter.videoItem.frameIndex = 0;
            App.layoutController.adapter.videoItem = null;
        }
        App.dataCache.clearViews();
        App.layoutController.finishEditing(false);
        App.layoutController.restoreOrientation();
        App.layoutController.setGlPaused(false);
        clearBackground();
    }

    public String getPath() {
        return this.path;
    }

    public void syncPath() {
        if (displayItem != null) {
            BmpMgr pictureManager = displayItem.getBitmap();
            if (pictureManager != null && pictureManager.source != null) {
                pictureManager.source.setUri(getPath());
            }
        }
    }

    /**
     * Adopts the manager's URI only when it is non-empty and names an existing file; otherwise the
     * current path is kept.
     */
    public void loadPathFromManager() {
        if (displayItem != null) {
            BmpMgr pictureManager = displayItem.getBitmap();
            if (pictureManager != null && pictureManager.source != null) {
                String string = pictureManager.source.getUri();
                if (string != null && string.length() > 0 && new File(string).exists()) {
                    this.path = string;
                }
            }
        }
    }

    /**
     * Only acts while a video is playing. It makes this item the adapter's video and takes the
     * playback position from the data cache.
     */
    void startPlayback() {
        if (App.layoutController.isVideoPlaying()) {
            App.layoutController.adapter.videoItem = this;
            this.frameIndex = App.dataCache.getVideoPosition(this.requestId);
        }
    }

    void stopPlayback() {
        App.layoutController.adapter.videoItem = null;
        if (this.requestId != null && !this.requestId.isEmpty()) {
            App.dataCache.removeViewDelayed(this.requestId, 0L);
        }
        App.layoutController.finishEditing(false);
        this.frameIndex = 0;
        App.layoutController.restoreOrientation();
        App.layoutController.setGlPaused(false);
        clearBackground();
    }

    /**
     * Uses -1 as the entry index.
     */
    public int addVideo(AlbumPageLayout page, int position, int framePos, String path, String label, Bitmap thumbnail, boolean animate) {
        return addVideoEntry(page, position, framePos, path, label, thumbnail, animate, -1);
    }

    /**
     * When the path lies under the app's data path, a copy into the album's Photo folder is queued
     * under the same file name. For example, ".../x/clip.mp4" is copied to
     * Albums/<album>/Photo/clip.mp4. A non-empty label replaces the current one.
     */
    public int addVideoEntry(AlbumPageLayout layout, int i, int i2, String keyPath, String keyLabel, Bitmap bitmap, boolean z, int entryIdx) {
        this.path = keyPath;
        String dataPath = App.getDataPath();
        if (dataPath != null && !dataPath.isEmpty() && keyPath.indexOf(dataPath) >= 0) {
            String sanitized = Album.sanitizeFileName(layout.albumName);
            String name = keyPath.substring(keyPath.lastIndexOf('/') + 1);
            FileCopyTask.enqueue(keyPath, App.lifeImageDir + "/Albums/" + sanitized + "/Photo/" + name);
        }
        if (keyLabel != null && keyLabel.length() > 0) {
            this.label = keyLabel;
        }
        if (bitmap != null) {
            refreshBitmap(layout, "video", bitmap);
        }
        int result = placeOnGridAt(layout, i, i2, z, entryIdx);
        updateState(layout, true, App.layoutController.isEditingState(), true);
        return result;
    }

    @Override
    public LayoutItem copy() {
        VideoItem video = (VideoItem) copyTo(new VideoItem());
        if (video != null) {
            video.path = path;
            video.label = label;
        }
        return video;
    }

    /**
     * The path stored in the XML is whatever resolvePhotoPath() returns, and the item's own path
     * is updated to match. If it returns null or an empty string, the current path is kept. Any
     * exception during serialization results in null.
     */
    @Override
    public String toXml(AlbumPageLayout layout) {
        String xml = null;
        syncPath();
        if (objInfo == null) {
            objInfo = new ObjInfo();
        }
        if (objInfo != null) {
            writeBase(layout);
            String path = null;
            if (this.path != null && this.path.length() > 0) {
                path = App.displayController.resolvePhotoPath(layout.albumName, this.path);
            }
            if (path != null && path.length() > 0) {
                this.path = path;
            }
            objInfo.setPath(this.path);
            objInfo.setType(ObjType.VIDEO);
            objInfo.setCaption(caption);
            objInfo.setTimeStamp(timeMillis);
            if (date != null) {
                objInfo.setTextIndex(date.textIndex);
            }
            try {
                xml = objInfo.toXml();
            } catch (Exception e) {
            }
        }
        return xml;
    }

    @Override
    public void init(AlbumPageLayout layout, ObjInfo objInfo) {
        if (objInfo != null) {
            readBase(layout, objInfo);
            this.path = objInfo.getPath();
            // A stored path beginning with "Photo" is treated as relative to the album folder.
            // After that, an existing file known to the bitmap manager overrides the path.
            if (this.path != null && this.path.startsWith("Photo")) {
                this.path = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(layout.albumName) + "/" + this.path;
            }
            loadPathFromManager();
            caption = objInfo.getCaption();
            timeMillis = objInfo.getTimeStamp();
            if (date == null) {
                date = new ItemData();
            }
            date.textIndex = objInfo.getTextIndex();
        }
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    /**
     * The play square is centered on the item. Its y-coordinate is converted to screen space by
     * adding the page's top offset and subtracting the scroll. For example, with thumbSize 280,
     * top 0, bottom 600, a top offset of 100 and a scroll of 50, the square starts at y = 300 -
     * 140 + 100 - 50 = 210. Edges are excluded. A tap inside plays from frame 0; a tap elsewhere
     * calls commitAlbumPaths().
     */
    void handleTap(AlbumPageLayout layout, float touchX, float touchY) {
        int thumbSize = getThumbSize();
        int startX = (int) ((left + right) / 2.0f - thumbSize / 2);
        int startY = (int) ((top + bottom) / 2.0f - thumbSize / 2 + layout.getTopOffset() - App.layoutController.getScrollTop());
        if (touchX > startX && touchX < startX + thumbSize && touchY > startY && touchY < startY + thumbSize) {
            App.layoutController.scrollIntoView(layout.displayMode, index, true, 0, false);
            playVideo(layout, 0);
        } else {
            App.layoutController.commitAlbumPaths(layout, index);
        }
    }

    /**
     * The frame handler is installed between two render requests. The video view's rectangle uses
     * the same screen conversion as handleTap(). The returned request id is later used by
     * stopPlayback() to remove the view.
     */
    void playVideo(AlbumPageLayout layout, int frame) {
        App.layoutController.adapter.currentItem = layout;
        App.layoutController.adapter.videoItem = this;
        App.layoutController.setVideoPlaying();
        int scrollTop = App.layoutController.getScrollTop();
        App.layoutController.lockOrientation();
        App.layoutController.setGlPaused(true);
        int topOffset = layout.getTopOffset();
        App.displayState.requestRender();
        App.glRenderer.renderPending = true;
        App.glRenderer.renderHandler = new VideoFrameHandler(this);
        App.displayState.requestRender();
        this.requestId = App.dataCache.addVideoView(getPath(),
                (int) left, (int) top + topOffset - scrollTop,
                (int) right, topOffset + (int) bottom - scrollTop,
                App.layoutController.getPageScale(layout),
                new VideoStopListener(this), frame);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Falls back to the file of the same name in the album's Photo folder, and returns an empty
     * string when neither file exists.
     */
    public String resolvePath(AlbumPageLayout layout) {
        String resolved = this.path;
        if (!new File(resolved).exists()) {
            resolved = App.lifeImageDir + "/Albums/" + Album.sanitizeFileName(layout.albumName) + "/Photo/" + resolved.substring(resolved.lastIndexOf('/') + 1);
            if (!new File(resolved).exists()) {
                resolved = "";
            }
        }
        return resolved;
    }

    /**
     * Pushes the thumbnail to the display item and keeps the bitmap manager's path on the video
     * file; with show the item state is refreshed.
     */
    void updateState(AlbumPageLayout layout, boolean refresh, boolean editing, boolean show) {
        if (refresh && bitmap != null && displayItem != null) {
            App.layoutController.setItemBitmap(layout, this, bitmap);
        }
        syncPath();
        if (show) {
            App.layoutController.setItemIndex(this, editing ? 1 : 0);
        }
    }
}
