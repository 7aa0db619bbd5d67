package welredex.native_ultralite;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A connection to an UltraLite database.
 * <br><br>
 * Tables are accessed with the <a href="#getTable(java.lang.String)">getTable</a> method,
 * SQL statements with the <a href="#prepareStatement(java.lang.String)">prepareStatement</a> method.
 */
public final class Connection {

    /**
     * A flag on whether the database connection is in autocommit mode or not.
     * When true, autocommit mode is on. The default value is true.
     */
    public boolean autoCommit = true;
    
    /**
     * Contains synchronization parameter options for the connection.
     */
    public final SyncParms syncParms = new SyncParms(new SyncInfo());
    
    /**
     * Contains synchronization results for the connection.
     */
    public final SyncResult syncResult = new SyncResult(this);
    
    /**
     * Contains the schema of the connected database.
     */
    public final DatabaseSchema schema = new DatabaseSchema();

    /**
     * A value that signifies that a database identifier is invalid.
     *
     */
    public final long INVALID_DATABASE_ID = Integer.MAX_VALUE;


    static final int INVALID_ID = 0;

    static final int MAX_TABLE_ID = 65535;
    static final int MAX_INDEX_ID = 65535;

    // largest unsigned 32-bit value
    static final long MAX_THRESHOLD = 4294967295L;

