package welredex.native_ultralite;

/** This class contains the codes identifying stream errors. */
public final class StreamErrorCode
{
    /** No error. An answer of <i>NONE</i> indicates success. */
    public final static StreamErrorCode NONE = new StreamErrorCode("NONE", (short)(0));

    /** A parameter is missing or invalid. */
    public final static StreamErrorCode PARAMETER = new StreamErrorCode("PARAMETER", (short)(1));

    /** A <i>UINT32</i> connection parameter is not a <i>UINT32</i>. */
    public final static StreamErrorCode PARAMETER_NOT_UINT32 = new StreamErrorCode("PARAMETER_NOT_UINT32", (short)(2));

    /** A <i>UINT32</i> connection parameter is out of range. */
    public final static StreamErrorCode PARAMETER_NOT_UINT32_RANGE = new StreamErrorCode("PARAMETER_NOT_UINT32_RANGE", (short)(3));

    /** A <i>Boolean</i> connection parameter is not a <i>Boolean</i>. */
    public final static StreamErrorCode PARAMETER_NOT_BOOLEAN = new StreamErrorCode("PARAMETER_NOT_BOOLEAN", (short)(4));

    /** A hexadecimal parameter is not correct. */
    public final static StreamErrorCode PARAMETER_NOT_HEX = new StreamErrorCode("PARAMETER_NOT_HEX", (short)(5));

    /** A memory allocation error occurred. */
    public final static StreamErrorCode MEMORY_ALLOCATION = new StreamErrorCode("MEMORY_ALLOCATION", (short)(6));

    /** A data parsing error occurred. */
    public final static StreamErrorCode PARSE = new StreamErrorCode("PARSE", (short)(7));

    /** An error occurred in the <i>read</i> method. */
    public final static StreamErrorCode READ = new StreamErrorCode("READ", (short)(8));

    /** An error occurred in the <i>write</i> method. */
    public final static StreamErrorCode WRITE = new StreamErrorCode("WRITE", (short)(9));

    /** A data communications error occurred when ending the write. */
    public final static StreamErrorCode END_WRITE = new StreamErrorCode("END_WRITE", (short)(10));

    /** A data communications operation occurred after the read was ended. */
    public final static StreamErrorCode END_READ = new StreamErrorCode("END_READ", (short)(11));

    /** The requested feature is not implemented. */
    public final static StreamErrorCode NOT_IMPLEMENTED = new StreamErrorCode("NOT_IMPLEMENTED", (short)(12));

    /** <i>I/O</i> would block. */
    public final static StreamErrorCode WOULD_BLOCK = new StreamErrorCode("WOULD_BLOCK", (short)(13));

    /** A random number could not be generated. */
    public final static StreamErrorCode GENERATE_RANDOM = new StreamErrorCode("GENERATE_RANDOM", (short)(14));

    /** A random number could not be initialized. */
    public final static StreamErrorCode INIT_RANDOM = new StreamErrorCode("INIT_RANDOM", (short)(15));

    /** A random seed could not be added. */
    public final static StreamErrorCode SEED_RANDOM = new StreamErrorCode("SEED_RANDOM", (short)(16));

    /** A random object could not be created. */
    public final static StreamErrorCode CREATE_RANDOM_OBJECT = new StreamErrorCode("CREATE_RANDOM_OBJECT", (short)(17));

    /** The stream is shutting down. */
    public final static StreamErrorCode SHUTTING_DOWN = new StreamErrorCode("SHUTTING_DOWN", (short)(18));

    /** A connection could not be dequeued. */
    public final static StreamErrorCode DEQUEUING_CONNECTION = new StreamErrorCode("DEQUEUING_CONNECTION", (short)(19));

    /** A root certificate could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_ROOT = new StreamErrorCode("SECURE_CERTIFICATE_ROOT", (short)(20));

    /** A company name could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_COMPANY_NAME = new StreamErrorCode("SECURE_CERTIFICATE_COMPANY_NAME", (short)(21));

    /** A certificate chain length could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_CHAIN_LENGTH = new StreamErrorCode("SECURE_CERTIFICATE_CHAIN_LENGTH", (short)(22));

    /** A certificate reference string could not be created. */
    public final static StreamErrorCode SECURE_CERTIFICATE_REF = new StreamErrorCode("SECURE_CERTIFICATE_REF", (short)(23));

