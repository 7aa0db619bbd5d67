package welredex.native_ultralite;

/**
 * Implemented by classes that want to be notified when ActiveSync invokes the application.
 */
public interface ActiveSyncListener {
    /** 
     * Called when ActiveSync invokes the application.
     * 
     * @param phoneOnline flag passed along with the notification
     */
    void activeSyncInvoked(boolean phoneOnline);
}
