package welredex.native_ultralite;

import java.sql.SQLException;

/**
 * Contains parameters used to synchronize a UltraLite database with a MobiLink server.
 */
public class SyncParms {

	/**
	 * This is the same key as _syncInfo. Every getter and setter reads or writes the native record
	 * directly, so this class holds no values of its own and two SyncParms built on one SyncInfo
	 * see each other's changes.
	 */
	int _jniKey;
	/**
	 * Held so the SyncInfo stays reachable, since its finalize frees the native record that
	 * _jniKey names.
	 */
	SyncInfo _syncInfo;

	/**
	 * The SyncInfo constructor throws on key 0, so a SyncParms built from it starts with a created
	 * record.
	 */
	SyncParms(SyncInfo info) {
		_syncInfo = info;
		_jniKey = info._jniKey;
	}
	
	/**
	 * Copies the values from the supplied SyncParms argument into this
	 * SyncParms instance.
	 * @param sourceSyncParms
	 */
	public void copyFrom(SyncParms sourceSyncParms) {
		// Copies from the source's native record into this one. A null source throws
		// NullPointerException before the call.
		SyncInfo.copyFrom_(_jniKey, sourceSyncParms._jniKey);
	}

	/**
	 * Returns the synchronization script parameters.
	 * 
	 * @return An array of strings each containing a single synchronization
	 *         script parameter.
	 *         If no parameters were previously set null is returned.
	 * @see #setAuthenticationParms
	 */
	public String[] getAuthenticationParms() {
		// Stays null when the native count is zero, so callers get null rather than an empty array
		// when nothing was set.
		String[] result = null;
		int count = SyncInfo.getNumAuthParms_(_jniKey);
		if (count > 0) {
			result = new String[count];
			for (int i = 0; i < count; i++) {
				// Each entry is fetched by its index, so the array order matches the order given
				// to setAuthenticationParms.
				result[i] = SyncInfo.getAuthParm_(_jniKey, i);
			}
		}
		return result;
	}

	/**
	 * Sets the synchronization script parameters.
	 * 
	 * @see #getAuthenticationParms
	 * @param authParms An array of strings each containing a single synchronization
	 *         script parameter.
	 */
	public void setAuthenticationParms(String[] authParms) {
		if (authParms != null) {
			// The count goes first, then each entry by index 0 to length - 1. Elements are passed
			// as they are, null entries included.
			SyncInfo.setNumAuthParms_(_jniKey, authParms.length);
			for (int i = 0; i < authParms.length; i++) {
				SyncInfo.setAuthParm_(_jniKey, i, authParms[i]);
			}
		} else {
			// A null array clears the parameters, so getAuthenticationParms then returns null. An
			// empty array has the same effect through the branch above.
			SyncInfo.setNumAuthParms_(_jniKey, 0);
		}
		
	}

	/**
	 * Indicates whether checkpoint information is stored in a file between synchronizations.
	 * By default a checkpoint store is not kept and this is returned as false.
	 * 
	 * @see #setCheckpointStore
	 */
	public boolean getCheckpointStore() {
		return SyncInfo.getCheckpointStore_(_jniKey);
	}

	/**
	 * Set to true to keep checkpoint information in a file between
	 * synchronizations.
	 * 
	 * @param checkpointStore if true, keep checkpoint information in a file
	 *        between synchronizations.
	 * @see #getCheckpointStore
	 */
	public void setCheckpointStore(boolean checkpointStore) {
		SyncInfo.setCheckpointStore_(_jniKey, checkpointStore);
	}

	/**
	 * Indicates whether concurrency control at the UltraLite client is disabled.
	 * Concurrency control is disabled when doing uploads only so this is normally
	 * <code>false</code>.
	 * 
	 * @see #setDisableConcurrency
	 */
	public boolean getDisableConcurrency() {
		return SyncInfo.getDisableConcurrency_(_jniKey);
	}

	/**
	 * Set to true to disable concurrency control at the UltraLite client.
	 * 
	 * @see #getDisableConcurrency
	 * @param disableConcurrency if true, disable concurrency control at the UltraLite client
	 */
	public void setDisableConcurrency(boolean disableConcurrency) {
		SyncInfo.setDisableConcurrency_(_jniKey, disableConcurrency);
	}

