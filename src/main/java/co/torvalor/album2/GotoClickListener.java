/*
 * Handles the chooser's two buttons: OK reports the current selection to the callback when one is
 * set, and both buttons close the dialog.
 */
package co.torvalor.album2;

import android.view.View;

import com.galdador.android.lifeimage.R;

class GotoClickListener implements View.OnClickListener
{
	final GotoAlbumDialog dialog;

	GotoClickListener(GotoAlbumDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.goto_btn_ok:
			if (dialog.callback != null) {
				dialog.callback.onSelected(dialog.selection);
			}
			break;
		case R.id.goto_btn_cancel:
			break;
		}
		dialog.dismiss();
	}
}
