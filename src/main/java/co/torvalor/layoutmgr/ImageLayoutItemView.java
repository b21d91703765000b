/*
 * A FrameLayout that draws a crop of a bitmap itself in onDraw. It can add a white padding border
 * and, in full-view mode, an eight-piece drop shadow. loadImage or setImage store the bitmap and
 * call fitImage, which picks the crop srcRect that fills the view at one uniform scale. setBounds
 * or setCentredBounds then store the edges and call applyLayout to measure and place the view. In
 * normal mode the view occupies its stored edges and draws from its own origin. In full-view mode
 * it fills its parent and draws the image at the stored edges. releaseResources gives the bitmap
 * back to its manager and recycles it.
 */
package co.torvalor.layoutmgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.torvalor.display.PhotoItem;
import co.torvalor.picture.BmpMgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

/**
 * \class ImageLayoutItemView
 * \brief Displays an image within a layout item with optional padding and
 * shadow.
 */
public class ImageLayoutItemView extends FrameLayout
{
    /**
     * Key passed to the bitmap manager when a bitmap is requested and when it is released, so
     * acquire and release use the same string.
     */
    static String TAG = "SetImageLayoutItemView";
    /**
     * Mode that loadImage passes to the bitmap manager.
     */
    static int defaultImageMode = 1;
    public BmpMgr bitmapManager;
    public Bitmap bitmap;
    /**
     * Edges in parent coordinates, written only through setLayout. In full view onDraw also uses
     * them as the image rectangle.
     */
    public int left, top, right, bottom;
    public int scaleX = 1, scaleY = 1;
    public float centerX, centerY;
    /**
     * Bitmap pixels per view pixel, computed by fitImage. It is the smaller of the two axis
     * ratios, so the crop covers the whole padded area.
     */
    float scale;
    /**
     * View size that the current crop was fitted for. onDraw draws nothing until both values are
     * positive, that is, until a fit has succeeded.
     */
    int baseWidth, baseHeight;
    /**
     * Crop centre in bitmap pixels, saved by fitImage. A later refit with recentre keeps this
     * point in the middle of the new crop.
     */
    int[] centre;
    /**
     * Decoded by setHasShadow in shadowResIds order; drawShadow depends on that order for indexes
     * 0 to 7.
     */
    Bitmap shadowBitmaps[];
    Rect srcRect = new Rect();
    /**
     * Scratch destination rectangle shared by onDraw and drawPart.
     */
    Rect dstRect = new Rect();
    Paint paint = new Paint();
    boolean enabled = false;
    boolean shadowVisible = false;
    /**
     * Width of the white border in unscaled pixels. fitImage takes it off each side before
     * fitting, and onDraw scales it by the page scale.
     */
    int padding = 0;
    boolean fullView = false;
    /**
     * Shadow offsets in pixels: how far the left pieces reach past the left edge, how far the top
     * pieces start above the top edge, and how far the right and bottom pieces extend past their
     * edges.
     */
    static int shadowThickness = 6;
    static int shadowOverlap = 3;
    static int shadowRightExtent = 6;
    static int shadowBottomExtent = 10;
    /**
     * Pieces are listed clockwise starting from the left side. drawShadow indexes them by this
     * order.
     */
    int shadowResIds[] = {
        R.drawable.shadow_part_left, R.drawable.shadow_part_top_left_corner,
        R.drawable.shadow_part_top, R.drawable.shadow_part_top_right_corner,
        R.drawable.shadow_part_right,
        R.drawable.shadow_part_bottom_right_corner,
        R.drawable.shadow_part_bottom, R.drawable.shadow_part_bottom_left_corner
    };

    /**
     *
     * @param context The context.
     */
    public ImageLayoutItemView(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless this flag is cleared, and without it the image would
        // never be drawn.
        setWillNotDraw(false);
    }

    /**
     * Instantiates a new image layout item view.
     *
     * @param context The context.
     * @param showShadow Initial value of the enabled flag.
     */
    public ImageLayoutItemView(Context context, boolean showShadow) {
        super(context);
        setWillNotDraw(false);
        enabled = showShadow;
    }

