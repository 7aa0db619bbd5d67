/*
 * Supplies the JNI library's message text as a ListResourceBundle: a static table maps keys
 * declared in Messages, plus numbered "SYNC_DLG_" keys, to strings, and getContents hands that
 * table to the bundle machinery. Brace placeholders such as {0}, {1} and {2} mark arguments that
 * are substituted when the text is formatted, so their contents must stay untranslated.
 */
package welredex.native_ultralite;

/**
 * Public, with a public no-argument constructor, because ResourceBundle.getBundle instantiates
 * class-based bundles reflectively.
 */
public class MessageBundle extends Messages
{
    // don't ever translate anything INSIDE the {}! 
    static final Object[][] contents =
    {
    	// LOCALIZE THIS

    	{ DBMGR_PLACEHOLDER, "-n/a-"},
    	{ DBMGR_JNI_KEY, "\u5185\u90e8\u30a8\u30e9\u30fc :welreDex \u306e\u30b5\u30dd\u30fc\u30c8\u306b\u9023\u7d61\u3057\u3066\u304f\u3060\u3055\u3044\u3002\u30ad\u30fc = {0}"},

        { SYNC_DLG_CAPTION,  "\u30c7\u30fc\u30bf\u3092\u540c\u671f\u5316\u3057\u3066\u3044\u307e\u3059\u3002"},  // Synchronizing Data ...

        { SYNC_DLG_CANCEL,  "\u30ad\u30e3\u30f3\u30bb\u30eb"/*Cancel*/},
        { SYNC_DLG_DISMISS,  "\u7834\u68c4"/*Dismiss*/},  // Don't synchronize now
        { SYNC_DLG_INSERTS,  "\u633f\u5165"/*Inserts*/},
        { SYNC_DLG_UPDATES,  "\u66f4\u65b0"/*Updates*/},
        { SYNC_DLG_DELETES,  "\u524a\u9664"/*Deletes*/},
        { SYNC_DLG_BYTES,  "\u30d0\u30a4\u30c8"/*Bytes*/},
        { SYNC_DLG_SENT,  "\u9001\u4fe1\u6e08\u307f"/*Sent*/},
        { SYNC_DLG_RECEIVED,  "\u53d7\u4fe1\u6e08\u307f"/*Received*/},

    	{ "SYNC_DLG_" + 0,  "\u540c\u671f\u5316\u3092\u958b\u59cb\u3057\u3066\u3044\u307e\u3059\u3002"/*Synchronization is beginning*/},
    	{ "SYNC_DLG_" + 1,  "\u30b5\u30fc\u30d0\u306b\u63a5\u7d9a\u3057\u3066\u3044\u307e\u3059\u3002"/*Connecting to the server*/},
    	{ "SYNC_DLG_" + 2,  "\u30d8\u30c3\u30c0\u3092\u9001\u4fe1\u3057\u3066\u3044\u307e\u3059\u3002"/*Sending header*/},
    	{ "SYNC_DLG_" + 3,  "\u30c6\u30fc\u30d6\u30eb\u3092\u9001\u4fe1\u3057\u3066\u3044\u307e\u3059\u3002\"{0}\" ({2} \u306e {1})"/*Sending table "MyTable" (2 of 3)*/},
    	{ "SYNC_DLG_" + 5,  "\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u3092\u5b8c\u4e86\u3057\u3066\u3044\u307e\u3059\u3002"/*Finishing upload*/},
    	{ "SYNC_DLG_" + 6,  "\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u3044\u307e\u3059\u3002"/*Verifying upload*/},
    	{ "SYNC_DLG_" + 7,  "\u30c6\u30fc\u30d6\u30eb\u3092\u53d7\u4fe1\u3057\u3066\u3044\u307e\u3059\u3002\"{0}\" ({2} \u306e {1})"/*Receiving table "MyTable" (2 of 3)*/},
    	{ "SYNC_DLG_" + 9,  "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3092\u30b3\u30df\u30c3\u30c8\u3057\u3066\u3044\u307e\u3059\u3002"/*Committing download*/},
    	{ "SYNC_DLG_" + 10,  "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3092\u78ba\u8a8d\u3057\u3066\u3044\u307e\u3059\u3002"/*Verifying download*/},
    	{ "SYNC_DLG_" + 11,  "\u5207\u65ad\u3057\u3066\u3044\u307e\u3059\u3002"/*Disconnecting*/},
    	{ "SYNC_DLG_" + 12,  "\u540c\u671f\u5316\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002"/*Synchronization complete*/},
    	{ "SYNC_DLG_" + 15,  "\u30e6\u30fc\u30b6\u306b\u3088\u3063\u3066\u540c\u671f\u5316\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f\u3002"/*User cancelled sync*/},
    	{ "SYNC_DLG_" + 14,  "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u305f\u3081\u3001\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3092\u30ed\u30fc\u30eb\u30d0\u30c3\u30af\u3057\u3066\u3044\u307e\u3059\u3002"/*An error downloading occurred so download is being rolled back.*/},

    	{ SYNC_DLG_ERR_UPLOAD_OK,  "\u540c\u671f\u30a8\u30e9\u30fc\u3002 \n\n\u30c7\u30fc\u30bf\u306f\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u3055\u308c\u3001\u30b3\u30df\u30c3\u30c8\u3055\u308c\u307e\u3057\u305f\u304c\u3001\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002 (SQLCode={0}: {1})."},
    	{ SYNC_DLG_ERR,  "\u540c\u671f\u30a8\u30e9\u30fc\u3002 \n\n\u30c7\u30fc\u30bf\u306f\u30a2\u30c3\u30d7\u30ed\u30fc\u30c9\u307e\u305f\u306f\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3055\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3002 (SQLCode={0}: {1})."},


    };

    /** Creates new MessageBundle */
    public MessageBundle() {
    }

    /**
     * ListResourceBundle calls this to build its lookup map and returns the same static array for
     * every instance. Keys such as "SYNC_DLG_" + 3 are constant expressions, here "SYNC_DLG_3".
     * The table has entries for 0 to 3, 5 to 7, 9 to 12, 14 and 15, so a lookup of "SYNC_DLG_4"
     * finds nothing here and falls back to a parent bundle or throws MissingResourceException.
     */
    public Object[][] getContents()
    {
    	return contents;
    }
}
