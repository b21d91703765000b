/*
 * Runnable that clears the timeline's pending-scroll flag, then scrolls it to its target date.
 */
package co.torvalor.timeline;

class ScrollToDateTask implements Runnable
{
	final TimelineView2 timelineView2;
	
	ScrollToDateTask( TimelineView2 tv2 )
	{
		timelineView2 = tv2;
	}

	@Override
	public void run()
	{
		timelineView2.pendingScroll = false;
		timelineView2.scrollToDate( timelineView2.targetDate );
	}
}
