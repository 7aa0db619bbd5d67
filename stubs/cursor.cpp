// Stand-in for the database engine's native library (jul9): the natives of Cursor (table
// cursors and result sets alike) and of CursorSchema (table and result-set schemas).
#include "jul.h"

#include <climits>

using namespace jul;

static Cursor* cursorOf(int key) {
    Object* o = find(key, TABLE_CURSOR);
    if (!o) o = find(key, RESULT_SET);
    if (o) static_cast<Cursor*>(o)->catchUp();
    return static_cast<Cursor*>(o);
}

static std::vector<Column>* columnsOf(int key) {
    if (TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA)) return &t->columns;
    if (ResultSetSchema* r = get<ResultSetSchema>(key, RESULT_SET_SCHEMA)) return &r->columns;
    return nullptr;
}

static Conn* ownerOf(int key) {
    for (Kind k : {TABLE_CURSOR, RESULT_SET, TABLE_SCHEMA, RESULT_SET_SCHEMA})
        if (Object* o = find(key, k)) return connection(o->owner);
    return nullptr;
}

// moves to a position; outside the rows: before first or after last, SQL code 100
static jboolean moveTo(Cursor* cur, int target) {
    Conn* c = connection(cur->owner);
    int n = cur->count();
    cur->between = false;
    cur->pos = target < 1 ? 0 : target > n ? n + 1 : target;
    if (cur->pos != target || !cur->load(c->db)) {
        c->code = 100;
        return false;
    }
    c->code = 0;
    return true;
}

NATIVE(jboolean, Cursor, moveAfterLast_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    if (!cur) return false;
    moveTo(cur, cur->count() + 1);
    connection(cur->owner)->code = 0;
    return true;
}

NATIVE(jboolean, Cursor, moveBeforeFirst_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    if (!cur) return false;
    moveTo(cur, 0);
    connection(cur->owner)->code = 0;
    return true;
}

NATIVE(jboolean, Cursor, moveFirst_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && moveTo(cur, 1);
}

NATIVE(jboolean, Cursor, moveLast_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && moveTo(cur, cur->count() == 0 ? 1 : cur->count());
}

NATIVE(jboolean, Cursor, moveNext_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && moveTo(cur, cur->between ? cur->pos : cur->pos + 1);
}

NATIVE(jboolean, Cursor, movePrevious_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && moveTo(cur, cur->pos - 1);
}

NATIVE(jboolean, Cursor, moveRelative_1)(JNIEnv*, jobject, jint key, jint rows) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    if (!cur) return false;
    if (rows == 0 && (cur->between || cur->pos < 1 || cur->pos > cur->count()))
        return connection(cur->owner)->code = 100, false;
    return moveTo(cur, cur->pos + rows - (cur->between && rows > 0 ? 1 : 0));
}

NATIVE(jboolean, Cursor, isBOF_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && cur->pos == 0;
}

NATIVE(jboolean, Cursor, isEOF_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur && cur->pos > cur->count();
}

NATIVE(jint, Cursor, getRowCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Cursor* cur = cursorOf(key);
    return cur ? cur->count() : 0;
}

// the value of a column of the current row; null with an exception when there is none
static const Value* current(JNIEnv* env, jint key, jint cid, short* sqlType = nullptr) {
    Cursor* cur = cursorOf(key);
    if (!cur) return fail(env, nullptr, -908, "Cursor"), nullptr;
    Conn* c = connection(cur->owner);
    if (cid < 1 || cid > (int)cur->columns.size())
        return fail(env, c, -143, std::to_string(cid).c_str()), nullptr;
    if (cur->between || cur->pos < 1 || cur->pos > cur->count() || cur->row.empty())
        return fail(env, c, -197), nullptr;
    c->code = 0;
    if (sqlType) *sqlType = cur->columns[cid - 1].sqlType;
    return &cur->row[cid - 1];
}

NATIVE(jstring, Cursor, getString_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    short type;
    const Value* v = current(env, key, cid, &type);
    return v && v->type != SQLITE_NULL ? jstr(env, asText(*v, type)) : nullptr;
}

NATIVE(jbyteArray, Cursor, getUUID_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    const Value* v = current(env, key, cid);
    if (!v || v->type == SQLITE_NULL) return nullptr;
    if (v->type != SQLITE_BLOB || v->s.size() != 16)
        return fail(env, ownerOf(key), -157, asText(*v, 0).c_str(), "UNIQUEIDENTIFIER"), nullptr;
    jbyteArray id = env->NewByteArray(16);
    env->SetByteArrayRegion(id, 0, 16, (const jbyte*)v->s.data());
    return id;
}

static long long longValue(JNIEnv* env, jint key, jint cid) {
    const Value* v = current(env, key, cid);
    return v ? asLong(*v) : 0;
}

static double doubleValue(JNIEnv* env, jint key, jint cid) {
    const Value* v = current(env, key, cid);
    return v ? asDouble(*v) : 0;
}

NATIVE(jshort, Cursor, getShort_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return (jshort)longValue(env, key, cid);
}

NATIVE(jint, Cursor, getInt_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return (jint)longValue(env, key, cid);
}

NATIVE(jlong, Cursor, getLong_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return longValue(env, key, cid);
}

NATIVE(jlong, Cursor, getULong_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return longValue(env, key, cid);
}

