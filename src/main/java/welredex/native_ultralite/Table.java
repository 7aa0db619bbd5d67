package welredex.native_ultralite;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The <code>Table</code> class is used to provide cursor-style access 
 * to records in a table.
 */
public class Table extends Cursor {
      /** The TableSchema object associated with the table */
    public final TableSchema schema = new TableSchema();

    /**
     * Create a Table object using an open Connection object and a table index.
     * @param conn the Connection used to access the table
     * @param jniSlot the table slot in the JNI table array
     */
    Table (Connection conn, int jniSlot) {
        // The schema is bound to the same slot before open(), so column metadata can be read while
        // the cursor itself is still closed.
        super(conn);
        this.schema.open(conn, jniSlot);
    }
    

    /**
     * Opens the table. The column info can be set before or after <code>open</code> is called,
     * but the cursor can't be used until it is opened.
     * @exception SQLException if the table cannot be opened
     */
    public void open() throws SQLException {
      open(null);
    }

    /**
     * Opens the table using the named index. The column info can be set before or
     * after <code>open</code> is called, but the cursor can't be used until it
     * is opened.
     * @param indexName name of index to use.
     * @exception SQLException table already open, connection closed or bad index name
     */
    public void open (String indexName) throws SQLException {
        // A nonzero key means this cursor slot already resolves to a live native cursor, so a
        // second open is refused below.
        final int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
        if (key == 0) {
          // A zero connection key means the connection is closed; opening is only attempted on a
          // live connection.
          if (_conn._jniKey != 0) {
            final int cursorKey;
            // The native open allocates a slot in the connection's table, so calls are serialized
            // on the connection object, as in TableSchema's index lookups.
            synchronized (_conn) {
                // The schema's slot, not the cursor's, names the table; a null index name is
                // passed through as is, which is what open() relies on.
                cursorKey = _conn.openTable_(_conn._jniKey, schema._jniSlot, indexName);
            }
            // Nonnegative results are cursor slots and negative results are SQL error codes, so
            // one int carries both outcomes.
            if (cursorKey >= 0) {
                // From here on _jniSlot refers to the open cursor rather than the table slot given
                // to the constructor.
                _jniSlot = cursorKey;
                // Once the cursor has been opened, a later failed key lookup is reported with this
                // code by getKey().
                _closedCode = -908;
            } else {
              // The index name is passed to the message so a bad name appears in the error text.
              throw new SQLException(DatabaseManager.getSQLMsg(cursorKey, indexName, null, null), null, cursorKey);
            }
          } else {
            // This code is raised when the connection key is zero, meaning the connection is not
            // open.
            throw new SQLException(DatabaseManager.getSQLMsg(-108,null, null, null), null, -108);
          }
        } else {
          // the table is already open
          throw new SQLException(DatabaseManager.getSQLMsg(-172 ,null, null, null), null, -172);
        }
    }
    
    /**
     * Begin a lookup operation.
     * @exception SQLException if the table isn't open.
     */
    public void lookupBegin() throws SQLException {
        // getKey() throws first if the cursor is closed, so the native call never sees a zero key.
        lookupBegin_(getKey());
    }
    
    /**
     * C++ implementation of lookupBegin
     * @param key the C++ lock key
     */
    private native void lookupBegin_(int key);
    
    /**
     * Move forward to the first record matching the current lookup values.
     * @return true if a matching record was found.
     * @exception SQLException if there were no matching rows or the table 
     * isn't open or the data type of a lookup value is incorrect
     */
    public boolean lookupForward() throws SQLException {
      // An offset of -1 is passed when the caller gives no offset; the one-argument overload
      // forwards the caller's value unchanged.
      if (lookupForward_(getKey(),-1))
        return true;
        // A false native result is split by the connection's SQL code: a negative code is an error
        // and is thrown, while zero or positive means no match and returns false.
        if (_conn.getSQLCode() >= 0) {
            return false;
        } 
        else {
            // The code is read again rather than reused from the check above; both reads must see
            // the same value for the message to match.
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }
    }
    