	/**
	 * Indicates if this is a download only synch.
	 * 
	 * @see #setDownloadOnly
	 */
	public boolean getDownloadOnly() {
		return SyncInfo.getDownloadOnly_(_jniKey);
	}

	/**
	 * Set to true to do a download only synchronization (that is, do not upload
	 * changes).
	 * 
	 * @see #getDownloadOnly
	 * @param downloadOnly if true, the synchronization will be a download only
	 */
	public void setDownloadOnly(boolean downloadOnly) {
		SyncInfo.setDownloadOnly_(_jniKey, downloadOnly);
	}

	/**
	 * If false, a partially completed synchronization download is rolled back and
	 * the MobiLink server directed to rollback the last synchronization attempt.
	 * If true, the partially completed synchronization download is committed.
	 * In either case, the <code>upload_ok</code> synchronization event is not executed.
	 * The default value is <code>false</code>.
	 * 
	 * @see #setKeepPartialDownload
	 */
	public boolean getKeepPartialDownload() {
		return SyncInfo.getKeepPartialDownload_(_jniKey);
	}

	/**
	 * If false, a partially completed synchronization download is rolled back (default).
	 * If set to true, the partially completed synchronization download is committed. 
	 * In either case, the <code>upload_ok</code> synchronization event is not executed.
	 * 
	 * @param keepPartialDownload Whether to keep a partial download operation
	 * @see #getKeepPartialDownload
	 */
	public void setKeepPartialDownload(boolean keepPartialDownload) {
		SyncInfo.setKeepPartialDownload_(_jniKey, keepPartialDownload);
	}


	/**
	 * Gets the new value for the synchronization password.
	 * 
	 * The new password is applied at the MobiLink server. After synchronizing
	 * you should change the getPassword value to this value so that subsequent
	 * synchronizations succeed.
	 * 
	 * @see #setNewPassword
	 * @see #setPassword
	 */
	public String getNewPassword() {
		return SyncInfo.getNewPassword_(_jniKey);
	}

	/**
	 * Changes the password used to authenticate this connection with a MobiLink server.
	 * 
	 * The new setNewPassword is applied at the MobiLink server and after synchronizing
	 * you should change the getPassword value to this value so that subsequent
	 * synchronizations succeed.
	 * 
	 * @param newPassword The new password for synchronization with the MobiLink server.
	 * @see #getNewPassword
	 * @see #setPassword
	 */
	public void setNewPassword(String newPassword) {
		// The new password and the current one are separate native values, so setting this one
		// leaves getPassword unchanged.
		SyncInfo.setNewPassword_(_jniKey, newPassword);
	}

	/**
	 * Gets the synchronization password.
	 * 
	 * @see #getNewPassword
	 * @see #setNewPassword
	 * @see #setPassword
	 */
	public String getPassword() {
		return SyncInfo.getPassword_(_jniKey);
	}

	/**
	 * Changes the password used to authenticate this connection with a Mobilink server.
	 * 
	 * The current password is used to synchronize with the MobiLink server.
	 * The password can be changed by using the setNewPassword property.
	 * 
	 * @see #getNewPassword
	 * @see #setNewPassword
	 * @see #getPassword
	 */
	public void setPassword(String password) {
		SyncInfo.setPassword_(_jniKey, password);
	}

	/**
	 * Gets whether only pinging the MobiLink server is enabled.
	 * 
	 * @see #setPingOnly
	 */
	public boolean getPingOnly() {
		return SyncInfo.getPingOnly_(_jniKey);
	}

	/**
	 * When set, connectivity to the MobiLink server is tested but no
	 * synchronization is performed.
	 * If set to true, only a ping link to the MobiLink server is to be tested
	 * without synchronizing.
	 * 
	 * @see #getPingOnly
	 * @param pingOnly true for ping only.
	 */
	public void setPingOnly(boolean pingOnly) {
		SyncInfo.setPingOnly_(_jniKey, pingOnly);
	}

