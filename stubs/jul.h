// Stand-in for the database engine's native library (jul9): shared declarations.
// The engine itself can't be had; this library keeps each database in one SQLCipher file and
// answers the natives that the Java classes of welredex.native_ultralite call.
#ifndef JUL_H
#define JUL_H

#define SQLITE_HAS_CODEC 1
#include <jni.h>
#include <sqlcipher/sqlite3.h>

// the headers javac writes: a native whose signature doesn't match its Java declaration fails
#include "welredex_native_ultralite_Connection.h"
#include "welredex_native_ultralite_ConnectionParms.h"
#include "welredex_native_ultralite_CreateParms.h"
#include "welredex_native_ultralite_Cursor.h"
#include "welredex_native_ultralite_CursorSchema.h"
#include "welredex_native_ultralite_DatabaseManager.h"
#include "welredex_native_ultralite_DatabaseNameParms.h"
#include "welredex_native_ultralite_DatabaseSchema.h"
#include "welredex_native_ultralite_IndexSchema.h"
#include "welredex_native_ultralite_PreparedStatement.h"
#include "welredex_native_ultralite_SchemaParms.h"
#include "welredex_native_ultralite_SyncInfo.h"
#include "welredex_native_ultralite_SyncResult.h"
#include "welredex_native_ultralite_Table.h"
#include "welredex_native_ultralite_TableSchema.h"
#include "welredex_native_ultralite_UUID.h"

#include <map>
#include <mutex>
#include <string>
#include <vector>

// NATIVE(jint, Connection, open_1): the definition of a Java native
#define NATIVE(type, cls, name) \
    extern "C" JNIEXPORT type JNICALL Java_welredex_native_1ultralite_##cls##_##name
// every native holds the lock while it runs
#define LOCKED std::lock_guard<std::recursive_mutex> locked(jul::lock)

namespace jul {

// Kinds of the objects in the handle table.
enum Kind {
    MANAGER = 1, PARMS, SYNC_INFO, SYNC_RESULT, CONNECTION,
    TABLE_SCHEMA, TABLE_CURSOR, STATEMENT, RESULT_SET_SCHEMA, RESULT_SET, INDEX_SCHEMA
};

// Every native object has an int handle >= 1 in one process-wide table.
struct Object {
    Kind kind;
    int owner = 0;   // the connection a per-connection object belongs to
    int parent = 0;  // the statement a result set or result-set schema was made from
    explicit Object(Kind k) : kind(k) {}
    virtual ~Object() {}
};

// Held by every native call; released around calls back into Java listeners.
extern std::recursive_mutex lock;

int add(Object* object);
Object* find(int handle, Kind kind);
template <class T> T* get(int handle, Kind kind) { return static_cast<T*>(find(handle, kind)); }
void release(int handle);
// handles of the objects a connection owns
std::vector<int> ownedBy(int connection);

struct Manager : Object {
    std::vector<std::string> errorParms;
    Manager() : Object(MANAGER) {}
};

// DatabaseNameParms, ConnectionParms, CreateParms and SchemaParms structures.
struct Parms : Object {
    int type;                                  // DatabaseNameParms structure types, 3 for SchemaParms
    std::map<std::string, std::string> field; // a missing field is null
    explicit Parms(int t) : Object(PARMS), type(t) {}
    std::string connectString() const;
    std::string schemaString() const;
};

struct Conn : Object {
    sqlite3* db = nullptr;
    int code = 0;                 // last SQL code
    bool inTransaction = false;
    bool encrypted = false;
    long long lastIdentity = 0;
    std::string file;
    Conn() : Object(CONNECTION) {}
    ~Conn();
};

struct SyncInfo : Object {
    SyncInfo() : Object(SYNC_INFO) {}
};

struct SyncResult : Object {
    int conn = 0;  // the connection whose synchronizations it reports
    SyncResult() : Object(SYNC_RESULT) {}
};

// Result of parsing a connect string: lower-cased names, the first occurrence wins.
typedef std::map<std::string, std::string> Options;
// 0, or -1002 with the unknown name in bad
int parseOptions(const std::string& text, Options& options, std::string& bad);

// SQL codes and exceptions
void throwSQL(JNIEnv* env, int code, const char* p1 = nullptr, const char* p2 = nullptr,
              const char* p3 = nullptr);
int sqlCode(sqlite3* db, int rc);
// the SQL code a connection is left with, thrown when env is given
int fail(JNIEnv* env, Conn* c, int code, const char* p1 = nullptr, const char* p2 = nullptr);
int mapSqlite(JNIEnv* env, Conn* c, int rc);

Conn* connection(int handle);
// starts the connection's transaction before its first change
int beginChange(Conn* c);
// commits when the Java caller passed its connection key (autoCommit)
int endChange(Conn* c, int connKey);
int exec(sqlite3* db, const char* sql);
// runs sql with text parameters; rows of text go to rows when given
int query(sqlite3* db, const char* sql, const std::vector<std::string>& parms,
          std::vector<std::vector<std::string>>* rows = nullptr);

// schema file: run statement by statement in one transaction (listener: a DatabaseSchema)
int applySchemaFile(JNIEnv* env, Conn* c, const std::string& path, jobject schema,
                    std::string& errorParm);

std::string str(JNIEnv* env, jstring s);
jstring jstr(JNIEnv* env, const std::string& s);
std::string lower(std::string s);

}  // namespace jul

#endif
