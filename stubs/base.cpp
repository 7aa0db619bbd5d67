// Stand-in for the database engine's native library (jul9): the handle table, SQL codes,
// connect strings, the natives of DatabaseManager and the parms classes, UUID, and the
// constructors of SyncInfo and SyncResult.
#include "jul.h"

#include <sys/stat.h>
#include <unistd.h>

#include <cctype>
#include <cstdio>
#include <cstring>

namespace jul {

std::recursive_mutex lock;
static std::map<int, Object*> objects;
static int nextHandle = 1;

int add(Object* object) {
    int handle = nextHandle++;
    objects[handle] = object;
    return handle;
}

Object* find(int handle, Kind kind) {
    auto it = objects.find(handle);
    if (it == objects.end() || it->second->kind != kind) return nullptr;
    return it->second;
}

void release(int handle) {
    auto it = objects.find(handle);
    if (it == objects.end()) return;
    Object* object = it->second;
    objects.erase(it);
    delete object;
}

std::vector<int> ownedBy(int connection) {
    std::vector<int> handles;
    // result sets and their schemas first, then what they were made from
    for (auto& e : objects)
        if (e.second->owner == connection && e.second->parent != 0) handles.push_back(e.first);
    for (auto& e : objects)
        if (e.second->owner == connection && e.second->parent == 0) handles.push_back(e.first);
    return handles;
}

std::string lower(std::string s) {
    for (auto& ch : s) ch = (char)tolower((unsigned char)ch);
    return s;
}

static std::string trim(const std::string& s) {
    size_t b = s.find_first_not_of(" \t\r\n"), e = s.find_last_not_of(" \t\r\n");
    return b == std::string::npos ? "" : s.substr(b, e - b + 1);
}

static const char* optionNames[] = {"ce_file", "nt_file", "con", "uid", "pwd", "key",
                                    "cache_size", "reserve_size", "page_size",
                                    "ce_schema", "nt_schema"};

int parseOptions(const std::string& text, Options& options, std::string& bad) {
    int code = 0;
    size_t start = 0;
    while (start <= text.size()) {
        size_t end = text.find(';', start);
        if (end == std::string::npos) end = text.size();
        std::string part = text.substr(start, end - start);
        start = end + 1;
        if (trim(part).empty()) continue;
        size_t eq = part.find('=');
        std::string name = lower(trim(part.substr(0, eq)));
        bool known = false;
        for (const char* n : optionNames) known = known || name == n;
        if (!known || eq == std::string::npos) {
            if (code == 0) bad = trim(part.substr(0, eq));
            code = -1002;
            continue;
        }
        if (!options.count(name)) options[name] = part.substr(eq + 1);
    }
    return code;
}

std::string Parms::connectString() const {
    std::string s;
    auto part = [&](const char* name, const char* prefix) {
        auto it = field.find(name);
        if (it == field.end() || it->second.empty()) return;
        if (!s.empty()) s += ";";
        s += prefix + it->second;
    };
    part("addl", "");
    part("ce_file", "ce_file=");
    part("nt_file", "nt_file=");
    part("con", "con=");
    part("uid", "uid=");
    part("pwd", "pwd=");
    part("key", "key=");
    part("cache_size", "cache_size=");
    return s;
}

std::string Parms::schemaString() const {
    std::string s;
    for (const char* name : {"schema_addl", "ce_schema", "nt_schema"}) {
        auto it = field.find(name);
        if (it == field.end() || it->second.empty()) continue;
        if (!s.empty()) s += ";";
        s += (strcmp(name, "schema_addl") == 0 ? "" : std::string(name) + "=") + it->second;
    }
    return s;
}

void throwSQL(JNIEnv* env, int code, const char* p1, const char* p2, const char* p3) {
    if (env->ExceptionCheck()) return;
    jclass manager = env->FindClass("welredex/native_ultralite/DatabaseManager");
    jmethodID getMsg = env->GetStaticMethodID(
        manager, "getSQLMsg",
        "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring msg = (jstring)env->CallStaticObjectMethod(
        manager, getMsg, code, p1 ? env->NewStringUTF(p1) : nullptr,
        p2 ? env->NewStringUTF(p2) : nullptr, p3 ? env->NewStringUTF(p3) : nullptr);
    jclass exClass = env->FindClass("java/sql/SQLException");
    jmethodID ctor =
        env->GetMethodID(exClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V");
    env->Throw((jthrowable)env->NewObject(exClass, ctor, msg, nullptr, code));
}

int fail(JNIEnv* env, Conn* c, int code, const char* p1, const char* p2) {
    if (c) c->code = code;
    if (env) throwSQL(env, code, p1, p2);
    return code;
}

// the SQL code of a failed SQLite call
int sqlCode(sqlite3* db, int rc) {
    const char* msg = db ? sqlite3_errmsg(db) : "";
    switch (rc) {
    case SQLITE_CONSTRAINT_PRIMARYKEY:
    case SQLITE_CONSTRAINT_UNIQUE: return -193;
    case SQLITE_CONSTRAINT_NOTNULL: return -195;
    case SQLITE_CONSTRAINT_FOREIGNKEY: return -194;
    case SQLITE_NOTADB: return -840;
    case SQLITE_INTERRUPT: return -299;
    }
    if (strstr(msg, "syntax error") || strstr(msg, "incomplete input")) return -131;
    if (strstr(msg, "no such table")) return -141;
    if (strstr(msg, "no such column")) return -143;
    if (strstr(msg, "no such index")) return -183;
    if (strstr(msg, "already exists")) return -110;
    return -300;
}

// the failure's code, its message's parameters taken from SQLite's message
int mapSqlite(JNIEnv* env, Conn* c, int rc) {
    int code = sqlCode(c->db, rc);
    std::string msg = sqlite3_errmsg(c->db);
    size_t colon = msg.find(": "), space = msg.find(' '), near = msg.find("near \"");
    std::string named = colon == std::string::npos ? "" : msg.substr(colon + 2);  // "name" or "table.column"
    std::string table = named.substr(0, named.find('.'));
    switch (code) {
    case -195: return fail(env, c, code, named.substr(named.find('.') + 1).c_str(), table.c_str());
    case -193: return fail(env, c, code, table.c_str());
    case -141: case -143: case -183: return fail(env, c, code, named.c_str());
    case -110:  // "table name already exists"
        return fail(env, c, code, msg.substr(space + 1, msg.find(" already exists") - space - 1).c_str());
    case -131:  // near "text": syntax error
        if (near == std::string::npos) break;
        return fail(env, c, code, msg.substr(near + 6, msg.find("\": ", near) - near - 6).c_str());
    case -300: return fail(env, c, code, msg.c_str());
    }
    return fail(env, c, code);
}

Conn* connection(int handle) { return get<Conn>(handle, CONNECTION); }

bool openElsewhere(const std::string& file, Conn* except) {
    for (auto& e : objects) {
        Conn* c = e.second->kind == CONNECTION ? static_cast<Conn*>(e.second) : nullptr;
        if (c && c != except && c->file == file) return true;
    }
    return false;
}

int removeDatabase(const std::string& file) {
    remove((file + "-wal").c_str());
    remove((file + "-shm").c_str());
    return remove(file.c_str());
}

int exec(sqlite3* db, const char* sql) { return sqlite3_exec(db, sql, nullptr, nullptr, nullptr); }

int query(sqlite3* db, const char* sql, const std::vector<std::string>& parms,
          std::vector<std::vector<std::string>>* rows) {
    sqlite3_stmt* stmt;
    int rc = sqlite3_prepare_v2(db, sql, -1, &stmt, nullptr);
    if (rc != SQLITE_OK) return rc;
    for (size_t i = 0; i < parms.size(); i++)
        sqlite3_bind_text(stmt, (int)i + 1, parms[i].c_str(), -1, SQLITE_TRANSIENT);
    while ((rc = sqlite3_step(stmt)) == SQLITE_ROW) {
        if (!rows) continue;
        std::vector<std::string> row;
        for (int i = 0; i < sqlite3_column_count(stmt); i++) {
            const unsigned char* t = sqlite3_column_text(stmt, i);
            row.push_back(t ? (const char*)t : "");
        }
        rows->push_back(row);
    }
    sqlite3_finalize(stmt);
    return rc == SQLITE_DONE ? SQLITE_OK : rc;
}

int beginChange(Conn* c) {
    if (c->inTransaction) return SQLITE_OK;
    int rc = exec(c->db, "BEGIN IMMEDIATE");
    if (rc == SQLITE_OK) c->inTransaction = true;
    return rc;
}

int endChange(Conn* c, int connKey) {
    if (connKey == 0 || !c->inTransaction) return SQLITE_OK;
    int rc = exec(c->db, "COMMIT");
    if (rc == SQLITE_OK) c->inTransaction = false;
    return rc;
}

Conn::~Conn() {
    if (db) {
        if (inTransaction) exec(db, "ROLLBACK");
        sqlite3_close_v2(db);
    }
}

std::string utf8(const jchar* chars, size_t n) {
    std::string out;
    for (size_t i = 0; i < n; i++) {
        unsigned long cp = chars[i];
        if (cp >= 0xd800 && cp < 0xdc00 && i + 1 < n && chars[i + 1] >= 0xdc00 && chars[i + 1] < 0xe000)
            cp = 0x10000 + ((cp - 0xd800) << 10) + (chars[++i] - 0xdc00);
        if (cp < 0x80) {
            out += (char)cp;
        } else if (cp < 0x800) {
            out += (char)(0xc0 | cp >> 6);
            out += (char)(0x80 | (cp & 0x3f));
        } else if (cp < 0x10000) {
            out += (char)(0xe0 | cp >> 12);
            out += (char)(0x80 | ((cp >> 6) & 0x3f));
            out += (char)(0x80 | (cp & 0x3f));
        } else {
            out += (char)(0xf0 | cp >> 18);
            out += (char)(0x80 | ((cp >> 12) & 0x3f));
            out += (char)(0x80 | ((cp >> 6) & 0x3f));
            out += (char)(0x80 | (cp & 0x3f));
        }
    }
    return out;
}

std::u16string utf16(const std::string& s) {
    std::u16string out;
    for (size_t i = 0; i < s.size();) {
        unsigned char b = s[i];
        int extra = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : 0;
        unsigned long cp = extra == 0 ? b : b & (0x3f >> extra);
        size_t k = 1;
        for (; k <= (size_t)extra && i + k < s.size(); k++) cp = cp << 6 | (s[i + k] & 0x3f);
        i += k;
        if (cp >= 0x10000) {
            out += (char16_t)(0xd800 + ((cp - 0x10000) >> 10));
            out += (char16_t)(0xdc00 + ((cp - 0x10000) & 0x3ff));
        } else {
            out += (char16_t)cp;
        }
    }
    return out;
}

std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const jchar* chars = env->GetStringChars(s, nullptr);
    std::string result = utf8(chars, env->GetStringLength(s));
    env->ReleaseStringChars(s, chars);
    return result;
}

jstring jstr(JNIEnv* env, const std::string& s) {
    std::u16string u = utf16(s);
    return env->NewString((const jchar*)u.data(), (jsize)u.size());
}

}  // namespace jul

