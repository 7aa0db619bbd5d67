package welredex.native_ultralite;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/** An abstract class that represents a UltraLite cursor.
*/
public abstract class Cursor 
{
	/**
	 * Until doOpen() runs, using a closed cursor reports -180; once opened, the code becomes -908.
	 */
	Cursor(Connection connection)
	{
		this._conn = connection;
		this._closedCode = -180;
	}
	
	/** Internal use only.
	 * Changes the error code reported once this cursor is no longer available.
	 */
	final void doOpen()
	{
		// Called once the cursor has been opened, so later use after close reports -908 rather
		// than -180.
		this._closedCode = -908;
	}
	
	
	/** Closes this cursor.
	* @throws SQLException, if unable to close the cursor.
	*/
	public void close() throws SQLException
	{
		// Checks the slot before taking the lock; the key returned here is not used.
		this._conn.getKey_(this._conn._jniKey, this._jniSlot, true);
		int code;
		// Closing the slot and clearing _jniSlot happen under the connection lock, so finalize()
		// on another thread cannot free the same slot a second time.
		synchronized (this._conn)
		{
			code = this._conn.closeAndFreeSlot_(this._conn._jniKey, this._jniSlot, true);
			// After close, _jniSlot is -1, so every later getKey() returns 0 and the call throws
			// with _closedCode.
			this._jniSlot = -1;
		}
		// A negative code from the native close becomes an SQLException; zero or positive counts
		// as success.
		if(code < 0) throw new SQLException(DatabaseManager.getSQLMsg(code, null, null, null), null, code);
	}
	