    /** The supplied certificate is not trusted. */
    public final static StreamErrorCode SECURE_CERTIFICATE_NOT_TRUSTED = new StreamErrorCode("SECURE_CERTIFICATE_NOT_TRUSTED", (short)(24));

    /** A secure context could not be duplicated. */
    public final static StreamErrorCode SECURE_DUPLICATE_CONTEXT = new StreamErrorCode("SECURE_DUPLICATE_CONTEXT", (short)(25));

    /** An object reference for I/O could not be set. */
    public final static StreamErrorCode SECURE_SET_IO = new StreamErrorCode("SECURE_SET_IO", (short)(26));

    /** The I/O semantics for an object reference could not be set. */
    public final static StreamErrorCode SECURE_SET_IO_SEMANTICS = new StreamErrorCode("SECURE_SET_IO_SEMANTICS", (short)(27));

    /** The certificate chain function could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_CHAIN_FUNC = new StreamErrorCode("SECURE_CERTIFICATE_CHAIN_FUNC", (short)(28));

    /** The certificate chain reference could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_CHAIN_REF = new StreamErrorCode("SECURE_CERTIFICATE_CHAIN_REF", (short)(29));

    /** Cannot set object into non-blocking mode. */
    public final static StreamErrorCode SECURE_ENABLE_NON_BLOCKING = new StreamErrorCode("SECURE_ENABLE_NON_BLOCKING", (short)(30));

    /** Cipher suites could not be set. */
    public final static StreamErrorCode SECURE_SET_CIPHER_SUITES = new StreamErrorCode("SECURE_SET_CIPHER_SUITES", (short)(31));

    /** Chain number field could not be updated. */
    public final static StreamErrorCode SECURE_SET_CHAIN_NUMBER = new StreamErrorCode("SECURE_SET_CHAIN_NUMBER", (short)(32));

    /** A server certificate file could not be found. */
    public final static StreamErrorCode SECURE_CERTIFICATE_FILE_NOT_FOUND = new StreamErrorCode("SECURE_CERTIFICATE_FILE_NOT_FOUND", (short)(33));

    /** A server certificate could not be read from file. */
    public final static StreamErrorCode SECURE_READ_CERTIFICATE = new StreamErrorCode("SECURE_READ_CERTIFICATE", (short)(34));

    /** A private key file could not be imported. */
    public final static StreamErrorCode SECURE_READ_PRIVATE_KEY = new StreamErrorCode("SECURE_READ_PRIVATE_KEY", (short)(35));

    /** A private key could not be set. */
    public final static StreamErrorCode SECURE_SET_PRIVATE_KEY = new StreamErrorCode("SECURE_SET_PRIVATE_KEY", (short)(36));

    /** A certificate expiry date could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_EXPIRY_DATE = new StreamErrorCode("SECURE_CERTIFICATE_EXPIRY_DATE", (short)(37));

    /** A certificate reference could not be exported. */
    public final static StreamErrorCode SECURE_EXPORT_CERTIFICATE = new StreamErrorCode("SECURE_EXPORT_CERTIFICATE", (short)(38));

    /** A certificate could not be added to an internal list. */
    public final static StreamErrorCode SECURE_ADD_CERTIFICATE = new StreamErrorCode("SECURE_ADD_CERTIFICATE", (short)(39));

    /** A trusted certificate file could not be found. */
    public final static StreamErrorCode SECURE_TRUSTED_CERTIFICATE_FILE_NOT_FOUND = new StreamErrorCode("SECURE_TRUSTED_CERTIFICATE_FILE_NOT_FOUND", (short)(40));

    /** A trusted certificate could not be read from file. */
    public final static StreamErrorCode SECURE_TRUSTED_CERTIFICATE_READ = new StreamErrorCode("SECURE_TRUSTED_CERTIFICATE_READ", (short)(41));

    /** The number of certificates could not be determined. */
    public final static StreamErrorCode SECURE_CERTIFICATE_COUNT = new StreamErrorCode("SECURE_CERTIFICATE_COUNT", (short)(42));

