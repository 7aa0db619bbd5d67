package welredex.native_ultralite;

/**
* Indicates which function failed.     </br>
* 
* @see SyncInfo
*/
public final class StreamErrorContext {
	private String _name;
	private short _code;

	public final String toString() {
		return _name;
	}

	/**
	 * Equality depends only on the code, not the name. An instance made by get for an out-of-range
	 * code equals any other instance with that code.
	 */
	public final boolean equals(Object o) {
		if (o != null && o instanceof StreamErrorContext) {
			if (((StreamErrorContext) o)._code == _code) {
				return true;
			}
		}
		return false;
	}

	/* Equal instances have the same code, so the code is their hash. */
	public final int hashCode() {
		return _code;
	}

	/**
	 * The context is unknown.
	 */
	public static final StreamErrorContext UNKNOWN = new StreamErrorContext("UNKNOWN", (short) 0);

	/**
	 * An attempt was made to register a network client.
	 */
	public static final StreamErrorContext REGISTER = new StreamErrorContext("REGISTER", (short) 1);

	/**
	 * An attempt was made to unregister a network client.
	 */
	public static final StreamErrorContext UNREGISTER = new StreamErrorContext("UNREGISTER", (short) 2);

	/**
	 * An attempt was made to create a network client.
	 */
	public static final StreamErrorContext CREATE = new StreamErrorContext("CREATE", (short) 3);

	/**
	 * An attempt was made to destroy a network client.
	 */
	public static final StreamErrorContext DESTROY = new StreamErrorContext("DESTROY", (short) 4);

	/**
	 * An attempt was made to open a network client.
	 */
	public static final StreamErrorContext OPEN = new StreamErrorContext("OPEN", (short) 5);

	/**
	 * An attempt was made to close a network client.
	 */
	public static final StreamErrorContext CLOSE = new StreamErrorContext("CLOSE", (short) 6);

	/**
	 * A problem occurred handling a read by a network client.
	 */
	public static final StreamErrorContext READ = new StreamErrorContext("READ", (short) 7);

	/**
	 * A problem occurred handling a write by a network client.
	 */
	public static final StreamErrorContext WRITE = new StreamErrorContext("WRITE", (short) 8);

	/**
	 * A network client could not flush written bytes.
	 */
	public static final StreamErrorContext WRITE_FLUSH = new StreamErrorContext("WRITE_FLUSH", (short) 9);

	/**
	 * A server-side application wrote a block of requests to a network client.
	 */
	public static final StreamErrorContext END_WRITE = new StreamErrorContext("END_WRITE", (short) 10);

	/**
	 * A server-side application read a block of responses from a network client.
	 */
	public static final StreamErrorContext END_READ = new StreamErrorContext("END_READ", (short) 11);

	/**
	 * A network client could not yield flow control to another network client before
	 * blocking on a read operation.
	 */
	public static final StreamErrorContext YIELD = new StreamErrorContext("YIELD", (short) 12);

	/**
	 * A network client could not shut down.
	 */
	public static final StreamErrorContext SOFTSHUTDOWN = new StreamErrorContext("SOFTSHUTDOWN", (short) 13);

	/**
	 * A network client could not find the value for a stream parameter.
	 */
	public static final StreamErrorContext GETVALUE = new StreamErrorContext("GETVALUE", (short) 14);

	/**
	 * Index i must hold the constant whose code is i, because get looks up by code. A new constant
	 * must be appended here in code order.
	 */
	private static final StreamErrorContext[] _values = {
		UNKNOWN,
		REGISTER,
		UNREGISTER,
		CREATE,
		DESTROY,
		OPEN,
		CLOSE,
		READ,
		WRITE,
		WRITE_FLUSH,
		END_WRITE,
		END_READ,
		YIELD,
		SOFTSHUTDOWN,
		GETVALUE
	};

	/**
	 * Codes 0 to 14 return the shared constants. Any other code, negative included, gets a fresh
	 * instance named after it, so get((short) 20) gives "unknown(20)".
	 */
	static final StreamErrorContext get(short ordinal) {
		if (ordinal >= 0 && ordinal < _values.length) {
			return _values[ordinal];
		}
		// This creates a new object on each call, so such results must be compared with equals
		// rather than ==.
		return new StreamErrorContext("unknown(" + ordinal + ")", ordinal);
	}

	private StreamErrorContext(String name, short ordinal) {
		_name = name;
		_code = ordinal;
	}

}
