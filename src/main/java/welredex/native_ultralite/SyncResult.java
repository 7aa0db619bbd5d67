package welredex.native_ultralite;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Implements SyncResult, which stores results of synchronization
 * from synchronization stream error struct, and other required information.
 * The native result is allocated on construction and freed on finalization.
 */
public class SyncResult {
    /**
     * A handle to the native result object; 0 means it could not be allocated.
     */
    int _jniKey;
    private Connection _connection;

    // Constructor
    SyncResult(
	Connection connection
    ) throws SQLException {
	_connection = connection;
	_jniKey = constructor_();
	// A zero handle from the native constructor is turned into SQLException code -78, so no
	// instance ever holds a zero key.
	if (_jniKey == 0) {
	    int sqlcode = -78;
	    throw new SQLException(DatabaseManager.getSQLMsg(sqlcode, null, null, null),
				   null, sqlcode);
	}
    }

    private static native int constructor_();


    /**
     * Gets server defined authentication status code.
     *
     * @return authentication status code
     */
    public AuthStatusCode getAuthStatus() {
	return AuthStatusCode.get(getAuthStatus_(_jniKey));
    }

    private static native short getAuthStatus_(int jniKey);


    /**
     * Gets server defined authentication value.
     *
     * @return authentication value
     */
    public long getAuthValue() {
	return getAuthValue_(_jniKey);
    }

    private static native long getAuthValue_(int jniKey);


    /**
     * Provides information about whether some rows were ignored.
     *
     * @return true if some rows were ignored; false otherwise
     */
    public boolean getIgnoredRows() {
	return getIgnoredRows_(_jniKey);
    }

    private static native boolean getIgnoredRows_(int jniKey);


    /** 
     * This tells the current synchronization partial download state.
     * @return true if a partial download was retained; otherwise false.
     */
    public boolean getPartialDownloadRetained() {
	return getPartialDownloadRetained_(_jniKey);
    }

    private native static boolean getPartialDownloadRetained_(int jniKey);

    /**
     * Gets the stream-defined error code.
     *
     * @return stream error code
     */
    public StreamErrorCode getStreamErrorCode() {
	return StreamErrorCode.get(getStreamErrorCode_(_jniKey));
    }

    private static native short getStreamErrorCode_(int jniKey);


    /**
     * Gets the stream-defined error context code.
     *
     * @return stream error context code
     */
    public StreamErrorContext getStreamErrorContext() {
	return StreamErrorContext.get(getStreamErrorContext_(_jniKey));
    }

    private static native short getStreamErrorContext_(int jniKey);


    /**
     * Gets the server-defined error identifier.
     *
     * @return server-defined error identifier
     */
    public StreamErrorID getStreamErrorID() {
	return StreamErrorID.get(getStreamErrorID_(_jniKey));
    }

    private static native short getStreamErrorID_(int jniKey);


    /**
     * Gets the system error code of the operating system.
     *
     * @return system error code
     */
    public int getStreamErrorSystem() {
	return getStreamErrorSystem_(_jniKey);
    }

    private static native int getStreamErrorSystem_(int jniKey);


    /**
     * Gets the current timestamp from UltraLite Database
     *
     * @return a Timestamp object that has the current time from ultralite database
     */
    public Timestamp getTimestamp() throws SQLException {
	// A connection whose handle is 0 is rejected with -908 before any native call is made.
	if (_connection._jniKey == 0)
	    throw new SQLException(
		DatabaseManager.getSQLMsg(-908, "Connection",
					  null, null),
		null, -908
	    );

	long timestamp = getTimestamp_(_jniKey, _connection._jniKey);
	// Negative native timestamps are clamped to 0 before the local time is converted to UTC.
	if (timestamp < 0)
	    timestamp = 0;

	return new Timestamp(DatabaseManager.localToUTC(timestamp));
    }

    private static native long getTimestamp_(int jniKey, int connectionKey);


    /**
     * Checks if the last transmitted upload was successfully applied
     * to the server database.
     *
     * @return true if the last upload stream exchange transmitted successfully;
     * false otherwise
     */
    public boolean getUploadOK() {
	return getUploadOK_(_jniKey);
    }

    private static native boolean getUploadOK_(int jniKey);


    /**
     * The native result is freed only when this object is garbage collected; there is no explicit
     * close method.
     */
    protected void finalize() {
	destructor_(_jniKey);
    }

    private static native void destructor_(int jniKey);
}