    /** A certificate could not be created. */
    public final static StreamErrorCode SECURE_CREATE_CERTIFICATE = new StreamErrorCode("SECURE_CREATE_CERTIFICATE", (short)(43));

    /** A certificate could not be imported. */
    public final static StreamErrorCode SECURE_IMPORT_CERTIFICATE = new StreamErrorCode("SECURE_IMPORT_CERTIFICATE", (short)(44));

    /** A random seed parameter could not be set. */
    public final static StreamErrorCode SECURE_SET_RANDOM_REF = new StreamErrorCode("SECURE_SET_RANDOM_REF", (short)(45));

    /** A random function could not be set. */
    public final static StreamErrorCode SECURE_SET_RANDOM_FUNC = new StreamErrorCode("SECURE_SET_RANDOM_FUNC", (short)(46));

    /** A protocol side parameter could not be set. */
    public final static StreamErrorCode SECURE_SET_PROTOCOL_SIDE = new StreamErrorCode("SECURE_SET_PROTOCOL_SIDE", (short)(47));

    /** A trusted certificate could not be added to an internal list. */
    public final static StreamErrorCode SECURE_ADD_TRUSTED_CERTIFICATE = new StreamErrorCode("SECURE_ADD_TRUSTED_CERTIFICATE", (short)(48));

    /** A private key object could not be created. */
    public final static StreamErrorCode SECURE_CREATE_PRIVATE_KEY_OBJECT = new StreamErrorCode("SECURE_CREATE_PRIVATE_KEY_OBJECT", (short)(49));

    /** The certificate expiry date has passed. */
    public final static StreamErrorCode SECURE_CERTIFICATE_EXPIRED = new StreamErrorCode("SECURE_CERTIFICATE_EXPIRED", (short)(50));

    /** The company unit could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_COMPANY_UNIT = new StreamErrorCode("SECURE_CERTIFICATE_COMPANY_UNIT", (short)(51));

    /** The common name could not be set. */
    public final static StreamErrorCode SECURE_CERTIFICATE_COMMON_NAME = new StreamErrorCode("SECURE_CERTIFICATE_COMMON_NAME", (short)(52));

    /** Failed to perform secure handshake. */
    public final static StreamErrorCode SECURE_HANDSHAKE = new StreamErrorCode("SECURE_HANDSHAKE", (short)(53));

    /** The HTTP version is not supported. */
    public final static StreamErrorCode HTTP_VERSION = new StreamErrorCode("HTTP_VERSION", (short)(54));

    /** Could not set the read I/O function. */
    public final static StreamErrorCode SECURE_SET_READ_FUNC = new StreamErrorCode("SECURE_SET_READ_FUNC", (short)(55));

    /** Could not set the write I/O function. */
    public final static StreamErrorCode SECURE_SET_WRITE_FUNC = new StreamErrorCode("SECURE_SET_WRITE_FUNC", (short)(56));

    /** The socket host name could not be found. */
    public final static StreamErrorCode SOCKET_HOST_NAME_NOT_FOUND = new StreamErrorCode("SOCKET_HOST_NAME_NOT_FOUND", (short)(57));

    /** A TCP/IP socket could not be created. */
    public final static StreamErrorCode SOCKET_CREATE_TCPIP = new StreamErrorCode("SOCKET_CREATE_TCPIP", (short)(58));

    /** A UDP socket could not be created. */
    public final static StreamErrorCode SOCKET_CREATE_UDP = new StreamErrorCode("SOCKET_CREATE_UDP", (short)(59));

    /** A socket could not be bound. */
    public final static StreamErrorCode SOCKET_BIND = new StreamErrorCode("SOCKET_BIND", (short)(60));

    /** The socket library could not be cleaned up. */
    public final static StreamErrorCode SOCKET_CLEANUP = new StreamErrorCode("SOCKET_CLEANUP", (short)(61));

    /** A socket could not be closed. */
    public final static StreamErrorCode SOCKET_CLOSE = new StreamErrorCode("SOCKET_CLOSE", (short)(62));

