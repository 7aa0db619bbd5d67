// Stand-in for the database engine's native library (jul9): table cursors, the natives of
// Table, Connection.openTable_, DatabaseSchema.getTable_ and identity values.
#include "jul.h"

#include <algorithm>

namespace jul {

enum Mode { NONE, INSERT, UPDATE, FIND, LOOKUP };

struct TableCursor : Cursor {
    std::string table;
    std::vector<int> keyColumns;  // the index's columns (0-based), in index order
    std::vector<bool> descending;
    struct Row {
        long long rowid;
        std::vector<Value> key;
    };
    std::vector<Row> rows;  // in index order
    Mode mode = NONE;
    std::vector<Value> values;  // of insert, update, find or lookup
    std::vector<bool> isSet;
    int seenChanges = 0;  // the connection's total changes and rollbacks when rows were read
    long long seenRollbacks = 0;
    TableCursor() : Cursor(TABLE_CURSOR) {}

    int count() override { return (int)rows.size(); }

    bool load(sqlite3* db) override {
        row.clear();
        if (pos < 1 || pos > count()) return false;
        sqlite3_stmt* stmt;
        std::string sql = "SELECT * FROM " + quote(table) + " WHERE rowid = ?";
        sqlite3_prepare_v2(db, sql.c_str(), -1, &stmt, nullptr);
        sqlite3_bind_int64(stmt, 1, rows[pos - 1].rowid);
        if (sqlite3_step(stmt) == SQLITE_ROW)
            for (size_t i = 0; i < columns.size(); i++) row.push_back(valueOf(stmt, (int)i));
        sqlite3_finalize(stmt);
        return !row.empty();
    }

    // reads the row ids again in index order
    void refresh(sqlite3* db) {
        std::string select = "SELECT rowid", order;
        for (size_t i = 0; i < keyColumns.size(); i++) {
            select += ", " + quote(columns[keyColumns[i]].name);
            order += quote(columns[keyColumns[i]].name) + (descending[i] ? " DESC, " : ", ");
        }
        sqlite3_stmt* stmt;
        sqlite3_prepare_v2(db, (select + " FROM " + quote(table) + " ORDER BY " + order + "rowid").c_str(),
                           -1, &stmt, nullptr);
        rows.clear();
        while (sqlite3_step(stmt) == SQLITE_ROW) {
            Row r{sqlite3_column_int64(stmt, 0), {}};
            for (size_t i = 0; i < keyColumns.size(); i++) r.key.push_back(valueOf(stmt, (int)i + 1));
            rows.push_back(r);
        }
        sqlite3_finalize(stmt);
        seenChanges = sqlite3_total_changes(db);
        seenRollbacks = connection(owner)->rollbacks;
    }

    // after changes by statements, other cursors or a rollback: reads the rows again, standing on
    // the same row, or just before where it stood when that row is gone
    void catchUp() override {
        Conn* c = connection(owner);
        if (seenChanges == sqlite3_total_changes(c->db) && seenRollbacks == c->rollbacks) return;
        long long rowid = !between && pos >= 1 && pos <= count() ? rows[pos - 1].rowid : 0;
        bool after = pos > count();
        refresh(c->db);
        if (int at = rowid ? indexOf(rowid) : 0) pos = at;
        else if (rowid) between = true;
        if (after || pos > count()) pos = count() + 1, between = false;
        load(c->db);
    }

