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
    bool logDeletes = true;       // false between stop- and startSynchronizationDelete
    long long rollbacks = 0;      // transactions rolled back
    std::string file;
    Conn() : Object(CONNECTION) {}
    ~Conn();
};

// the record of SyncParms
struct SyncInfo : Object {
    std::map<std::string, std::string> text;  // a missing one is null
    std::map<std::string, bool> flag;
    std::vector<std::string> authParms;
    std::vector<bool> authNull;
    short stream = 0;  // StreamType ordinal, 0: UNKNOWN
    int publicationMask = 0;
    SyncInfo() : Object(SYNC_INFO) {}
};

struct SyncResult : Object {
    int conn = 0;  // the connection whose synchronizations it reports
    short authStatus = 0;  // AuthStatusCode: 0 UNKNOWN, 1000 VALID
    bool uploadOK = false;
    short streamErrorCode = 0, streamErrorContext = 0, streamErrorID = 0;
    SyncResult() : Object(SYNC_RESULT) {}
};

// a value as SQLite keeps it; s holds text or blob bytes
struct Value {
    int type = SQLITE_NULL;
    long long i = 0;
    double d = 0;
    std::string s;
};
Value valueOf(sqlite3_stmt* stmt, int column);
void bind(sqlite3_stmt* stmt, int index, const Value& v);
long long asLong(const Value& v);
double asDouble(const Value& v);
int compare(const Value& a, const Value& b);
Value integer(long long i);
Value real(double d);
Value text(const std::string& s, int type = SQLITE_TEXT);
// values from Java arrays: a blob (NULL for null), a UUID's 16 bytes, a value with more
// bytes (a blob) or chars (text) appended
Value blob(JNIEnv* env, jbyteArray bytes);
Value uuid(JNIEnv* env, jbyteArray bytes);
Value appended(JNIEnv* env, const Value& sofar, jbyteArray bytes, jint offset, jint length);
Value appended(JNIEnv* env, const Value& sofar, jcharArray chars, jint offset, jint length);

// java.sql.Types codes
enum SqlType {
    T_BIT = -7, T_TINYINT = -6, T_BIGINT = -5, T_LONGVARBINARY = -4, T_VARBINARY = -3,
    T_BINARY = -2, T_LONGVARCHAR = -1, T_CHAR = 1, T_NUMERIC = 2, T_DECIMAL = 3, T_INTEGER = 4,
    T_SMALLINT = 5, T_REAL = 7, T_DOUBLE = 8, T_VARCHAR = 12, T_DATE = 91, T_TIME = 92,
    T_TIMESTAMP = 93, T_UUID = -11
};

struct Column {
    std::string name, declType;
    std::string dflt;               // the declared default, as SQLite keeps it; empty: none
    bool notNull = false;
    int pk = 0;                     // position in the primary key, 0: not in it
    bool autoIncrement = false;     // INTEGER PRIMARY KEY AUTOINCREMENT
    long long partition = 0;        // global autoincrement partition size, 0: not one
    short sqlType = T_VARCHAR;
    int size = 0, scale = 0, precision = 0;
};
// sqlType, size, scale and precision from the declared type (or from a value's type)
void describe(Column& c, int valueType = SQLITE_TEXT);

// local wall-clock milliseconds <-> TIMESTAMP, DATE or TIME text
std::string timeText(long long ms, int sqlType);
bool parseTime(const std::string& text, long long& ms);
// text of a value for getString (UUIDs 8-4-4-4-12)
std::string asText(const Value& v, short sqlType);
// a value converted to the affinity of a column's type
Value coerce(const Value& v, short sqlType);

std::string quote(const std::string& identifier);
// the first column of the first row, NULL when there is none
Value scalar(sqlite3* db, const std::string& sql, const std::vector<Value>& parms = {});
// now, local wall-clock milliseconds
long long nowLocal();
long long databaseID(sqlite3* db);  // -1 while none is set
// the next free value of a global autoincrement column in the database id's partition; NULL
// without an id or when the partition is used up
Value nextGlobal(sqlite3* db, const std::string& table, const std::string& column, long long size);

struct TableSchema : Object {
    std::string table;
    std::vector<Column> columns;
    TableSchema() : Object(TABLE_SCHEMA) {}
};
// loads a user table's description; -141 when there is none
int loadTable(sqlite3* db, const std::string& name, std::string& table, std::vector<Column>& cols);

struct ResultSetSchema : Object {
    std::vector<Column> columns;
    ResultSetSchema() : Object(RESULT_SET_SCHEMA) {}
};

// table cursors and result sets: positions 0 (before first), 1..count(), count() + 1 (after last)
struct Cursor : Object {
    int pos = 0;
    bool between = false;         // just before the row at pos (after a delete)
    std::vector<Value> row;       // the current row's values
    std::vector<Column> columns;
    explicit Cursor(Kind k) : Object(k) {}
    virtual int count() = 0;
    virtual bool load(sqlite3* db) = 0;  // reads the row at pos; false when there is none
    virtual void catchUp() {}            // sees the changes made since by other means
};

struct ResultSet : Cursor {
    std::vector<std::vector<Value>> rows;
    ResultSet() : Cursor(RESULT_SET) {}
    int count() override { return (int)rows.size(); }
    bool load(sqlite3*) override {
        if (pos < 1 || pos > count()) return false;
        row = rows[pos - 1];
        return true;
    }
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
// true when a connection other than except has the database file open
bool openElsewhere(const std::string& file, Conn* except);
// removes a database file with its WAL files; 0 when the file itself went
int removeDatabase(const std::string& file);
// publications in order of first appearance: number n has mask 1 << (n - 1)
std::vector<std::string> publications(sqlite3* db);
// starts the connection's transaction before its first change
int beginChange(Conn* c);
// commits when the Java caller passed its connection key (autoCommit)
int endChange(Conn* c, int connKey);
int exec(sqlite3* db, const char* sql);
// runs sql with text parameters; rows of text go to rows when given
int query(sqlite3* db, const char* sql, const std::vector<std::string>& parms,
          std::vector<std::vector<std::string>>* rows = nullptr);

// the change-log triggers on every user table
int installTriggers(sqlite3* db);
// registers the functions the triggers call
void registerFunctions(Conn* c);

// the user tables of a publication mask (0: every table, -1: every publication)
std::vector<std::string> tablesOf(sqlite3* db, int mask);

// schema file: run statement by statement in one transaction (listener: a DatabaseSchema)
int applySchemaFile(JNIEnv* env, Conn* c, const std::string& path, jobject schema,
                    std::string& errorParm);

std::string str(JNIEnv* env, jstring s);
std::string utf8(const jchar* chars, size_t n);
std::u16string utf16(const std::string& s);
jstring jstr(JNIEnv* env, const std::string& s);
std::string lower(std::string s);

}  // namespace jul

#endif
