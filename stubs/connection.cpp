// Stand-in for the database engine's native library (jul9): creating and opening databases,
// the natives of Connection that manage it, users, keys, ids, and schema files.
#include "jul.h"

#include <sys/stat.h>

#include <cstdio>
#include <cstdlib>
#include <fstream>
#include <sstream>

namespace jul {

// engine tables, hidden from DatabaseSchema
static const char* engineTables =
    "CREATE TABLE jul_publication(publication TEXT, table_name TEXT);"
    "CREATE TABLE jul_global_autoincrement(table_name TEXT, column_name TEXT,"
    " partition_size INTEGER);"
    "CREATE TABLE jul_upload_unchanged(table_name TEXT);"
    "CREATE TABLE jul_user(name TEXT PRIMARY KEY COLLATE NOCASE, password TEXT);"
    "CREATE TABLE jul_property(name TEXT PRIMARY KEY, value);"
    "CREATE TABLE jul_synced(table_name TEXT PRIMARY KEY);"
    "CREATE TABLE jul_download(publication TEXT PRIMARY KEY, time INTEGER);"
    "CREATE TABLE jul_log(seq INTEGER PRIMARY KEY, table_name TEXT, row_key INTEGER, op TEXT,"
    " bytes INTEGER);";

// "4k" -> 4096
static long long size(const std::string& value) {
    char* end;
    long long n = strtoll(value.c_str(), &end, 10);
    if (*end == 'k' || *end == 'K') n *= 1024;
    else if (*end == 'm' || *end == 'M') n *= 1024 * 1024;
    return n;
}

// the first place in text that holds something other than blanks, comments and semicolons;
// text's size when there is none
static size_t skipBlank(const std::string& text) {
    for (size_t i = 0; i < text.size(); i++) {
        if (text.compare(i, 2, "--") == 0) {
            i = text.find('\n', i);
            if (i == std::string::npos) break;
        } else if (text.compare(i, 2, "/*") == 0) {
            i = text.find("*/", i);
            if (i == std::string::npos) break;
            i++;
        } else if (!isspace((unsigned char)text[i]) && text[i] != ';') {
            return i;
        }
    }
    return text.size();
}

int applySchemaFile(JNIEnv* env, Conn* c, const std::string& path, jobject schema,
                    std::string& errorParm) {
    std::ifstream in(path, std::ios::binary);
    std::stringstream buffer;
    if (!in || !(buffer << in.rdbuf())) {
        errorParm = path;
        return -951;
    }
    if (c->inTransaction) return -755;
    // statements with the line each starts on
    std::string text = buffer.str();
    std::vector<std::pair<std::string, long>> statements;
    size_t start = 0;
    for (size_t i = 0; i <= text.size(); i++) {
        if (i < text.size() && !(text[i] == ';' && sqlite3_complete(text.substr(start, i + 1 - start).c_str())))
            continue;
        std::string sql = text.substr(start, i + 1 - start);
        size_t blank = skipBlank(sql);
        if (blank < sql.size()) {
            size_t first = start + blank;
            long line = 1;
            for (size_t k = 0; k < first; k++) line += text[k] == '\n';
            statements.push_back({sql, line});
        }
        start = i + 1;
    }
    int rc = exec(c->db, "BEGIN IMMEDIATE");
    if (rc != SQLITE_OK) return sqlCode(c->db, rc);
    for (size_t i = 0; i < statements.size(); i++) {
        rc = exec(c->db, statements[i].first.c_str());
        if (rc != SQLITE_OK) {
            int code = sqlCode(c->db, rc);
            errorParm = sqlite3_errmsg(c->db);
            exec(c->db, "ROLLBACK");
            return code;
        }
        if (!schema) continue;
        std::vector<std::vector<std::string>> rows;
        query(c->db, "SELECT count(DISTINCT publication) FROM jul_publication", {}, &rows);
        jclass cls = env->GetObjectClass(schema);
        jmethodID upgrading = env->GetMethodID(cls, "schemaUpgrading", "(SJJJ)Z");
        lock.unlock();
        jboolean cancel = env->CallBooleanMethod(schema, upgrading, (jshort)atoi(rows[0][0].c_str()),
                                                 (jlong)(i + 1), (jlong)statements.size(),
                                                 (jlong)statements[i].second);
        lock.lock();
        if (cancel || env->ExceptionCheck()) {
            exec(c->db, "ROLLBACK");
            return -299;
        }
    }
    rc = installTriggers(c->db);
    if (rc == SQLITE_OK) rc = exec(c->db, "COMMIT");
    if (rc != SQLITE_OK) {
        int code = sqlCode(c->db, rc);
        exec(c->db, "ROLLBACK");
        return code;
    }
    return 0;
}

static void setUp(Conn* c) {
    sqlite3_busy_timeout(c->db, 5000);
    sqlite3_extended_result_codes(c->db, 1);
    exec(c->db, "PRAGMA journal_mode = WAL");
    exec(c->db, "PRAGMA foreign_keys = ON");
    registerFunctions(c);
}

// opens or creates the database a connect string names; 0 with an exception on failure
static int openDatabase(JNIEnv* env, const std::string& text, const std::string& schemaText,
                        bool create) {
    Options options;
    std::string bad;
    if (parseOptions(text + ";" + schemaText, options, bad) != 0)
        return fail(env, nullptr, -1002, bad.c_str()), 0;
    std::string file = options.count("nt_file") ? options["nt_file"] : "ulstore.udb";
    std::string uid = options.count("uid") ? options["uid"] : "DBA";
    std::string pwd = options.count("pwd") ? options["pwd"] : "SQL";
    struct stat st;
    bool exists = stat(file.c_str(), &st) == 0;
    if (create && exists) return fail(env, nullptr, -645, file.c_str()), 0;
    if (!create && !exists) return fail(env, nullptr, -954, file.c_str()), 0;

    Conn* c = new Conn();
    c->file = file;
    int flags = SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE;  // ATTACH of a rekeyed copy creates a file
    int code = -840;
    std::string parm = file;
    // an encrypted file's page size is its cipher page size: at create the one asked for (0: the
    // default), at open the first that reads the file
    c->encrypted = options.count("key") && !options["key"].empty();
    std::vector<long long> sizes = {create && options.count("page_size") ? size(options["page_size"]) : 0};
    if (!create) sizes.insert(sizes.end(), {512, 1024, 2048, 4096, 8192, 16384, 32768, 65536});
    for (size_t i = 0; i < (c->encrypted ? sizes.size() : 1) && code == -840; i++) {
        sqlite3_close_v2(c->db);
        if (sqlite3_open_v2(file.c_str(), &c->db, flags, nullptr) != SQLITE_OK) {
            code = create ? -645 : -954;
            break;
        }
        if (c->encrypted) {
            sqlite3_key(c->db, options["key"].c_str(), (int)options["key"].size());
            if (sizes[i]) exec(c->db, ("PRAGMA cipher_page_size = " + std::to_string(sizes[i])).c_str());
        }
        code = exec(c->db, "SELECT count(*) FROM sqlite_master") == SQLITE_OK ? 0 : -840;
    }
    if (code == 0 && create) {
        char pragma[64];
        if (options.count("page_size") && !c->encrypted) {
            snprintf(pragma, sizeof pragma, "PRAGMA page_size = %lld", size(options["page_size"]));
            exec(c->db, pragma);
        }
        if (exec(c->db, engineTables) != SQLITE_OK ||
            query(c->db, "INSERT OR REPLACE INTO jul_user VALUES ('DBA', 'SQL'), (?, ?)",
                  {uid, pwd}) != SQLITE_OK)
            code = -645;
    }
    if (code == 0) {
        setUp(c);
        if (options.count("cache_size")) {
            char pragma[64];
            snprintf(pragma, sizeof pragma, "PRAGMA cache_size = %lld",
                     -size(options["cache_size"]) / 1024);
            exec(c->db, pragma);
        }
        std::vector<std::vector<std::string>> rows;
        query(c->db, "SELECT password FROM jul_user WHERE name = ?", {uid}, &rows);
        if (rows.empty() || rows[0][0] != pwd) code = -103, parm = uid;
    }
    if (code == 0 && create) {
        c->code = 123;  // no schema
        if (options.count("nt_schema")) {
            code = applySchemaFile(env, c, options["nt_schema"], nullptr, parm);
            c->code = 0;
        }
    }
    if (code != 0) {
        delete c;
        if (create) {
            removeDatabase(file);
        }
        return fail(env, nullptr, code, parm.c_str()), 0;
    }
    return add(c);
}

}  // namespace jul

