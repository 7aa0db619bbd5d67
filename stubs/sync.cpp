// Stand-in for the database engine's native library (jul9) and for the sync server: the
// SyncInfo record, SyncResult, the change log and synchronize. No network: the stand-in plays a
// server that accepts every upload and has nothing to send down.
#include "jul.h"

#include <algorithm>
#include <climits>
#include <cstdlib>

namespace jul {

static std::string literal(const std::string& s) {
    std::string q = "'";
    for (char ch : s) q += ch == '\'' ? std::string("''") : std::string(1, ch);
    return q + "'";
}

// the byte length of a row's values, as SQL over the columns of prefix ("OLD." or "")
static std::string bytesOf(const std::vector<Column>& columns, const std::string& prefix, bool keyOnly) {
    std::string sum = "0";
    for (auto& c : columns)
        if (!keyOnly || c.pk) sum += " + ifnull(length(CAST(" + prefix + quote(c.name) + " AS BLOB)), 0)";
    return sum;
}

static bool hasKey(const std::vector<Column>& columns) {
    for (auto& c : columns)
        if (c.pk) return true;
    return false;
}

int installTriggers(sqlite3* db) {
    for (auto& name : tablesOf(db, 0)) {
        std::string table;
        std::vector<Column> columns;
        loadTable(db, name, table, columns);
        std::string log = "INSERT INTO jul_log (table_name, row_key, op, bytes) ";
        // after the insert is logged: global autoincrement columns left NULL get their next value,
        // and the connection notes the identity an insert made
        std::string identity;
        for (auto& c : columns) {
            if (c.partition > 0)
                identity += "UPDATE " + quote(table) + " SET " + quote(c.name) + " = jul_next_global(" +
                            literal(table) + ", " + literal(c.name) + ", " + std::to_string(c.partition) +
                            ") WHERE rowid = NEW.rowid AND " + quote(c.name) + " IS NULL; SELECT jul_identity(" +
                            quote(c.name) + ") FROM " + quote(table) + " WHERE rowid = NEW.rowid AND " +
                            quote(c.name) + " IS NOT NULL; ";
            if (c.autoIncrement) identity += "SELECT jul_identity(NEW.rowid); ";
        }
        std::string sql =
            "DROP TRIGGER IF EXISTS " + quote("jul_i_" + table) + ";" +
            "DROP TRIGGER IF EXISTS " + quote("jul_u_" + table) + ";" +
            "DROP TRIGGER IF EXISTS " + quote("jul_d_" + table) + ";" +
            "CREATE TRIGGER " + quote("jul_i_" + table) + " AFTER INSERT ON " + quote(table) + " BEGIN " + log +
            "VALUES (" + literal(table) + ", NEW.rowid, 'I', 0); " + identity + "END;" +
            "CREATE TRIGGER " + quote("jul_u_" + table) + " AFTER UPDATE ON " + quote(table) + " BEGIN " + log +
            "SELECT " + literal(table) + ", OLD.rowid, 'D', " + bytesOf(columns, "OLD.", hasKey(columns)) +
            " WHERE OLD.rowid <> NEW.rowid; " + log + "VALUES (" + literal(table) +
            ", NEW.rowid, CASE WHEN OLD.rowid <> NEW.rowid THEN 'I' ELSE 'U' END, 0); END;" +
            "CREATE TRIGGER " + quote("jul_d_" + table) + " AFTER DELETE ON " + quote(table) +
            " WHEN jul_log_deletes() BEGIN " + log + "VALUES (" + literal(table) + ", OLD.rowid, 'D', " +
            bytesOf(columns, "OLD.", hasKey(columns)) + "); END;";
        int rc = exec(db, sql.c_str());
        if (rc != SQLITE_OK) return rc;
    }
    return SQLITE_OK;
}

static void logDeletes(sqlite3_context* context, int, sqlite3_value**) {
    sqlite3_result_int(context, static_cast<Conn*>(sqlite3_user_data(context))->logDeletes);
}

static void nextGlobalValue(sqlite3_context* context, int, sqlite3_value** args) {
    Value next = nextGlobal(sqlite3_context_db_handle(context), (const char*)sqlite3_value_text(args[0]),
                            (const char*)sqlite3_value_text(args[1]), sqlite3_value_int64(args[2]));
    if (next.type == SQLITE_NULL) sqlite3_result_null(context);
    else sqlite3_result_int64(context, next.i);
}

static void identity(sqlite3_context* context, int, sqlite3_value** args) {
    static_cast<Conn*>(sqlite3_user_data(context))->lastIdentity = sqlite3_value_int64(args[0]);
}

void registerFunctions(Conn* c) {
    sqlite3_create_function(c->db, "jul_log_deletes", 0, SQLITE_UTF8, c, logDeletes, nullptr, nullptr);
    sqlite3_create_function(c->db, "jul_next_global", 3, SQLITE_UTF8, c, nextGlobalValue, nullptr, nullptr);
    sqlite3_create_function(c->db, "jul_identity", 1, SQLITE_UTF8, c, identity, nullptr, nullptr);
    sqlite3_rollback_hook(c->db, [](void* conn) { static_cast<Conn*>(conn)->rollbacks++; }, c);
}

// what a table has to upload: its logged changes collapsed per row
struct Upload {
    int inserts = 0, updates = 0, deletes = 0;
    long long bytes = 0;
    int rows() const { return inserts + updates + deletes; }
};

static Upload pending(sqlite3* db, const std::string& name) {
    Upload up;
    std::string table;
    std::vector<Column> columns;
    if (loadTable(db, name, table, columns) != 0) return up;
    struct Change {
        std::string first, last;
        long long bytes;
    };
    std::map<long long, Change> changes;
    sqlite3_stmt* stmt;
    sqlite3_prepare_v2(db, "SELECT row_key, op, bytes FROM jul_log WHERE table_name = ? ORDER BY seq", -1, &stmt,
                       nullptr);
    sqlite3_bind_text(stmt, 1, table.c_str(), -1, SQLITE_TRANSIENT);
    while (sqlite3_step(stmt) == SQLITE_ROW) {
        long long row = sqlite3_column_int64(stmt, 0);
        std::string op = (const char*)sqlite3_column_text(stmt, 1);
        if (!changes.count(row)) changes[row] = {op, op, 0};
        changes[row].last = op;
        changes[row].bytes = sqlite3_column_int64(stmt, 2);
    }
    sqlite3_finalize(stmt);
    std::string rowBytes = "SELECT " + bytesOf(columns, "", false) + " FROM " + quote(table) + " WHERE rowid = ?";
    long long changedBytes = 0;
    int changedRows = 0;
    for (auto& e : changes) {
        bool before = e.second.first != "I", after = e.second.last != "D";
        if (!after) {
            if (before) up.deletes++, up.bytes += e.second.bytes;
            continue;
        }
        Value row = scalar(db, rowBytes, {integer(e.first)});
        if (row.type == SQLITE_NULL) continue;  // removed without a logged delete
        long long bytes = asLong(row);
        before ? up.updates++ : up.inserts++;
        up.bytes += bytes;
        changedBytes += bytes;
        changedRows++;
    }
    // unchanged rows too, for the tables of jul_upload_unchanged
    if (scalar(db, "SELECT 1 FROM jul_upload_unchanged WHERE table_name = ? COLLATE NOCASE", {text(table)}).type !=
        SQLITE_NULL) {
        up.updates += (int)asLong(scalar(db, "SELECT count(*) FROM " + quote(table))) - changedRows;
        up.bytes += asLong(scalar(db, "SELECT sum(" + bytesOf(columns, "", false) + ") FROM " + quote(table))) -
                    changedBytes;
    }
    return up;
}

// the publications of a mask; none defined: the whole database, ""
static std::vector<std::string> publicationsOf(sqlite3* db, int mask) {
    std::vector<std::string> all = publications(db), names;
    for (size_t i = 0; i < all.size() && i < 32; i++)
        if (mask == 0 || (mask & (1 << i))) names.push_back(lower(all[i]));
    if (all.empty()) names.push_back("");
    return names;
}

// calls Connection.syncProgressed without the lock; true when the listener asks to stop
struct Progress {
    JNIEnv* env;
    jobject conn;  // null: no listener
    int sent[3] = {0, 0, 0};
    long long bytes = 0;
    bool report(short state, int total = 0, int count = 0, int index = 0) {
        if (!conn) return false;
        jmethodID m = env->GetMethodID(env->GetObjectClass(conn), "syncProgressed", "(SIIIJIIIJIIIILjava/lang/String;)Z");
        lock.unlock();
        jboolean stop = env->CallBooleanMethod(conn, m, state, total, count, index, (jlong)bytes, sent[0], sent[1],
                                               sent[2], (jlong)0, 0, 0, 0, 0, (jstring) nullptr);
        lock.lock();
        return stop || env->ExceptionCheck();
    }
};

static void synchronize(JNIEnv* env, jobject self, jint key, jint infoKey, jint resultKey) {
    Conn* c = connection(key);
    SyncInfo* info = get<SyncInfo>(infoKey, SYNC_INFO);
    SyncResult* result = get<SyncResult>(resultKey, SYNC_RESULT);
    if (!c || !info || !result) return (void)fail(env, c, -908, "Connection");
    result->uploadOK = false;
    result->streamErrorCode = result->streamErrorContext = result->streamErrorID = 0;
    if (info->text["user_name"].empty()) return (void)fail(env, c, -956, "user_name");
    if (info->stream == 0) return (void)fail(env, c, -956, "stream");
    Options stream;
    std::string parms = info->text["reduced_stream_parms"] + ";";
    for (size_t start = 0, end; (end = parms.find(';', start)) != std::string::npos; start = end + 1) {
        std::string item = parms.substr(start, end - start);
        size_t eq = item.find('=');
        if (eq != std::string::npos) stream[lower(item.substr(0, eq))] = item.substr(eq + 1);
    }
    if (stream.count("port")) {
        const std::string& port = stream["port"];
        char* end;
        unsigned long long n = strtoull(port.c_str(), &end, 10);
        if (port.empty() || *end || port[0] == '-' || n > 4294967295ULL) {
            static const short ids[] = {0, 22, 7, 0, 8};  // ACTIVESYNC, HTTP, TCPIP, HTTPS
            result->streamErrorCode = 2;                 // PARAMETER_NOT_UINT32
            result->streamErrorContext = 5;              // OPEN
            result->streamErrorID = ids[info->stream % 5];
            return (void)fail(env, c, -85);
        }
    }
    if (c->inTransaction) return (void)fail(env, c, -755);

    bool ping = info->flag["ping_only"], upload = !info->flag["download_only"] && !ping,
         download = !info->flag["upload_only"] && !ping;
    std::vector<std::string> all = tablesOf(c->db, 0), tables = tablesOf(c->db, info->publicationMask);
    auto indexOf = [&](const std::string& t) { return (int)(std::find(all.begin(), all.end(), t) - all.begin()) + 1; };
    Progress p{env, self};
    int rc = exec(c->db, "BEGIN IMMEDIATE");
    if (rc != SQLITE_OK) return (void)mapSqlite(env, c, rc);
    bool stop = p.report(0) || p.report(1);
    if (!ping) {
        stop = stop || p.report(2);
        for (size_t k = 0; k < tables.size() && !stop; k++) {
            if (upload) {
                Upload up = pending(c->db, tables[k]);
                p.sent[0] += up.inserts, p.sent[1] += up.updates, p.sent[2] += up.deletes, p.bytes += up.bytes;
                query(c->db, "DELETE FROM jul_log WHERE table_name = ?", {tables[k]});
                query(c->db, "INSERT OR IGNORE INTO jul_synced VALUES (?)", {tables[k]});
            }
            stop = p.report(3, (int)tables.size(), (int)k + 1, indexOf(tables[k]));
        }
        stop = stop || p.report(4) || p.report(5);
        if (!info->flag["upload_only"]) {
            stop = stop || p.report(6);
            for (size_t k = 0; k < tables.size() && !stop; k++)
                stop = p.report(7, (int)tables.size(), (int)k + 1, indexOf(tables[k]));
            if (download)
                for (auto& publication : publicationsOf(c->db, info->publicationMask))
                    query(c->db, "INSERT OR REPLACE INTO jul_download VALUES (?, ?)",
                          {publication, std::to_string(nowLocal())});
            stop = stop || p.report(8) || p.report(9) || (info->flag["send_download_ack"] && p.report(10));
        }
    }
    // what was sent and received is committed before disconnecting
    rc = stop ? SQLITE_OK : exec(c->db, "COMMIT");
    if (stop || rc != SQLITE_OK) exec(c->db, "ROLLBACK");
    if (rc != SQLITE_OK) return (void)mapSqlite(env, c, rc);
    if (!stop) {
        result->uploadOK = true;
        result->authStatus = 1000;  // VALID
    }
    stop = stop || p.report(11) || p.report(12);
    if (stop) {
        if (!env->ExceptionCheck()) p.report(15);
        return (void)fail(env, c, -299);
    }
    c->code = 0;
}

}  // namespace jul