    /** A socket could not be connected. */
    public final static StreamErrorCode SOCKET_CONNECT = new StreamErrorCode("SOCKET_CONNECT", (short)(63));

    /** A socket name could not be retrieved. */
    public final static StreamErrorCode SOCKET_GET_NAME = new StreamErrorCode("SOCKET_GET_NAME", (short)(64));

    /** A socket option could not be retrieved. */
    public final static StreamErrorCode SOCKET_GET_OPTION = new StreamErrorCode("SOCKET_GET_OPTION", (short)(65));

    /** A socket option could not be set. */
    public final static StreamErrorCode SOCKET_SET_OPTION = new StreamErrorCode("SOCKET_SET_OPTION", (short)(66));

    /** A listen could not be performed on a socket. */
    public final static StreamErrorCode SOCKET_LISTEN = new StreamErrorCode("SOCKET_LISTEN", (short)(67));

    /** A socket could not be shut down. */
    public final static StreamErrorCode SOCKET_SHUTDOWN = new StreamErrorCode("SOCKET_SHUTDOWN", (short)(68));

    /** A <i>select</i> call failed. */
    public final static StreamErrorCode SOCKET_SELECT = new StreamErrorCode("SOCKET_SELECT", (short)(69));

    /** The socket library could not be started. */
    public final static StreamErrorCode SOCKET_STARTUP = new StreamErrorCode("SOCKET_STARTUP", (short)(70));

    /** The name for the local host could not be determined. */
    public final static StreamErrorCode SOCKET_LOCALHOST_NAME_NOT_FOUND = new StreamErrorCode("SOCKET_LOCALHOST_NAME_NOT_FOUND", (short)(71));

    /** A host name could not be retrieved from a host address. */
    public final static StreamErrorCode SOCKET_GET_HOST_BY_ADDR = new StreamErrorCode("SOCKET_GET_HOST_BY_ADDR", (short)(72));

    /** A network library could not be loaded. */
    public final static StreamErrorCode LOAD_NETWORK_LIBRARY = new StreamErrorCode("LOAD_NETWORK_LIBRARY", (short)(73));

    /** The port supplied is out of range. */
    public final static StreamErrorCode SOCKET_PORT_OUT_OF_RANGE = new StreamErrorCode("SOCKET_PORT_OUT_OF_RANGE", (short)(74));

    /** The ActiveSync port could not be found. */
    public final static StreamErrorCode ACTSYNC_NO_PORT = new StreamErrorCode("ACTSYNC_NO_PORT", (short)(75));

    /** ActiveSync is not installed. */
    public final static StreamErrorCode ACTSYNC_NOT_INSTALLED = new StreamErrorCode("ACTSYNC_NOT_INSTALLED", (short)(76));

    /** The content type HTTP header field was not specified. */
    public final static StreamErrorCode HTTP_CONTENT_TYPE_NOT_SPECIFIED = new StreamErrorCode("HTTP_CONTENT_TYPE_NOT_SPECIFIED", (short)(77));

    /** The HTTP client id was not set. */
    public final static StreamErrorCode HTTP_CLIENT_ID_NOT_SET = new StreamErrorCode("HTTP_CLIENT_ID_NOT_SET", (short)(78));

    /** The allocated buffer size for HTTP communications is out of range. */
    public final static StreamErrorCode HTTP_BUFFER_SIZE_OUT_OF_RANGE = new StreamErrorCode("HTTP_BUFFER_SIZE_OUT_OF_RANGE", (short)(79));

    /** Extra data remained when the read was ended. */
    public final static StreamErrorCode HTTP_EXTRA_DATA_END_READ = new StreamErrorCode("HTTP_EXTRA_DATA_END_READ", (short)(80));

    /** CRLF expected. */
    public final static StreamErrorCode HTTP_CRLF_ENCODED_MISSING = new StreamErrorCode("HTTP_CRLF_ENCODED_MISSING", (short)(81));

    /** CRLF was not found. */
    public final static StreamErrorCode HTTP_CRLF_MISSING = new StreamErrorCode("HTTP_CRLF_MISSING", (short)(82));