using namespace jul;

// ---- DatabaseManager ----

NATIVE(jboolean, DatabaseManager, VersionCheck_1)(JNIEnv*, jclass, jint major, jint minor,
                                                  jint patch, jint build) {
    return major == 9 && minor == 0 && patch == 2 && build == 3302;
}

NATIVE(jint, DatabaseManager, Constructor_1)(JNIEnv*, jclass, jint) {
    LOCKED;
    return add(new Manager());
}

// 0: the standalone runtime
NATIVE(jint, DatabaseManager, GetRuntimeType_1)(JNIEnv*, jclass, jint) { return 0; }

NATIVE(void, DatabaseManager, Destructor_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    if (find(key, MANAGER)) release(key);
}

static const char* ceDefault = "\\UltraLiteDB\\ulstore.udb";
static const char* ntDefault = "ulstore.udb";

// drops the database file that the connect string names
static int dropDatabase(int managerKey, const std::string& text) {
    Manager* m = get<Manager>(managerKey, MANAGER);
    if (!m) return -908;
    m->errorParms.clear();
    Options options;
    std::string bad;
    if (parseOptions(text, options, bad) != 0) {
        m->errorParms.push_back(bad);
        return -1002;
    }
    std::string file = options.count("nt_file") ? options["nt_file"] : ntDefault;
    m->errorParms.push_back(file);
    struct stat st;
    if (stat(file.c_str(), &st) != 0) return -954;
    if (openElsewhere(file, nullptr) || removeDatabase(file) != 0) return -651;
    return 0;
}