using namespace jul;

NATIVE(void, Connection, synchronize1_1)(JNIEnv* env, jobject, jint key, jint infoKey, jint resultKey) {
    LOCKED;
    synchronize(env, nullptr, key, infoKey, resultKey);
}

NATIVE(void, Connection, synchronize2_1)(JNIEnv* env, jobject self, jint key, jint infoKey, jint resultKey) {
    LOCKED;
    synchronize(env, self, key, infoKey, resultKey);
}

NATIVE(jlong, Connection, countUploadRows_1)(JNIEnv* env, jobject, jint key, jint mask, jlong threshold) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "Connection");
    long long rows = 0;
    for (auto& table : tablesOf(c->db, mask)) rows += pending(c->db, table).rows();
    c->code = 0;
    return std::min<long long>(rows, threshold);
}

// local milliseconds of the mask's oldest download, 0 when one never downloaded
NATIVE(jlong, Connection, getLastDownloadTime_1)(JNIEnv*, jobject, jint key, jint mask) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return LLONG_MIN;
    long long oldest = LLONG_MAX;
    for (auto& publication : publicationsOf(c->db, mask))
        oldest = std::min(oldest, asLong(scalar(c->db, "SELECT time FROM jul_download WHERE publication = ?",
                                                {text(publication)})));
    c->code = 0;
    return oldest == LLONG_MAX ? 0 : oldest;  // no publication: as one that never downloaded
}

