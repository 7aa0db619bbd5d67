// Stand-in for the database engine's native library (jul9): prepared statements, their
// result sets and result-set schemas.
#include "jul.h"

namespace jul {

struct Statement : Object {
    sqlite3_stmt* stmt = nullptr;
    std::string sql;
    std::vector<Value> parms;
    Statement() : Object(STATEMENT) {}
    ~Statement() { sqlite3_finalize(stmt); }

    void bindAll() {
        sqlite3_reset(stmt);
        for (size_t i = 0; i < parms.size(); i++) bind(stmt, (int)i + 1, parms[i]);
    }
};

static Statement* statement(int key) { return get<Statement>(key, STATEMENT); }

// the statement's columns: declared types, or the types of the first row's values
static std::vector<Column> describeColumns(Statement* s) {
    std::vector<Column> cols;
    int n = sqlite3_column_count(s->stmt);
    bool stepped = false;
    for (int i = 0; i < n; i++) {
        Column c;
        c.name = sqlite3_column_name(s->stmt, i);
        const char* decl = sqlite3_column_decltype(s->stmt, i);
        c.declType = decl ? decl : "";
        int valueType = SQLITE_TEXT;
        if (!decl && sqlite3_stmt_readonly(s->stmt)) {
            if (!stepped) s->bindAll(), stepped = sqlite3_step(s->stmt) == SQLITE_ROW;
            if (stepped) valueType = sqlite3_column_type(s->stmt, i);
        }
        describe(c, valueType);
        cols.push_back(c);
    }
    sqlite3_reset(s->stmt);
    return cols;
}

// the statement of a parameter setter; null with an exception when there is none
static Statement* parameter(JNIEnv* env, jint key, jint index) {
    Statement* s = statement(key);
    if (!s) return fail(env, nullptr, -908, "PreparedStatement"), nullptr;
    Conn* c = connection(s->owner);
    if (index < 1 || index > (int)s->parms.size())
        return fail(env, c, -689, std::to_string(index).c_str()), nullptr;
    c->code = 0;
    return s;
}

static void setParameter(JNIEnv* env, jint key, jint index, const Value& v) {
    if (Statement* s = parameter(env, key, index)) s->parms[index - 1] = v;
}

// runs the statement to its end; the SQL code, thrown on failure
static int run(JNIEnv* env, Statement* s, Conn* c, int connKey, ResultSet* rows) {
    bool change = !sqlite3_stmt_readonly(s->stmt);
    int rc = change ? beginChange(c) : SQLITE_OK;
    // sqlite3_changes() keeps its count until an INSERT, UPDATE or DELETE ends: start it at 0
    if (rc == SQLITE_OK && change) rc = exec(c->db, "DELETE FROM jul_property WHERE 0");
    if (rc == SQLITE_OK) {
        s->bindAll();
        while ((rc = sqlite3_step(s->stmt)) == SQLITE_ROW)
            if (rows) {
                std::vector<Value> row;
                for (size_t i = 0; i < rows->columns.size(); i++) row.push_back(valueOf(s->stmt, (int)i));
                rows->rows.push_back(row);
            }
        sqlite3_reset(s->stmt);
    }
    // the failure's code and message, read before the change ends
    int failed = rc != SQLITE_DONE ? mapSqlite(env, c, rc) : 0;
    int commit = change ? endChange(c, connKey) : SQLITE_OK;
    if (failed) return failed;
    if (commit != SQLITE_OK) return mapSqlite(env, c, commit);
    return c->code = 0;
}

}  // namespace jul

using namespace jul;

NATIVE(jint, Connection, prepareStatement_1)(JNIEnv* env, jobject, jint key, jstring sql) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "Connection");
    if (!sql) return fail(env, c, -735);
    Statement* s = new Statement();
    s->sql = str(env, sql);
    int rc = sqlite3_prepare_v2(c->db, s->sql.c_str(), -1, &s->stmt, nullptr);
    if (rc != SQLITE_OK || !s->stmt) {
        int code = rc != SQLITE_OK ? mapSqlite(env, c, rc) : fail(env, c, -131);
        delete s;
        return code;
    }
    s->parms.resize(sqlite3_bind_parameter_count(s->stmt));
    s->owner = key;
    c->code = 0;
    return add(s);
}

NATIVE(jstring, PreparedStatement, getPlan_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    Statement* s = statement(key);
    if (!s) return fail(env, nullptr, -908, "PreparedStatement"), nullptr;
    Conn* c = connection(s->owner);
    sqlite3_stmt* plan;
    int rc = sqlite3_prepare_v2(c->db, ("EXPLAIN QUERY PLAN " + s->sql).c_str(), -1, &plan, nullptr);
    if (rc != SQLITE_OK) return mapSqlite(env, c, rc), nullptr;
    std::string text;
    while (sqlite3_step(plan) == SQLITE_ROW)
        text += (text.empty() ? "" : "\n") + std::string((const char*)sqlite3_column_text(plan, 3));
    sqlite3_finalize(plan);
    c->code = 0;
    return jstr(env, text);
}

NATIVE(jint, PreparedStatement, getSchema_1)(JNIEnv* env, jobject, jint key, jint, jint) {
    LOCKED;
    Statement* s = statement(key);
    if (!s) return fail(env, nullptr, -908, "PreparedStatement");
    ResultSetSchema* schema = new ResultSetSchema();
    schema->columns = describeColumns(s);
    schema->owner = s->owner;
    schema->parent = key;
    return add(schema);
}