NATIVE(jint, DatabaseManager, DropDatabase_1)(JNIEnv*, jclass, jint key, jint parmsKey) {
    LOCKED;
    Parms* p = get<Parms>(parmsKey, PARMS);
    if (!p) return -908;
    return dropDatabase(key, p->connectString());
}

NATIVE(jint, DatabaseManager, oldDropDatabase_1)(JNIEnv* env, jclass, jint key, jstring parms) {
    LOCKED;
    return dropDatabase(key, str(env, parms));
}

NATIVE(jint, DatabaseManager, GetErrorParameterCount_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    Manager* m = get<Manager>(key, MANAGER);
    return m ? (jint)m->errorParms.size() : 0;
}

NATIVE(jstring, DatabaseManager, GetErrorParameter_1)(JNIEnv* env, jclass, jint key, jint id) {
    LOCKED;
    Manager* m = get<Manager>(key, MANAGER);
    if (!m || id < 1 || id > (int)m->errorParms.size()) return nullptr;
    return jstr(env, m->errorParms[id - 1]);
}

// ---- parms structures ----

static void setField(JNIEnv* env, Parms* p, const char* name, jstring value) {
    if (value) p->field[name] = str(env, value);
    else p->field.erase(name);
}

// name=value;... of the parameters the engine will use, defaults filled in
static std::string parmsUsed(Parms* p, int prop) {
    Options options;
    std::string bad;
    if (prop == 16) {
        parseOptions(p->schemaString(), options, bad);
    } else {
        parseOptions(p->connectString(), options, bad);
        if (!options.count("ce_file")) options["ce_file"] = ceDefault;
        if (!options.count("nt_file")) options["nt_file"] = ntDefault;
        if (p->type != 0 && !options.count("uid")) options["uid"] = "DBA";
        if (p->type != 0 && !options.count("pwd")) options["pwd"] = "SQL";
    }
    std::string s;
    for (const char* name : optionNames) {
        if (!options.count(name)) continue;
        if (!s.empty()) s += ";";
        s += std::string(name) + "=" + options[name];
    }
    return s;
}