NATIVE(void, Connection, resetLastDownloadTime_1)(JNIEnv* env, jobject, jint key, jint mask) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return (void)fail(env, nullptr, -908, "Connection");
    for (auto& publication : publicationsOf(c->db, mask))
        query(c->db, "DELETE FROM jul_download WHERE publication = ?", {publication});
    c->code = 0;
}

NATIVE(jboolean, Connection, startSynchronizationDelete_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->logDeletes = true;
    c->code = 0;
    return true;
}

NATIVE(jboolean, Connection, stopSynchronizationDelete_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->logDeletes = false;
    c->code = 0;
    return true;
}

// the stand-in's server sends nothing down, so no partial download is ever kept
NATIVE(jboolean, Connection, rollbackPartialDownload_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    return true;
}

// ---- SyncResult ----

#define RESULT_FIELD(type, name, field)                                          \
    NATIVE(type, SyncResult, name)(JNIEnv*, jclass, jint key) {                  \
        LOCKED;                                                                  \
        SyncResult* r = get<SyncResult>(key, SYNC_RESULT);                       \
        return r ? (type)(field) : (type)0;                                      \
    }
RESULT_FIELD(jshort, getAuthStatus_1, r->authStatus)
RESULT_FIELD(jlong, getAuthValue_1, 0)
RESULT_FIELD(jboolean, getIgnoredRows_1, false)
RESULT_FIELD(jboolean, getPartialDownloadRetained_1, false)
RESULT_FIELD(jshort, getStreamErrorCode_1, r->streamErrorCode)
RESULT_FIELD(jshort, getStreamErrorContext_1, r->streamErrorContext)
RESULT_FIELD(jshort, getStreamErrorID_1, r->streamErrorID)
RESULT_FIELD(jint, getStreamErrorSystem_1, 0)
RESULT_FIELD(jboolean, getUploadOK_1, r->uploadOK)