    /** No continued HTTP connection is available. */
    public final static StreamErrorCode HTTP_NO_CONTD_CONNECTION = new StreamErrorCode("HTTP_NO_CONTD_CONNECTION", (short)(83));

    /** CRLF expected after reading chunk length. */
    public final static StreamErrorCode HTTP_CHUNK_LEN_ENCODED_MISSING = new StreamErrorCode("HTTP_CHUNK_LEN_ENCODED_MISSING", (short)(84));

    /** A bad character was found in the chunk length. */
    public final static StreamErrorCode HTTP_CHUNK_LEN_BAD_CHARACTER = new StreamErrorCode("HTTP_CHUNK_LEN_BAD_CHARACTER", (short)(85));

    /** An HTTP status code was not found. */
    public final static StreamErrorCode HTTP_BAD_STATUS_CODE = new StreamErrorCode("HTTP_BAD_STATUS_CODE", (short)(86));

    /** The HTTP transfer encoding is unknown. */
    public final static StreamErrorCode HTTP_UNKNOWN_TRANSFER_ENCODING = new StreamErrorCode("HTTP_UNKNOWN_TRANSFER_ENCODING", (short)(87));

    /** An HTTP cookie could not be parsed. */
    public final static StreamErrorCode HTTP_UNABLE_TO_PARSE_COOKIE = new StreamErrorCode("HTTP_UNABLE_TO_PARSE_COOKIE", (short)(88));

    /** An HTTP POST was expected. */
    public final static StreamErrorCode HTTP_EXPECTED_POST = new StreamErrorCode("HTTP_EXPECTED_POST", (short)(89));

    /** The liveness interval is out of range. */
    public final static StreamErrorCode SOCKET_LIVENESS_OUT_OF_RANGE = new StreamErrorCode("SOCKET_LIVENESS_OUT_OF_RANGE", (short)(200));

    /** Incoming data did not arrive before the read timeout interval. */
    public final static StreamErrorCode READ_TIMEOUT = new StreamErrorCode("READ_TIMEOUT", (short)(201));

    /** Outgoing data could not be written before the write timeout interval. */
    public final static StreamErrorCode WRITE_TIMEOUT = new StreamErrorCode("WRITE_TIMEOUT", (short)(202));

    /** DUN is not supported on this platform. */
    public final static StreamErrorCode DUN_NOT_SUPPORTED = new StreamErrorCode("DUN_NOT_SUPPORTED", (short)(203));

    /** The specified DUN connection cannot be established. */
    public final static StreamErrorCode DUN_DIAL_FAILED = new StreamErrorCode("DUN_DIAL_FAILED", (short)(204));

    /** The server certificate was not set. */
    public final static StreamErrorCode SECURE_NO_SERVER_CERTIFICATE = new StreamErrorCode("SECURE_NO_SERVER_CERTIFICATE", (short)(205));

    /** The server certificate password was not set. */
    public final static StreamErrorCode SECURE_NO_SERVER_CERTIFICATE_PASSWORD = new StreamErrorCode("SECURE_NO_SERVER_CERTIFICATE_PASSWORD", (short)(206));

    /** No trusted roots were set. */
    public final static StreamErrorCode SECURE_NO_TRUSTED_ROOTS = new StreamErrorCode("SECURE_NO_TRUSTED_ROOTS", (short)(207));

    /** The server certificate password was redundant. */
    public final static StreamErrorCode SECURE_REDUNDANT_SERVER_CERTIFICATE_PASSWORD = new StreamErrorCode("SECURE_REDUNDANT_SERVER_CERTIFICATE_PASSWORD", (short)(208));

    /** The server requires authentication. */
    public final static StreamErrorCode HTTP_AUTHENTICATION_REQUIRED = new StreamErrorCode("HTTP_AUTHENTICATION_REQUIRED", (short)(209));

    /** Proxy authentication is required. */
    public final static StreamErrorCode HTTP_PROXY_AUTHENTICATION_REQUIRED = new StreamErrorCode("HTTP_PROXY_AUTHENTICATION_REQUIRED", (short)(210));

    /** Server authentication failed. */
    public final static StreamErrorCode HTTP_AUTHENTICATION_FAILED = new StreamErrorCode("HTTP_AUTHENTICATION_FAILED", (short)(211));

