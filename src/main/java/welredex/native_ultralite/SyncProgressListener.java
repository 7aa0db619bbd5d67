/*
 * Receives synchronization progress updates; the dialog's implementation returns its user-cancel
 * flag.
 */
package welredex.native_ultralite;

public interface SyncProgressListener {
    boolean syncProgressed(SyncProgressData progressData);
}