NATIVE(jlong, SyncResult, getTimestamp_1)(JNIEnv*, jclass, jint, jint) { return nowLocal(); }

// ---- SyncInfo: the record of SyncParms ----

static SyncInfo* info(jint key) { return get<SyncInfo>(key, SYNC_INFO); }

#define INFO_FLAG(getter, setter, name)                                          \
    NATIVE(jboolean, SyncInfo, getter)(JNIEnv*, jclass, jint key) {              \
        LOCKED;                                                                  \
        SyncInfo* i = info(key);                                                 \
        return i && i->flag[name];                                               \
    }                                                                            \
    NATIVE(void, SyncInfo, setter)(JNIEnv*, jclass, jint key, jboolean v) {      \
        LOCKED;                                                                  \
        if (SyncInfo* i = info(key)) i->flag[name] = v;                          \
    }
INFO_FLAG(getCheckpointStore_1, setCheckpointStore_1, "checkpoint_store")
INFO_FLAG(getDisableConcurrency_1, setDisableConcurrency_1, "disable_concurrency")
INFO_FLAG(getDownloadOnly_1, setDownloadOnly_1, "download_only")
INFO_FLAG(getKeepPartialDownload_1, setKeepPartialDownload_1, "keep_partial_download")
INFO_FLAG(getPingOnly_1, setPingOnly_1, "ping_only")
INFO_FLAG(getResumePartialDownload_1, setResumePartialDownload_1, "resume_partial_download")
INFO_FLAG(getSendColumnNames_1, setSendColumnNames_1, "send_column_names")
INFO_FLAG(getSendDownloadAck_1, setSendDownloadAck_1, "send_download_ack")
INFO_FLAG(getUploadOnly_1, setUploadOnly_1, "upload_only")