    /** Proxy server authentication failed. */
    public final static StreamErrorCode HTTP_PROXY_AUTHENTICATION_FAILED = new StreamErrorCode("HTTP_PROXY_AUTHENTICATION_FAILED", (short)(212));

    /** No user ID was supplied. */
    public final static StreamErrorCode HTTP_NO_USERID = new StreamErrorCode("HTTP_NO_USERID", (short)(213));

    /** No password was supplied. */
    public final static StreamErrorCode HTTP_NO_PASSWORD = new StreamErrorCode("HTTP_NO_PASSWORD", (short)(214));

    /** Unsupported authentication algorithm. */
    public final static StreamErrorCode HTTP_UNSUPPORTED_AUTH_ALGORITHM = new StreamErrorCode("HTTP_UNSUPPORTED_AUTH_ALGORITHM", (short)(215));

    /** HTTP header parse error. */
    public final static StreamErrorCode HTTP_HEADER_PARSE_ERROR = new StreamErrorCode("HTTP_HEADER_PARSE_ERROR", (short)(216));

    /** Server authentication failed. */
    public final static StreamErrorCode HTTP_SERVER_AUTH_FAILED = new StreamErrorCode("HTTP_SERVER_AUTH_FAILED", (short)(217));

    /** The operation was interrupted. */
    public final static StreamErrorCode INTERRUPTED = new StreamErrorCode("INTERRUPTED", (short)(218));

    /** HTTP encountered an invalid character. */
    public final static StreamErrorCode HTTP_INVALID_CHARACTER = new StreamErrorCode("HTTP_INVALID_CHARACTER", (short)(219));

    /** An internal error occurred. */
    public final static StreamErrorCode INTERNAL = new StreamErrorCode("INTERNAL", (short)(220));

    /** The system certificate store cannot be opened. */
    public final static StreamErrorCode SECURE_OPEN_SYSTEM_CERT_STORE = new StreamErrorCode("SECURE_OPEN_SYSTEM_CERT_STORE", (short)(221));

    /** A certificate cannot be imported from the system store. */
    public final static StreamErrorCode SECURE_IMPORT_CERT_FROM_SYSTEM_STORE = new StreamErrorCode("SECURE_IMPORT_CERT_FROM_SYSTEM_STORE", (short)(222));

    /** There are no certificates in the system certificate store. */
    public final static StreamErrorCode SECURE_NO_CERTS_IN_SYS_STORE = new StreamErrorCode("SECURE_NO_CERTS_IN_SYS_STORE", (short)(223));

    /** Could not load a library. */
    public final static StreamErrorCode LOAD_LIBRARY_FAILURE = new StreamErrorCode("LOAD_LIBRARY_FAILURE", (short)(224));

    /** Could not find the required entry point in a library. */
    public final static StreamErrorCode LIBRARY_ENTRY_POINT_NOT_FOUND = new StreamErrorCode("LIBRARY_ENTRY_POINT_NOT_FOUND", (short)(225));

    /** The sync protocol was invalid. */
    public final static StreamErrorCode INVALID_SYNC_PROTOCOL = new StreamErrorCode("INVALID_SYNC_PROTOCOL", (short)(226));

    /** An internal protocol could not be loaded. */
    public final static StreamErrorCode INTERNAL_PROTOCOL_NOT_LOADED = new StreamErrorCode("INTERNAL_PROTOCOL_NOT_LOADED", (short)(227));

