/*
 * Callbacks that report sync progress, completion and failure to listeners.
 */
package ar.com.seldato.pelmerix.data;

public interface SyncObserver {
	
	public void onSyncComplete();
	
	public void onSyncProgressUpdate(int progress);
	
	public void onSyncFailed(String message , Throwable error);

}
