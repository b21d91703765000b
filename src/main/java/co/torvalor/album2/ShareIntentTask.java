/*
 * When the dialog has an intent, registers each saved page file as a MediaStore image and sends
 * the resulting content URIs through that intent. It then refreshes the album and dismisses the
 * dialog. With nothing saved, or after cancelling, it shows a toast and closes instead.
 */
package co.torvalor.album2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.util.ArrayList;

class ShareIntentTask implements Runnable {
    final SharePreviewDialog dialog;

    ShareIntentTask(SharePreviewDialog dialog) {
	this.dialog = dialog;
    }

     public void run() {

	if (dialog.intent != null) {
	    // Exits early on an empty or null list or a cancel, so no intent is started. The progress
	    // dialog is closed first because the 100% step never comes.
	    if (dialog.savedPaths == null || dialog.savedPaths.size() == 0 || dialog.cancelled) {
		dialog.progressDialog.dismiss();
		Toast.makeText(dialog.context, dialog.context.getString(R.string.share_toast), Toast.LENGTH_LONG).show();
		dialog.updateAlbum();
		dialog.dismiss();
		return;
	    }
	    dialog.postProgress(100);

	    ContentResolver mContent = App.instance.getContentResolver();
	    ArrayList<Uri> uris = new ArrayList<Uri>();
	    Uri uri;
	    File file;
	    // Paths whose files are missing are skipped, so uris can be shorter than savedPaths.
	    for (int i = 0; i < dialog.savedPaths.size(); i++) {
		file = new File((String) dialog.savedPaths.get(i));
		if (file.exists()) {
		    ContentValues values = new ContentValues();
		    values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
		    // Inserting a row keyed by the file's absolute path yields the content URI that
		    // receivers open.
		    uri = mContent.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    uris.add(uri);
		}
	    }

	    // The branch follows pageCount, not uris.size(). The single case takes uris.get(0), so
	    // at least one listed file must exist.
	    if (dialog.pageCount > 1) {
		dialog.intent.setType("image/*");
		dialog.intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    } else {
		dialog.intent.setType("image/*");

		dialog.intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
	    }

	    dialog.context.startActivity(dialog.intent);
	    dialog.updateAlbum();
	    dialog.dismiss();
	}
    }
 }