    /* This is the array searched by the get() method */
    private static final StreamErrorCode[] _values = {
	NONE,
	PARAMETER,
	PARAMETER_NOT_UINT32,
	PARAMETER_NOT_UINT32_RANGE,
	PARAMETER_NOT_BOOLEAN,
	PARAMETER_NOT_HEX,
	MEMORY_ALLOCATION,
	PARSE,
	READ,
	WRITE,
	END_WRITE,
	END_READ,
	NOT_IMPLEMENTED,
	WOULD_BLOCK,
	GENERATE_RANDOM,
	INIT_RANDOM,
	SEED_RANDOM,
	CREATE_RANDOM_OBJECT,
	SHUTTING_DOWN,
	DEQUEUING_CONNECTION,
	SECURE_CERTIFICATE_ROOT,
	SECURE_CERTIFICATE_COMPANY_NAME,
	SECURE_CERTIFICATE_CHAIN_LENGTH,
	SECURE_CERTIFICATE_REF,
	SECURE_CERTIFICATE_NOT_TRUSTED,
	SECURE_DUPLICATE_CONTEXT,
	SECURE_SET_IO,
	SECURE_SET_IO_SEMANTICS,
	SECURE_CERTIFICATE_CHAIN_FUNC,
	SECURE_CERTIFICATE_CHAIN_REF,
	SECURE_ENABLE_NON_BLOCKING,
	SECURE_SET_CIPHER_SUITES,
	SECURE_SET_CHAIN_NUMBER,
	SECURE_CERTIFICATE_FILE_NOT_FOUND,
	SECURE_READ_CERTIFICATE,
	SECURE_READ_PRIVATE_KEY,
	SECURE_SET_PRIVATE_KEY,
	SECURE_CERTIFICATE_EXPIRY_DATE,
	SECURE_EXPORT_CERTIFICATE,
	SECURE_ADD_CERTIFICATE,
	SECURE_TRUSTED_CERTIFICATE_FILE_NOT_FOUND,
	SECURE_TRUSTED_CERTIFICATE_READ,
	SECURE_CERTIFICATE_COUNT,
	SECURE_CREATE_CERTIFICATE,
	SECURE_IMPORT_CERTIFICATE,
	SECURE_SET_RANDOM_REF,
	SECURE_SET_RANDOM_FUNC,
	SECURE_SET_PROTOCOL_SIDE,
	SECURE_ADD_TRUSTED_CERTIFICATE,
	SECURE_CREATE_PRIVATE_KEY_OBJECT,
	SECURE_CERTIFICATE_EXPIRED,
	SECURE_CERTIFICATE_COMPANY_UNIT,
	SECURE_CERTIFICATE_COMMON_NAME,
	SECURE_HANDSHAKE,
	HTTP_VERSION,
	SECURE_SET_READ_FUNC,
	SECURE_SET_WRITE_FUNC,
	SOCKET_HOST_NAME_NOT_FOUND,
	SOCKET_CREATE_TCPIP,
	SOCKET_CREATE_UDP,
	SOCKET_BIND,
	SOCKET_CLEANUP,
	SOCKET_CLOSE,
	SOCKET_CONNECT,
	SOCKET_GET_NAME,
	SOCKET_GET_OPTION,
	SOCKET_SET_OPTION,
	SOCKET_LISTEN,
	SOCKET_SHUTDOWN,
	SOCKET_SELECT,
	SOCKET_STARTUP,
	SOCKET_LOCALHOST_NAME_NOT_FOUND,
	SOCKET_GET_HOST_BY_ADDR,
	LOAD_NETWORK_LIBRARY,
	SOCKET_PORT_OUT_OF_RANGE,
	ACTSYNC_NO_PORT,
	ACTSYNC_NOT_INSTALLED,
	HTTP_CONTENT_TYPE_NOT_SPECIFIED,
	HTTP_CLIENT_ID_NOT_SET,
	HTTP_BUFFER_SIZE_OUT_OF_RANGE,
	HTTP_EXTRA_DATA_END_READ,
	HTTP_CRLF_ENCODED_MISSING,
	HTTP_CRLF_MISSING,
	HTTP_NO_CONTD_CONNECTION,
	HTTP_CHUNK_LEN_ENCODED_MISSING,
	HTTP_CHUNK_LEN_BAD_CHARACTER,
	HTTP_BAD_STATUS_CODE,
	HTTP_UNKNOWN_TRANSFER_ENCODING,
	HTTP_UNABLE_TO_PARSE_COOKIE,
	HTTP_EXPECTED_POST,
	SOCKET_LIVENESS_OUT_OF_RANGE,
	READ_TIMEOUT,
	WRITE_TIMEOUT,
	DUN_NOT_SUPPORTED,
	DUN_DIAL_FAILED,
	SECURE_NO_SERVER_CERTIFICATE,
	SECURE_NO_SERVER_CERTIFICATE_PASSWORD,
	SECURE_NO_TRUSTED_ROOTS,
	SECURE_REDUNDANT_SERVER_CERTIFICATE_PASSWORD,
	HTTP_AUTHENTICATION_REQUIRED,
	HTTP_PROXY_AUTHENTICATION_REQUIRED,
	HTTP_AUTHENTICATION_FAILED,
	HTTP_PROXY_AUTHENTICATION_FAILED,
	HTTP_NO_USERID,
	HTTP_NO_PASSWORD,
	HTTP_UNSUPPORTED_AUTH_ALGORITHM,
	HTTP_HEADER_PARSE_ERROR,
	HTTP_SERVER_AUTH_FAILED,
	INTERRUPTED,
	HTTP_INVALID_CHARACTER,
	INTERNAL,
	SECURE_OPEN_SYSTEM_CERT_STORE,
	SECURE_IMPORT_CERT_FROM_SYSTEM_STORE,
	SECURE_NO_CERTS_IN_SYS_STORE,
	LOAD_LIBRARY_FAILURE,
	LIBRARY_ENTRY_POINT_NOT_FOUND,
	INVALID_SYNC_PROTOCOL,
	INTERNAL_PROTOCOL_NOT_LOADED
    };

