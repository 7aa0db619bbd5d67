package welredex.native_ultralite;

/** 
 * Represents synchronization stream types.
 *
 */
public final class StreamType {

	public final static StreamType UNKNOWN = new StreamType("UNKNOWN");
	/**
	 * Used to Sync through Microsoft Active Sync on CE devices
	 */
	public final static StreamType ACTIVE_SYNC = new StreamType("ActiveSync");
	/**
	 * Used to Sync to MobiLink over HTTP
	 */
	public final static StreamType HTTP = new StreamType("HTTP");
	/**
	 * Used to Sync to MobiLink over TCP/IP 
	 */
	public final static StreamType TCPIP = new StreamType("TCP/IP");
	/**
	 * Used to Sync to MobiLink over HTTPS
	 */
	public final static StreamType HTTPS = new StreamType("HTTPS");
	
	private String _name;
	private static short _nextOrdinal = 0;
	/**
	 * The constants are built before the counter's initializer runs, so they number from the
	 * default 0: UNKNOWN is 0 through HTTPS at 4. Keep _values in declaration order.
	 */
	private final short _ordinal = _nextOrdinal++;

	private final static StreamType[] _values = {UNKNOWN, ACTIVE_SYNC, HTTP, TCPIP, HTTPS};

	private StreamType(String name) {
		_name = name;
	}

	/**
	 * There is no range check, so a value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public final static StreamType getStreamType(short ordinal) {
		return _values[ordinal];
	}
    
	/**
	 * Returns the short integer value for this stream type
	 */
	public final short getOrdinal() {
		return _ordinal;
	}

	/**
	 * Returns the stream type name 
	 */
	public final String toString() {
		return _name;
	}

}