    /**
     * Move forward by offset number of rows to the next record matching the 
     * current lookup value.
     * @param offset the number of rows to move
     * @return true if a matching record was found.
     * @exception SQLException if there were no matching rows or the table 
     * isn't open or the data type of a lookup value is incorrect
     */
    public boolean lookupForward(int offset) throws SQLException {
      // Same pattern as lookupForward(): false with a nonnegative SQL code means no match, a
      // negative code throws.
      if (lookupForward_(getKey(), offset)) 
        return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        }
        else {
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }
    }
    
    /**
     * C++ implementation of lookupForward.
     * @param key the C++ cursor key
     * @param offset the number of row to move forward
     */
    private native boolean lookupForward_(int key, int offset);
    
    /**
     * Move backward to the first record matching the current lookup values. 
     * @return true if a matching record was found.
     * @exception SQLException if there were no matching rows or the table isn't 
     * open or the data type of a lookup value is incorrect
     */
    public boolean lookupBackward() throws SQLException {
      // -1 is passed when no offset is given, as in the other no-argument moves.
      if (lookupBackward_(getKey(),-1))
        return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        } 
        else {
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }
    }

    /**
     * Move backward by offset number of rows to the next record matching the 
     * current lookup value.
     * @param offset the number of rows to move
     * @return true if a matching record was found.
     * @exception SQLException if there were no matching rows or the table isn't 
     * open or the data type of a lookup value is incorrect
     */
    public boolean lookupBackward(int offset) throws SQLException {
      // Same pattern: false with a nonnegative SQL code means no match, a negative code throws.
      if (lookupBackward_(getKey(), offset)) 
        return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        }
        else {
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }
   }

    /**
     * C++ implementation of lookupBackward.
     * @param key the C++ cursor key
     * @param offset the number of row to move backward
     */
    private native boolean lookupBackward_(int key, int offset);
    
    /**
     * Begin a find operation.
     * @exception SQLException if the table isn't open
     */
    public void findBegin() throws SQLException {
      // The find values set after this call are used by the findFirst/Last/Next/Previous calls
      // that follow.
      findBegin_(getKey());
    }
    
    /**
     * C++ implementation of findBegin.
     * @param key the C++ lock key
     */
    private native void findBegin_(int key);
    
    /**
     * Move to the first record matching the array of find values.
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findFirst() throws SQLException {
      // All find moves share the rule above: false from native plus a nonnegative SQL code returns
      // false, a negative code throws.
      if (findFirst_(getKey(), -1))
        return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        }  
        else {
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }   
    }
    
    /**
     * Move forward by offset number of rows to the first record beyond the current position
     * matching the current find values.
     * @return true if a matching record was found.
     * @param offset the number of rows to move
     * @exception SQLException if there were no matching rows or the table isn't 
     * open or the data type of a lookup value is incorrect
     */
    public boolean findFirst(int offset) throws SQLException {
      if (findFirst_(getKey(), offset))
        return true;
      if (_conn.getSQLCode() >= 0) {
        return false;
      }  
              else {
        int sqlCode = _conn.getSQLCode();
        throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
      }   
    }
    
    /**
     * Native find moves return true on success; details of a failure are left in the connection's
     * SQL code.
     */
    private native boolean findFirst_(int key, int offset);

    /**
     * Move to the last record matching the array of find values.
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findLast() throws SQLException {
        if (findLast_(getKey(), -1))
          return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        }  
              else {
          int sqlCode = _conn.getSQLCode();
          throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
      }   
    }

    /**
     * Move backward by offset number of rows to the last record before the current position
     * matching the current find values.
     * @param offset the number of rows to move
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findLast(int offset) throws SQLException {
        if (findLast_(getKey(), offset))
          return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        }  
              else {
          int sqlCode = _conn.getSQLCode();
          throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
      }   
    }

    private native boolean findLast_(int key, int offset);
    
    /**
     * Move to the next record matching the array of find values.
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findNext() throws SQLException {
        if (findNext_(getKey(), -1)) 
        	return true;
		if (_conn.getSQLCode() >= 0) {
			return false;
		}  
        else {
          int sqlCode = _conn.getSQLCode();
          throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }   
    }

    /**
     * Move forward by offset number of rows to the next record matching the 
     * current find value.
     * @param offset the number of rows to move
     * @return true if a matching record was found.
     * @exception SQLException if there were no matching rows or the table isn't 
     * open or the data type of a lookup value is incorrect
     */
    public boolean findNext(int offset) throws SQLException {
        if (findNext_(getKey(), offset)) 
        	return true;
		if (_conn.getSQLCode() >= 0) {
			return false;
		}  
        else {
          int sqlCode = _conn.getSQLCode();
          throw new SQLException(DatabaseManager.getSQLMsg(sqlCode,null, null, null), null, sqlCode);
        }   
    }
    
    private native boolean findNext_(int key, int offset);

    /**
     * Move to the previous record matching the array of find values.
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findPrevious() throws SQLException {
        if (findPrevious_(getKey(), -1))
            return true;
        if (_conn.getSQLCode() >= 0) {
            return false;
        } 
        else {
            int sqlCode = _conn.getSQLCode();
            throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);
        }   
    }
    
    /**
     * Move backward by offset number of rows to the previous record matching the
     * array of find values.
     * @param offset the number of rows to move
     * @return true if a matching record was found.
     * @exception SQLException if the table isn't open
     */
    public boolean findPrevious(int offset) throws SQLException {
        if (findPrevious_(getKey(), offset))
            return true;
        if (_conn.getSQLCode() >= 0) {
          return false;
        } 
        else {
          int sqlCode = _conn.getSQLCode();
          throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null,
									null, null), null, sqlCode);
        }   
    }

    private native boolean findPrevious_(int key, int offset);

    /**
     * Truncate the table, erasing all rows but keeping the table structure. 
     * Some other <code>Table</code> (or <code>Cursor</code>) instances associated with 
     * the same table may need to be reopened for them to function properly
     * @exception SQLException if the table is not open or this operation is not allowed on 
     * the table
     */
    public void truncate () throws SQLException {
      // With autocommit on, the connection key is passed so native code can commit; zero tells it
      // not to commit.
      if (truncate_(getKey(), _conn.autoCommit ? _conn._jniKey : 0))
        return;
      // Failure details come from the connection's SQL code, set by the native call.
      int sqlCode = _conn.getSQLCode();
      throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null,  null), null, sqlCode);
    }
    
    /**
     * C++ implementation of truncate.
     * @param key the C++ cursor key
     */
    private native boolean truncate_(int key, int conn_key);

    /**
     * Delete all rows from the table. The current row is set to null. 
     * Some other <code>Table</code> (or <code>Cursor</code>) instances associated with 
     * the same table may need to be reopened for them to function properly
     * @exception SQLException if the table is not open or this operation is not allowed on 
     * the table
     */
    public void deleteAllRows () throws SQLException {
        // Zero instead of the connection key means no automatic commit, same as truncate().
        if (deleteAllRows_(getKey(), _conn.autoCommit ? _conn._jniKey : 0)) 
          return;
      int sqlCode = _conn.getSQLCode();
      throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);
     }
    
    /**
     * C++ implementation of deleteAllRows.
     * @param key the C++ cursor key
     */
    private native boolean deleteAllRows_(int key, int conn_key);

    /**
     * Delete the current record. 
     * Some other <code>Table</code> (or <code>Cursor</code>) instances associated with 
     * the same table may need to be reopened for them to function properly
     * @exception SQLException
     */
    public void delete () throws SQLException {
        // Autocommit is read at call time, so toggling it between calls changes whether each
        // delete commits.
        if (delete_(getKey(), _conn.autoCommit ? _conn._jniKey : 0)) 
          return;
		int sqlCode = _conn.getSQLCode();
		throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);
      }
    
    private native boolean delete_(int key, int conn_key);

    /**
     * Begin inserting a new row of data. The connection can be explicitly committed or rolled back.
     * @exception SQLException if the insert could not be started
     */
    public void insertBegin () throws SQLException {
        // insertBegin_ takes no connection key; only insert() below may commit, depending on
        // autoCommit.
        if (insertBegin_(getKey())) 
          return;
        int sqlCode = _conn.getSQLCode();
        throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null,  null), null, sqlCode);	
    }
    
    /**
     * C++ implementation of insertBegin.
     * @param key the C++ cursor key
     * @return true if successful
     */
    private native boolean insertBegin_(int key);

    /**
     * Insert the new row of data. The new row becomes the current record.
     * The connection can be explicitly committed or rolled back.
     * @exception SQLException if the insert failed
     */
    public void insert () throws SQLException {
      // The commit decision is made here, on the final insert, not at insertBegin().
      if (insert_(getKey(), _conn.autoCommit ? _conn._jniKey : 0)) 
        return;
	  int sqlCode = _conn.getSQLCode();
	  throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);	
    }
    
    /**
     * C++ implementation of insert.
     * @param key the C++ lock key
     * @return true if successful
     */
    private native boolean insert_(int key, int conn_key);

    /**
     * Begin updating an existing row of data. The connection can be explicitly committed or rolled back.
     * @exception SQLException if the update could not be started
     */
    public void updateBegin () throws SQLException {
        // Like insertBegin(), nothing is committed at this step.
        if (updateBegin_(getKey()))
          return;
        int sqlCode = _conn.getSQLCode();
        throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);	
    }
    
    private native boolean updateBegin_(int key);

    /**
     * Insert the updated row of data. 
     * The connection can be explicitly committed or rolled back.
     * @exception SQLException if the update failed
     */
    public void update () throws SQLException {
      // With autoCommit the connection key is passed so the update can be committed natively;
      // otherwise 0.
      if (update_(getKey(), _conn.autoCommit ? _conn._jniKey : 0)) 
        return;
      int sqlCode = _conn.getSQLCode();
      throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);	
    }
    
    private native boolean update_(int key, int conn_key);

     /**
      * Set a column to its default value as defined in the database.
      * @param cid the numeric column identifier
      * @exception SQLException if the row is not being inserted or updated
     */
    public void setToDefault (int cid) throws SQLException {
      // getKeyWithCIDCheck throws if the cursor is closed before the column id is used.
      setToDefault_(getKeyWithCIDCheck(cid), cid);
    }

    /**
     * C++ implementation of setToDefault.
     * @param key the C++ cursor key
     * @param cid CID as an int
     */
    private native void setToDefault_ (int key, int cid) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value - the value for the column
      * @exception SQLException 
      */
    public void setString (int cid, String value) throws SQLException {
      setString_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setString.
     * @param key C++ cursor key
     * @param cid CID as an int
     * @param value the string value
     */
    private native void setString_ (int key, int cid, String value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value - the value for the column.  May be null for a null UUID.
      * @exception SQLException 
      */
    public void setUUID (int cid, UUID value) throws SQLException {
      // The key is fetched first so a closed cursor is reported before the value is looked at.
      int key = getKeyWithCIDCheck(cid);
      // The UUID's internal 16-byte array is passed straight to native code; a null array marks
      // a null UUID, since setNull is not used for this type.
      setUUID_(key, cid, value != null ? value._id : null);
    }
    
    /** 
     * C++ implementation of setUUID.
     * @param key C++ cursor key
     * @param cid CID as an int
     * @param bytes the bytes value.  If null then assume null UUID, can't use SetNull.
     */
    private native void setUUID_(int key, int cid, byte[] bytes) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set
      */ 
    public void setShort (int cid, short value) throws SQLException  {
        setShort_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setShort.
     * @param key the C++ lock key
     * @param cid CID as an int
     * @param value the short value
     */
    private native void setShort_ (int key, int cid, short value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set
      */ 
    public void setInt (int cid, int value) throws SQLException  {
        setInt_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setInt.
     * @param key the C++ lock key
     * @param cid CID as an int
     * @param value the int value
     */
    private native void setInt_ (int key, int cid, int value) throws SQLException;
    
    /**
     * Set the value of the specified column.
     * Use this method for columns of a fixed length.
     * Use the method appendBytes for columns of variable length.
     * @param cid the numeric column identifier
     * @param value The value to set
     */ 
    public void setLong (int cid, long value) throws SQLException {
        setLong_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setLong
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the long value
     */
    private native void setLong_ (int key, int cid, long value) throws SQLException;

    /**
     * Set the value of the specified column.
     * Use this method for columns of a fixed length.
     * Use the method appendBytes for columns of variable length.
     * @param cid the numeric column identifier
     * @param value The value to set
     */ 
    public void setULong(int cid, long value) throws SQLException {
        setULong_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setULong
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the long value
     */
    private native void setULong_ (int key, int cid, long value) throws SQLException;

    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set
      */ 
    public void setFloat (int cid, float value) throws SQLException  {
        setFloat_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setFloat.
     * @param key the C++ lock key
     * @param cid CID as an int
     * @param value the float value
     */
    private native void setFloat_ (int key, int cid, float value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set
      */ 
    public void setDouble (int cid, double value) throws SQLException  {
        setDouble_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setDouble.
     * @param key the C++ lock key
     * @param cid CID as an int
     * @param value the double value
     */
    private native void setDouble_ (int key, int cid, double value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * @param cid the numeric column identifier
      * @param value the boolean value
      */
    public void setBoolean (int cid, boolean value) throws SQLException {
        setBoolean_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
      * C++ implementation of setBoolean
      * @param key the C++ lock key
      * @param cid CID as an int
      * @param value the boolean value
      */
    private native void setBoolean_ (int key, int cid, boolean value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set.  Setting the time to null will cause the column to be set to null.
      */ 
    public void setTimestamp(int cid, Timestamp value) throws SQLException {
      // A null value is stored as SQL NULL through setNull_ instead of being converted.
      int key = getKeyWithCIDCheck(cid);
      if (value == null)
        setNull_(key, cid);
      else {
        // The timestamp is turned into a local long by DatabaseManager before crossing into native
        // code, and the connection key goes along with it.
        final long lValue = DatabaseManager.timestampToLocal(value);
        setTimestamp_(key, _conn._jniKey, cid, lValue);
      }
    }
    
    /**
     * C++ implementation of setTimestamp.
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the millisecond time value
     */
    private native void setTimestamp_(int key, int conn_key, int cid, long value) throws SQLException;
    
    /**
      * Set the value of the specified column.
      * Use this method for columns of a fixed length.
      * Use the method appendBytes for columns of variable length.
      * @param cid the numeric column identifier
      * @param value The value to set.  Setting the time to null will cause the column to be set to null.
      */ 
    public void setTime(int cid, Time value) throws SQLException {
      // Same null handling as setTimestamp(): null becomes SQL NULL.
      int key = getKeyWithCIDCheck(cid);
      if (value == null)
        setNull_(key, cid);
      else {
        // Time values go through the same timestampToLocal conversion as timestamps.
        final long lValue = DatabaseManager.timestampToLocal(value);
        setTime_(key, _conn._jniKey, cid, lValue);
      }
    }
    
    /**
    * C++ implementation of setTime.
    * @param key the C++ cursor key
    * @param cid CID as an int
    * @param value the millisecond time value
    */
    private native void setTime_(int key, int conn_key, int cid, long value) throws SQLException;

    /**
     * Set the value of the specified column.
     * Use this method for columns of a fixed length.
     * Use the method appendBytes for columns of variable length.
     * @param cid the numeric column identifier
     * @param value The value to set.  Setting the time to null will cause the column to be set to null.
     */ 
    public void setDate(int cid, Date value) throws SQLException {
      // Same null handling as setTimestamp(): null becomes SQL NULL.
      int key = getKeyWithCIDCheck(cid);
      if (value == null)
        setNull_(key, cid);
      else {
        // Date values go through the same timestampToLocal conversion as timestamps.
        final long lValue = DatabaseManager.timestampToLocal(value);
        setDate_(key, _conn._jniKey, cid, lValue);
      }
    }
    
    /**
    * C++ implementation of setDate.
    * @param key the C++ cursor key
    * @param cid CID as an int
    * @param value the millisecond date value
    */
    private native void setDate_(int key, int conn_key, int cid, long value) throws SQLException;

    /**
     * Set the value of the specified column.
     * Use this method for columns of a fixed length.
     * @param cid the numeric column identifier
     * @param value the byte array. 
     * @exception SQLException if the index is out of range
     */
    public void setBytes (int cid, byte [] value) throws SQLException  {
      // The array, including null, is handed to native code unchanged; no bounds are checked here.
      setBytes_(getKeyWithCIDCheck(cid), cid, value);
    }
    
    /**
     * C++ implementation of setBytes.
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the byte array to set
     */
    private native void setBytes_(int key, int cid, byte [] value) throws SQLException;

    /**
     * For setting large values incrementally.
     * Append bytes to the current value of the specified column.
     * Use this method for columns of a variable length.
     * @param cid the numeric column identifier
     * @param value the byte array
     * @param offset the index of the first byte to be appended
     * @param length the number of bytes to be appended
     * @exception SQLException if the index is out of range
     */
    public void appendBytes (int cid, byte [] value, int offset, int length) throws SQLException  {
      // The key is fetched before the range checks, so a closed cursor is reported ahead of a bad
      // range.
      int key = getKeyWithCIDCheck(cid);
      // The range must fit within the array: value length 10 with offset 4 allows length up to 6,
      // and 4 + 7 = 11 fails. A zero length passes.
      if ((value == null) || (offset < 0) || (length < 0) || (offset + length > value.length))
        throw new SQLException(DatabaseManager.getSQLMsg(-735,null, null, null), null, -735);
      appendBytes_(key, cid, value, offset, length);
    }
    
    /**
     * C++ implementation of appendBytes
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the bytes to append
     * @param offset the offset of the first byte
     * @param length the number of bytes to append
     */
    private native void appendBytes_ (int key, int cid, byte [] value, int offset, int length) throws SQLException;


    /**
     * For setting large values incrementally.
     * Append characters to the current value of the specified column.
     * Use this method for columns of a variable length.
     * @param cid the numeric column identifier
     * @param value the char array.
     * @param offset the index of the first char to be appended
     * @param length the number of chars to be appended
     * @exception SQLException if the index is out of range
     */
    public void appendChars (int cid, char [] value, int offset, int length) throws SQLException  {
      // Same check as appendBytes(), counted in chars rather than bytes.
      int key = getKeyWithCIDCheck(cid);
      // The range must lie inside the char array; for example offset 2 and length 3 require at
      // least 5 chars.
      if ((value == null) || (offset < 0) || (length < 0) || (offset + length > value.length))
        throw new SQLException(DatabaseManager.getSQLMsg(-735,null, null, null), null, -735);
      appendChars_(key, cid, value, offset, length);
    }
    
    /**
     *C++ implementation of appendChars
     * @param key the C++ cursor key
     * @param cid CID as an int
     * @param value the chars to append
     * @param offset the offset of the first char
     * @param length the number of chars to append
     */
    private native void appendChars_ (int key, int cid, char [] value, int offset, int length) throws SQLException;
    
    /** 
     * Set a column to a null value.
     * @param cid the numeric column identifier
     * @exception SQLException
     */
    public void setNull (int cid) throws SQLException {
        // A column set to null this way is cleared, not filled with its default; setToDefault() is
        // the call for that.
        setNull_(getKeyWithCIDCheck(cid), cid);
    }
    
    /**
     * C++ implementation of setNull.
     * @param key the C++ lock key
     * @param cid CID as an int
     */
    private native void setNull_(int key, int cid) throws SQLException;

    /**
     * Destroy the table object.
     */ 
    protected void finalize() {
      // All native cleanup is left to Cursor.finalize().
      super.finalize();
    }

    
    /**
     * Check to see a cid is in bounds and get a valid table key
     * @param cid the numeric column identifier
     * @return C++ key
     * @exception SQLException
     */ 
    private int getKeyWithCIDCheck(int cid) throws SQLException {
        // The key is fetched first, so a closed cursor throws before the column id is examined.
        int key = getKey();
        if (cid <= 0 || cid > 32767) {
            throw new SQLException(DatabaseManager.getSQLMsg(-143, String.valueOf(cid),null, null), null, -143);
        }
        return key;
    }

    /**
     * get the table key
     * @return C++ key
     * @exception SQLException
     */
    private int getKey() throws SQLException {
      // A zero key means the cursor slot no longer maps to a live native cursor. _closedCode
      // selects the error: it is set on open() and otherwise keeps whatever value Cursor gave it.
      int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
      if (key == 0) {
        throw new SQLException(DatabaseManager.getSQLMsg(_closedCode, "Table", null, null), null, _closedCode);
      }
      return key;
    }
 
}