NATIVE(jint, PreparedStatement, executeQuery_1)(JNIEnv* env, jobject, jint key, jint connKey, jint,
                                                jint schemaKey) {
    LOCKED;
    Statement* s = statement(key);
    if (!s) return fail(env, nullptr, -908, "PreparedStatement");
    ResultSet* rows = new ResultSet();
    ResultSetSchema* schema = get<ResultSetSchema>(schemaKey, RESULT_SET_SCHEMA);
    rows->columns = schema ? schema->columns : describeColumns(s);
    int code = run(env, s, connection(s->owner), connKey, rows);
    if (code < 0) {
        delete rows;
        return code;
    }
    rows->owner = s->owner;
    rows->parent = key;
    return add(rows);
}

NATIVE(jlong, PreparedStatement, executeStatement_1)(JNIEnv* env, jobject, jint key, jint connKey) {
    LOCKED;
    Statement* s = statement(key);
    if (!s) return fail(env, nullptr, -908, "PreparedStatement");
    Conn* c = connection(s->owner);
    int code = run(env, s, c, connKey, nullptr);
    // rows changed by INSERT, UPDATE or DELETE themselves (not by the change-log triggers)
    return code < 0 ? code : sqlite3_stmt_readonly(s->stmt) ? 0 : sqlite3_changes(c->db);
}

NATIVE(jboolean, PreparedStatement, hasResultSet_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Statement* s = statement(key);
    return s && sqlite3_column_count(s->stmt) > 0;
}

NATIVE(void, PreparedStatement, setStringParameter_1)(JNIEnv* env, jobject, jint key, jint i, jstring v) {
    LOCKED;
    setParameter(env, key, i, v ? text(str(env, v)) : Value());
}

NATIVE(void, PreparedStatement, setUUIDParameter_1)(JNIEnv* env, jobject, jint key, jint i, jbyteArray v) {
    LOCKED;
    setParameter(env, key, i, uuid(env, v));
}

NATIVE(void, PreparedStatement, setShortParameter_1)(JNIEnv* env, jobject, jint key, jint i, jshort v) {
    LOCKED;
    setParameter(env, key, i, integer(v));
}

NATIVE(void, PreparedStatement, setIntParameter_1)(JNIEnv* env, jobject, jint key, jint i, jint v) {
    LOCKED;
    setParameter(env, key, i, integer(v));
}

NATIVE(void, PreparedStatement, setLongParameter_1)(JNIEnv* env, jobject, jint key, jint i, jlong v) {
    LOCKED;
    setParameter(env, key, i, integer(v));
}

NATIVE(void, PreparedStatement, setULongParameter_1)(JNIEnv* env, jobject, jint key, jint i, jlong v) {
    LOCKED;
    setParameter(env, key, i, integer(v));
}

NATIVE(void, PreparedStatement, setFloatParameter_1)(JNIEnv* env, jobject, jint key, jint i, jfloat v) {
    LOCKED;
    setParameter(env, key, i, real(v));
}

NATIVE(void, PreparedStatement, setDoubleParameter_1)(JNIEnv* env, jobject, jint key, jint i, jdouble v) {
    LOCKED;
    setParameter(env, key, i, real(v));
}

NATIVE(void, PreparedStatement, setBooleanParameter_1)(JNIEnv* env, jobject, jint key, jint i, jboolean v) {
    LOCKED;
    setParameter(env, key, i, integer(v ? 1 : 0));
}

NATIVE(void, PreparedStatement, setTimestampParameter_1)(JNIEnv* env, jobject, jint key, jint, jint i,
                                                         jlong v) {
    LOCKED;
    setParameter(env, key, i, text(timeText(v, T_TIMESTAMP)));
}

NATIVE(void, PreparedStatement, setTimeParameter_1)(JNIEnv* env, jobject, jint key, jint, jint i, jlong v) {
    LOCKED;
    setParameter(env, key, i, text(timeText(v, T_TIME)));
}

NATIVE(void, PreparedStatement, setDateParameter_1)(JNIEnv* env, jobject, jint key, jint, jint i, jlong v) {
    LOCKED;
    setParameter(env, key, i, text(timeText(v, T_DATE)));
}

NATIVE(void, PreparedStatement, setBytesParameter_1)(JNIEnv* env, jobject, jint key, jint i, jbyteArray v) {
    LOCKED;
    setParameter(env, key, i, blob(env, v));
}

NATIVE(void, PreparedStatement, appendBytesParameter_1)(JNIEnv* env, jobject, jint key, jint i, jbyteArray v,
                                                        jint offset, jint length) {
    LOCKED;
    if (Statement* s = parameter(env, key, i)) s->parms[i - 1] = appended(env, s->parms[i - 1], v, offset, length);
}

NATIVE(void, PreparedStatement, appendCharsParameter_1)(JNIEnv* env, jobject, jint key, jint i, jcharArray v,
                                                        jint offset, jint length) {
    LOCKED;
    if (Statement* s = parameter(env, key, i)) s->parms[i - 1] = appended(env, s->parms[i - 1], v, offset, length);
}

NATIVE(void, PreparedStatement, setNullParameter_1)(JNIEnv* env, jobject, jint key, jint i) {
    LOCKED;
    setParameter(env, key, i, Value());
}