    int indexOf(long long rowid) {
        for (size_t i = 0; i < rows.size(); i++)
            if (rows[i].rowid == rowid) return (int)i + 1;
        return 0;
    }
};

Value nextGlobal(sqlite3* db, const std::string& table, const std::string& column, long long size) {
    long long id = databaseID(db);
    if (id < 0) return Value();
    long long low = id * size + 1, high = (id + 1) * size;
    Value max = scalar(db, "SELECT max(" + quote(column) + ") FROM " + quote(table) + " WHERE " + quote(column) +
                               " BETWEEN ? AND ?", {integer(low), integer(high)});
    long long next = max.type == SQLITE_NULL ? low : asLong(max) + 1;
    return next > high ? Value() : integer(next);
}

// the value a column starts with at insert and that setToDefault gives
static Value defaultValue(Conn* c, const std::string& table, const Column& col) {
    if (col.autoIncrement) {
        long long seq = asLong(scalar(c->db, "SELECT seq FROM sqlite_sequence WHERE name = ?", {text(table)}));
        long long max = asLong(scalar(c->db, "SELECT max(rowid) FROM " + quote(table)));
        return integer(std::max(seq, max) + 1);
    }
    if (col.partition > 0) return nextGlobal(c->db, table, col.name, col.partition);
    std::string d = lower(col.dflt);
    if (d == "current_timestamp") return text(timeText(nowLocal(), T_TIMESTAMP));
    if (d == "current_date") return text(timeText(nowLocal(), T_DATE));
    if (d == "current_time") return text(timeText(nowLocal(), T_TIME));
    if (d.empty()) return Value();
    return scalar(c->db, "SELECT " + col.dflt);
}

static TableCursor* tableCursor(int key) {
    TableCursor* t = get<TableCursor>(key, TABLE_CURSOR);
    if (t) t->catchUp();
    return t;
}

// the cursor of a setter: in a mode, with a column of the table; else null with an exception
static TableCursor* setter(JNIEnv* env, jint key, jint cid) {
    TableCursor* t = tableCursor(key);
    if (!t) return fail(env, nullptr, -908, "Table"), nullptr;
    Conn* c = connection(t->owner);
    if (t->mode == NONE) return fail(env, c, -669, "Table.set"), nullptr;
    if (cid < 1 || cid > (int)t->columns.size()) return fail(env, c, -143, std::to_string(cid).c_str()), nullptr;
    c->code = 0;
    return t;
}

static void set(JNIEnv* env, jint key, jint cid, const Value& v) {
    TableCursor* t = setter(env, key, cid);
    if (!t) return;
    t->values[cid - 1] = coerce(v, t->columns[cid - 1].sqlType);
    t->isSet[cid - 1] = true;
}

static void begin(TableCursor* t, Mode mode) {
    t->mode = mode;
    t->values.assign(t->columns.size(), Value());
    t->isSet.assign(t->columns.size(), false);
    connection(t->owner)->code = 0;
}

// after a change: commits when asked, reads the rows again and stands on rowid (0: nowhere)
static bool changed(TableCursor* t, Conn* c, int connKey, int rc, long long rowid) {
    if (rc != SQLITE_DONE) mapSqlite(nullptr, c, rc);  // read before the change ends
    int commit = endChange(c, connKey);
    if (rc != SQLITE_DONE) return false;
    if (commit != SQLITE_OK) return mapSqlite(nullptr, c, commit), false;
    t->mode = NONE;
    t->refresh(c->db);
    t->between = false;
    t->pos = rowid ? t->indexOf(rowid) : 0;
    t->load(c->db);
    c->code = 0;
    return true;
}

// the current row's id; 0 with SQL code -197 when there is none
static long long currentRow(TableCursor* t) {
    if (t->between || t->pos < 1 || t->pos > t->count()) return connection(t->owner)->code = -197, 0;
    return t->rows[t->pos - 1].rowid;
}

// the row id of a row after its values are written
static long long rowidAfter(TableCursor* t, long long rowid) {
    int pks = 0;
    for (auto& col : t->columns) pks += col.pk != 0;
    for (size_t i = 0; i < t->columns.size(); i++)
        if (pks == 1 && t->columns[i].pk == 1 && lower(t->columns[i].declType) == "integer" &&
            t->values[i].type == SQLITE_INTEGER)
            return t->values[i].i;
    return rowid;
}

// compares a row's index values with the set lookup values (a prefix of the index)
static int compareKey(TableCursor* t, const TableCursor::Row& r, bool prefixOnly) {
    for (size_t i = 0; i < t->keyColumns.size(); i++) {
        int col = t->keyColumns[i];
        if (!t->isSet[col]) {
            if (prefixOnly) break;
            continue;
        }
        int c = compare(r.key[i], t->values[col]);
        if (c != 0) return t->descending[i] ? -c : c;
    }
    return 0;
}

// moves to the steps-th row from first (by step +1 or -1) that matches
static jboolean search(TableCursor* t, int first, int step, int offset, bool lookup, int sign) {
    Conn* c = connection(t->owner);
    int steps = offset <= 0 ? 1 : offset;
    for (int i = first; i >= 1 && i <= t->count(); i += step) {
        int cmp = compareKey(t, t->rows[i - 1], lookup);
        bool hit = lookup ? cmp * sign >= 0 : cmp == 0;
        if (hit && (lookup || --steps == 0)) {
            t->pos = lookup ? i + step * (steps - 1) : i;
            t->between = false;
            if (t->pos >= 1 && t->pos <= t->count() && t->load(c->db)) return c->code = 0, true;
            break;
        }
    }
    t->pos = step > 0 ? t->count() + 1 : 0;
    t->between = false;
    c->code = 100;
    return false;
}

}  // namespace jul

