/*
 * Scrolls the layout controller quickly to the first index picked in the go-to dialog, passing -1
 * as the second argument.
 */
package com.galdador.android.lifeimage;

import co.torvalor.album2.GotoSelectListener;

class GotoCallback implements GotoSelectListener {
	@Override
	public void onSelected(int[] indexes) {
		App.layoutController.scrollToCellFast(indexes[0], -1);
	}

	GotoCallback(ActionMenu menu) {
		this.menu = menu;
	}
	final ActionMenu menu;
}
