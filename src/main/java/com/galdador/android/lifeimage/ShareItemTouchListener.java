/*
 * Touch handler for one row of the share-target list. Press and release recolour the row. A
 * release inside the row, when no share is already running, picks the app stored at the row's tag
 * index, points the share intent at that app's activity, closes the share list and opens a
 * SharePreviewDialog with its progress shown. Every touch is consumed.
 */
package com.galdador.android.lifeimage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.torvalor.layoutmgr.AlbumPageLayout;
import co.torvalor.album2.SharePreviewDialog;

class ShareItemTouchListener implements View.OnTouchListener {
    final Main owner;

    /**
     * The intent is retargeted in place on each accepted release.
     */
    private final Intent shareIntent;

    private final int mode;

    private final AlbumPageLayout callback;

    ShareItemTouchListener(Main owner, int mode, Intent intent, AlbumPageLayout callback) {
        this.owner = owner;
        this.mode = mode;
        this.shareIntent = intent;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(android.view.View v, android.view.MotionEvent event) {

        TextView text = (TextView) v.findViewById(R.id.share_list_item);

        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                v.setBackgroundColor(0xFF84B818);
                text.setTextColor(Color.WHITE);
                break;
            case (MotionEvent.ACTION_UP):
										
										v.setBackgroundResource(R.drawable.pop_item_selecter);
												text.setTextColor(0xFF414141);

                Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

                // getX and getY are relative to the row, while the rect uses the row's bounds in
                // its parent; adding the offsets puts both in parent coordinates. For example, a
                // row from top 100 to 150 rejects a release at y 60, which becomes 160.
                if (!rect.contains((int) event.getX()+v.getLeft(), (int) event.getY()+v.getTop())) {
                    break;
                }
								
								// shareInProgress blocks a second share while one is open; a
								// repeat release returns here without starting another.
								if (!owner.shareInProgress) {
                    owner.shareInProgress = true;
                } else {
                    return true;
                }

										
										ResolveInfo resolveInfo = null;
                // A mode above 1 uses the multiple-item target list; the row tag must be a decimal
                // index into the list chosen.
                if (mode > 1) {
                    resolveInfo = (ResolveInfo) App.shareMultipleTargets.get(Integer.parseInt((String) v.getTag()));
                } else {
                    resolveInfo = (ResolveInfo) App.shareImageTargets.get(Integer.parseInt((String) v.getTag()));
                }

                ActivityInfo activity = resolveInfo.activityInfo;

                shareIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
								
								
								owner.shareDialog.dismiss();
								
								App.layoutController.lockOrientation();


                // The same timestamp is stored in the data cache and passed to the preview dialog.
                App.dataCache.lastTime = System.currentTimeMillis();
                
                SharePreviewDialog dialog = new SharePreviewDialog(owner,
                      shareIntent, callback, App.dataCache.lastTime,
                      owner.thumbnailWidth, owner.selectionWidth,
                      owner.selectionOffset, owner.leftMargin, mode, activity);



                dialog.show();
                dialog.showProgress();


                break;
            case (MotionEvent.ACTION_OUTSIDE):

                text.setTextColor(0xFF414141);

                v.setBackgroundColor(0xFFEEEEEE);
                break;

            case (MotionEvent.ACTION_HOVER_EXIT):

                text.setTextColor(0xFF414141);

                v.setBackgroundColor(0xFFEEEEEE);
                break;

            case (MotionEvent.ACTION_CANCEL):

                v.setBackgroundResource(R.drawable.pop_item_selecter);

                text.setTextColor(0xFF414141);
                break;

        }

        // Returning true for every action keeps the row receiving the rest of the gesture,
        // including the release.
        return true;
    }
}