static jstring getString(JNIEnv* env, jint key, jint prop) {
    LOCKED;
    Parms* p = get<Parms>(key, PARMS);
    if (!p) return nullptr;
    switch (prop) {
    case 10: return jstr(env, ceDefault);
    case 11: return jstr(env, ntDefault);
    case 13: return jstr(env, "DBA");
    case 14: return jstr(env, "SQL");
    case 15: return jstr(env, p->connectString());
    }
    return jstr(env, parmsUsed(p, prop));
}

NATIVE(jint, DatabaseNameParms, constructor_1)(JNIEnv*, jclass, jint type) {
    LOCKED;
    return add(new Parms(type));
}

NATIVE(void, DatabaseNameParms, update_1)(JNIEnv* env, jobject, jint key, jstring ce,
                                          jstring nt, jstring addl) {
    LOCKED;
    Parms* p = get<Parms>(key, PARMS);
    if (!p) return;
    setField(env, p, "ce_file", ce);
    setField(env, p, "nt_file", nt);
    setField(env, p, "addl", addl);
}

NATIVE(void, ConnectionParms, update_1)(JNIEnv* env, jobject self, jint key, jstring ce,
                                        jstring nt, jstring addl, jstring name, jstring uid,
                                        jstring pwd, jstring enc, jstring cacheSize) {
    LOCKED;
    Java_welredex_native_1ultralite_DatabaseNameParms_update_1(env, self, key, ce, nt, addl);
    Parms* p = get<Parms>(key, PARMS);
    if (!p) return;
    setField(env, p, "con", name);
    setField(env, p, "uid", uid);
    setField(env, p, "pwd", pwd);
    setField(env, p, "key", enc);
    setField(env, p, "cache_size", cacheSize);
}

