package ar.com.seldato.pelmerix;

/**
 * Contract for fragments shown under the title bar with sync and settings buttons.
 */
public interface CustomTitleBarFragment {

    /**
     * @return true if this fragment displays the sync and config bar at the top; otherwise, false.
     */
    boolean displayBarButtons();
    
    /**
     * Event handler to perform any action needed when the Sync Button is clicked.
     */
    void onSyncClick();

    /**
     * Event handler to perform any action needed when the Settings Button is clicked.
     */
    void onConfigClick();
    
}
