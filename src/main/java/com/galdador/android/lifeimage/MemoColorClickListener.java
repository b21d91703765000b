package com.galdador.android.lifeimage;

import android.view.View;
import android.widget.ImageView;

import co.torvalor.layoutmgr.MemoItem;

/**
 * Marks the tapped memo colour swatch as selected, clears the others and applies the colour to
 * the memo being edited.
 */
class MemoColorClickListener implements View.OnClickListener {
	final Main owner;
	private final ImageView[] swatches;
	private final int index;

	MemoColorClickListener(Main owner, ImageView[] swatches, int index) {
		this.owner = owner;
		this.swatches = swatches;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		for (int j = 0; j < swatches.length; j++) {
			swatches[j].setImageResource(MemoItem.getIconRes(j, j == index));
		}
		App.layoutController.updateSelection(index);
	}
}