using namespace jul;

NATIVE(jint, DatabaseSchema, getTable_1)(JNIEnv* env, jobject, jint key, jstring name) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return -908;
    TableSchema* t = new TableSchema();
    int code = loadTable(c->db, str(env, name), t->table, t->columns);
    if (code != 0) {
        delete t;
        return c->code = code;
    }
    t->owner = key;
    c->code = 0;
    return add(t);
}

NATIVE(jint, Connection, openTable_1)(JNIEnv* env, jobject, jint key, jint schemaKey, jstring index) {
    LOCKED;
    Conn* c = connection(key);
    TableSchema* s = get<TableSchema>(schemaKey, TABLE_SCHEMA);
    if (!c || !s) return -908;
    TableCursor* t = new TableCursor();
    t->table = s->table;
    t->columns = s->columns;
    std::string name = str(env, index);
    if (!index || lower(name) == "primary") {
        for (int k = 1; k <= (int)t->columns.size(); k++)
            for (size_t i = 0; i < t->columns.size(); i++)
                if (t->columns[i].pk == k) t->keyColumns.push_back((int)i), t->descending.push_back(false);
    } else {
        std::vector<std::vector<std::string>> rows;
        query(c->db, "SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND name = ? COLLATE NOCASE",
              {t->table, name}, &rows);
        if (rows.empty()) {
            delete t;
            return c->code = -183;
        }
        sqlite3_stmt* stmt;
        sqlite3_prepare_v2(c->db, ("PRAGMA index_xinfo(" + quote(rows[0][0]) + ")").c_str(), -1, &stmt, nullptr);
        while (sqlite3_step(stmt) == SQLITE_ROW)
            if (sqlite3_column_int(stmt, 5) && sqlite3_column_int(stmt, 1) >= 0) {
                t->keyColumns.push_back(sqlite3_column_int(stmt, 1));
                t->descending.push_back(sqlite3_column_int(stmt, 3) != 0);
            }
        sqlite3_finalize(stmt);
    }
    t->owner = key;
    t->refresh(c->db);
    c->code = 0;
    return add(t);
}

NATIVE(jlong, Connection, getLastIdentity_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    return c ? c->lastIdentity : 0;
}

// the largest share, in percent, of a global autoincrement partition that is used
NATIVE(jshort, Connection, globalAutoIncrementUsage_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return 0;
    long long id = databaseID(c->db);
    std::vector<std::vector<std::string>> rows;
    query(c->db, "SELECT table_name, column_name, partition_size FROM jul_global_autoincrement", {}, &rows);
    long long usage = 0;
    for (auto& r : rows) {
        long long size = atoll(r[2].c_str());
        if (id < 0 || size <= 0) continue;
        Value max = scalar(c->db, "SELECT max(" + quote(r[1]) + ") FROM " + quote(r[0]) + " WHERE " + quote(r[1]) +
                                      " BETWEEN ? AND ?", {integer(id * size + 1), integer((id + 1) * size)});
        if (max.type != SQLITE_NULL) usage = std::max(usage, (asLong(max) - id * size) * 100 / size);
    }
    return (jshort)usage;
}

NATIVE(void, Table, lookupBegin_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    if (TableCursor* t = tableCursor(key)) begin(t, LOOKUP);
}

NATIVE(void, Table, findBegin_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    if (TableCursor* t = tableCursor(key)) begin(t, FIND);
}

NATIVE(jboolean, Table, lookupForward_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, 1, 1, offset, true, 1);
}

NATIVE(jboolean, Table, lookupBackward_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, t->count(), -1, offset, true, -1);
}

NATIVE(jboolean, Table, findFirst_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, 1, 1, offset, false, 0);
}

NATIVE(jboolean, Table, findLast_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, t->count(), -1, offset, false, 0);
}

NATIVE(jboolean, Table, findNext_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, t->between ? t->pos : t->pos + 1, 1, offset, false, 0);
}