    static final int MAX_PUBLICATION_INDEX = 32;

    
    /**
     * Accesses a table on the database.
     *
     * @return a new Table object for the table.
     * @param tableName the name of the table you want to access.
     *
     * @exception SQLException is thrown if <i>tableName</i> is null, if the table is not found,
     * or if the connection is closed.
     *
     * @see Table
     */
    public final Table getTable(String tableName) throws SQLException {
        int key;
        // A key of 0 means closed or never opened. Every public operation checks this first and
        // reports -908 naming "Connection".
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        if (tableName == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -760, null, null, null), 
                    null, -760);
        }
        // The native lookup is serialised on this connection. The same lock guards the write of
        // _jniKey in close and finalize.
        synchronized(this){
            key = schema.getTable_(_jniKey, tableName);
        }
        // a negative value is an error code
        if (key >= 0) {
            return new Table(this, key);
        }
        throw new SQLException(DatabaseManager.getSQLMsg(key, tableName, 
                null, null), null, key);
    }
    final native int openTable_(int connectionJNIKey, int tableSlot,
            String indexName);

    Connection(DatabaseManager dbMgr, ConnectionParms cp, boolean create) 
            throws SQLException {
        if (cp == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -735, null, null, null), 
                    null, -735);
        }

        try {            
            // update validates and pushes the parameters to native code. It must run before
            // newOpen_, which reads them through cp._jniKey.
            cp.update();

            _jniKey = newOpen_(dbMgr._jniKey, cp._jniKey, create);
            _openParms = cp.getParmsUsed();
            // Keeps a private copy so later edits to cp do not change what getConnectionOpenParms
            // reports.
            _connectionParms = cp.cloneConnectionParms();
            _dbMgr = dbMgr;
            _databaseNew = create;
            schema._conn = this;
            // This runs only after a successful open. It binds syncResult to the new native
            // connection.
            refreshResult_(_jniKey, syncResult._jniKey);
        } catch (SQLException e) {
            _myCode = e.getErrorCode();
            // If the open succeeded but refreshResult_ failed, the native connection is released.
            // That keeps the object from holding a half-open key.
            if (_jniKey != 0) {
                close_(_jniKey, _dbMgr._jniKey);
                _jniKey = 0;
            }
            throw e;
        }
    }
    private final native int newOpen_(int dbManagerJNIKey, int cpJNIKey, boolean create) throws SQLException;
    private final native void refreshResult_(int jniKey, int resultJNIKey);

    Connection(DatabaseManager dbMgr, String connectParms, boolean create) 
            throws SQLException {

        try {
            String openParms;
            if (connectParms != null) {
                // The fixed user and password are appended last. As a result, any UID or PWD
                // already in connectParms is followed by these values in the string that is sent.
                openParms = connectParms + ";UID=DBA;PWD=SQL";
            } else {
                openParms = "UID=DBA;PWD=SQL";
            }
            
            _jniKey = open_(dbMgr._jniKey, openParms, create);
            _openParms = openParms;
            // There are no ConnectionParms in this path, so getConnectionOpenParms returns null.
            _connectionParms = null;
            _dbMgr = dbMgr;
            _databaseNew = create;
            schema._conn = this;
            refreshResult_(_jniKey, syncResult._jniKey);
        } catch (SQLException e) {
            _myCode = e.getErrorCode();
            if (_jniKey != 0) {
                close_(_jniKey, _dbMgr._jniKey);
                _jniKey = 0;
            }
            throw e;
        }
    }
    private final native int open_(int dbManagerJNIKey, String connectParms, boolean create) 
            throws SQLException;

    /**
     * Closes the connection. Does nothing if the connection is already closed.
     *
     * @exception SQLException is thrown if closing fails.
     */
    public final void close() throws SQLException {
        // The key is read and cleared under the lock, so of two threads closing at once only one
        // sees a nonzero key.
        int key;
        synchronized(this) {
            key = _jniKey;
            // _jniKey is cleared before the native close. Calls that start after this point
            // fail with -908 instead of using a key that is being released.
            _jniKey = 0;
        }

        if (key != 0) {
            // The result is stored so that getSQLCode still reports it after the connection is
            // closed.
            _myCode = close_(key, _dbMgr._jniKey);
            if (_myCode == 0) {
                return;
            } 
            throw new SQLException(DatabaseManager.getSQLMsg(
                    _myCode, null, null, null), null, _myCode);
         }
    }
    private final native int close_(int connectionJNIKey, int dbManagerKey);

    /**
     * Checks to see whether the connection is open or not.
     *
     * @return true if the connection is open; otherwise, returns false.
     *
     */
    public final boolean isOpen() {
        return (_jniKey == 0) ? false : true;
    }

    /**
     * Returns whether the database is new or not.
     *
     * @return true if the database was created when the connection was opened, otherwise false.
     *
     */
    public final boolean isDatabaseNew() {
        return _databaseNew;
    }

    /* package */
    final native void newUpgradeSchemaFromFile_(int connection, int parmsKey)
             throws SQLException;

    final native void upgradeSchemaFromFile_(int connection, String fileName)
            throws SQLException;

    final native int getSQLCode_(int connectionJNIKey);

    /**
     * Returns a copy of the ConnectionParms object used to open the connection.
     *
     * @return a copy of the parameters, or null if the connection was opened with a parameter string.
     *
     */
    public final ConnectionParms getConnectionOpenParms() throws SQLException {
        if (_connectionParms != null) {
            return _connectionParms.cloneConnectionParms();
        }
        return null;
    }

    /**
     * Returns the connection parameters used to open the database.
     *
     * @return the parameters used to create the Connection.
     *
     */
    public final String getOpenParms() {
        return _openParms;
    }

   
    /**
     * Prepares a SQL statement for execution.
     *
     * @param sql the SQL statement.
     *
     * @return the prepared statement.
     *
     * @exception SQLException is thrown if the connection is closed or the statement cannot be prepared.
     *
     */
    public final PreparedStatement prepareStatement(String sql) 
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        int psKey;
        synchronized(this){
            // The native prepare is serialised per connection. Preparation errors come out of the
            // native method as SQLException.
            psKey = prepareStatement_(_jniKey, sql);
        }
        return new PreparedStatement(this, psKey, sql);
    }
    private final native int prepareStatement_(int conJNIKey, String sql) 
            throws SQLException;

    /**
     * Commits the current transaction.
     *
     */
    public final void commit() throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        // Boolean natives signal failure by returning false. The detailed code is then read from
        // the still-open connection.
        if(commit_(_jniKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null), 
                null, e);
    }
    private final native boolean commit_(int connectionJNIKey);

    /**
     * Rolls back the current transaction.
     *
     */
    public final void rollback() throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        if(rollback_(_jniKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null), 
                null, e);
    }
    private final native boolean rollback_(int conJNIKey);

    /**
     * Rolls back a partial download.
     *
     */
    public final void rollbackPartialDownload() throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        if(rollbackPartialDownload_(_jniKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null), 
                null, e);
    }
    private final native boolean rollbackPartialDownload_(int conJNIKey);

    /**
     * Returns the last inserted identity value.
     *
     * @return the last identity value. 
     *
     */
    
    public final long getLastIdentity() throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        return getLastIdentity_(_jniKey);
    }
    private final native long getLastIdentity_(int connectionJNIKey);


    /**
     * Sets the database ID. The ID must be between 0 and 2^32-1.
     *
     * @param networkDatabaseId the new ID.
     *
     * @exception SQLException is thrown if the value is not in the range specified.
     *
     */
    
    public final void setDatabaseID(long networkDatabaseId) 
            throws SQLException {
        // The range check runs before the closed check, so an out-of-range ID reports -735 even on
        // a closed connection. Valid IDs run from 0 to 4294967295.
        if (networkDatabaseId < 0 || networkDatabaseId > MAX_THRESHOLD) {
            throw new SQLException(
                    DatabaseManager.getSQLMsg(-735, null, null, null),
                    null, -735);
        }

        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        if(setDatabaseID_(_jniKey, networkDatabaseId)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null), 
                null, e);
    }
    private final native boolean setDatabaseID_(int connJNIKey, 
            long networkDatabaseId);

        
    /**
     * Gets the database ID.
     *
     * @return the database ID. 
     *
     */
    
    public final long getDatabaseID() throws SQLException { 
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        return getDatabaseID_(_jniKey);
    }
    private final native long getDatabaseID_(int connJNIKey);

    /**
     * Returns the proportion of global auto increment values used.
     *
     * @return the percentage of global auto increment values used.
     *
     */
     
    public final short getGlobalAutoIncrementUsage() throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        // The return value comes straight from native code with no range check applied here.
        return globalAutoIncrementUsage_(_jniKey);
    }
    private final native short globalAutoIncrementUsage_(int connJNIKey);
    
    /**
     * Creates a new UUID.
     *
     * @return the new UUID value.
     *
     */
    public final UUID getNewUUID() throws SQLException {
        byte[] uuid;
        if (_jniKey != 0) {
            uuid = getNewUUID_(_jniKey);
            return new UUID(this, uuid);
        }
        _myCode = -908;
        throw new SQLException(DatabaseManager.getSQLMsg(
                -908, "Connection", null, null), 
                null, -908);
    }
    /* package private */
    final native byte[] getNewUUID_(int conKey);


    /**
     * Counts the number of rows that need to be uploaded.
     *
     * @param tableId the table to be counted.
     * @param threshold the upper limit, or 0 for no limit.
     *
     * @return the number of rows.
     *
     * @exception SQLException is thrown if <i>threshold</i> is negative or larger than 2^32-1.
     *
     */
    public final long countUploadRows(int tableId, long threshold)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        // 0 means no limit, so pass the largest value
        if (threshold ==  0) {
            return countUploadRows_(_jniKey, tableId, 
                    MAX_THRESHOLD);
        }
        // Only negative values reach the <= 0 test, because 0 was handled above. For example, -1
        // gives -735, and 4294967296 also gives -735.
        if ((threshold >  MAX_THRESHOLD) || (threshold <=0)) {
            throw new SQLException(
                    DatabaseManager.getSQLMsg(-735, null, null, null),
                    null, -735);
        }
        return countUploadRows_(_jniKey, tableId, threshold);
    }
    private final native long countUploadRows_(int con, int tableId, 
            long upThreshold) throws SQLException;
       
    /**
     * Returns the time of the last download.
     *
     * @param tableId the ID passed to the database to select the download time.
     * @return the last download time.
     *
     */				                                 
    public final Timestamp getLastDownloadTime(int tableId)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        // The native value is local time. It is converted to UTC milliseconds before it becomes a
        // Timestamp.
        long t = getLastDownloadTime_(_jniKey, tableId);
        // Long.MIN_VALUE signals an error
        if (t != Long.MIN_VALUE) {
            return new Timestamp(DatabaseManager.localToUTC(t));
        } 
        int rc = getSQLCode_(_jniKey);
        throw new SQLException(
                DatabaseManager.getSQLMsg( 
                        rc,"0x" + Integer.toHexString(tableId), null, null), 
                null, rc);
    }
    private final native long getLastDownloadTime_(int db, int tableId);
    
    /**
     * Resets the last download time.
     *
     * @param tableId the ID passed to the database to select the download time.
     *
     */				
    public final void resetLastDownloadTime(int tableId)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    _myCode, "Connection", null, null), 
                    null, _myCode);
        }
        resetLastDownloadTime_(_jniKey, tableId);
    } 
    private final native void resetLastDownloadTime_(int db, int tableId)
            throws SQLException;
    
    /**
     * Grants connect permission to a user.
     *
     * @param userID user id to receive the permissions.
     * @param password password.
     *
     * @exception SQLException is thrown if you specify a null for the user name or password.
     *
     */
    public final void grantConnectTo(String userID, String password)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        if (userID == null || password == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -735, null, null, null), 
             null, -735);
        }
        if(grantConnectTo_(_jniKey, userID, password)) {
            return;
        } 
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null), 
                null, e);
    }
    private final native boolean grantConnectTo_(int conJNIKey, 
            String userId, String password);

    /**
     * Revokes connect permission from a user.
     *
     * @param userID user id to revoke permissions from.
     *
     * @exception SQLException is thrown if you specify a null user name.
     *
     */
    public final void revokeConnectFrom(String userID)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        if (userID == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -735, null, null, null), 
                    null, -735);
        }
        if(revokeConnectFrom_(_jniKey, userID)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null),
                null, e);
    }
    private final native boolean revokeConnectFrom_(int conJNIKey, String userId);

    /**
     * Changes the encryption key of a database.
     *
     * @param newKey new key to use.
     *
     * @exception SQLException is thrown if <i>newKey</i> is null.
     *
     */
    public final void changeEncryptionKey(String newKey)
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        if (newKey == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -735, null, null, null), 
                    null, -735);
        }
        if(changeEncryptionKey_(_jniKey, newKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null),
                null, e);

    }
    private final native boolean changeEncryptionKey_(int conJNIKey, String key);
    
    /**
     * Starts a synchronization delete.
     */
    
     public final void startSynchronizationDelete()
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        if(startSynchronizationDelete_(_jniKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null),
                null, e);
    }
    private final native boolean startSynchronizationDelete_(int conJNIKey);

    /**
     * Stops a synchronization delete.
     */
    
     public final void stopSynchronizationDelete() 
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }

        if(stopSynchronizationDelete_(_jniKey)) {
            return;
        }
        int e = getSQLCode_(_jniKey);
        throw new SQLException(DatabaseManager.getSQLMsg(e, null, null, null),
                null, e);
    }
    private final native boolean stopSynchronizationDelete_(int conJNIKey);

    
    /**
     * Synchronizes the database using the parameters in <a href="#syncParms">syncParms</a>.
     * The results are stored in <a href="#syncResult">syncResult</a>.
     */
    public final void synchronize()
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        synchronize1_(_jniKey, syncParms._jniKey, syncResult._jniKey);
    }
    private final native void synchronize1_(int conJNIKey, int cpJNIKey, 
            int syncResultJNIKey) throws SQLException;


    /**
     * Synchronizes the database and reports progress to a listener.
     *
     * @param syncListener the listener to notify of progress.
     *
     * @exception SQLException is thrown if <i>syncListener</i> is null.
     *
     */
    public final void synchronize(SyncProgressListener syncListener) 
            throws SQLException {
        if (_jniKey == 0) {
            _myCode = -908;
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -908, "Connection", null, null), 
                    null, -908);
        }
        if (syncListener == null) {
            throw new SQLException(DatabaseManager.getSQLMsg(
                    -735, null, null, null), 
                    null, -735);
        }

        // The listener is reachable only while synchronize2_ runs. It is cleared in finally, even
        // if the sync throws.
        _syncListener = syncListener;
        try {
            synchronize2_(_jniKey, syncParms._jniKey, syncResult._jniKey);
        } finally {
            _syncListener = null;
        }
    }
    private final native void synchronize2_(int conJNIKey, int cpJNIKey, 
            int syncResultJNIKey) throws SQLException;
    
    // called from native code during synchronization
    private final boolean syncProgressed(short state, 
            int tableTotal, 
            int tableCount, 
            int tableIndex, 
            long sentBytes, 
            int sentInserts, 
            int sentUpdates, 
            int sentDeletes, 
            long receivedBytes, 
            int receivedInserts, 
            int receivedUpdates, 
            int receivedDeletes, 
            int sqlCode, 
            String errorMessage) {
        SyncProgressData spd = new SyncProgressData(state, tableTotal, tableCount, tableIndex, 
                sentBytes, sentInserts, sentUpdates, sentDeletes, 
                receivedBytes, receivedInserts, receivedUpdates, receivedDeletes, syncParms, 
                syncResult, sqlCode, errorMessage);
        // The listener's boolean is handed back to native code unchanged.
        return _syncListener.syncProgressed(spd);
    }

    SyncProgressListener _syncListener;

    /**
     * Returns the last SQL code of the connection. If the connection is closed,
     * returns the last code recorded by this object.
     *
     * @return the most recent SQL code.
     *
     */
    public final int getSQLCode() {
        // While open, the native connection's current code is returned. Once closed, the last code
        // saved by this object is returned, such as -908 or the close result.
        if (_jniKey != 0) {
            return getSQLCode_(_jniKey);
        } 
        return _myCode;
    }
    
    /**
     * Returns whether the last SQL code indicates success.
     *
     * @return true if the last SQL code is not negative.
     *
     */
    public final boolean isLastCodeOK() {
        int sts = getSQLCode();
        return (sts < 0) ? false : true;
    }

    /**
     * Returns whether the last fetch was successful.
     *
     * @return true if the last SQL code is not negative and not 100 (no more rows).
     *
     */
    public final boolean isLastFetchOK() {
        int sts = getSQLCode();
        // Code 100 means no more rows. It counts as not OK for fetches, even though it is not
        // negative.
        return (sts < 0 || sts == 100) ? false : true;
    }

    /**
     * Frees the underlying database connection.
     */
    protected final void finalize() {
        // if already closed (or never opened), _jniKey is 0
        if (_jniKey != 0) {
            int key = _jniKey;
            synchronized (this){
                _jniKey = 0;
            }
            close_(key, _dbMgr._jniKey);
        }
    }

    
    /* package */ final native int getKey_(int connectionJNIKey, int slot, 
            boolean create);
    final native int closeAndFreeSlot_(int jniKey, int slot, boolean b);
    final native int closeWithChildren_(int jniKey, int slot, 
            boolean b);

/* package */
    int _jniKey = 0;

    private int _myCode;
    private boolean _databaseNew;
    private String _openParms;
    private ConnectionParms _connectionParms;
    private DatabaseManager _dbMgr;
}
