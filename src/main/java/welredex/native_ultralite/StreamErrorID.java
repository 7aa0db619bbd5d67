package welredex.native_ultralite;

/** 
 * Stream Error ID.</br>
 * This is the id of the stream which caused a stream error to
 * occur.
 *
 * @see SyncInfo
 */
public final class StreamErrorID {
	private String _name;
	private short _code;

	/**
	 * Returns the constant's name, or "unknown(n)" for a code get could not map.
	 */
	public final String toString() {
		return _name;
	}

	/**
	 * Only the code decides equality, so two instances from get with the same out-of-range code
	 * are equal even though they are distinct objects.
	 */
	public final boolean equals(Object o) {
		if (o != null && o instanceof StreamErrorID) {
			if (((StreamErrorID) o)._code == _code) {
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
	 * TCP/IP stream.</b>
	 */
	public static final StreamErrorID TCPIP = new StreamErrorID("TCPIP", (short) 0);

	/**
	 * Serial stream. </br>
	 * 
	 */
	public static final StreamErrorID SERIAL = new StreamErrorID("SERIAL", (short) 1);

	/**
	 * Fake stream. </br>
	 * 
	 */
	public static final StreamErrorID FAKE = new StreamErrorID("FAKE", (short) 2);

	/**
	 * Palm conduit stream. </br>
	 * 
	 */
	public static final StreamErrorID PALM_CONDUIT = new StreamErrorID("PALM_CONDUIT", (short) 3);

	/**
	 * Palm Secured Serial stream. </br>
	 * 
	 */
	public static final StreamErrorID PALM_SS = new StreamErrorID("PALM_SS", (short) 4);

	/**
	 * Nettech stream. </br>
	 * 
	 */
	public static final StreamErrorID NETTECH = new StreamErrorID("NETTECH", (short) 5);

	/**
	 * Blackberry  stream. </br>
	 * 
	 */
	public static final StreamErrorID RIMBB = new StreamErrorID("RIMBB", (short) 6);

	/**
	 * HTTP stream. </br>
	 * 
	 */
	public static final StreamErrorID HTTP = new StreamErrorID("HTTP", (short) 7);

	/**
	 * Secure HTTP stream.
	 */
	public static final StreamErrorID HTTPS = new StreamErrorID("HTTPS", (short) 8);

	/**
	 * Certicom stack.
	 */
	public static final StreamErrorID DH_CAST = new StreamErrorID("DH_CAST", (short) 9);

	/**
	 * Secure stream.
	 */
	public static final StreamErrorID SECURE = new StreamErrorID("SECURE", (short) 10);

	/**
	 * Certicom stack.
	 */
	public static final StreamErrorID CERTICOM = new StreamErrorID("CERTICOM", (short) 11);

	/**
	 * Certicom stack.
	 */
	public static final StreamErrorID JAVA_CERTICOM = new StreamErrorID("JAVA_CERTICOM", (short) 12);

	/**
	 * Certicom stack.
	 */
	public static final StreamErrorID CERTICOM_SSL = new StreamErrorID("CERTICOM_SSL", (short) 13);

	/**
	 * Certicom stack.
	 */
	public static final StreamErrorID CERTICOM_TLS = new StreamErrorID("CERTICOM_TLS", (short) 14);


	/**
	 * Wireless stream (sync over the air). </br>
	 * This a "wireless" stream that works in conjunction with the wireless server.
	 */
	public static final StreamErrorID WIRESTRM = new StreamErrorID("WIRESTRM", (short) 15);

	/**
	 * Wireless stream. </br>
	 * 
	 */
	public static final StreamErrorID WIRELESS = new StreamErrorID("WIRELESS", (short) 16);

	/**
	 * Replay stream. </br>
	 * 
	 */
	public static final StreamErrorID REPLAY = new StreamErrorID("REPLAY", (short) 17);

	/**
	 * Datastream stream. </br>
	 * 
	 */
	public static final StreamErrorID STRM = new StreamErrorID("STRM", (short) 18);

	/**
	 * UDP stream. </br>
	 * 
	 */
	public static final StreamErrorID UDP = new StreamErrorID("UDP", (short) 19);

	/**
	 * Email stream. </br>
	 * 
	 */
	public static final StreamErrorID EMAIL = new StreamErrorID("EMAIL", (short) 20);

	/**
	 * File stream. </br>
	 * 
	 */
	public static final StreamErrorID FILE = new StreamErrorID("FILE", (short) 21);

	/**
	 * Microsoft ActiveSync stream (on Windows Mobile devices). </br>
	 * 
	 */
	public static final StreamErrorID ACTIVESYNC = new StreamErrorID("ACTIVESYNC", (short) 22);

	/**
	 * TLS stream
	 */
	public static final StreamErrorID RSA_TLS = new StreamErrorID("RSA_TLS", (short) 23);

	/**
	 * Java RSA stream
	 */
	public static final StreamErrorID JAVA_RSA = new StreamErrorID("JAVA_RSA", (short) 24);

	/**
	 * OpenSSL RSA stream
	 */
	public static final StreamErrorID OPEN_SSL_RSA = new StreamErrorID("OPEN_SSL_RSA", (short) 25);

	/**
	 * Palm SSL stream
	 */
	public static final StreamErrorID PALM_SSL = new StreamErrorID("PALM_SSL", (short) 26);

	/**
	 * The position of each entry must equal its code, since get indexes this array by code. There
	 * are 27 entries, codes 0 to 26, and a new stream ID goes at the end with code 27.
	 */
	private static final StreamErrorID[] _values = {
		TCPIP,
		SERIAL,
		FAKE,
		PALM_CONDUIT,
		PALM_SS,
		NETTECH,
		RIMBB,
		HTTP,
		HTTPS,
		DH_CAST,
		SECURE,
		CERTICOM,
		JAVA_CERTICOM,
		CERTICOM_SSL,
		CERTICOM_TLS,
		WIRESTRM,
		WIRELESS,
		REPLAY,
		STRM,
		UDP,
		EMAIL,
		FILE,
		ACTIVESYNC,
		RSA_TLS,
		JAVA_RSA,
		OPEN_SSL_RSA,
		PALM_SSL
		};

	/**
	 * The lower bound matters because the argument is a signed short. For a code in range the
	 * shared constant comes back, so == also works against TCPIP and the rest.
	 */
	static final StreamErrorID get(short ordinal) {
		if (ordinal >= 0 && ordinal < _values.length) {
			return _values[ordinal];
		}
		// Out-of-range codes are kept rather than mapped to a constant. get((short) 40) yields a
		// new instance whose toString is "unknown(40)" and whose code is 40.
		return new StreamErrorID("unknown(" + ordinal + ")", ordinal);
	}

	private StreamErrorID(String name, short ordinal) {
		_name = name;
		_code = ordinal;
	}

}