NATIVE(jboolean, Table, findPrevious_1)(JNIEnv*, jobject, jint key, jint offset) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    return t && search(t, t->pos - 1, -1, offset, false, 0);
}

static jboolean deleteRows(jint key, jint connKey, bool all) {
    TableCursor* t = tableCursor(key);
    if (!t) return false;
    Conn* c = connection(t->owner);
    long long rowid = all ? 0 : currentRow(t);
    if (!all && !rowid) return false;
    int rc = beginChange(c);
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    sqlite3_stmt* stmt;
    std::string sql = "DELETE FROM " + quote(t->table) + (all ? "" : " WHERE rowid = ?");
    sqlite3_prepare_v2(c->db, sql.c_str(), -1, &stmt, nullptr);
    sqlite3_bind_int64(stmt, 1, rowid);
    rc = sqlite3_step(stmt);
    sqlite3_finalize(stmt);
    int pos = t->pos;
    if (!changed(t, c, connKey, rc, 0)) return false;
    // a deleted row's cursor stands just before the row that followed
    if (!all) t->pos = pos, t->between = true;
    return true;
}

// deletes every row without logging the deletes for upload
NATIVE(jboolean, Table, truncate_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    if (!t) return false;
    Conn* c = connection(t->owner);
    bool log = c->logDeletes;
    c->logDeletes = false;
    jboolean done = deleteRows(key, connKey, true);
    c->logDeletes = log;
    return done;
}

NATIVE(jboolean, Table, deleteAllRows_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    return deleteRows(key, connKey, true);
}

NATIVE(jboolean, Table, delete_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    return deleteRows(key, connKey, false);
}

NATIVE(jboolean, Table, insertBegin_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    if (!t) return false;
    begin(t, INSERT);
    return true;
}

NATIVE(jboolean, Table, updateBegin_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    TableCursor* t = tableCursor(key);
    if (!t || !currentRow(t)) return false;
    begin(t, UPDATE);
    t->values = t->row;
    return true;
}

// writes the insert or update values: INSERT, or UPDATE of the row rowid
static jboolean write(jint key, jint connKey, Mode mode) {
    TableCursor* t = tableCursor(key);
    if (!t) return false;
    Conn* c = connection(t->owner);
    if (t->mode != mode) return fail(nullptr, c, -669), false;
    long long rowid = mode == UPDATE ? currentRow(t) : 0;
    if (mode == UPDATE && !rowid) return false;
    std::string names, marks;
    for (size_t i = 0; i < t->columns.size(); i++) {
        if (mode == INSERT && !t->isSet[i]) t->values[i] = defaultValue(c, t->table, t->columns[i]);
        names += (i ? ", " : "") + quote(t->columns[i].name) + (mode == UPDATE ? " = ?" : "");
        marks += i ? ", ?" : "?";
    }
    std::string sql = mode == INSERT ? "INSERT INTO " + quote(t->table) + " (" + names + ") VALUES (" + marks + ")"
                                     : "UPDATE " + quote(t->table) + " SET " + names + " WHERE rowid = ?";
    int rc = beginChange(c);
    if (rc != SQLITE_OK) return mapSqlite(nullptr, c, rc), false;
    sqlite3_stmt* stmt;
    sqlite3_prepare_v2(c->db, sql.c_str(), -1, &stmt, nullptr);
    for (size_t i = 0; i < t->values.size(); i++) bind(stmt, (int)i + 1, t->values[i]);
    sqlite3_bind_int64(stmt, (int)t->values.size() + 1, rowid);
    rc = sqlite3_step(stmt);
    sqlite3_finalize(stmt);
    if (rc == SQLITE_DONE && mode == INSERT) {
        rowid = sqlite3_last_insert_rowid(c->db);
        for (size_t i = 0; i < t->columns.size(); i++)
            if (t->columns[i].autoIncrement || (t->columns[i].partition > 0 && t->values[i].type != SQLITE_NULL))
                c->lastIdentity = t->columns[i].autoIncrement ? rowid : asLong(t->values[i]);
    }
    return changed(t, c, connKey, rc, rowidAfter(t, rowid));
}

NATIVE(jboolean, Table, insert_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    return write(key, connKey, INSERT);
}

NATIVE(jboolean, Table, update_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    return write(key, connKey, UPDATE);
}

