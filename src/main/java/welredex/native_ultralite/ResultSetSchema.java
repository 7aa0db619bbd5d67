package welredex.native_ultralite;

import java.sql.SQLException;

public final class ResultSetSchema extends CursorSchema
{
	private String _sql = null;
	
	// The PreparedStatement that owns this ResultSetSchema
	PreparedStatement _ps;
	
    // constructor - package access
	ResultSetSchema()
	{
	}

	// package access
	final void open(Connection conn, int jniCursorSchema, String sql)
	{
	    super.open(conn, jniCursorSchema);
	    
	    // cache the sql
	    _sql = sql;
	}

	// public allowed on closed object
	public final String getName() throws SQLException
	{
	    // The name of a result set schema is the SQL text it was prepared from. A closed schema
	    // gives -908 instead of that cached text.
	    if (isOpen())
	        return _sql;
	    throw new SQLException(
	            DatabaseManager.getSQLMsg(-908,
        	    "ResultSetSchema", null, null), 
        	    null, -908);
	}


    protected final void finalize()
    {
        super.finalize();
    }
}
