package welredex.native_ultralite;

/**
 * The known authentication status codes.
 */
public final class AuthStatusCode {
    /**
     * The status can not be determined.
     */
    public static final AuthStatusCode UNKNOWN = new AuthStatusCode ("UNKNOWN", 0);
    /**
     * The status is valid.
     */
    public static final AuthStatusCode VALID = new AuthStatusCode ("VALID", 1000);
    /**
     * The status is valid but expires soon.
     */
    public static final AuthStatusCode VALID_BUT_EXPIRES_SOON = new AuthStatusCode ("VALID_BUT_EXPIRES_SOON", 2000);
    /**
     * The status is expired.
     */
    public static final AuthStatusCode EXPIRED = new AuthStatusCode ("EXPIRED", 3000);
    /**
     * The status is invalid.
     */
    public static final AuthStatusCode INVALID = new AuthStatusCode ("INVALID", 4000);
    /**
     * The credentials are in use.
     */
    public static final AuthStatusCode IN_USE = new AuthStatusCode ("IN_USE", 5000);

    public final String toString(){ 
        return _name; 
    }
    /**
     * Equality compares only the numeric code, so an instance built by get for an unknown value
     * equals any other instance with the same code. hashCode is not overridden, so equal instances
     * can hash differently.
     */
    public final boolean equals(Object obj){ 
        return (obj != null && obj instanceof AuthStatusCode && ((AuthStatusCode)obj)._code == this._code); 
    }

    /* package */ static final AuthStatusCode get(short code){
        // codes that are not known get a new instance named after the value
        for (int i = 0; i < _values.length; ++i){
            AuthStatusCode t = _values[i];
            if (t._code == code)
                return t;
        }
        // A code not in _values gets a fresh instance on every call, named for example
        // "unknown(42)". Compare the result with equals rather than ==.
        return new AuthStatusCode("unknown(" + code + ")", code);
    }

    private AuthStatusCode(String name, int code){
        _name = name;
        // The int code is narrowed to short. Every known code, 0 through 5000, fits without loss.
        _code = (short) code;
    }

    /**
     * This array is built after the constants above because static fields are initialised in
     * textual order. Moving it earlier would fill it with nulls.
     */
    private static final AuthStatusCode[] _values = new AuthStatusCode[] 
     {
         UNKNOWN, VALID, VALID_BUT_EXPIRES_SOON, EXPIRED, INVALID, IN_USE
     };
    private String _name;
    private short _code;
}
