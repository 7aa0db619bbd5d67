package welredex.native_ultralite;

/**
 * Implemented by classes that want to be notified when a server sync message arrives for a
 * publication.
 */
public interface ServerSyncListener {
    /** 
     * Called when a server sync message invokes the application.
     * 
     * @param publication the name of the publication the message is for
     */
    void serverSyncInvoked(String publication);
}