NATIVE(void, CreateParms, update_1)(JNIEnv* env, jobject self, jint key, jstring ce, jstring nt,
                                    jstring addl, jstring name, jstring uid, jstring pwd,
                                    jstring enc, jstring cacheSize, jstring schemaCE,
                                    jstring schemaNT, jstring schemaAddl) {
    LOCKED;
    Java_welredex_native_1ultralite_ConnectionParms_update_1(env, self, key, ce, nt, addl, name,
                                                             uid, pwd, enc, cacheSize);
    Java_welredex_native_1ultralite_SchemaParms_update_1(env, self, key, schemaCE, schemaNT,
                                                         schemaAddl);
}

NATIVE(jstring, DatabaseNameParms, getString_1)(JNIEnv* env, jobject, jint key, jint prop) {
    return getString(env, key, prop);
}

NATIVE(void, DatabaseNameParms, destruct_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    if (find(key, PARMS)) release(key);
}

NATIVE(jint, SchemaParms, constructor_1)(JNIEnv*, jclass, jint type) {
    LOCKED;
    return add(new Parms(type));
}

NATIVE(void, SchemaParms, update_1)(JNIEnv* env, jobject, jint key, jstring ce, jstring nt,
                                    jstring addl) {
    LOCKED;
    Parms* p = get<Parms>(key, PARMS);
    if (!p) return;
    setField(env, p, "ce_schema", ce);
    setField(env, p, "nt_schema", nt);
    setField(env, p, "schema_addl", addl);
}

NATIVE(jstring, SchemaParms, getString_1)(JNIEnv* env, jobject, jint key, jint prop) {
    return getString(env, key, prop);
}

NATIVE(void, SchemaParms, destruct_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    if (find(key, PARMS)) release(key);
}

// ---- UUID ----

NATIVE(jstring, UUID, uuidToString_1)(JNIEnv* env, jobject, jint, jbyteArray id) {
    jbyte b[16];
    env->GetByteArrayRegion(id, 0, 16, b);
    char text[37];
    char* out = text;
    for (int i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10) *out++ = '-';
        out += sprintf(out, "%02x", (unsigned char)b[i]);
    }
    return env->NewStringUTF(text);
}

// ---- SyncInfo and SyncResult records ----

NATIVE(jint, SyncInfo, constructor_1)(JNIEnv*, jclass) {
    LOCKED;
    return add(new SyncInfo());
}

NATIVE(void, SyncInfo, destructor_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    if (find(key, SYNC_INFO)) release(key);
}

NATIVE(jint, SyncResult, constructor_1)(JNIEnv*, jclass) {
    LOCKED;
    return add(new SyncResult());
}

NATIVE(void, SyncResult, destructor_1)(JNIEnv*, jclass, jint key) {
    LOCKED;
    if (find(key, SYNC_RESULT)) release(key);
}
