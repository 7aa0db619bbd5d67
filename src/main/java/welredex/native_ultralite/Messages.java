/*
 * Declares the resource keys shared by the JNI library's message bundles; subclasses such as
 * MessageBundle pair each key with text in getContents.
 */
package welredex.native_ultralite;

import java.util.ListResourceBundle;

/**
 *   Strings required by the JNI Library
 */
abstract class Messages extends ListResourceBundle
{
	static final String DBMGR_PLACEHOLDER = "dbMgrPlaceHolder";
	static final String DBMGR_JNI_KEY = "dbMgrJniKey";

    /**
     * The values of these sync keys use a "SYNC_" prefix, so they never collide with the numbered
     * "SYNC_DLG_" keys built in MessageBundle.
     */
    static final String SYNC_DLG_CAPTION = "SYNC_CAPTION";
    static final String SYNC_DLG_CANCEL = "SYNC_CANCEL";
    static final String SYNC_DLG_DISMISS = "SYNC_DISMISS";
    static final String SYNC_DLG_INSERTS = "SYNC_INSERTS";
    static final String SYNC_DLG_UPDATES = "SYNC_UPDATES";
    static final String SYNC_DLG_DELETES = "SYNC_DELETES";
    static final String SYNC_DLG_BYTES = "SYNC_BYTES";
    static final String SYNC_DLG_SENT = "SYNC_SENT";
    static final String SYNC_DLG_RECEIVED = "SYNC_RECEIVED";
    static final String SYNC_DLG_ERR_UPLOAD_OK = "SYNC_ERR_UPLOAD_OK";
    static final String SYNC_DLG_ERR = "SYNC_ERR";

}
