package welredex.native_ultralite;

/**
 * Contains information about the progress of the current synchronization.
 *
 */
public class SyncProgressData {
	/**
	 * Indicates that synchronization is starting.
	 */
	public final static short STATE_STARTING = 0;

	/**
	 * Indicates that a connection to the MobiLink server is being established.
	 */
	public final static short STATE_CONNECTING = 1;

	/**
	 * Indicates that the header of a new upload is being sent.
	 */
	public final static short STATE_SENDING_HEADER = 2;

	/**
	 * Indicates that the primary key information about each table is being sent.
	 */
	public final static short STATE_SENDING_TABLE = 3;

	/**
	 * Indicates that upload data is being sent.
	 */
	public final static short STATE_SENDING_DATA = 4;

	/**
	 * Indicates that the upload is finished.
	 */
	public final static short STATE_FINISHING_UPLOAD = 5;

	/**
	 * Indicates that an upload acknowledgement is being read (only if
	 * SyncParms::getUploadOnly is false).
	 */
	public final static short STATE_RECEIVING_UPLOAD_ACK = 6;

	/**
	 * Indicates that table names of downloaded data are being read (only if
	 * SyncParms::getUploadOnly is false).
	 */
	public final static short STATE_RECEIVING_TABLE = 7;

	/**
	 * Indicates that download data is being read (only if
	 * SyncParms::getUploadOnly is false).
	 */
	public final static short STATE_RECEIVING_DATA = 8;

	/**
	 * Indicates that the just-downloaded data is being committed (only if
	 * SyncParms::getUploadOnly is false).
	 */
	public final static short STATE_COMMITTING_DOWNLOAD = 9;

	/**
	 * Indicates that a download acknowledgement is being sent (only if
	 * SyncParms::getUploadOnly and SyncParms::getSendDownloadAck are false).
	 */
	public final static short STATE_SENDING_DOWNLOAD_ACK = 10;

	/**
	 * Indicates that the connection is being terminated.
	 */
	public final static short STATE_DISCONNECTING = 11;

	/**
	 * Indicates that the synchronization is finished (nothing more to be done).
	 */
	public final static short STATE_DONE = 12;

	
	/**
	 * Indicates that an error has occurred.
	 */
	public final static short STATE_ERROR = 13;

	/**
	 * Indicates that downloaded data is being rolled back.
	 */
	public final static short STATE_ROLLING_BACK_DOWNLOAD = 14;

	/**
	 * Indicates that the current synchronization is cancelled.
	 */
	public final static short STATE_CANCELLED = 15;

	/**
	 * Expected to hold one of the STATE_ constants, 0 to 15. The constructor does not check it, so
	 * any short passes through.
	 */
	private short state;
	private int tableTotal;
	private int tableCount;
	private int tableIndex;
	/**
	 * Byte totals are long and row counts are int, so only the byte totals can exceed
	 * Integer.MAX_VALUE.
	 */
	private long sentBytes;
	private int sentInserts;
	private int sentUpdates;
	private int sentDeletes;
	private long receivedBytes;
	private int receivedInserts;
	private int receivedUpdates;
	private int receivedDeletes;
	/**
	 * Both references are kept as passed, not copied, and either may be null. The getters return
	 * these same objects.
	 */
	private SyncParms syncParms;
	private SyncResult syncResult;
	/**
	 * Stored as supplied. Nothing ties these to state, so do not assume an error message appears
	 * only when state is STATE_ERROR.
	 */
	private int sqlCode;
	private String errorMessage;