	/**
	 * Gets the publications for upload.
	 * 
	 * @return A bit mask representing the publication to synchronize (included
	 *         in the upload).
	 * @see #setPublicationMask
	 */
	public int getPublicationMask() {
		return SyncInfo.getPublicationMask_(_jniKey);
	}

	/**
	 * Changes the publications to be synchronized.
	 * 
	 * @param publicationMask A bitmask indicating which publications to include in
	 *        the upload. Use a bitwise or operation to build a publication
	 *        mask.
	 * @see #getPublicationMask
	 */
	public void setPublicationMask(int publicationMask) {
		// The mask is stored as given, and no bits are checked here.
		SyncInfo.setPublicationMask_(_jniKey, publicationMask);
	}

	/**
	 * Gets whether an attempt is made the resume download.
	 * 
	 * @see #setResumePartialDownload
	 */
	public boolean getResumePartialDownload() {
		return SyncInfo.getResumePartialDownload_(_jniKey);
	}

	/**
	 * To continue the previous download; attempt to recover download information
	 * from a previous incomplete download.
	 * Partial downloads are only detected when <code>synchronize</code> is called.
	 * If set to true, and the previous call to <code>synchronize</code> failed in the download phase
	 * and that synchronization's <code>keep_partial_download</code> setting is true, then
	 * a check is made for the temporary file where UltraLite stores the download stream locally.
	 * If the temporary file exists then UltraLite attempts to complete the download before performing an
	 * upload. If UltraLite is unable to re-establish the context for this download,
	 * or a file error occurs trying to access the partial download data, then <code>synchronize</code>
	 * returns with an error setting SQLCODE to REQUEST_ERROR and the <code>partial download lost</code>
	 * synchronization event is executed. In this case, the partial download should be discarded by setting
	 * <code>keep_partial download</code> to false and calling <code>synchronize</code> again.
	 * 
	 * @param resumePartialDownload  If true, an attempt is made to resume the previous and failed download.
	 * @see #getResumePartialDownload
	 */
	public void setResumePartialDownload(boolean resumePartialDownload) {
		SyncInfo.setResumePartialDownload_(_jniKey, resumePartialDownload);
	}

	/**
	 * Gets whether column names are sent during upload.
	 * 
	 * @see #setSendColumnNames
	 */
	public boolean getSendColumnNames() {
		return SyncInfo.getSendColumnNames_(_jniKey);
	}

	/**
	 * Controls the sending of column names with uploaded rows.
	 * By adding column names to the upload it is possible for the MobiLink server to perform 
	 * name-based mapping. The upload stream increases in size when column names are included.
	 * If set to true, column names are sent as part of the upload, allowing the MobiLink server
	 * to perform schema evolution by matching columns by name.
	 * However, the upload stream increases in size because column names are sent.
	 * The default is false.

	 * @param sendColumnNames whether to send column names during upload
	 * @see #getSendColumnNames
	 */
	public void setSendColumnNames(boolean sendColumnNames) {
		SyncInfo.setSendColumnNames_(_jniKey, sendColumnNames);
	}

	/**
	 * Gets whether a download acknowledgment is send to the MobiLink server.
	 * 
	 * @see #setSendDownloadAck
	 */
	public boolean getSendDownloadAck() {
		return SyncInfo.getSendDownloadAck_(_jniKey);
	}

	/**
	 * If true, sends an acknowledgment to the MobiLink server that the previous
	 * download was committed at the UltraLite device.
	 * 
	 * @see #getSendDownloadAck
	 * @param sendDownloadAck whether to send an acknowledgement of the download
	 */
	public void setSendDownloadAck(boolean sendDownloadAck) {
		SyncInfo.setSendDownloadAck_(_jniKey, sendDownloadAck);
	}

	/**
	 * Gets the synchronization stream used during synchronization.
	 * 
	 * @see #setStream
	 * @return enumeration value of the stream type
	 */
	public StreamType getStream() {
		// The native value is used as an index into StreamType's table with no check, so a value
		// outside 0 to 4 throws ArrayIndexOutOfBoundsException.
		return StreamType.getStreamType(SyncInfo.getStream_(_jniKey));
	}

