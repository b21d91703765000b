/*
 * A Handler on the constructing thread's looper that keeps the timeline view it was created for.
 */
package co.torvalor.timeline;

import android.os.Handler;

class DelayHandler extends Handler
{
	final TimelineView2 view;
	DelayHandler( TimelineView2 view )
	{
		super();
		this.view = view;
	}
}
