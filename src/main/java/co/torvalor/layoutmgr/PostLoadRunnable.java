/*
 * Middle step of the restore chain, posted by DeleteAlbumInfoTask. It builds the album tasks,
 * reloads the grid and scrolls to the end. It then re-enters editing or selecting to match the
 * activity, and posts FinishLoadRunnable 88 ms later, moving progress from 60 to 80.
 */
package co.torvalor.layoutmgr;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.Main;

import co.torvalor.display.LayoutHost;
import co.torvalor.theme.ThemeChooserDialog;

class PostLoadRunnable implements Runnable {

	final DeleteAlbumInfoTask task;
	
	PostLoadRunnable(DeleteAlbumInfoTask deleteAlbumInfoTask) {
		this.task = deleteAlbumInfoTask;
	}

	@Override
	public void run() {
		if (task.owner.progressDialog != null) {
			task.owner.progressDialog.updateProgress(60);
		}

		LayoutHost host = App.displayController.buildAlbumTasks();
		App.layoutController.lastRequestId = ThemeChooserDialog.savedFrameIndex();
		// The launch intent's media went in with the first load; a reload must not add them again.
		task.owner.sharedPaths = null;
		task.owner.loadGrid(host);
		task.owner.scrollToEnd(App.layoutController.getViewHeight());

		// The owner's context must be a Main; any other context makes this cast throw.
		if (((Main) task.owner.context).isEditMode()) {
			task.owner.layout.enterEditing(true);
		} else {
			task.owner.layout.enterSelecting(true);
		}
		
		if (task.owner.progressDialog != null) {
			task.owner.progressDialog.updateProgress(80);
		}

		task.owner.layout.handler.postDelayed(new FinishLoadRunnable(this), 88);
	}
}
