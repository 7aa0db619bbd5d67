/*
 * Wraps a native synchronization-settings object that is known only by the int key constructor_
 * returns. Every other native method here is static and takes that key, so the Java object holds
 * no settings of its own. SyncParms stores both this object and its key and forwards each getter
 * and setter through these statics. The native object lives until finalize hands the key to
 * destructor_.
 */
package welredex.native_ultralite;

import java.sql.SQLException;

final class SyncInfo {

	/**
	 * Zero means native construction failed, so a constructed instance never holds zero.
	 */
	int _jniKey;

	SyncInfo() throws SQLException {
		_jniKey = constructor_();
		// A failed native allocation becomes an SQLException with code -78, with the message taken
		// from DatabaseManager.getSQLMsg.
		if (_jniKey == 0) {
			int sqlCode = -78;
			throw new SQLException(DatabaseManager.getSQLMsg(sqlCode, null, null, null), null, sqlCode);
		}
	}

	private final static native int constructor_();
	/**
	 * Copies settings from infoKey into thisKey; SyncParms.copyFrom passes its own key first and
	 * the source key second.
	 */
	final static native void copyFrom_(int thisKey, int infoKey);
	final static native int getNumAuthParms_(int infoKey);
	final static native String getAuthParm_(int infoKey, int index);
	final static native void setNumAuthParms_(int infoKey, int v);
	final static native void setAuthParm_(int infoKey, int index, String v);
	final static native short getAuthStatus_(int infoKey);
	final static native boolean getCheckpointStore_(int infoKey);
	final static native void setCheckpointStore_(int infoKey, boolean v);
	final static native boolean getDisableConcurrency_(int infoKey);
	final static native void setDisableConcurrency_(int infoKey, boolean v);
	final static native boolean getDownloadOnly_(int infoKey);
	final static native void setDownloadOnly_(int infoKey, boolean v);
	final static native boolean getKeepPartialDownload_(int infoKey);
	final static native void setKeepPartialDownload_(int infoKey, boolean v);
	final static native boolean getIgnoredRows_(int infoKey);
	final static native String getNewPassword_(int infoKey);
	final static native void setNewPassword_(int infoKey, String v);
	final static native String getPassword_(int infoKey);
	final static native void setPassword_(int infoKey, String v);
	final static native boolean getPingOnly_(int infoKey);
	final static native void setPingOnly_(int infoKey, boolean v);
	final static native int getPublicationMask_(int infoKey);
	final static native void setPublicationMask_(int infoKey, int v);
	final static native boolean getResumePartialDownload_(int infoKey);
	final static native void setResumePartialDownload_(int infoKey, boolean v);
	final static native boolean getSendColumnNames_(int infoKey);
	final static native void setSendColumnNames_(int infoKey, boolean v);
	final static native boolean getSendDownloadAck_(int infoKey);
	final static native void setSendDownloadAck_(int infoKey, boolean v);
	/**
	 * The short is a StreamType ordinal, 0 to 4 when set through SyncParms.setStream, which writes
	 * UNKNOWN's 0 for null.
	 */
	final static native short getStream_(int infoKey);
	final static native void setStream_(int infoKey, short v);
	final static native String getStreamParms_(int infoKey);
	/**
	 * SyncParms passes the caller's string and a reduced form: "host=x" gives
	 * "host=x;reduce_observer_calls=1", and null gives "reduce_observer_calls=1".
	 */
	final static native void setStreamParms_(int infoKey, String nonReducedStreamParms, String reducedStreamParms);
	final static native short getStreamErrorCode_(int infoKey);
	final static native short getStreamErrorContext_(int infoKey);
	final static native short getStreamErrorID_(int infoKey);
	final static native int getStreamErrorSystem_(int infoKey);
	final static native boolean getUploadOK_(int infoKey);
	final static native boolean getUploadOnly_(int infoKey);
	final static native void setUploadOnly_(int infoKey, boolean v);
	final static native String getUserName_(int infoKey);
	final static native void setUserName_(int infoKey, String v);
	final static native String getVersion_(int infoKey);
	final static native void setVersion_(int infoKey, String v);


	/**
	 * SyncParms keeps a reference to this object, so the key stays valid while any SyncParms using
	 * it is reachable.
	 */
	protected final void finalize() {
		destructor_(_jniKey);
	}

	private final static native void destructor_(int jniKey);

}
