/*
 * Runnable that forwards one run to the renderer's runDelegate and then clears its reference to
 * that renderer.
 */
package co.torvalor.display;

public class MyGLRenderer$MethodDelegate implements Runnable {
	MyGLRenderer m_Owner;
	
	MyGLRenderer$MethodDelegate (MyGLRenderer cThis, MyGLRenderer myGLRenderer){
		m_Owner = null;
		this.m_Owner = myGLRenderer;
	}
	
	@Override
	public void run(){
		this.m_Owner.runDelegate();
		this.m_Owner = null;
	}
}