    /**
     * This is the text returned by toString. For the predefined constants it matches the field
     * name. For codes created by get it has the form "unknown(n)".
     */
    private String _name;

    /**
     * This is the numeric value that get searches for and that equals compares. It is kept as a
     * short to match the parameter type of get.
     */
    private short _code;

    /* Converts the error code to a string. */
    public final String toString() {
	// For a predefined constant this returns its field name. For an undefined code it returns
	// "unknown(n)", so logging a code never prints null.
	return _name;
    }

    /* Compares if two error codes are equal. */
    public final boolean equals(final Object value) {
	// Equality depends only on the numeric code; the name is ignored. A constant and an
	// "unknown(n)" object created by get with the same number would compare equal. A null argument
	// or an object of another type gives false. The instanceof test comes before the cast, so the
	// cast cannot fail.
	if ((value == null) || !(value instanceof StreamErrorCode) || (((StreamErrorCode)(value))._code != _code))
	    return false;
	// This point is reached only when the argument is a StreamErrorCode carrying the same code as
	// this one.
	return true;
    }

    /* Equal error codes have the same code, so the code is their hash. */
    public final int hashCode() {
	return _code;
    }

    /* Returns the error code with the given value, or a new error code
	   named "unknown(value)" if none is defined.
	   The <i>equals</i> method should be used for comparing error codes. */
    static final StreamErrorCode get(final short value) {
	// The search walks the table from the start and returns the first entry whose code matches.
	// The table depends on the static initialization order: it is declared after all the
	// constants, so each element is already set when the array is built. If the array were moved
	// above the constants, its elements would be null and this loop would throw a
	// NullPointerException on the first lookup. Any new constant must also be added to the table,
	// or get will hand back an "unknown(n)" object for its code instead of the named constant.
	for (int i = 0; i < _values.length; i++) {
	    // Codes are compared as shorts, so a value is matched only by number, never by name. If
	    // two constants were ever given the same number, the one listed earlier in the table would
	    // always win.
	    if (_values[i]._code == value)
		return _values[i];
	}
	// A code not found in the table still yields a usable object, never null and never an
	// exception. Its name is built from the number, so get((short)150) is named "unknown(150)";
	// the codes jump from 89 to 200, so any value in that gap lands here. Each call makes a fresh
	// instance, so two calls with the same unknown value give distinct objects that are still
	// equal under equals, because equals looks only at the code. This is why callers must compare
	// with equals rather than ==.
	return new StreamErrorCode("unknown(" + value + ")", value);
    }

    /* Create an error code. */
    private StreamErrorCode(final String name, final short code) {
	// The name and code are set only here and are never reassigned, so each instance keeps the
	// same value for its whole life.
	_name = name;
	// The constructor does not check whether a code is already taken. Keeping the numbers distinct
	// depends entirely on the constant definitions above.
	_code = code;
    }
}