using namespace jul;

NATIVE(jint, Connection, newOpen_1)(JNIEnv* env, jobject, jint, jint parmsKey, jboolean create) {
    LOCKED;
    Parms* p = get<Parms>(parmsKey, PARMS);
    if (!p) return fail(env, nullptr, -908, "ConnectionParms"), 0;
    return openDatabase(env, p->connectString(), p->schemaString(), create);
}

NATIVE(jint, Connection, open_1)(JNIEnv* env, jobject, jint, jstring parms, jboolean create) {
    LOCKED;
    return openDatabase(env, str(env, parms), "", create);
}

NATIVE(void, Connection, refreshResult_1)(JNIEnv*, jobject, jint key, jint resultKey) {
    LOCKED;
    SyncResult* r = get<SyncResult>(resultKey, SYNC_RESULT);
    if (r) r->conn = key;
}

// frees what the connection owns, rolls back what it had not committed
NATIVE(jint, Connection, close_1)(JNIEnv*, jobject, jint key, jint) {
    LOCKED;
    if (!connection(key)) return -908;
    for (int handle : ownedBy(key)) release(handle);
    release(key);
    return 0;
}

NATIVE(jint, Connection, getSQLCode_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    return c ? c->code : -908;
}

NATIVE(jint, Connection, getKey_1)(JNIEnv*, jobject, jint key, jint slot, jboolean) {
    LOCKED;
    if (!connection(key) || slot <= 0) return 0;
    for (Kind k : {TABLE_SCHEMA, TABLE_CURSOR, STATEMENT, RESULT_SET_SCHEMA, RESULT_SET,
                   INDEX_SCHEMA}) {
        Object* o = find(slot, k);
        if (o && o->owner == key) return slot;
    }
    return 0;
}

