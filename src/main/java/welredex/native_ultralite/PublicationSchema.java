/*
 * Refers to a publication by name on a connection and holds no native slot. getName and getMask
 * query the publication mask from the connection's schema on every call, reporting a zero
 * connection key as -908 and a zero mask as -280.
 */
package welredex.native_ultralite;

import java.sql.SQLException;

public final class PublicationSchema
{
    public final static int SYNC_ALL_DB = 0;
    public final static int SYNC_ALL_PUBS = -1;
    
    private String _name;
    private Connection _conn;
    
    // constructor - package access
    PublicationSchema(Connection conn, String name)
    {
        _name = name;
        _conn = conn;
    }

    public final String getName() throws SQLException
    {
	    if (_conn._jniKey == 0)
	    	throw new SQLException(DatabaseManager.getSQLMsg(
	    			-908, "PublicationSchema", null, null), 
	    			null, -908);
	    // check valid
	    if (_conn.schema.getPublicationMask_(_conn._jniKey, _name) != 0)
	        return _name;
	    // A zero mask means the connection's schema has no publication by this name, which is
	    // reported as -280 with the name as the message argument.
	    throw new SQLException(DatabaseManager.getSQLMsg(-280, _name, null, null), null, -280);
    }
    
    public final int getMask() throws SQLException
    {
	    if (_conn._jniKey == 0)
	    	throw new SQLException(DatabaseManager.getSQLMsg(
	    			-908, "PublicationSchema", null, null), 
	    			null, -908);
	    int mask = _conn.schema.getPublicationMask_(_conn._jniKey, _name);
	    if (mask != 0)
	        return mask;
	    throw new SQLException(DatabaseManager.getSQLMsg(-280, _name, null, null), null, -280);
    }
 
   
    /**
     * Checks only the connection key, because this object has no slot of its own.
     */
    public final boolean isOpen()
    {
	    if (_conn._jniKey == 0)
	        return false;
		else
		    return true;
    } 
    
}
