/*
 * Single-method callback interface: implementers respond to a fling in onFling.
 */
package ar.com.seldato.pelmerix;

public interface OnFlingListener {
	
	public void onFling();	

}
