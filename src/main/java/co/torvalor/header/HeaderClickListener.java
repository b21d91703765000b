/*
 * Click listener that HeaderView attaches to its time label, holding a reference to that header.
 */
package co.torvalor.header;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {

	final HeaderView header;

	HeaderClickListener(HeaderView header) {
		this.header = header;
	}

	@Override
	public void onClick(View v) {

	}
}