	/**
	 * Package-private, so only this package builds snapshots. With sixteen positional arguments
	 * and many adjacent ints, swapping two of them (sentInserts and sentUpdates, say) still
	 * compiles, so keep call sites in this exact order.
	 */
	SyncProgressData(short state, int tableTotal, int tableCount, int tableIndex, long sentBytes, int sentInserts, int sentUpdates, int sentDeletes, long receivedBytes, int receivedInserts, int receivedUpdates, int receivedDeletes, SyncParms syncParms, SyncResult syncResult, int sqlCode, String errorMessage) {
		// No field is assigned outside this constructor, so each object is a fixed snapshot of one
		// progress report.
		this.state = state;
		this.tableTotal = tableTotal;
		this.tableCount = tableCount;
		this.tableIndex = tableIndex;
		this.sentBytes = sentBytes;
		this.sentInserts = sentInserts;
		this.sentUpdates = sentUpdates;
		this.sentDeletes = sentDeletes;
		this.receivedBytes = receivedBytes;
		this.receivedInserts = receivedInserts;
		this.receivedUpdates = receivedUpdates;
		this.receivedDeletes = receivedDeletes;
		this.syncParms = syncParms;
		this.syncResult = syncResult;
		this.sqlCode = sqlCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * The current synchronization state.
	 * 
	 * @return the current synchronization state, one of the STATE constant values defined
	 * in this class.
	 */
	public final short getState() {
		// Compare against the STATE_ constants. The value is returned exactly as supplied,
		// including values outside 0 to 15.
		return state;
	}

	/**
	 * The total number of tables (publications).
	 * 
	 * @return The total number of tables that are part of the current synchronization.
	 */
	public final int getTableTotal() {
		return tableTotal;
	}

	/**
	 * The current table being processed.
	 * 
	 * @return The one-based index of the table that is currently being processed.
	 */
	public final int getTableCount() {
		return tableCount;
	}

	/**
	 * A value depending on the table (publication).
	 * 
	 * @return the table index for the current synchronization.
	 */
	public final int getTableIndex() {
		return tableIndex;
	}

	/**
	 * Total bytes sent so far for this synchronization.
	 * 
	 * @return The total number of bytes sent for the current synchronization.
	 */
	public final long getSentBytes() {
		return sentBytes;
	}

	/**
	 * Total inserts sent so far for this synchronization.
	 * 
	 * @return The total number of inserts sent for the current synchronization.
	 */
	public final int getSentInserts() {
		return sentInserts;
	}

	/**
	 * Total updates sent so far for this synchronization.
	 * 
	 * @return The total number of updates sent for the current synchronization.
	 */
	public final int getSentUpdates() {
		return sentUpdates;
	}

	/**
	 * Total deletes sent so far for this synchronization.
	 * 
	 * @return The total number of deletes sent for the current synchronization.
	 */
	public final int getSentDeletes() {
		return sentDeletes;
	}

	/**
	 * Total bytes received so far for this synchronization.
	 * 
	 * @return The total number of bytes received for the current synchronization.
	 */
	public final long getReceivedBytes() {
		return receivedBytes;
	}

	/**
	 * Total inserts received so far for this synchronization.
	 * 
	 * @return The total number of inserts received for the current synchronization.
	 */
	public final int getReceivedInserts() {
		return receivedInserts;
	}

	/**
	 * Total updates received so far for this synchronization.
	 * 
	 * @return The total number of updates received for the current synchronization.
	 */
	public final int getReceivedUpdates() {
		return receivedUpdates;
	}

	/**
	 * Total deletes received so far for this synchronization.
	 * 
	 * @return The total number of deletes received for the current synchronization.
	 */
	public final int getReceivedDeletes() {
		return receivedDeletes;
	}
	
	/**
	 * The SyncResult object for the current synchronization.
	 * 
	 * @return The SyncResult object for the current synchronization.
	 */
	public final SyncResult getSyncResult() {
		// May be null if none was supplied, since no check is made.
		return syncResult;
	}

	/**
	 * The SyncParms object for the current synchronization.
	 * 
	 * @return The object for the current synchronization.
	 */
	public final SyncParms getSyncParms() {
		// Returns the SyncParms given at construction. Its setters write through to the shared
		// native record, so changes made through it act on that record.
		return syncParms;
	}

	/**
	 * Returns the SQL code for the current synchronization error. If no error occurs
	 * during synchronization, the value returned should be 0 or less. if there is some
	 * general SQLException error or warning during synchronization, they are reported 
	 * with this SQL code value. 
	 * 
	 * @return The SQL code for the current synchronization error
	 */
	public final int getSQLCode() {
		// Returned unchanged. The constructor does no mapping, so the sign convention described
		// above depends on the caller.
		return sqlCode;
	}

	/**
	 * Returns the error message for the current synchronization error. If no error occurs
	 * during synchronization, the value returned is null. If there is some general
	 * SQLException error or warning during synchronization, they are returned as this
	 * error message value.
	 * 
	 * @return The error message for the current synchronization error.
	 */
	public final String getErrorMessage() {
		return errorMessage;
	}
}
