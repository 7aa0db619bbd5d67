package welredex.native_ultralite;

import java.sql.SQLException;

/**
 *
 * ResultSet represents the execution of a Statement.
 *
 */
 
public class ResultSet extends Cursor
{
	// my schema
	public final ResultSetSchema schema;
    // my creator
    private PreparedStatement _ps;
        
    ResultSet(Connection conn, int jniResSet, ResultSetSchema resultSetSchema, PreparedStatement ps)
    {
        super(conn);
        schema = resultSetSchema;

        // fulfill base class functions
        _jniSlot = jniResSet;
        _closedCode = -908;
        // Holding the creating statement keeps it reachable, so its finalize cannot close the
        // slots chained to this result set while this object is in use.
        _ps = ps;
    }

    public void close() throws SQLException
    {
        // free PS for gc
        _ps = null;
        // _ps is cleared first so the statement is released even if super.close throws.
        super.close();
    }

    protected void finalize()
    {
        super.finalize();
    }
}
