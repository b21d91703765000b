/*
 * Moves one LayoutItem from its current bounds to new bounds over a number of steps posted to the
 * view's handler 24 ms apart. start either posts the first step or applies the end bounds at once.
 * Each runStep interpolates and then reschedules itself while the item still differs from the
 * target. A step stays live only while the item's timestamp equals the animator's session token,
 * so a newer session stops older animators. The animate flag decides whether the view is updated
 * through applyItemFloats, while the item itself receives the bounds in every case.
 */
package co.torvalor.layoutmgr;

class ViewAnimator {
	final TransitionController host;
	AlbumPageLayout target;
	/**
	 * Starts at 0, so start applies the end bounds directly unless this is raised before it runs.
	 */
	int stepsLeft;
	long token;
	LayoutItem item;
	float[] startValues;
	float[] endValues;
	boolean animate;
	
	public ViewAnimator(TransitionController host, AlbumPageLayout target, LayoutItem i, float[] newBounds, boolean mayAnimate, long session) {
		this.host = host;
		this.stepsLeft = 0;
		this.token = 0L;

		this.target = target;
		this.item = i;
		
		if( this.item != null ) {
			this.startValues = this.item.getBounds();
			// The item's bounds field is set to the target at once, before any step runs.
			this.item.bounds = newBounds;
		}
		this.endValues = newBounds;
		this.animate = mayAnimate;
		this.token = session;
	}
	
	void step(long session) {
		if( this.stepsLeft > 0 ) {
			if( this.needsUpdate() ) {
				// When both the target and the current bounds lie in rows the view reports hidden,
				// the item jumps straight to the end.
				if( this.isSettled() ) {
					if( this.animate )
						this.host.view.applyItemFloats(this.target, this.item, this.endValues);
					this.item.applyBounds(this.endValues);
					this.stepsLeft = 0;
				} else if( this.stepsLeft == 1 ) {
					if( this.animate )
						this.host.view.applyItemFloats(this.target, this.item, this.endValues);
					this.item.applyBounds(this.endValues);
					this.item.bounds = this.endValues;
					this.stepsLeft = 0;
				} else {
					// Each step covers 1/stepsLeft of the remaining distance, so the last step
					// lands exactly on the target; with left 0, target 90 and stepsLeft 3, the new
					// left is 30.
					float[] midpoint = {
							this.item.left  + (this.endValues[0] - this.item.left)/this.stepsLeft,
							this.item.top   + (this.endValues[1] - this.item.top)/this.stepsLeft,
							this.item.right + (this.endValues[2] - this.item.right)/this.stepsLeft,
							this.item.bottom+ (this.endValues[3] - this.item.bottom)/this.stepsLeft
					};
					if( this.animate )
						this.host.view.applyItemFloats(this.target, this.item, midpoint);
					this.item.applyBounds(midpoint);
					this.stepsLeft--;
				}
			} else {
				// Stale session or already at target: the animation stops here.
				this.stepsLeft = 0;
			}
		}
	}
	
	boolean isReady() {
		return this.target != null && this.item != null && this.endValues != null;
	}

	boolean needsUpdate() {
		// Becomes false once the item's timestamp no longer matches this session's token, which
		// ends the step chain.
		return this.item.timestamp == this.token && this.stepsLeft > 0 &&
				this.item != null && this.endValues != null && (
				this.item.left != this.endValues[0]  ||
				this.item.top != this.endValues[1]  ||
				this.item.right != this.endValues[2]  ||
				this.item.bottom != this.endValues[3] );
	}
	
	boolean isSettled() {
		return this.host.view.isRowHidden(this.target, this.endValues) && 
				this.host.view.isRowHidden(this.target, this.item.getBounds());
	}
	
	void runStep() {
		if( this.item.timestamp == this.token ) {
			this.step(this.token);
			this.scheduleStep();
		}
	}
	
	void scheduleStep() {
		if( this.needsUpdate() ) {
			this.host.view.handler.postDelayed(
					new DelayedStepRunnable(this),
					24L);
		}
	}
	
	void start() {
		if( this.isReady() ) {
			if( this.needsUpdate() )
				this.host.view.handler.postDelayed(
						new DelayedRetryRunnable(this),
						24L);
			else {
				if( this.animate )
					this.host.view.applyItemFloats(this.target, this.item, this.endValues);
				if( this.item != null )
					this.item.applyBounds(this.endValues);
			}
		}
	}
	
	void finish() {
		// finish updates the view whenever the item's timestamp is positive, whatever animate is
		// set to.
		if( this.item.timestamp > 0L )
			this.host.view.applyItemFloats(this.target, this.item, this.endValues);
		if( this.item != null )
			this.item.applyBounds(this.endValues);
	}
}