    /**
     * Measures and lays out the view, filling the parent in full view mode.
     */
    public void applyLayout() {
        // The parent must be a LayoutViewGroup or null, because any other parent makes this cast
        // throw.
        LayoutViewGroup parent = (LayoutViewGroup) getParent();
        if (fullView && parent != null) {
            int w = parent.getWidth();
            int h = parent.getHeight();
            // OR-ing EXACTLY with the size gives the same spec as makeMeasureSpec, because sizes
            // fit below the mode bits.
            measure(View.MeasureSpec.EXACTLY | w,
                    View.MeasureSpec.EXACTLY | h);
            layout(0, 0, w, h);
        } else {
            // Example: edges 10, 20, 110, 80 measure to exactly 100 by 60 and are laid out at
            // those edges.
            measure(View.MeasureSpec.EXACTLY | (right - left),
                    View.MeasureSpec.EXACTLY | (bottom - top));
            layout(left, top, right, bottom);
        }
        postInvalidate();
        // The first child, which setAlpha expects to be an ImageView, is stretched to the new
        // size.
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, getWidth(), getHeight());
            getChildAt(0).invalidate();
        }
    }

    /**
     * Sets the centre.
     *
     * @param left The left edge.
     * @param top The top edge.
     * @param right The right edge.
     * @param bottom The bottom edge.
     */
    public void setCentre(int left, int top, int right, int bottom) {
        // The sums are divided as ints before being widened to float, so halves are dropped: edges
        // 0 and 5 give 2.0.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
    }

    /**
     * Sets the centred bounds.
     *
     * @param centreX The x co-ordinate of the centre.
     * @param centreY The y co-ordinate of the centre.
     * @param width The width.
     * @param height The height.
     * @param force True to force application.
     */
    public void setCentredBounds(int centreX, int centreY, int width,
            int height, boolean force) {
        boolean changed = false;
        // Example: centre (100, 50) with size 40 by 20 gives left 79, top 40, right 119, bottom
        // 60.
        int left = centreX - (width / 2) - 1;
        int top = centreY - (height / 2);
        int right = centreX + (width / 2) - 1;
        int bottom = centreY + (height / 2);
        // The comparison must run before setLayout overwrites the stored edges.
        if (left != this.left || top != this.top || right != this.right
                || bottom != this.bottom) {
            changed = true;
        }
        setCentre(left, top, right, bottom);
        setLayout(left, top, right, bottom);
        // Layout is applied only on a real change, and only while visible unless force is set. A
        // hidden view keeps the new edges for its next applyLayout.
        if (changed && (getVisibility() == View.VISIBLE || force)) {
            applyLayout();
        }
    }

    /**
     * Sets the bounds.
     *
     * @param left The left edge.
     * @param top The top edge.
     * @param right The right edge.
     * @param bottom The bottom edge.
     * @param force True to force application.
     * @param scrollBy Image offsets, refitted when the bounds change.
     */
    public void setBounds(int left, int top, int right, int bottom,
            boolean force, int[] scrollBy) {
        boolean changed = false;
        if (left != this.left || top != this.top || right != this.right
                || bottom != this.bottom) {
            // The image is refitted only when offsets are given, and it is recentred so the crop
            // stays around the same bitmap point. A two-element scrollBy receives the new offsets.
            if (scrollBy != null) {
                fitImage(right - left, bottom - top, scrollBy, true);
            }
            changed = true;
        }
        setCentre(left, top, right, bottom);
        setLayout(left, top, right, bottom);
        // In full-view mode nothing is laid out here, because there the view fills its parent
        // whatever these edges are.
        if (!fullView && changed && (getVisibility() == View.VISIBLE || force)) {
            applyLayout();
        }
    }

    /**
     * Fits the crop so the bitmap fills width by height minus padding at one uniform scale. The
     * dstRect parameter here is the offset pair, not the field. Example: a 1000x500 bitmap into
     * 200x200 with no padding gives scale min(5, 2.5) = 2.5 and a 500x500 crop. With recentre and
     * centre (500, 250), the offsets are max(0, min(500, 250)) = 250 and max(0, min(0, 0)) = 0, so
     * srcRect is 250,0 to 750,500.
     */
    void fitImage(int width, int height, int[] dstRect, boolean recentre) {
        if (bitmap != null && srcRect != null && width > 0 && height > 0) {
            int[] pan = new int[2];
            // Without a two-element offset array a local pair of zeros is used, so the crop starts
            // at the bitmap's top-left corner unless recentring moves it.
            if (dstRect == null || dstRect.length != 2) {
                dstRect = pan;
            }
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            scale = Math.min(bmpWidth * 1.f / (width - padding * 2), bmpHeight
                    * 1.f / (height - padding * 2));
            int newWidth = (int) ((width - padding * 2) * scale);
            int newHeight = (int) ((height - padding * 2) * scale);
            // Recentring needs a centre saved by an earlier fit. The result is clamped so the crop
            // stays inside the bitmap.
            if (recentre && centre != null && centre.length == 2) {
                dstRect[0] = Math.max(0, Math.min(bmpWidth - newWidth, centre[0]
                        - newWidth / 2));
                dstRect[1] = Math.max(0, Math.min(bmpHeight - newHeight,
                        centre[1] - newHeight / 2));
            }
            srcRect.left = dstRect[0];
            srcRect.right = dstRect[0] + newWidth;
            srcRect.top = dstRect[1];
            srcRect.bottom = dstRect[1] + newHeight;
            baseWidth = width;
            baseHeight = height;
            if (centre == null) {
                centre = new int[2];
            }
            // Saved so that a later recentred fit, for example from setBounds, keeps the same
            // point in the middle.
            centre[0] = (srcRect.left + srcRect.right) / 2;
            centre[1] = (srcRect.top + srcRect.bottom) / 2;
        }
    }

    /**
     * A null bitmap leaves the image, padding and crop unchanged. Otherwise the crop is fitted
     * without recentring, starting from the scrollBy offsets.
     */
    void setImage(Bitmap bitmap, int width, int height, int[] scrollBy, int pad) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            padding = pad;
            fitImage(width, height, scrollBy, false);
        }
    }

    /**
     * Stretches each of the eight pieces into its strip around the stored edges. onDraw calls this
     * only in full-view mode, where those edges are in canvas coordinates.
     */
    void drawShadow(Canvas canvas) {
        int thickness = shadowThickness;
        int overlap = shadowOverlap;
        int rightExtent = shadowRightExtent;
        int bottomExtent = shadowBottomExtent;
        drawPart(canvas, shadowBitmaps[0], left - thickness, top + 19 - overlap,
                left, bottom - (19 - bottomExtent));
        drawPart(canvas, shadowBitmaps[1], left - thickness, top - overlap,
                left + 14 - thickness, top + 19 - overlap);
        drawPart(canvas, shadowBitmaps[2], left + 14 - thickness, top - overlap,
                right - (14 - rightExtent), top);
        drawPart(canvas, shadowBitmaps[3], right - (14 - rightExtent), top
                - overlap, right + rightExtent, top + 19 - overlap);
        drawPart(canvas, shadowBitmaps[4], right, top + 19 - overlap, right
                + rightExtent, bottom - (19 - bottomExtent));
        drawPart(canvas, shadowBitmaps[5], right - (14 - rightExtent), bottom
                - (19 - bottomExtent), right + rightExtent, bottom
                + bottomExtent);
        drawPart(canvas, shadowBitmaps[6], left + 14 - thickness, bottom,
                right - (14 - rightExtent), bottom + bottomExtent);
        drawPart(canvas, shadowBitmaps[7], left - thickness, bottom
                - (19 - bottomExtent), left + 14 - thickness, bottom
                + bottomExtent);
    }

    /**
     * Overwrites the dstRect field even when the piece is null, which is why onDraw sets dstRect
     * again after drawing the shadow.
     */
    void drawPart(Canvas canvas, Bitmap bitmap, int left, int top, int right,
            int bottom) {
        if (dstRect != null) {
            dstRect.set(left, top, right, bottom);
        }
        if (bitmap != null) {
            // With a null source rectangle the whole piece is scaled into the destination.
            canvas.drawBitmap(bitmap, null, dstRect, paint);
        }
    }

    void loadImage(PhotoItem photo, String retry, int width, int height,
            int[] scrollBy, int pad) {
        loadImageWithMode(photo, retry, width, height, scrollBy, pad, defaultImageMode);
    }
    
    void loadImageWithMode(PhotoItem photo, String retry, int width, int height,
            int[] scrollBy, int pad, int mode) {
        // The photo's bitmap manager is kept in bitmapManager so that releaseResources can later
        // release the same TAG on it.
        if (photo != null) {
            bitmapManager = photo.getBitmap();
            Bitmap tile = null;
            if (bitmapManager != null) {
                tile = bitmapManager.getBitmap(TAG, mode);
                if (tile != null) {
                    try {
                        // If creating the bitmap throws or runs out of memory, loading stops and
                        // no new fit is done.
                        bitmap = Bitmap.createBitmap(tile);
                        if (bitmap != null) {
                            setImage(bitmap, width, height, scrollBy, pad);
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    /**
     * Sets the bounds from array.
     *
     * @param rect Array of left, top, right and bottom.
     * @param animate True to force application.
     * @param offsets Image scroll offset values.
     */
    public void setBoundsFromArray(int[] rect, boolean animate, int[] offsets) {
        // rect must hold at least four entries: left, top, right and bottom.
        setBounds(rect[0], rect[1], rect[2], rect[3], animate, offsets);
    }

    /**
     * After this onDraw draws nothing, because it checks bitmap for null, until a new bitmap is
     * set.
     */
    void releaseResources() {
        if (bitmapManager != null) {
            bitmapManager.release(TAG);
            bitmapManager.releaseKey(TAG);
            bitmapManager = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Sets the layout.
     *
     * @param left The left edge.
     * @param top The top edge.
     * @param right The right edge.
     * @param bottom The bottom edge.
     */
    public void setLayout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Sets a 1x1 grey bitmap. No fit is done here, so onDraw uses whatever crop and base size are
     * already set.
     */
    void createPlaceholderBitmap() {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bitmap);
        temp.drawColor(0xff888888);
    }

    int getCentreX() {
        // Integer midpoint, computed fresh each call from the current edges, whereas centerX is
        // only updated by setCentre.
        return (left + right) / 2;
    }

    int getCentreY() {
        return (top + bottom) / 2;
    }

    /**
     * Gets the layout.
     *
     * @return the layout
     */
    public int[] getLayout() {
        // Returns a new array on each call, so callers can change it without moving the view.
        int[] values = {
            left, top, right, bottom
        };
        return values;
    }

    /**
     * On draw.
     * @param canvas the canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap exists and fitImage has recorded a positive base size.
        if (bitmap != null && srcRect != null && baseWidth > 0
                && baseHeight > 0) {
            // In full view the image is placed at the stored edges inside the parent-sized view,
            // with the shadow around it. Otherwise it fills the view from the origin at the fitted
            // size.
            if (fullView) {
                if (shadowVisible && shadowBitmaps != null
                        && shadowBitmaps.length == 8) {
                    drawShadow(canvas);
                }
                dstRect.set(left, top, right, bottom);
            } else {
                dstRect.set(0, 0, baseWidth, baseHeight);
            }
            try {
                if (padding > 0) {
                    paint.setColor(0xffffffff);
                    // The border follows the page scale returned for a null page. For example,
                    // padding 10 at scale 0.5 gives a 5-pixel border.
                    float uiScale = (float) App.layoutController.getPageScale((AlbumPageLayout) null);
                    int border = (int) (uiScale == 1.0f ? padding
                            : padding * uiScale);
                    // The image is drawn inset by the border first, and the four white strips are
                    // then painted over the edges.
                    if (fullView) {
                        dstRect.set(left + border, top + border, right - border,
                                bottom - border);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                        canvas.drawRect(left, top,
                                left + border, bottom, paint);
                        canvas.drawRect(left, top,
                                right, top + border, paint);
                        canvas.drawRect(right - border, top,
                                right, bottom, paint);
                        canvas.drawRect(left, bottom - border,
                                right, bottom, paint);
                    } else {
                        dstRect.set(border, border,
                                baseWidth - border, baseHeight - border);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                        canvas.drawRect(0, 0,
                                border, baseHeight, paint);
                        canvas.drawRect(0, 0,
                                baseWidth, border, paint);
                        canvas.drawRect(baseWidth - border, 0,
                                baseWidth, baseHeight, paint);
                        canvas.drawRect(0, baseHeight - border,
                                baseWidth, baseHeight, paint);
                    }
                } else {
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                }
            } catch (Exception e) {}
        }
        super.onDraw(canvas);
    }

    /**
     * The first child must be an ImageView. The alpha applies to that child, not to the bitmap
     * this view draws.
     */
    void setAlpha(int alpha) {
        ((ImageView) getChildAt(0)).setAlpha(alpha);
    }

    void setFullView(boolean fullView) {
        // The view is laid out again only when the mode actually changes.
        if (this.fullView != fullView) {
            this.fullView = fullView;
            applyLayout();
        }
    }

    void setHasShadow(boolean showShadow) {
        // The pieces are decoded once, on the first call that turns the shadow on, and kept from
        // then on. Turning the shadow off only hides it, and applyLayout runs in every case.
        if (showShadow) {
            shadowVisible = true;
            if (shadowBitmaps == null) {
                shadowBitmaps = new Bitmap[shadowResIds.length];
                for (int i = 0; i < shadowBitmaps.length; i++) {
                    shadowBitmaps[i] = BitmapFactory.decodeResource(
                            getResources(), shadowResIds[i]);
                }
            }
        } else {
            shadowVisible = false;
        }
        applyLayout();
    }

}