NATIVE(jint, Connection, closeAndFreeSlot_1)(JNIEnv* env, jobject self, jint key, jint slot,
                                             jboolean) {
    LOCKED;
    if (Java_welredex_native_1ultralite_Connection_getKey_1(env, self, key, slot, true) == 0)
        return -908;
    release(slot);
    return 0;
}

// frees a statement and every result set and result-set schema made from it
NATIVE(jint, Connection, closeWithChildren_1)(JNIEnv* env, jobject self, jint key, jint slot,
                                              jboolean) {
    LOCKED;
    if (Java_welredex_native_1ultralite_Connection_getKey_1(env, self, key, slot, true) == 0)
        return -908;
    for (int handle : ownedBy(key)) {
        Object* o = find(handle, RESULT_SET);
        if (!o) o = find(handle, RESULT_SET_SCHEMA);
        if (o && o->parent == slot) release(handle);
    }
    release(slot);
    return 0;
}

NATIVE(jboolean, Connection, commit_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    int rc = endChange(c, key);
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    return true;
}

NATIVE(jboolean, Connection, rollback_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    if (c->inTransaction) {
        int rc = exec(c->db, "ROLLBACK");
        if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
        c->inTransaction = false;
    }
    return true;
}

NATIVE(jboolean, Connection, grantConnectTo_1)(JNIEnv* env, jobject, jint key, jstring user,
                                               jstring password) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    int rc = query(c->db, "INSERT OR REPLACE INTO jul_user VALUES (?, ?)",
                   {str(env, user), str(env, password)});
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    return true;
}

NATIVE(jboolean, Connection, revokeConnectFrom_1)(JNIEnv* env, jobject, jint key, jstring user) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    int rc = query(c->db, "DELETE FROM jul_user WHERE name = ?", {str(env, user)});
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    if (sqlite3_changes(c->db) == 0) return fail(nullptr, c, -140), false;
    return true;
}

NATIVE(jboolean, Connection, changeEncryptionKey_1)(JNIEnv* env, jobject, jint key, jstring newKey) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    if (c->inTransaction) return fail(nullptr, c, -755), false;
    std::string k = str(env, newKey);
    if (c->encrypted && !k.empty()) {
        int rc = sqlite3_rekey(c->db, k.c_str(), (int)k.size());
        if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
        return true;
    }
    // a plain database is encrypted (or an encrypted one decrypted) by copying it whole
    if (openElsewhere(c->file, c)) return fail(nullptr, c, -669), false;
    std::string copy = c->file + ".rekey";
    remove(copy.c_str());
    int rc = query(c->db, "ATTACH ? AS rekeyed KEY ?", {copy, k});
    if (rc == SQLITE_OK) rc = exec(c->db, "SELECT sqlcipher_export('rekeyed')");
    exec(c->db, "DETACH rekeyed");
    if (rc != SQLITE_OK) {
        remove(copy.c_str());
        return mapSqlite(nullptr, c, rc), false;
    }
    sqlite3_close_v2(c->db);
    removeDatabase(c->file);
    rename(copy.c_str(), c->file.c_str());
    sqlite3_open_v2(c->file.c_str(), &c->db, SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE, nullptr);
    if (!k.empty()) sqlite3_key(c->db, k.c_str(), (int)k.size());
    setUp(c);
    c->encrypted = !k.empty();
    return true;
}

NATIVE(jbyteArray, Connection, getNewUUID_1)(JNIEnv* env, jobject, jint) {
    unsigned char b[16];
    sqlite3_randomness(16, b);
    b[6] = (b[6] & 0x0f) | 0x40;  // version 4
    b[8] = (b[8] & 0x3f) | 0x80;  // variant
    jbyteArray id = env->NewByteArray(16);
    env->SetByteArrayRegion(id, 0, 16, (jbyte*)b);
    return id;
}

NATIVE(jboolean, Connection, setDatabaseID_1)(JNIEnv*, jobject, jint key, jlong id) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return false;
    c->code = 0;
    int rc = query(c->db, "INSERT OR REPLACE INTO jul_property VALUES ('database_id', ?)",
                   {std::to_string(id)});
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    return true;
}

// Connection.INVALID_DATABASE_ID while no id is set
NATIVE(jlong, Connection, getDatabaseID_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    long long id = c ? databaseID(c->db) : -1;
    return id < 0 ? 2147483647 : id;
}