NATIVE(void, Table, setToDefault_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    TableCursor* t = setter(env, key, cid);
    if (!t) return;
    if (t->mode != INSERT && t->mode != UPDATE) return (void)fail(env, connection(t->owner), -669, "Table.setToDefault");
    set(env, key, cid, defaultValue(connection(t->owner), t->table, t->columns[cid - 1]));
}

NATIVE(void, Table, setString_1)(JNIEnv* env, jobject, jint key, jint cid, jstring v) {
    LOCKED;
    set(env, key, cid, v ? text(str(env, v)) : Value());
}

NATIVE(void, Table, setUUID_1)(JNIEnv* env, jobject, jint key, jint cid, jbyteArray v) {
    LOCKED;
    set(env, key, cid, uuid(env, v));
}

NATIVE(void, Table, setShort_1)(JNIEnv* env, jobject, jint key, jint cid, jshort v) {
    LOCKED;
    set(env, key, cid, integer(v));
}

NATIVE(void, Table, setInt_1)(JNIEnv* env, jobject, jint key, jint cid, jint v) {
    LOCKED;
    set(env, key, cid, integer(v));
}

NATIVE(void, Table, setLong_1)(JNIEnv* env, jobject, jint key, jint cid, jlong v) {
    LOCKED;
    set(env, key, cid, integer(v));
}

NATIVE(void, Table, setULong_1)(JNIEnv* env, jobject, jint key, jint cid, jlong v) {
    LOCKED;
    set(env, key, cid, integer(v));
}

NATIVE(void, Table, setFloat_1)(JNIEnv* env, jobject, jint key, jint cid, jfloat v) {
    LOCKED;
    set(env, key, cid, real(v));
}

NATIVE(void, Table, setDouble_1)(JNIEnv* env, jobject, jint key, jint cid, jdouble v) {
    LOCKED;
    set(env, key, cid, real(v));
}

NATIVE(void, Table, setBoolean_1)(JNIEnv* env, jobject, jint key, jint cid, jboolean v) {
    LOCKED;
    set(env, key, cid, integer(v ? 1 : 0));
}

// date/time text in the column's own form, else the setter's
static void setTime(JNIEnv* env, jint key, jint cid, jlong ms, int type) {
    TableCursor* t = tableCursor(key);
    if (t && cid >= 1 && cid <= (int)t->columns.size()) {
        short own = t->columns[cid - 1].sqlType;
        if (own == T_DATE || own == T_TIME || own == T_TIMESTAMP) type = own;
    }
    set(env, key, cid, text(timeText(ms, type)));
}

NATIVE(void, Table, setTimestamp_1)(JNIEnv* env, jobject, jint key, jint, jint cid, jlong v) {
    LOCKED;
    setTime(env, key, cid, v, T_TIMESTAMP);
}

NATIVE(void, Table, setTime_1)(JNIEnv* env, jobject, jint key, jint, jint cid, jlong v) {
    LOCKED;
    setTime(env, key, cid, v, T_TIME);
}

NATIVE(void, Table, setDate_1)(JNIEnv* env, jobject, jint key, jint, jint cid, jlong v) {
    LOCKED;
    setTime(env, key, cid, v, T_DATE);
}

NATIVE(void, Table, setBytes_1)(JNIEnv* env, jobject, jint key, jint cid, jbyteArray v) {
    LOCKED;
    set(env, key, cid, blob(env, v));
}

// the value so far of a column being built in pieces (NULL until it is set)
static Value sofar(JNIEnv* env, jint key, jint cid) {
    TableCursor* t = setter(env, key, cid);
    return t && t->isSet[cid - 1] ? t->values[cid - 1] : Value();
}

NATIVE(void, Table, appendBytes_1)(JNIEnv* env, jobject, jint key, jint cid, jbyteArray v, jint offset,
                                   jint length) {
    LOCKED;
    Value before = sofar(env, key, cid);
    if (!env->ExceptionCheck()) set(env, key, cid, appended(env, before, v, offset, length));
}

NATIVE(void, Table, appendChars_1)(JNIEnv* env, jobject, jint key, jint cid, jcharArray v, jint offset,
                                   jint length) {
    LOCKED;
    Value before = sofar(env, key, cid);
    if (!env->ExceptionCheck()) set(env, key, cid, appended(env, before, v, offset, length));
}

NATIVE(void, Table, setNull_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    set(env, key, cid, Value());
}