static jstring getText(JNIEnv* env, jint key, const char* name) {
    SyncInfo* i = info(key);
    return i && i->text.count(name) ? jstr(env, i->text[name]) : nullptr;
}

static void setText(JNIEnv* env, jint key, const char* name, jstring v) {
    SyncInfo* i = info(key);
    if (!i) return;
    if (v) i->text[name] = str(env, v);
    else i->text.erase(name);
}

#define INFO_TEXT(getter, setter, name)                                           \
    NATIVE(jstring, SyncInfo, getter)(JNIEnv* env, jclass, jint key) {            \
        LOCKED;                                                                   \
        return getText(env, key, name);                                           \
    }                                                                             \
    NATIVE(void, SyncInfo, setter)(JNIEnv* env, jclass, jint key, jstring v) {    \
        LOCKED;                                                                   \
        setText(env, key, name, v);                                               \
    }
INFO_TEXT(getNewPassword_1, setNewPassword_1, "new_password")
INFO_TEXT(getPassword_1, setPassword_1, "password")
INFO_TEXT(getUserName_1, setUserName_1, "user_name")
INFO_TEXT(getVersion_1, setVersion_1, "version")

NATIVE(jstring, SyncInfo, getStreamParms_1)(JNIEnv* env, jclass, jint key) {
    LOCKED;
    return getText(env, key, "stream_parms");
}

NATIVE(void, SyncInfo, setStreamParms_1)(JNIEnv* env, jclass, jint key, jstring parms, jstring reduced) {
    LOCKED;
    setText(env, key, "stream_parms", parms);
    setText(env, key, "reduced_stream_parms", reduced);
}

NATIVE(jshort, SyncInfo, getStream_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    SyncInfo* i = info(key);
    return i ? i->stream : 0;
}

NATIVE(void, SyncInfo, setStream_1)(JNIEnv*, jclass, jint key, jshort v) {
    LOCKED;
    if (SyncInfo* i = info(key)) i->stream = v;
}

NATIVE(jint, SyncInfo, getPublicationMask_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    SyncInfo* i = info(key);
    return i ? i->publicationMask : 0;
}

NATIVE(void, SyncInfo, setPublicationMask_1)(JNIEnv*, jclass, jint key, jint v) {
    LOCKED;
    if (SyncInfo* i = info(key)) i->publicationMask = v;
}

NATIVE(jint, SyncInfo, getNumAuthParms_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    SyncInfo* i = info(key);
    return i ? (jint)i->authParms.size() : 0;
}

NATIVE(jstring, SyncInfo, getAuthParm_1)(JNIEnv* env, jclass, jint key, jint index) {
    LOCKED;
    SyncInfo* i = info(key);
    if (!i || index < 0 || index >= (int)i->authParms.size() || i->authNull[index]) return nullptr;
    return jstr(env, i->authParms[index]);
}

NATIVE(void, SyncInfo, setNumAuthParms_1)(JNIEnv*, jclass, jint key, jint n) {
    LOCKED;
    SyncInfo* i = info(key);
    if (!i || n < 0) return;
    i->authParms.assign(n, "");
    i->authNull.assign(n, true);
}

NATIVE(void, SyncInfo, setAuthParm_1)(JNIEnv* env, jclass, jint key, jint index, jstring v) {
    LOCKED;
    SyncInfo* i = info(key);
    if (!i || index < 0 || index >= (int)i->authParms.size()) return;
    i->authParms[index] = str(env, v);
    i->authNull[index] = !v;
}

NATIVE(void, SyncInfo, copyFrom_1)(JNIEnv*, jclass, jint key, jint from) {
    LOCKED;
    SyncInfo *to = info(key), *source = info(from);
    if (to && source) *to = *source;
}