	/** Returns true if this <code>Cursor</code> is open. Returns false otherwise.
	*/
	public boolean isOpen()
	{
		// A key of 0 means the slot or the connection is no longer valid; it is not an error here.
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, true);
		if(jniKey == 0) return false;
		else return true;
	}
	
	//
	//   W O R K I N G   W I T H   C U R S O R   R O W   P O S I T I O N S
	//
	
	/** Positions this cursor after the last row in the result set. 
	* Subsequent calls to {@link #isEOF} return true.
	* @throws SQLException, if unable to move this cursor.
	*/
	public void moveAfterLast() throws SQLException
	{
		// A false result is only an error when the connection's SQL code is negative; otherwise it
		// is a warning and the method returns quietly.
		if(this.moveAfterLast_(this.getKey())) return;
		if(this._conn.getSQLCode() >= 0) return;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveAfterLast_(int jniKey);
	
	/** Positions this cursor before the first row in the result set.
	* Subsequent calls to {@link #isBOF} return true.
	* @throws SQLException, if unable to move this cursor.
	*/
	public void moveBeforeFirst() throws SQLException 
	{
		if(this.moveBeforeFirst_(this.getKey())) return;
		if(this._conn.getSQLCode() >= 0) return;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveBeforeFirst_(int jniKey);
	
	/** Moves this cursor to the first row in the result set.
	* Returns true if successful, or false if the result set is empty.
	* Subsequent calls to {@link #isBOF} return false.
	* @throws SQLException, if unable to move this cursor.
	*/
	public boolean moveFirst() throws SQLException
	{
		// A false result with a non-negative SQL code means no row to move to, for example an
		// empty result set, and gives false rather than an exception.
		if(this.moveFirst_(this.getKey())) return true;
		if(this._conn.getSQLCode() >= 0) return false;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveFirst_(int jniKey);
	
	/** Moves this cursor to the last row in the result set.
	* Returns true if successful, or false if the result set is empty.
	* Subsequent calls to {@link #isEOF} return false.
	* @throws SQLException, if unable to move this cursor.
	*/
	public boolean moveLast() throws SQLException
	{
		if(this.moveLast_(this.getKey())) return true;
		if(this._conn.getSQLCode() >= 0) return false;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveLast_(int jniKey);
	
	/** Moves this cursor to the next row in the result set.
	* This call must be successful before any column values can be fetched.
	* Returns true is successful and false if the cursor has moved past the last row in the result set.
	* Subsequent calls to {@link #isEOF} return false.
	* @throws SQLException, if unable to move this cursor.
	*/
	public boolean moveNext() throws SQLException
	{
		// This is the common pattern for all move methods: true on success, false at the end of
		// the rows, and an exception only when getSQLCode() < 0.
		if(this.moveNext_(this.getKey())) return true;
		if(this._conn.getSQLCode() >= 0) return false;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveNext_(int jniKey);
	
	/** Moves this cursor to the previous row in the result set.
	* This call must be successful before any column data can be fetched.
	* Returns true is successful and false if the cursor has moved before the first row in the result set.
	* Subsequent calls to {@link #isBOF} return true.
	* @throws SQLException, if unable to move this cursor.
	*/
	public boolean movePrevious() throws SQLException
	{
		if(this.movePrevious_(this.getKey())) return true;
		if(this._conn.getSQLCode() >= 0) return false;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean movePrevious_(int jniKey);
	
	/* Moves this cursor the number of rows relative to its current position.
	* @param rowsToMove indicates the relative offset to move this cursor.
	* Use a positive value to move the cursor towards the {@link #moveLast logical end} of its result set,<BR>
	* and a negative value to move the cursor towards its {@link #moveFirst logical beginning}.<BR>
	* @return <code>true</code> if successful, or <code>false</code> otherwise.
	* @throws SQLException, if a database error occurs.
	*/
	public boolean moveRelative(int rowsToMove) throws SQLException
	{
		// rowsToMove is passed as given; zero and out-of-range values are left to the native call.
		if(this.moveRelative_(this.getKey(), rowsToMove)) return true;
		if(this._conn.getSQLCode() >= 0) return false;
		int code = this._conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(code,null, null, null), null, code);
	}
	private native boolean moveRelative_(int jniKey, int rowsToMove);
	
	/** Returns true if this cursor is positioned <i>before</i> the first row of its result set. Otherwise returns false.
	* @return True if the cursor is positioned before the first row of the result set, or false otherwise.
	* @throws SQLException, if a database error occurs.
	*/
	public boolean isBOF() throws SQLException
	{
		return this.isBOF_(this.getKey());
	}
	private native boolean isBOF_(int jniKey);
	
	/** Returns true if this cursor is positioned <i>after</i> the last row of its result set. Otherwise returns false.
	* @return True if the cursor is positioned after the last row of the result set, or false otherwise.
	* @throws SQLException, if a database error occurs.
	*/
	public boolean isEOF() throws SQLException
	{
		return this.isEOF_(this.getKey());
	}
	private native boolean isEOF_(int jniKey);
	
	/** Returns the number of rows in this cursor's result set.
	* Returns 0 if this cursor is not on an open Connection, or if the result set has 0 rows.
	*/
	public int getRowCount()
	{
		// Unlike getKey(), this does not throw on a closed cursor; it returns 0, which cannot be
		// told apart from an empty result set.
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, true);
		if(jniKey == 0) return 0;
		return this.getRowCount_(jniKey);
	}
	private native int getRowCount_(int jniKey);
	
	//
	//   G E T    D A T A
	//
	
	/** Returns the String value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public String getString(int columnID) throws SQLException
	{
		return this.getString_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native String getString_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the {@link welredex.native_ultralite.UUID UUID} value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public UUID getUUID(int columnID) throws SQLException
	{
		// A null array from native code stands for SQL NULL.
		byte raw[] = this.getUUID_(this.getKeyWithCIDCheck(columnID), columnID);
		if(raw != null) return new UUID(this._conn, raw);
		else return null;
	}
	private native byte[] getUUID_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the <code>short</code> value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, 0 is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public short getShort(int columnID) throws SQLException
	{
		return this.getShort_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native  short getShort_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the <code>int</code> value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, 0 is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public int getInt(int columnID) throws SQLException
	{
		return this.getInt_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native int getInt_(int jniKey, int columnID) throws SQLException;

	/** Returns the long value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, 0 is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public long getLong(int columnID) throws SQLException
	{
		return this.getLong_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native long getLong_(int jniKey, int columnID) throws SQLException;

	/** Returns an unsigned long value in the indicated column of the current row of this cursor,
	* returned in a Java long.
	* @param columnID the column ID for this Cursor.
	* @return a number as a Java long. If the column value is SQL NULL, 0 is returned.
	* Therefore the caller needs to call {@link #isNull} if the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public long getULong(int columnID) throws SQLException
	{
		return this.getULong_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native long getULong_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the float value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, 0 is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public float getFloat(int columnID) throws SQLException
	{
		return this.getFloat_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native float getFloat_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the double value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, 0 is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public double getDouble(int columnID) throws SQLException
	{
		return this.getDouble_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native double getDouble_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the <code>boolean</code> value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return If the column value is SQL NULL, false is returned. Therefore the caller needs to call {@link #isNull} if
    * the value of the column is unknown.
	* @throws SQLException, if a database error occurs.
	*/
	public boolean getBoolean(int columnID) throws SQLException
	{
		return this.getBoolean_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native boolean getBoolean_(int jniKey, int columnID) throws SQLException;
	
	/** Returns the timestamp value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public Timestamp getTimestamp(int columnID) throws SQLException
	{
		// The connection key is passed too, because the native call needs it alongside the cursor
		// key to fetch the value.
		long l = this.getTimestamp_(this.getKeyWithCIDCheck(columnID), this._conn._jniKey, columnID);
		// Long.MIN_VALUE from native code marks SQL NULL; every other value is a local time
		// converted to UTC milliseconds.
		if(l != Cursor.NULL_TIMESTAMP_VAL) return new Timestamp(DatabaseManager.localToUTC(l));
		else return null;
	}
	private native long getTimestamp_(int jniKey, int connJniKey, int columnID) throws SQLException;

	/** Returns the time value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public Time getTime(int columnID) throws SQLException
	{
		long l = this.getTime_(this.getKeyWithCIDCheck(columnID), this._conn._jniKey, columnID);
		if(l != Cursor.NULL_TIMESTAMP_VAL)
		{
			// DatabaseManager._dateOK chooses between building the value from UTC milliseconds and
			// building it through localToTime.
			if(DatabaseManager._dateOK) return new Time(DatabaseManager.localToUTC(l));
			else return DatabaseManager.localToTime(l);
		}
		else return null;
	}
	private native long getTime_(int jniKey, int connJniKey, int columnID) throws SQLException;
	
	/** Returns the date value in the indicated column of the current row of this cursor.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public Date getDate(int columnID) throws SQLException
	{
		long l = this.getDate_(this.getKeyWithCIDCheck(columnID), this._conn._jniKey, columnID);
		if(l != Cursor.NULL_TIMESTAMP_VAL)
		{
			if(DatabaseManager._dateOK) return new Date(DatabaseManager.localToUTC(l));
			else return DatabaseManager.localToDate(l);
		}
		else return null;
	}
	private native long getDate_(int jniKey, int connJniKey, int columnID) throws SQLException;
	
	/** Returns a byte array holding all the data in a binary column.
	* @param columnID the column ID for this Cursor.
	* @return the value, or null if the column value is SQL NULL.
	* @throws SQLException, if a database error occurs.
	*/
	public byte[] getBytes(int columnID) throws SQLException
	{
		return this.getBytes_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native byte[] getBytes_(int jniKey, int columnID) throws SQLException;
	
	/** Copies the specified amount of data from a binary column into a byte array buffer.
	* @param columnID the column ID for this Cursor.
	* @param columnOffset index of first byte of column data to copy (0-based)
	* @param destinationBuffer byte array to store the returned data
	* @param destinationOffset starting location to copy data into destinationBuffer (0-based)
	* @param length number of bytes to copy
	* @return the actual number of bytes placed in destinationBuffer
	* @throws SQLException, if a database error occurs.
	*/
	public int getBytes(int columnID, int columnOffset, byte[] destinationBuffer, int destinationOffset, int length) throws SQLException
	{
		// The cursor key is checked first, so a closed cursor or a bad column ID is reported
		// before any buffer argument error.
		int jniKey = this.getKeyWithCIDCheck(columnID);
		// Error -735 guards the buffer range. Example: a buffer of length 10 with
		// destinationOffset 8 and length 3 gives 8+3 > 10, so the call is rejected. A very large
		// destinationOffset + length can overflow int to a negative number and slip past this
		// check.
		if(destinationBuffer == null || columnOffset < 0 || destinationOffset < 0 || length < 0 || destinationOffset + length > destinationBuffer.length)
			throw new SQLException(welredex.native_ultralite.DatabaseManager.getSQLMsg(-735, null, null, null), null, -735);
		return this.getBytes2_(jniKey, columnID, columnOffset, destinationBuffer, destinationOffset, length);
	}
	private native int getBytes2_(int jniKey, int columnID, int columnOffset, byte[] destinationBuffer, int destinationOffset, int length) throws SQLException;
	
	/** Copies the specified amount of data from a character column into a char array buffer.
	@param columnID the column ID for this Cursor.
	@param columnOffset index of first character of column data to copy (0-based)
	@param destinationBuffer char array holding the incoming data. 
	@param destinationOffset the index at which data is copied into destinationBuffer (0-based)
	@param length the number of chars to copy into the char array at destinationOffset
	@return the actual number of characters that were retrieved
	@throws SQLException, if a database error occurs.
	*/
	public int getChars(int columnID, int columnOffset, char[] destinationBuffer, int destinationOffset, int length) throws SQLException
	{
		int jniKey = this.getKeyWithCIDCheck(columnID);
		// This uses the same -735 argument check as getBytes, applied to the char buffer.
		if(destinationBuffer == null || columnOffset < 0 || destinationOffset < 0 || length < 0 || destinationOffset + length > destinationBuffer.length)
			throw new SQLException(welredex.native_ultralite.DatabaseManager.getSQLMsg(-735, null, null, null), null, -735);
		return this.getChars_(jniKey, columnID, columnOffset, destinationBuffer, destinationOffset, length);
	}
	private native int getChars_(int jniKey, int columnID, int columnOffset, char[] destinationBuffer, int destinationOffset, int length) throws SQLException;
	
	/** Returns true if the value of the indicated column of the current row of this cursor is SQL NULL. Otherwise returns false.
	* @param columnID the column ID for this Cursor.
	* @return True if the column value is SQL NULL. False otherwise.
	* @throws SQLException, if a database error occurs.
	*/
	public boolean isNull(int columnID) throws SQLException
	{
		return this.isNull_(this.getKeyWithCIDCheck(columnID), columnID);
	}
	private native boolean isNull_(int jniKey, int columnID) throws SQLException;
	
	////////////////////////////////////////////////////////////////////////
	//
	//            U T I L I T Y    M E T H O D S
	//
	////////////////////////////////////////////////////////////////////////
	
	protected void finalize()
	{
        // finalize() can run more than once or after _conn has been cleared, so this null check is
        // needed.
        if(this._conn == null) return;
        // A slot of -1 means close() already freed it, and the native release is skipped.
        if(this._jniSlot >= 0)
        {
    		synchronized (this._conn)
    		{
	    		// Native resources are freed only while the connection still has a live key; false
	    		// marks a release from the finalizer rather than from close().
	    		if(this._conn._jniKey != 0)
	    		{
	               this._conn.closeAndFreeSlot_(this._conn._jniKey, this._jniSlot, false);
	               this._jniSlot = -1;
	    		}
    		}
        }
        // Drops the reference so that a second finalize() returns at once.
        this._conn = null;
	}
	
	private int getKeyWithCIDCheck(int columnID) throws SQLException
	{
		int jniKey = this.getKey();
		// Valid column IDs are 1 to 32767 (0x7fff); 0, negatives and larger values throw -143 with
		// the ID as the message argument.
		if(columnID > 0 && columnID <= 0x7fff) return jniKey;
		throw new SQLException(DatabaseManager.getSQLMsg(-143, String.valueOf(columnID), null, null), null, -143);
	}

	private int getKey() throws SQLException
	{
		int jniKey = this._conn.getKey_(this._conn._jniKey, this._jniSlot, true);
		// The error code depends on the cursor state: -180 before doOpen() and -908 after it.
		if(jniKey == 0) throw new SQLException(DatabaseManager.getSQLMsg(this._closedCode, "Cursor", null, null), null, this._closedCode);
		return jniKey;
	}
	
	// F I E L D S
	int _jniSlot = -1;
	Connection _conn;
	int _closedCode;
/** The value to use to distinguish timestamp NULL from valid timestamps. Use it when a timestamp is set or fetched, to see
if the value should be treated as SQL NULL (not valid, this number) or a regular date-time value (valid, not this number).
*/
	final static long NULL_TIMESTAMP_VAL = 0x8000000000000000L;	// Long.MIN_VALUE
}
