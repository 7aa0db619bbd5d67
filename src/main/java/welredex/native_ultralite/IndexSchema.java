/*
 * Gives read-only access to the metadata of one index (its name, columns and their order,
 * uniqueness, and primary and foreign key details), which is held in native code behind a slot of
 * the owning Connection. Package code builds the object and must call open before any getter,
 * because every getter dereferences _conn. Each getter first resolves a native key from the
 * connection's _jniKey and this slot through getKey_, turns a zero key into an SQLException with
 * code -908 (getColumnCount returns 0 instead), and otherwise hands the key to the matching
 * private native method. finalize releases the slot under the connection's lock.
 */
package welredex.native_ultralite;

import java.sql.SQLException;

/**
 * Only package code can create instances, through the package-private constructor followed by
 * open.
 */
public final class IndexSchema
{
    // connection schema slot
    int _jniSlot = 0;
    // owning connection
    Connection _conn = null;
    
    // constructor - package access
    IndexSchema()
    {
    }
    
    // package access
    final void open(Connection conn, int jniSlot)
    {
        // Must run before any getter. The slot stored here is used both to look up the native key
        // and to free the slot in finalize.
        _jniSlot = jniSlot;
	    _conn = conn;
    }

    // public allowed on closed object
    public final String getName() throws SQLException
    {
        // This resolves the native handle from the connection key and this slot. A zero result is
        // treated as closed and reported as -908 naming IndexSchema.
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
	    return getName_(key);
    }
    
    private final native String getName_(int key) throws SQLException;

    // public allowed on closed object
    public final short getColumnCount()
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        // Unlike the other getters, a zero key gives a count of 0 instead of an exception, so a
        // loop bounded by this count runs no times on a closed schema.
        if (key == 0)
            return 0;	    
	    return getColumnCount_(key);
    }
    
    private final native short getColumnCount_(int key);

    // public allowed on closed object
    public final String getColumnName(int index) throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        // The index reaches native code without any range check here, so rejecting an out-of-range
        // value is left to getColumnName_.
        return getColumnName_(key, index);
    }
    
    private final native String getColumnName_(int key, int index)  throws SQLException;
    
    // public allowed on closed object
    public final boolean isColumnDescending(String columnName) throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        // Checked after the key, so a closed schema reports -908 even when columnName is also
        // null; a null name on an open schema gives -760.
        if( columnName == null )
            throw new SQLException(
                DatabaseManager.getSQLMsg(-760,
                null, null, null), 
                null, -760);
        
        return isColumnDescending_(key, columnName);
    }
    
    private final native boolean isColumnDescending_(int key, String columnName) throws SQLException;

    // public allowed on closed object
    public final boolean isUniqueIndex() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                        DatabaseManager.getSQLMsg(-908,
                        "IndexSchema", null, null), 
                        null, -908);
        return isUniqueIndex_(key);
    }

    private final native boolean isUniqueIndex_(int key) throws SQLException;

    // public allowed on closed object
    public final boolean isUniqueKey() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return isUniqueKey_(key);
    }
    
    private final native boolean isUniqueKey_(int key) throws SQLException;

    // public allowed on closed object
    public final boolean isPrimaryKey() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return isPrimaryKey_(key);
    }
    
    private final native boolean isPrimaryKey_(int key) throws SQLException;

    // public allowed on closed object
	public final boolean isForeignKey() throws SQLException
	{
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
		return isForeignKey_(key);
    }
    
    private final native boolean isForeignKey_(int key) throws SQLException;

    // public allowed on closed object
    public final String getReferencedIndexName() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
            		DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return getReferencedIndexName_(key);
    }

    private final native String getReferencedIndexName_(int key) throws SQLException;

    // public allowed on closed object
    public final String getReferencedTableName() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return getReferencedTableName_(key);
    }

    private final native String getReferencedTableName_(int key) throws SQLException;

    // public allowed on closed object
    public final boolean isForeignKeyNullable() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return isForeignKeyNullable_(key);
    }

    private final native boolean isForeignKeyNullable_(int key) throws SQLException;
    
    // public allowed on closed object
    public final boolean isForeignKeyCheckOnCommit() throws SQLException
    {
        int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0)
            throw new SQLException(
                DatabaseManager.getSQLMsg(-908,
                "IndexSchema", null, null), 
                null, -908);
        return isForeignKeyCheckOnCommit_(key);
    }

    private final native boolean isForeignKeyCheckOnCommit_(int key) throws SQLException;
    
    /**
     * Runs when the garbage collector reclaims the object and is where the native slot is
     * released, since this class has no close method.
     */
    protected final void finalize()
    {
        // _conn is null when open was never called or finalize has already run, and then there is
        // nothing to free.
        if (_conn == null)
	        return;
        
        // free the index schema slot and detach from _conn
        synchronized (_conn)
        {
            // The slot is freed only while the connection key is nonzero, and both the check and
            // the free happen while holding the connection's lock, so they do not interleave with
            // other code that synchronizes on the same connection.
            if (_conn._jniKey != 0)
                _conn.closeAndFreeSlot_(_conn._jniKey, _jniSlot, false);
        }
        // Cleared after freeing, so a repeated finalize returns at the null check.
        _conn = null;
    }

    public final boolean isOpen()
    {
	    // Unlike the getters, this looks only at the connection key and not at this object's slot,
	    // so it reports true for as long as the connection key is nonzero.
	    if (_conn._jniKey == 0)
	        return false;
		else
		    return true;
    }
    
}
