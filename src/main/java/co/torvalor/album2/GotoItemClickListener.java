/*
 * Records a tapped row as the chosen album and moves the busy flag so only that row is marked. It
 * then notifies the adapter so every visible row redraws its background.
 */
package co.torvalor.album2;

import android.view.View;
import android.widget.AdapterView;

class GotoItemClickListener implements AdapterView.OnItemClickListener
{

	final GotoAlbumDialog dialog;

	GotoItemClickListener(GotoAlbumDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		dialog.selection[0] = position;
		dialog.selection[1] = -1;

		// must switch all of the items
		for (int idx = 0; idx < dialog.states.size(); ++idx) 
		{
			if (idx == position) 
			{
				((ShareState)dialog.states.get(idx)).busy = true;				
			} 
			else 
			{
				((ShareState)dialog.states.get(idx)).busy = false;
			}
		}

		dialog.adapter.notifyDataSetChanged();
	}
}
