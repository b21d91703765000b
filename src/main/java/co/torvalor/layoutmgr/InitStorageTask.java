/*
 * Wipes stored album data off the UI thread. It deletes the album, temp and external LifeImage
 * directories, recreates the temp directory with a no-media file, and resets the theme and zoom.
 * The grid is then reloaded, and DismissTask is posted 288 ms later.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;
import android.os.Environment;

import co.torvalor.storage.FileUtil;
import co.torvalor.theme.ThemeChooserDialog;

import com.galdador.android.lifeimage.App;

import java.io.File;

class InitStorageTask extends AsyncTask<Integer, Void, String> {

	final AlbumController owner;

	InitStorageTask(AlbumController albumController) {
		this.owner = albumController;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return this.initStorage(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.onInitDone(result);
	}

	protected String initStorage(Integer... params) {
		// Views are released before the files behind them are deleted.
		owner.releaseViews();

		File external = Environment.getExternalStorageDirectory();
		String external_root = external.getAbsolutePath();

		// clear old data
		FileUtil.deleteDirectory(FileUtil.albumDir);
		FileUtil.deleteDirectory(App.tempDir);
		// The external LifeImage folder is removed whole, including anything else stored in it.
		FileUtil.deleteDirectory(external_root + "/" + "LifeImage");

		// The temp directory recreates LifeImage, so the no-media file can be written into it.
		App.createTempDir();
		FileUtil.createNoMediaFile(App.lifeImageDir);

		// reset theme
		ThemeChooserDialog.saveSelection(0, 0);
		App.layoutController.applyZoomLevel(0);
		App.layoutController.scheduleRefresh(0);

		return null;
	}

	protected void onInitDone(String result) {
		owner.reloadGrid();
		owner.layout.handler.postDelayed(new DismissTask(this), 288);
	}

}