NATIVE(jfloat, Cursor, getFloat_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return (jfloat)doubleValue(env, key, cid);
}

NATIVE(jdouble, Cursor, getDouble_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return doubleValue(env, key, cid);
}

NATIVE(jboolean, Cursor, getBoolean_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return longValue(env, key, cid) != 0;
}

// local milliseconds of a date/time value; Long.MIN_VALUE for NULL
static jlong timeValue(JNIEnv* env, jint key, jint cid) {
    const Value* v = current(env, key, cid);
    if (!v || v->type == SQLITE_NULL) return LLONG_MIN;
    if (v->type == SQLITE_INTEGER) return v->i;
    long long ms;
    if (!parseTime(asText(*v, 0), ms))
        return fail(env, ownerOf(key), -157, asText(*v, 0).c_str(), "TIMESTAMP"), LLONG_MIN;
    return ms;
}

NATIVE(jlong, Cursor, getTimestamp_1)(JNIEnv* env, jobject, jint key, jint, jint cid) {
    LOCKED;
    return timeValue(env, key, cid);
}

NATIVE(jlong, Cursor, getTime_1)(JNIEnv* env, jobject, jint key, jint, jint cid) {
    LOCKED;
    return timeValue(env, key, cid);
}

NATIVE(jlong, Cursor, getDate_1)(JNIEnv* env, jobject, jint key, jint, jint cid) {
    LOCKED;
    return timeValue(env, key, cid);
}

NATIVE(jbyteArray, Cursor, getBytes_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    const Value* v = current(env, key, cid);
    if (!v || v->type == SQLITE_NULL) return nullptr;
    std::string bytes = asText(*v, 0);
    jbyteArray out = env->NewByteArray((jsize)bytes.size());
    env->SetByteArrayRegion(out, 0, (jsize)bytes.size(), (const jbyte*)bytes.data());
    return out;
}

NATIVE(jint, Cursor, getBytes2_1)(JNIEnv* env, jobject, jint key, jint cid, jint offset,
                                  jbyteArray buffer, jint bufferOffset, jint length) {
    LOCKED;
    const Value* v = current(env, key, cid);
    if (!v || v->type == SQLITE_NULL) return 0;
    std::string bytes = asText(*v, 0);
    int n = offset >= (int)bytes.size() ? 0 : std::min(length, (int)bytes.size() - offset);
    env->SetByteArrayRegion(buffer, bufferOffset, n, (const jbyte*)bytes.data() + offset);
    return n;
}

NATIVE(jint, Cursor, getChars_1)(JNIEnv* env, jobject, jint key, jint cid, jint offset,
                                 jcharArray buffer, jint bufferOffset, jint length) {
    LOCKED;
    short type;
    const Value* v = current(env, key, cid, &type);
    if (!v || v->type == SQLITE_NULL) return 0;
    std::u16string chars = utf16(asText(*v, type));
    int n = offset >= (int)chars.size() ? 0 : std::min(length, (int)chars.size() - offset);
    env->SetCharArrayRegion(buffer, bufferOffset, n, (const jchar*)chars.data() + offset);
    return n;
}

NATIVE(jboolean, Cursor, isNull_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    const Value* v = current(env, key, cid);
    return v && v->type == SQLITE_NULL;
}

// ---- CursorSchema ----

// the column of an id; null with SQL code -143 (thrown when env is given) when there is none
static Column* column(JNIEnv* env, jint key, jint cid) {
    std::vector<Column>* cols = columnsOf(key);
    if (cols && cid >= 1 && cid <= (int)cols->size()) return &(*cols)[cid - 1];
    fail(env, ownerOf(key), -143, std::to_string(cid).c_str());
    return nullptr;
}

NATIVE(jshort, CursorSchema, getColumnCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    std::vector<Column>* cols = columnsOf(key);
    return cols ? (jshort)cols->size() : 0;
}

NATIVE(jshort, CursorSchema, getColumnID_1)(JNIEnv* env, jobject, jint key, jstring name) {
    LOCKED;
    std::vector<Column>* cols = columnsOf(key);
    std::string wanted = lower(str(env, name));
    for (size_t i = 0; cols && i < cols->size(); i++)
        if (lower((*cols)[i].name) == wanted) return (jshort)(i + 1);
    fail(nullptr, ownerOf(key), -143);
    return 0;
}

NATIVE(jstring, CursorSchema, getColumnName_1)(JNIEnv* env, jobject, jint key, jint cid, jint) {
    LOCKED;
    Column* c = column(env, key, cid);
    return c ? jstr(env, c->name) : nullptr;
}

NATIVE(jshort, CursorSchema, getColumnSQLType_1)(JNIEnv*, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = column(nullptr, key, cid);
    return c ? c->sqlType : 0;
}

NATIVE(jint, CursorSchema, getColumnSize_1)(JNIEnv*, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = column(nullptr, key, cid);
    return c ? c->size : 0;
}

NATIVE(jint, CursorSchema, getColumnScale_1)(JNIEnv*, jobject, jint key, jint cid, jint) {
    LOCKED;
    Column* c = column(nullptr, key, cid);
    return c ? c->scale : -1;
}

NATIVE(jint, CursorSchema, getColumnPrecision_1)(JNIEnv*, jobject, jint key, jint cid, jint) {
    LOCKED;
    Column* c = column(nullptr, key, cid);
    return c ? c->precision : -1;
}
