/*
 * Runnable that saves a manager's bitmap to a path and then lowers BmpMgr.pendingSaves under the
 * shared count lock, so that counter tracks queued saves still unfinished.
 */
package co.torvalor.picture;

class MethodDelegate implements Runnable {
	BmpMgr m_Owner;
	String m_sDst;
	boolean m_bForce;

	final BmpMgr outer;

	public MethodDelegate(BmpMgr outer, BmpMgr target, String dstPath, boolean force) {
		this.outer = outer;
		this.m_Owner = null;
		this.m_sDst = "";
		this.m_bForce = false;

		this.m_Owner = target;
		this.m_sDst = dstPath;
		this.m_bForce = force;
	}

	@Override
	public void run() {
		this.m_Owner.saveToFile(this.m_sDst, this.m_bForce);
		this.m_Owner = null;
		synchronized (this.outer.countLock) {
			BmpMgr.pendingSaves--;
		}
	}
}