	/**
	 * Sets the type of stream used for communications with a MobiLink server.
	 * 
	 * @param streamType the stream type
	 * @see #getStream
	 */
	public void setStream(StreamType streamType) throws SQLException {
		// A null stream type is stored as UNKNOWN, ordinal 0, so getStream then returns UNKNOWN
		// rather than null.
		if (streamType != null) {
			// The ordinal is what the native record stores, so it must match the index used by
			// StreamType.getStreamType.
			SyncInfo.setStream_(_jniKey, streamType.getOrdinal());
		} else {
			SyncInfo.setStream_(_jniKey, StreamType.UNKNOWN.getOrdinal());
		}
	}

	/**
	 * Gets the synchronization stream parameters.
	 * 
	 * @see #setStreamParms
	 */
	public String getStreamParms() {
		return SyncInfo.getStreamParms_(_jniKey);
	}

	/**
	 * Sets the stream parameters for a specific type of stream. The stream
	 * parameters configure the communications with the MobiLink
	 * Synchronization Server. The stream parameters specified here are used when
	 * a MobiLink Synchronization Server is contacted by UltraLite.
	 * MobiLink also sends parameters to the stream object of UltraLite.
	 * These parameters are used during that stream's execution.
	 * 
	 * @see #getStreamParms
	 * @param streamParms A string that consists of semicolon-separated name-value pairs
	 * setting size measured in units specific to the stream.
	 */
	public void setStreamParms(String streamParms) {
		// Both forms go to native code: the caller's string unchanged, and a copy with this
		// setting appended. For "host=h;port=2439" the second form is
		// "host=h;port=2439;reduce_observer_calls=1".
		String reduceObserverCalls = "reduce_observer_calls=1";
		String reducedStreamParms;

		if (streamParms != null) {
			// The separator is always added, so a caller string ending in ';' yields ';;' before
			// the appended setting.
			reducedStreamParms = streamParms + ";" + reduceObserverCalls;
		} else {
			// With no caller parameters the second form is the setting alone, and the first
			// argument stays null.
			reducedStreamParms = reduceObserverCalls;
		}
		SyncInfo.setStreamParms_(_jniKey, streamParms, reducedStreamParms);
	}

	/**
	 * Indicates if this is an upload only synchronization.
	 * 
	 * @see #setUploadOnly
	 */
	public boolean getUploadOnly() {
		return SyncInfo.getUploadOnly_(_jniKey);
	}

	/**
	 * Set to true to do an upload only synchronization (do not download).
	 * 
	 * @see #getUploadOnly
	 */
	public void setUploadOnly(boolean uploadOnly) {
		// Upload-only and download-only are stored separately, and nothing here stops both from
		// being true.
		SyncInfo.setUploadOnly_(_jniKey, uploadOnly);
	}

	/**
	 * Gets the synchronization user name.
	 * 
	 * This is the user name known to the MobiLink server that you are
	 * connecting to.
	 * 
	 * @see #setUserName
	 */
	public String getUserName() {
		return SyncInfo.getUserName_(_jniKey);
	}

	/**
	 * Sets the user name used to authenticate this connection with a MobiLink
	 * server. This is the user name known to the MobiLink server you are
	 * connecting to. The UserName is set as a
	 * property of this object.
	 * If you set this value more than once, the last value controls.
	 * 
	 * @see #getUserName
	 */
	public void setUserName(String userName) {
		SyncInfo.setUserName_(_jniKey, userName);
	}

	/**
	 * Gets the application version string.
	 * 
	 * @see #setVersion
	 */
	public String getVersion() {
		return SyncInfo.getVersion_(_jniKey);
	}

	/**
	 * Sets the application version string.
	 * 
	 * The application version identifies requests from UltraLite to a MobiLink
	 * server.
	 * 
	 * @param version The application version.
	 * @see #getVersion
	 */
	public void setVersion(String version) {
		SyncInfo.setVersion_(_jniKey, version);
	}
}
