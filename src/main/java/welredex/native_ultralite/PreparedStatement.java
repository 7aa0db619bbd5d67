/*
 * Wraps one native prepared SQL statement, identified by a slot in its owning Connection. Callers
 * bind parameters through the set and append methods, using ordinals from 1 to 32767, then call
 * executeQuery to get a ResultSet or executeStatement to get a long result. Each operation first
 * resolves a native key through getKey, which throws -908 once the key is zero. The result-set
 * schema is generated once and cached; executeQuery reuses it and passes its slot to native code.
 * Native calls that allocate slots run while holding the Connection's lock, and close and finalize
 * release this slot together with its chained children and mark it -1.
 */
package welredex.native_ultralite;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public final class PreparedStatement
{
    /**
     * Slot of this statement in the connection's native pool. Close and finalize set it to -1, and
     * their >= 0 checks then skip the native release.
     */
    int _jniSlot;
    Connection _conn;

    // cached result set schema
    ResultSetSchema _resultSetSchema;
    /**
     * SQL text handed to the result-set schema so that its getName can return it.
     */
    private String _sqlStatement;
    
    /**
     * Package code builds this with a slot that is already allocated, so the object is usable at
     * once without a separate open step.
     */
    PreparedStatement(Connection conn, int slot, String sql)
    {
        _jniSlot = slot;
        _conn = conn;
        _sqlStatement = sql;
    }

    /**
     * Unlike IndexSchema.isOpen, this asks getKey_ about this statement's own slot rather than
     * checking only the connection key.
     */
    public final boolean isOpen()
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            return false;
        else
        	return true;
    }
    
    public final void close() throws SQLException
    {
    	// closes chained Cursor and ResultSet objects in the same pool slot
        if (_jniSlot >= 0)
        {
	        synchronized (_conn)
	        {
	            // After the native release the slot becomes -1, so a later close skips the native
	            // call entirely.
	            _conn.closeWithChildren_(_conn._jniKey, _jniSlot, true);
	            // mark closed
	            _jniSlot = -1;
	        }
        }
        
        // allow GC
        _resultSetSchema = null;
    }
    
    public final String getPlan() throws SQLException
    {
            // A closed statement fails in getKey with -908 before native code is reached.
            int key = getKey();
            return getPlan_(key);
    }
  
    private final native String getPlan_(int key) throws SQLException;

    public final ResultSetSchema getResultSetSchema() throws SQLException
    {
        // The key is resolved before the cache is checked, so a closed statement throws -908 even
        // when a schema is already cached.
        int key = getKey();
        if (_resultSetSchema == null)
        {
	        // generate result set schema and cache it
	        int schemaSlot;
		    // grab connection lock
		    synchronized (_conn)
		    {
		        // get a result set schema slot from native and generate schema
		        schemaSlot = getSchema_(key, _conn._jniKey, _jniSlot);
		    }
	    	// The new schema gets this connection, the native schema slot and the SQL text, and
	    	// _ps links it back to the statement that produced it.
	    	_resultSetSchema = new ResultSetSchema();
	    	_resultSetSchema.open(_conn, schemaSlot, _sqlStatement);
	    	_resultSetSchema._ps = this;
        }
        return _resultSetSchema;
    }
    
    private final native int getSchema_(int ps, int connKey, int statementSlot) throws SQLException;
    
    public final ResultSet executeQuery() throws SQLException
    {
        int key = getKey();
    	// A statement for which hasResultSet_ is false is rejected with code 111 before any schema
    	// or result-set slot is allocated.
    	if (!hasResultSet_(key))
    	    throw new SQLException(DatabaseManager.getSQLMsg(111, null, 
    			null, null), null, 111);
    	
        // generate schema
    	ResultSetSchema schema = getResultSetSchema();
    	
    	// The native call receives the statement key, the connection key, the statement slot and
    	// the cached schema's slot, and returns the slot for the new result set.
    	int jniSlot;
	    // grab connection lock
	    synchronized (_conn)
	    {
	        // get a result set slot from native
	        jniSlot = executeQuery_(key, _conn._jniKey, _jniSlot, schema._jniSlot);
	    }
	    // Each ResultSet keeps a reference to this statement and to the shared cached schema, so
	    // several result sets from one statement use the same schema object.
	    return new ResultSet(_conn, jniSlot, schema, this);
    }
    
    private final native int executeQuery_(int ps, int connKey, int statementSlot, int schemaSlot) throws SQLException;

    public final long executeStatement() throws SQLException
    {
	    int key = getKey();
	    
	    // The connection key is passed only under autoCommit and 0 is passed otherwise; for
	    // example, with autoCommit false the call is executeStatement_(key, 0) whatever the
	    // connection key is.
	    return executeStatement_(key, (_conn.autoCommit ? _conn._jniKey : 0));
    }
    
    private final native long executeStatement_(int key, int connKey) throws SQLException;

    public final boolean hasResultSet() throws SQLException
    {
		int key = getKey();
		return hasResultSet_(key);
    }
    
    private final native boolean hasResultSet_(int ps); // can't throw errors
    
    public final void setStringParameter(int paramOrdinal, String value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setStringParameter_(key, paramOrdinal, value);
    }
    
    private final native void setStringParameter_(int ps, int paramNumber, String value) throws SQLException;

    public final void setUUIDParameter(int paramOrdinal, UUID value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        // A null UUID is passed as a null byte array; otherwise its _id array is passed.
        setUUIDParameter_(key, paramOrdinal, value != null ? value._id : null);
    }
    
    private final native void setUUIDParameter_(int ps, int paramNumber, byte[] value) throws SQLException;
    
    public final void setShortParameter(int paramOrdinal, short value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setShortParameter_(key, paramOrdinal, value);
    }
    
    private final native void setShortParameter_(int ps, int paramNumber, short value) throws SQLException;

    public final void setIntParameter(int paramOrdinal, int value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setIntParameter_(key, paramOrdinal, value);
    }
    
    private final native void setIntParameter_(int ps, int paramNumber, int value) throws SQLException;

    public final void setLongParameter(int paramOrdinal, long value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setLongParameter_(key, paramOrdinal, value);
    }
    
    private final native void setLongParameter_(int ps, int paramNumber, long value) throws SQLException;
    
    public final void setULongParameter(int paramOrdinal, long value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setULongParameter_(key, paramOrdinal, value);
    }
    
    private final native void setULongParameter_(int ps, int paramNumber, long value) throws SQLException;

    public final void setFloatParameter(int paramOrdinal, float value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setFloatParameter_(key, paramOrdinal, value);
    }
    
    private final native void setFloatParameter_(int ps, int paramNumber, float value) throws SQLException;

    public final void setDoubleParameter(int paramOrdinal, double value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setDoubleParameter_(key, paramOrdinal, value);
    }
    
    private final native void setDoubleParameter_(int ps, int paramNumber, double value) throws SQLException;
    
    public final void setBooleanParameter(int paramOrdinal, boolean value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setBooleanParameter_(key, paramOrdinal, value);
    }
    
    private final native void setBooleanParameter_(int ps, int paramNumber, boolean value) throws SQLException;
  
    public final void setTimestampParameter(int paramOrdinal, Timestamp value) throws SQLException
    {
        // The key and ordinal are checked before the null test, so a null value with ordinal 0
        // still fails with -689 and does not set NULL.
        int key = getKeyWithParamCheck(paramOrdinal);
    	// a null value sets the parameter to NULL
    	if (value == null)
    	    setNullParameter_(key, paramOrdinal);
    	else
    	{
	    	// set JDBC local time
	    	long tstamp = DatabaseManager.timestampToLocal(value);
	    	// Unlike the numeric setters, the date and time setters also pass the connection key
	    	// to native code along with the converted long value.
	    	setTimestampParameter_(key, _conn._jniKey, paramOrdinal, tstamp);
    	}
    }
    
    private final native void setTimestampParameter_(int ps, int connKey, int paramNumber, long value) throws SQLException;

    /**
     * Follows the same path as setTimestampParameter and differs only in the native method it
     * calls.
     */
    public final void setTimeParameter(int paramOrdinal, Time value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
    	// a null value sets the parameter to NULL
    	if (value == null)
    	    setNullParameter_(key, paramOrdinal);
    	else
    	{
	    	// set JDBC local time
	    	long tstamp = DatabaseManager.timestampToLocal(value);
	    	setTimeParameter_(key, _conn._jniKey, paramOrdinal, tstamp);
    	}
    }
    
    private final native void setTimeParameter_(int ps, int connKey, int paramNumber, long value) throws SQLException;

    public final void setDateParameter(int paramOrdinal, Date value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
    	// a null value sets the parameter to NULL
    	if (value == null)
    	    setNullParameter_(key, paramOrdinal);
    	else
    	{
	    	// set JDBC local time
	    	long tstamp = DatabaseManager.timestampToLocal(value);
	    	setDateParameter_(key, _conn._jniKey, paramOrdinal, tstamp);
    	}
    }
    
    private final native void setDateParameter_(int ps, int connKey, int paramNumber, long value) throws SQLException;


    /**
     * A null array goes straight to native code here, whereas appendBytesParameter rejects null
     * with -735.
     */
    public final void setBytesParameter(int paramOrdinal, byte[] value) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setBytesParameter_(key, paramOrdinal, value);
    }
    
    private final native void setBytesParameter_(int ps, int paramNumber, byte[] value) throws SQLException;

    public final void appendBytesParameter(int paramOrdinal, byte[] value, int offset, int length) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        // Rejects a slice that lies outside the array. With a 10-byte array, offset 8 and length 3
        // give 11 > 10 and throw -735, while offset 8 and length 2 pass.
        if (value == null || offset < 0 || length < 0 || offset + length > value.length)
            throw new SQLException(DatabaseManager.getSQLMsg(-735, null, null, null),  
            null, -735);
        appendBytesParameter_(key, paramOrdinal, value, offset, length);
    }
    
    private final native void appendBytesParameter_(int ps, int paramNumber, byte[] value, int offset, int length) throws SQLException;
   
    public final void appendCharsParameter(int paramOrdinal, char[] value, int offset, int length) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        // Same bounds rule as appendBytesParameter, counted in chars.
        if (value == null || offset < 0 || length < 0 || offset + length > value.length)
            throw new SQLException(DatabaseManager.getSQLMsg(-735, null, null, null),  
            null, -735);
        appendCharsParameter_(key, paramOrdinal, value, offset, length);
    }
    
    private final native void appendCharsParameter_(int ps, int paramNumber, char[] value, int offset, int length) throws SQLException;
    
    public final void setNullParameter(int paramOrdinal) throws SQLException
    {
        int key = getKeyWithParamCheck(paramOrdinal);
        setNullParameter_(key, paramOrdinal);
    }
    
    private final native void setNullParameter_(int ps, int paramNumber) throws SQLException;
    
    protected final void finalize()
    {
        // After finalize has run once, _conn is null and any second run returns here.
        if (_conn == null)
            return;
        
        // free PreparedStatement and detach from _conn
        if (_jniSlot >= 0)
        {
	        synchronized (_conn)
	        {
	            // This runs while holding the connection's lock and only while the connection key
	            // is nonzero. The slot is marked -1 only when the native release actually ran.
	            if (_conn._jniKey != 0)
	            {
	            	_conn.closeWithChildren_(_conn._jniKey, _jniSlot, false);
	            	_jniSlot = -1;
	            }
	        }
        }
        _conn = null;
    }

    private final int getKeyWithParamCheck(int paramNumber) throws SQLException
    {
    	int key = getKey();
        // The key is resolved first, so a closed statement reports -908 before a bad ordinal is
        // seen. Ordinals run from 1 to 32767; for example, 0 or 40000 throws -689 with the
        // ordinal's text as the message argument.
        if (paramNumber <= 0 || paramNumber > 32767)
            throw new SQLException(DatabaseManager.getSQLMsg(-689, String.valueOf(paramNumber), null, null), 
            null, -689);
        return key;
    }

    private final int getKey() throws SQLException
    {
        // Every method except isOpen, close and finalize resolves its key here, directly or
        // through getKeyWithParamCheck, so each one reports a zero key as -908 naming
        // PreparedStatement.
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(DatabaseManager.getSQLMsg(
            		-908, "PreparedStatement", null, null), 
            null, -908);
        return key;
    }
}
