package welredex.native_ultralite;

import java.sql.SQLException;

/**
 * Metadata for one table, bound to a connection slot through open(). Every query resolves the slot
 * to a key first, so a closed table or connection throws error -908.
 */
public final class TableSchema extends CursorSchema {

  /**
   * Create a <code>TableSchema</code> object.
   */
  TableSchema () {
  }

  /**
   * Get and return the table name.
   * @return the table name
   * @exception SQLException table closed
   */
  public final String getName () throws SQLException {
    // getKey() throws -908 when the slot no longer resolves, so native code always receives a live
    // key.
    return getName_(getKey());
  }
  
  /**
   * C++ implementation getName
   * @param key the C++ cursor key
   */
  private final native String getName_(int key) throws SQLException;

  /**
   * Get and return the column default value.
   * Return a null string if the default value has not been defined.
   * @param columnName the column name
   * @return the default value or null
   * @exception SQLException bad column name, or table closed
   */
  public final String getColumnDefaultValue (String columnName) throws SQLException {
    // The name is resolved to a short id; the id is then range-checked like the int overload.
    short cid = getColumnID(columnName);
    // The key is taken after the name lookup, so a bad name can be reported before a closed table.
    return getColumnDefaultValue_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Get and return the column default value.
   * Return a null string if the default value has not been defined.
   * @param cid the column identifier
   * @return the default value or null
   * @exception SQLException bad column identifier, or table closed
   */  
  public final String getColumnDefaultValue (int cid) throws SQLException {
    // Ids outside 1..32767 throw -143 before native code is called.
    return getColumnDefaultValue_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of getColumnDefaultValue
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   */
  private final native String getColumnDefaultValue_(int key, int cid) throws SQLException;

  /**
   * Return true if the column allows null.
   * @param columnName the column name
   * @return true if the column allows null
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnNullable (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnNullable_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column allows null.
   * @param cid the column identifier
   * @return true if null is allowed
   * @exception SQLException bad column identifier, or table closed
   */  
  public final boolean isColumnNullable (int cid) throws SQLException {
    return isColumnNullable_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnNullable
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if NULL is allowed
   */
  private final native boolean isColumnNullable_(int key, int cid) throws SQLException;

  /**
   * Return true if the column is an autoincrement column
   * @param columnName the column name
   * @return true if the column is an autoincrement column
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnAutoIncrement (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnAutoIncrement_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column is an autoincrement column
   * @param cid the column identifier
   * @return true if the column is an autoincrement column
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnAutoIncrement (int cid) throws SQLException {
    return isColumnAutoIncrement_(getKeyWithCIDCheck(cid), cid);
   }

  /**
   * C++ implementation of isColumnAutoIncrement_
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column is an autoincrement column
   */
  private final native boolean isColumnAutoIncrement_(int key, int cid) throws SQLException;

  /**
   * Return true if the column is a globalized autoincrement column
   * @param columnName the column name
   * @return true if the column is a globalized autoincrement column
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnGlobalAutoIncrement (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnGlobalAutoIncrement_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column is a globalized autoincrement column
   * @param cid the column identifier
   * @return true if the column is a globalized autoincrement column
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnGlobalAutoIncrement (int cid) throws SQLException {
    return isColumnGlobalAutoIncrement_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnGlobalAutoIncrement
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column is a globalized autoincrement column
   */
  private final native boolean isColumnGlobalAutoIncrement_(int key, int cid) throws SQLException;

  /**
   * get the partition size of a globalized autoincrement column
   * @param columnName the column name
   * @return the partition size of a globalized autoincrement column
   * @exception SQLException bad column name, or table closed
   */
  public final long getColumnPartitionSize (String columnName) throws SQLException {
    // Both overloads go to getColumnGlobalPartitionSize_ despite the shorter public name.
    short cid = getColumnID(columnName);
    return getColumnGlobalPartitionSize_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * get the partition size of a globalized autoincrement column
   * @param cid the column identifier
   * @return the partition size of a globalized autoincrement column
   * @exception SQLException bad column identifier, or table closed
   */
  public final long getColumnPartitionSize (int cid) throws SQLException {
    return getColumnGlobalPartitionSize_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of getColumnGlobalPartitionSize_ 
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return the partition size of a globalized autoincrement column
   */
  private final native long getColumnGlobalPartitionSize_(int key, int cid) throws SQLException;

  /**
   * Return true if the column default value is CURRENT TIMESTAMP
   * @param columnName the column name
   * @return true if the column default value is CURRENT TIMESTAMP
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnCurrentTimestamp (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnCurrentTimestamp_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column default value is CURRENT TIMESTAMP
   * @param cid the column identifier
   * @return true if the column default value is CURRENT TIMESTAMP
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnCurrentTimestamp (int cid) throws SQLException {
    return isColumnCurrentTimestamp_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnCurrentTimestamp
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column default value is CURRENT TIMESTAMP
   */
  private final native boolean isColumnCurrentTimestamp_(int key, int cid) throws SQLException;

  /**
   * Return true if the column default value is CURRENT TIME
   * @param columnName the column name
   * @return true if the column default value is CURRENT TIME
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnCurrentTime (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnCurrentTime_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column default value is CURRENT TIME
   * @param cid the column identifier
   * @return true if the column default value is CURRENT TIME
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnCurrentTime (int cid) throws SQLException {
    return isColumnCurrentTime_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnCurrentTime
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column default value is CURRENT TIME 
   */
  private final native boolean isColumnCurrentTime_(int key, int cid) throws SQLException;

  /**
   * Return true if the column default value is CURRENT DATE
   * @param columnName the column name
   * @return true if the column default value is CURRENT DATE 
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnCurrentDate (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnCurrentDate_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column default value is CURRENT DATE
   * @param cid the column identifier
   * @return true if the column default value is CURRENT DATE 
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnCurrentDate (int cid) throws SQLException {
    return isColumnCurrentDate_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnCurrentDate
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column default value is CURRENT DATE
   */
  private final native boolean isColumnCurrentDate_(int key, int cid) throws SQLException;

  /**
   * Return true if the column default value is NEWID
   * @param columnName the column name
   * @return true if the column default value is NEWID
   * @exception SQLException bad column name, or table closed
   */
  public final boolean isColumnNewUUID (String columnName) throws SQLException {
    // The name is resolved first, then handled the same way as the int overload.
    short cid = getColumnID(columnName);
    return isColumnNewUUID_(getKeyWithCIDCheck(cid), cid);
  }
  
  /**
   * Return true if the column default value is NEWID
   * @param cid the column identifier
   * @return true if the column default value is NEWID
   * @exception SQLException bad column identifier, or table closed
   */
  public final boolean isColumnNewUUID (int cid) throws SQLException {
    return isColumnNewUUID_(getKeyWithCIDCheck(cid), cid);
  }

  /**
   * C++ implementation of isColumnNewUUID
   * @param key the C++ cursor key
   * @param cid the column identifier as an int
   * @return true if the column default value is NEWID 
   */
  private final native boolean isColumnNewUUID_(int key, int cid) throws SQLException;

  /**
   * Get the optimal index for this column list.
   * @param columnList comma-separated list of column names
   * @return the <code>IndexSchema</code> object describing the index
   * @exception SQLException bogus column name, or table closed
   */
  public final IndexSchema getOptimalIndex(String columnList) throws SQLException {
    // The key is fetched before the null check, so a closed table throws -908 even when the list
    // is null.
    int key = getKey();

    if (columnList != null) {
      int jniSlot;
      // The native call allocates a slot on the connection, so calls are serialized on the
      // connection object.
      synchronized(_conn) {
        jniSlot = getOptimalIndex_(key, _conn._jniKey, columnList);
      }
      // A nonnegative result is a new slot for an IndexSchema; a negative result is an SQL error
      // code.
      if (jniSlot >= 0) {
        IndexSchema index = new IndexSchema();
        index.open(_conn, jniSlot);
        return index;
      } else if (jniSlot == -183) {
        columnList = null;
      }
        throw new SQLException(DatabaseManager.getSQLMsg(jniSlot, columnList, null, null), null, jniSlot);
    } else {
        // A null column list is refused with -760 without calling native code.
        throw new SQLException(DatabaseManager.getSQLMsg(-760, null, null, null), null, -760);
    }
  }

  /**
   * C++ implementation of getOptimalIndex
   * @param key the C++ cursor key
   * @param columnList the comma-separated list of column names
   * @return the jni slot of the optimal index
   */
  private final native int getOptimalIndex_(int key, int conn_key, String columnList);
  /**
   * Get the number of indexes defined for the table.
   * @return the number of indexes defined on the table, or 0 if the table is closed
   */

  public final int getIndexCount()
  {
    // Unlike the other getters this does not throw: a closed table reports 0 indexes.
    int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
    if (key != 0) {
      return getIndexCount_(key);
    } else {
      return 0;
    }
  }

  /**
   * C++ implementation of getIndexCount
   * @param key the C++ cursor key
   * @return the number of indexes defined on the table
   */
  private final native int getIndexCount_(int key);
  /**
   * Get a descriptive object for the specified index.
   * @param name the index name
   * @return the <code>IndexSchema</code> object describing the index
   * @exception SQLException bad index name, or table closed
   */
  public final IndexSchema getIndex(String name) throws SQLException {
    // As in getOptimalIndex(), a closed table is reported before a null name.
    int key = getKey();

    if (name != null) {
      int jniSlot;
      // Serialized on the connection because the native call allocates a slot, as in
      // getOptimalIndex().
      synchronized(_conn) {
        jniSlot = getIndex_(key, _conn._jniKey, name);
      }
      if (jniSlot >= 0) {
        IndexSchema index = new IndexSchema();
        index.open(_conn, jniSlot);
        return index;
      }
      // The index name is included so a bad name appears in the error message.
      throw new SQLException(DatabaseManager.getSQLMsg(jniSlot, name, null, null), null, jniSlot);

    } else
      throw new SQLException(DatabaseManager.getSQLMsg(-760, null, null, null), null, -760);
  }

  /**
   * C++ implementation of getIndex
   * @param key the C++ cursor key
   * @param name the index name
   * @return the jni slot containing the index schema
   */
  private final native int getIndex_(int key, int conn_key, String name);

  /**
   * Get and return the table index name from the table's list of indexes.
   * @param number the index number
   * @return the index name or a null string
   * @exception SQLException invalid index or table closed
   */
  public final String getIndexName(int number) throws SQLException {
    // The range of index numbers is checked natively, not here.
    return getIndexName_(getKey(), number);
  }
  
  /**
   * C++ implementation of getIndexName
   * @param key the C++ cursor key
   * @param number the index number
   * @return the index name
   */
  private final native String getIndexName_(int key, int number) throws SQLException;
  /**
	 * Get a descriptive object for the primary key index.
	 * @return the <code>IndexSchema</code> object describing the index
	 * @exception SQLException table closed
	 */

  public final IndexSchema getPrimaryKey() throws SQLException {
	int key = getKey();

	int jniSlot;
	// Serialized on the connection because the native call allocates a slot, as in getIndex().
	synchronized (_conn) {
	  jniSlot = getPrimaryKey_(key, _conn._jniKey);
	}
	if (jniSlot >= 0) {
	  IndexSchema index = new IndexSchema();
	  index.open(_conn, jniSlot);
	  return index;
	}
	// A negative slot is the SQL code, for example when the table has no primary key.
	throw new SQLException(DatabaseManager.getSQLMsg(jniSlot, null, null, null), null, jniSlot);
  }

  /**
   * C++ implementation of getPrimaryKey
   * @param key the C++ cursor key
   * @param conn_key the connection key
   * @return the jni slot of the primary key index, or a negative error code
   */

  private final native int getPrimaryKey_(int key, int conn_key);

  /**
   * Return true if the table is part of the specified publication.
   * @param publication the name of a publication
   * @return true if the table is part of the specified publication
   * @exception SQLException if the publication name is null
   */
  public final boolean isInPublication(String publication) throws SQLException {
    // The key is checked before the name, so a closed table throws -908 ahead of -760.
    int key = getKey();
    if (publication != null)
      return isInPublication_(key, publication);
    else {
        throw new SQLException(DatabaseManager.getSQLMsg(-760, null, null, null), null, -760);
    }
  }

  /**
   * C++ implementation of isInPublication
   * @param key the C++ cursor key
   * @param publication the publication name
   */
  private final native boolean isInPublication_(int key, String publication) throws SQLException;
  
  /**
   * Return true if the table has never been synchronized.
   * @return true if the table has never been synchronized
   * @exception SQLException invalid table
   */
  public final boolean isNeverSynchronized() throws SQLException {
    return isNeverSynchronized_(getKey());
  }
  
  /**
   * C++ implementation of isNeverSynchronized
   * @param key the C++ cursor key
   * @return true if the table has never been synchronized
   */
  private final native boolean isNeverSynchronized_(int key) throws SQLException;
  
  /**
   * Return false if unchanged rows should not be uploaded
   * @return false if unchanged rows should not be uploaded
   * @exception SQLException invalid table
   */
  public final boolean getUploadUnchangedRows() throws SQLException {
    return getUploadUnchangedRows_(getKey());
  }

  /**
   * C++ implementation of getUploadUnchangedRows
   * @param key the C++ cursor key
   * @return false if unchanged rows should not be uploaded
   * @exception SQLException invalid table
   */
  private final native boolean getUploadUnchangedRows_(int key) throws SQLException;

  /**
   * Column ids must be within 1..32767: 0 and 32768 both throw -143, 1 and 32767 pass.
   */
  private final int getKeyWithCIDCheck(int cid) throws SQLException {
    int key = getKey();
    if (cid <= 0 || cid > 32767) {
      throw new SQLException(DatabaseManager.getSQLMsg(-143, String.valueOf(cid),null, null), null, -143);
    }
    return key;
  }

  /**
   * get the table key
   * @return C++ key or SQLException if key is NULL
   * @exception SQLException
   */
  private final int getKey() throws SQLException {
    // Unlike Table.getKey(), this always reports -908 when the slot does not resolve.
    int key = _conn.getKey_(_conn._jniKey, _jniSlot, true);
    if (key == 0){
      throw new SQLException(DatabaseManager.getSQLMsg(-908, "TableSchema", null, null), null, -908);
    }
    return key;
  }

  /**
   * Destroy the table schema.
   */
  protected final void finalize() {
    // All native cleanup is left to CursorSchema.finalize().
    super.finalize();
  }
}
