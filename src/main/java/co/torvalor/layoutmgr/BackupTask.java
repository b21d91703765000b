/*
 * Runs a backup off the UI thread. Each page is committed, has deleteAlbum called, and is
 * committed again. Then every listed album name except the list-info file goes through
 * FileUtil.exportAlbum. Progress moves to 1, up to 19 over the pages, 20, up to 59 over the names,
 * and then 90. onBackupDone closes the dialog and picks a toast from the shared result field,
 * because the returned String is always null.
 */
package co.torvalor.layoutmgr;

import android.os.AsyncTask;

import co.torvalor.storage.FileUtil;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.ProgressDialog;
import com.galdador.android.lifeimage.R;

class BackupTask extends AsyncTask<Integer, Void, String> {

	final AlbumController owner;
	private final ProgressDialog progress;
	/**
	 * Outcome of the last export: 1 gives the success toast and a negative value gives the
	 * write-failure toast. It stays 0 when nothing is exported, and then no toast appears.
	 */
	int result = 0;

	BackupTask(AlbumController controller, ProgressDialog progressDialog) {
		this.owner = controller;
		this.progress = progressDialog;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return this.doBackup(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.onBackupDone(result);
	}

	protected String doBackup(Integer... params) {
		if (progress != null) {
			progress.updateProgress(1);
		}
		for (int j = 0; j < owner.layout.getItemCount(); j++) {
			AlbumPageLayout layout = owner.layout.getAlbum(j);
			owner.commitItem(layout, false);
			layout.deleteAlbum();
			owner.commitItem(layout, false);
			if (progress != null) {
				// With 4 pages this gives 1, 5, 10 and 15.
				progress.updateProgress((j * 19 / owner.layout.getItemCount()) + 1);
			}
		}
		if (progress != null) {
			progress.updateProgress(20);
		}
		String[] pending_paths = App.displayController.listAlbumNames();
		if (pending_paths != null && pending_paths.length > 0) {
			for (int i = 0; i < pending_paths.length; i++) {
				if (pending_paths[i].indexOf("AlbumListInfo.dat") < 0) {
					// Each name gets up to three export tries, one second apart. After a third
					// failure the outer loop stops, so the remaining names are not exported.
					for (int j = 0; j < 3; j++) {
						result = FileUtil.exportAlbum(pending_paths[i]);
						if (result == 1) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// do nothing
						}
					}
					if (result != 1) {
						break;
					}
				}
				if (progress != null) {
					progress.updateProgress((i * 40 / pending_paths.length) + 20);
				}
			}
		}
		if (progress != null) {
			progress.updateProgress(90);
		}

		return null;
	}

	protected void onBackupDone(String s) {
		if (progress != null) {
			progress.dismiss();
		}
		if (result == 1) {
			App.layoutController.showToastResource(R.string.backup_success, false, true);
		} else if (result < 0) {
			App.layoutController.showToastResource(R.string.sdcard_cannot_write, false, true);
		}
	}

}
