/*
 * Restores albums off the UI thread. It resets the layout, imports each given path with
 * FileUtil.importAlbum, deletes the old list-info file, and posts PostLoadRunnable 88 ms later to
 * rebuild the grid. Each import gets three tries one second apart, and the first path that still
 * fails stops the loop.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

import co.torvalor.storage.FileUtil;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;

class DeleteAlbumInfoTask extends AsyncTask<Integer, Void, String> {

	final AlbumController owner;
	private final String[] paths;
	/**
	 * Outcome of the last import. With an empty path array it stays 0, so onDeleteDone still shows
	 * the read-error toast.
	 */
	int result = 0;

	DeleteAlbumInfoTask(AlbumController albumController, String[] paths) {
		this.owner = albumController;
		this.paths = paths;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return this.deleteFiles(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.onDeleteDone(result);
	}

	protected String deleteFiles(Integer... params) {
		// Reset layout state
		owner.layout.resetState();
		owner.releaseViews();

		if (owner.progressDialog != null) {
			owner.progressDialog.updateProgress(10);
		}

		for (int i = 0; i < paths.length; i++) {
			for (int j = 0; j < 3; j++) {
				result = FileUtil.importAlbum(paths[i]);
				if (result == 1) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// do nothing
				}
			}

			if (result == 1) {
				if (owner.progressDialog != null) {
					// Progress moves up from 10 in steps: with 4 paths it reads 10, 20, 30 and 40.
					owner.progressDialog.updateProgress((i * 40 / paths.length) + 10);
				}
			} else {
				// file read error
				break;
			}
		}

		String path = App.lifeImageDir + "/Albums/AlbumListInfo.dat";
		File old_backup = new File(path);
		if (old_backup.exists()) {
			old_backup.delete();
		}

		owner.layout.handler.postDelayed(new PostLoadRunnable(this), 88);

		return null;
	}

	protected void onDeleteDone(String s) {
		if (result != 1) {
			App.layoutController.showToastResource(R.string.sdcard_cannot_read, false, true);
		}
	}

}
