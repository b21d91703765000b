package com.galdador.android.lifeimage;

import co.torvalor.album2.GotoAlbumListener;

class GotoCallback implements GotoAlbumListener {
	@Override
	public void onSelected(int[] indexes) {
		// Only the first index is used; an empty array throws here.
		App.layoutController.selectAlbum(indexes[0], -1);
	}

	GotoCallback(ActionMenu menu) {
		this.menu = menu;
	}
	final ActionMenu menu;
}
