package welredex.native_ultralite;

import java.sql.SQLException;

/**
* An abstract class that represents information about a Cursor, such as
* column IDs, names and sizes.
*/
public abstract class CursorSchema
{
	CursorSchema()
	{
	}
	
	/**
	* Returns the name of the Cursor represented by this CursorSchema.
	*/
	public abstract String getName() throws SQLException;
	
	/** Internal use only.
	* Call this method when the cursor is opened.
	*/
	void open(Connection conn, int jniSlot)
	{
		// Until open() is called, _conn is null, and every method that reads this._conn.getKey_
		// would fail with a NullPointerException.
		this._jniSlot = jniSlot;
		this._conn = conn;
	}
	
	/**
	* Returns true if this object is bound to a result set.
	*/
	public boolean isOpen()
	{
		// Passes false where Cursor passes true, so the key lookup is made in the other mode for
		// schema objects.
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, false);
		if(jniKey == 0) return false;
		else return true;
	}
	
	/**
	* Returns the number of columns in the Cursor represented by this CursorSchema.
	* If the CursorSchema is not open, it will return 0.
	*/
	public short getColumnCount()
	{
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, false);
		if(jniKey == 0) return 0;
		return this.getColumnCount_(jniKey);
	}
	private native short getColumnCount_(int jniKey);
	
	/**
	* Returns the column ID for the column specified by columnName.
	* Throws SQLException if the column name is null or not found.
	*/
	public short getColumnID(String columnName) throws SQLException
	{
		int jniKey = this.getKey();
		// The cursor key is validated before the null name check, so a closed schema reports -908
		// even when the name is null.
		if(columnName==null) throw new SQLException(DatabaseManager.getSQLMsg(-760, null, null, null), null, -760);
		short columnID = this.getColumnID_(jniKey, columnName);
		// A zero ID means the lookup failed; the connection's SQL code becomes the error and the
		// column name is the message argument.
		if(columnID != 0) return columnID;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code, columnName, null, null), null, code);
	}
	private native short getColumnID_(int jniKey, String columnName);
	
	/**
	* Returns the column name for the column specified by columnID.
	* Throws SQLException otherwise.
	*/
	public String getColumnName(int columnID) throws SQLException
	{
		return this.getColumnName_(this.getKey(), columnID, this._conn._jniKey);
	}
	private native String getColumnName_(int jniKey, int columnID, int connJniKey) throws SQLException;
	
	/** Returns the SQL datatype of the column specified by the name.
	* Throws SQLException otherwise.
	*/
	public short getColumnSQLType(String columnName) throws SQLException
	{
		int columnID = this.getColumnID(columnName);
		return this.getColumnSQLType(columnID);
	}
	/** Returns the SQL datatype of the column specified by the ID, see values in SQLTypes (SQL_CHAR, SQL_DECIMAL, etc.).
	* Throws SQLException otherwise.
	*/
	public short getColumnSQLType(int columnID) throws SQLException
	{
		short sqlType = this.getColumnSQLType_(this.getKeyWithCIDCheck(columnID), columnID);
		// Zero means failure here, for type and for size alike; the real cause is read from the
		// connection.
		if(sqlType != 0) return sqlType;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code, String.valueOf(columnID), null, null), null, code);
	}
	private native short getColumnSQLType_(int jniKey, int columnID);
	
	/** Returns the size of the column specified by the name.
	* Throws SQLException otherwise.
	*/
	public int getColumnSize(String columnName) throws SQLException
	{
		int columnID = this.getColumnID(columnName);
		return this.getColumnSize(columnID);
	}
	/** Returns the size of the column specified by the ID.
	* Throws SQLException otherwise.
	*/
	public int getColumnSize(int columnID) throws SQLException
	{
		int size = this.getColumnSize_(this.getKeyWithCIDCheck(columnID), columnID);
		if(size != 0) return size;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code, String.valueOf(columnID), null, null), null, code);
	}
	private native int getColumnSize_(int jniKey, int columnID);
	
	
	/** Returns the scale of the column specified by the name.
	* Throws SQLException otherwise.
	*/
	public int getColumnScale(String columnName) throws SQLException
	{
		int columnID = this.getColumnID(columnName);
		return this.getColumnScale(columnID);
	}
	/** Returns the scale of the column specified by the ID.
	* Throws SQLException otherwise.
	*/
	public int getColumnScale(int columnID) throws SQLException
	{
		int scale = this.getColumnScale_(this.getKeyWithCIDCheck(columnID), columnID, this._conn._jniKey);
		// Zero is a valid scale or precision, so the failure test here is < 0 rather than == 0.
		if(scale >= 0) return scale;	// Negative on error
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code, String.valueOf(columnID), null, null), null, code);
	}
	private native int getColumnScale_(int jniKey, int columnID, int connJniKey);
	
	
	/** Returns the precision of the column specified by the name.
	* Throws SQLException otherwise.
	*/
	public int getColumnPrecision(String columnName) throws SQLException
	{
		int columnID = this.getColumnID(columnName);
		return this.getColumnPrecision(columnID);
	}
	/** Returns the precision of the column specified by the ID.
	* Throws SQLException otherwise.
	*/
	public int getColumnPrecision(int columnID) throws SQLException
	{
		int precision = this.getColumnPrecision_(this.getKeyWithCIDCheck(columnID), columnID, this._conn._jniKey);
		if(precision >= 0) return precision; // Negative on error
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code, String.valueOf(columnID), null, null), null, code);
	}
	private native int getColumnPrecision_(int jniKey, int columnID, int connJniKey);
	
	private int getKeyWithCIDCheck(int columnID) throws SQLException
	{
		int jniKey = this.getKey();
		if(columnID > 0 && columnID <= 0x7fff) return jniKey;
		throw new SQLException(DatabaseManager.getSQLMsg(-143, String.valueOf(columnID), null, null), null, -143);
	}

	private int getKey() throws SQLException
	{
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, false);
		// A closed schema always reports -908, because CursorSchema has no doOpen() state.
		if(jniKey == 0) throw new SQLException(DatabaseManager.getSQLMsg(-908, "CursorSchema", null, null), null, -908);
		return jniKey;
	}
	
	protected void finalize()
	{
		if(this._conn == null) return;
		// The free is done under the connection lock so it cannot race with a Cursor freeing the
		// same connection's slots. Unlike Cursor, this does not check that _jniSlot >= 0 first.
		synchronized (this._conn)
		{
			if(this._conn._jniKey != 0)
			{
	               this._conn.closeAndFreeSlot_(this._conn._jniKey, this._jniSlot, false);
	               this._jniSlot = -1;
			}
		}
		this._conn = null;
	}
	
	// F I E L D S
	int _jniSlot = -1;
	Connection _conn = null;
}
