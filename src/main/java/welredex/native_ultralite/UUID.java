package welredex.native_ultralite;

/**
 * This class represents a <code>UUID</code> data type.
 */
public class UUID {
    /**
     * Always 16 bytes, enforced by the constructor. The array is kept, not copied, and setUUID
     * hands it to native code as is.
     */
    byte[] _id;
    /**
     * The connection is needed only for toString(), which formats through native code.
     */
    Connection _conn;

    /**
     * Create a UUID object containing a 16-byte long value
     * @param conn the connection to this database
     * @param id the UUID as a byte array
     * @exception IllegalArgumentException UUID is not 16 bytes long.
     */
    UUID(Connection conn, byte[] id) throws IllegalArgumentException {
        // A null id throws NullPointerException here, not IllegalArgumentException.
        if (id.length != 16) 
            throw new IllegalArgumentException();
        _conn = conn;
        _id = id;
    }
 
    /**
     * Return true if 2 UUIDs are equal.
     * @param other the other UUID to compare
     * @return true if the UUIDs are equal
     */
    public boolean equals(UUID other) {
      // This overloads equals(UUID), not equals(Object), so collections do not use it, and
      // hashCode is not overridden.
      if (other == null) return false;
      for (int i=0; i<16; ++i) {
        if (_id[i] != other._id[i]) return false;
      }
      return true;
    }

    /**
     * Return a string representation of the UUID value.
     * @return a string representation of the UUID value, or null if the connection is closed
     */
    public String toString() {
      // Once the connection is closed, toString() returns null rather than throwing.
      if (_conn._jniKey == 0) {
        return null;
      } else {
        return uuidToString_(_conn._jniKey, _id);
      }
    }
    
    /**
     * C++ implementation of toString
     * @param jniKey the connections jni key
     * @param id the UUID as a byte array
     * @return a string representation of the UUID
     */
    private native String uuidToString_(int jniKey, byte[] id);
}
