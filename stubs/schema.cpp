// Stand-in for the database engine's native library (jul9): the natives of DatabaseSchema,
// TableSchema and IndexSchema, publications, and applying schema files.
#include "jul.h"

#include <algorithm>
#include <cstdio>
#include <cstdlib>

namespace jul {

struct Index : Object {
    std::string name;
    std::vector<std::string> columns;
    std::vector<bool> descending;
    bool uniqueIndex = false, uniqueKey = false, primaryKey = false, foreignKey = false;
    std::string refTable, refIndex;
    bool nullable = false, checkOnCommit = false;
    Index() : Object(INDEX_SCHEMA) {}
};

typedef std::vector<std::vector<std::string>> Rows;

static const char* userTables =
    "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'jul\\_%' ESCAPE '\\'"
    " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' ORDER BY rowid";

std::vector<std::string> publications(sqlite3* db) {
    Rows rows;
    query(db, "SELECT publication FROM jul_publication GROUP BY publication COLLATE NOCASE ORDER BY min(rowid)",
          {}, &rows);
    std::vector<std::string> names;
    for (auto& r : rows) names.push_back(r[0]);
    return names;
}

// the mask of a publication among the names of publications(); 0 when it is not one
static int maskOf(const std::vector<std::string>& names, const std::string& publication) {
    for (size_t i = 0; i < names.size() && i < 32; i++)
        if (lower(names[i]) == lower(publication)) return 1 << i;
    return 0;
}

// the user tables of a publication mask (0: every table, -1: every publication)
std::vector<std::string> tablesOf(sqlite3* db, int mask) {
    Rows tables, members;
    query(db, userTables, {}, &tables);
    query(db, "SELECT publication, table_name FROM jul_publication", {}, &members);
    std::vector<std::string> pubs = publications(db), names;
    for (auto& t : tables) {
        bool in = mask == 0;
        for (auto& m : members)
            if (lower(m[1]) == lower(t[0]) && (maskOf(pubs, m[0]) & mask)) in = true;
        if (in) names.push_back(t[0]);
    }
    return names;
}

static std::string upper(std::string s) {
    for (auto& ch : s) ch = (char)toupper((unsigned char)ch);
    return s;
}

// a table's indexes: its primary key ("primary"), its unique keys and indexes, its foreign keys
// (left out when a foreign key looks up the index it refers to)
static std::vector<Index> indexesOf(sqlite3* db, TableSchema* t, bool foreignKeys = true) {
    std::vector<Index> list;
    Index pk;
    pk.name = "primary";
    pk.primaryKey = pk.uniqueKey = true;
    for (int k = 1; k <= (int)t->columns.size(); k++)
        for (auto& c : t->columns)
            if (c.pk == k) pk.columns.push_back(c.name), pk.descending.push_back(false);
    if (!pk.columns.empty()) list.push_back(pk);

    Rows rows;
    query(db, ("PRAGMA index_list(" + quote(t->table) + ")").c_str(), {}, &rows);
    std::reverse(rows.begin(), rows.end());  // in order of creation
    for (auto& r : rows) {
        if (r[3] == "pk") continue;
        Index ix;
        ix.name = r[1];
        ix.uniqueKey = r[3] == "u";
        ix.uniqueIndex = r[3] == "c" && r[2] == "1";
        sqlite3_stmt* stmt;
        sqlite3_prepare_v2(db, ("PRAGMA index_xinfo(" + quote(ix.name) + ")").c_str(), -1, &stmt, nullptr);
        while (sqlite3_step(stmt) == SQLITE_ROW)
            if (sqlite3_column_int(stmt, 5) && sqlite3_column_type(stmt, 2) != SQLITE_NULL) {
                ix.columns.push_back((const char*)sqlite3_column_text(stmt, 2));
                ix.descending.push_back(sqlite3_column_int(stmt, 3) != 0);
            }
        sqlite3_finalize(stmt);
        list.push_back(ix);
    }
    if (!foreignKeys) return list;

    std::string sql = upper(asText(scalar(db, "SELECT sql FROM sqlite_master WHERE name = ?", {text(t->table)}), 0));
    rows.clear();
    query(db, ("PRAGMA foreign_key_list(" + quote(t->table) + ")").c_str(), {}, &rows);
    std::vector<Index> keys;
    for (auto& r : rows) {  // id, seq, table, from, to
        if (r[1] == "0") {
            Index fk;
            fk.foreignKey = true;
            fk.refTable = r[2];
            fk.name = "fk";
            keys.insert(keys.begin(), fk);  // SQLite numbers them from the last declared
        }
        Index& fk = keys.front();
        fk.name += "_" + r[3];
        fk.columns.push_back(r[3]);
        fk.descending.push_back(false);
        for (auto& c : t->columns)
            if (lower(c.name) == lower(r[3]) && !c.notNull) fk.nullable = true;
        fk.refIndex += (fk.refIndex.empty() ? "" : ",") + lower(r[4]);
    }
    size_t from = 0;
    for (auto& fk : keys) {
        // DEFERRABLE INITIALLY DEFERRED in this key's REFERENCES clause
        size_t at = sql.find("REFERENCES", from), next = sql.find("REFERENCES", at + 1);
        std::string clause = at == std::string::npos ? "" : sql.substr(at, next == std::string::npos ? std::string::npos : next - at);
        fk.checkOnCommit = clause.find("INITIALLY DEFERRED") != std::string::npos;
        from = at == std::string::npos ? at : at + 1;
        // the referenced table's index over the referenced columns
        TableSchema ref;
        std::string wanted = fk.refIndex;
        fk.refIndex.clear();
        if (loadTable(db, fk.refTable, ref.table, ref.columns) != 0) continue;
        if (wanted.empty()) wanted = "primary";  // no columns named: its primary key
        for (auto& ix : indexesOf(db, &ref, false)) {
            std::string cols;
            for (auto& c : ix.columns) cols += (cols.empty() ? "" : ",") + lower(c);
            if (ix.primaryKey && wanted == "primary") cols = wanted;
            if (cols == wanted && !ix.foreignKey) {
                fk.refIndex = ix.name;
                break;
            }
        }
        list.push_back(fk);
    }
    return list;
}

static int addIndex(const Index& ix, int owner) {
    Index* copy = new Index(ix);
    copy->owner = owner;
    return add(copy);
}

static TableSchema* tableSchema(JNIEnv* env, jint key) {
    TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA);
    if (!t) fail(env, nullptr, -908, "TableSchema");
    return t;
}

static Column* tableColumn(JNIEnv* env, jint key, jint cid) {
    TableSchema* t = tableSchema(env, key);
    if (!t) return nullptr;
    if (cid < 1 || cid > (int)t->columns.size())
        return fail(env, connection(t->owner), -143, std::to_string(cid).c_str()), nullptr;
    return &t->columns[cid - 1];
}

static Index* indexSchema(JNIEnv* env, jint key) {
    Index* ix = get<Index>(key, INDEX_SCHEMA);
    if (!ix) fail(env, nullptr, -908, "IndexSchema");
    return ix;
}

// applies a schema file; throws on failure
static void upgrade(JNIEnv* env, jint key, const std::string& file, jobject listener) {
    Conn* c = connection(key);
    if (!c) return (void)fail(env, nullptr, -908, "Connection");
    std::string parm;
    int code = applySchemaFile(env, c, file, listener, parm);
    if (code != 0) return (void)fail(env, c, code, parm.c_str());
    c->code = 0;
}

static std::string schemaFile(jint parmsKey) {
    Parms* p = get<Parms>(parmsKey, PARMS);
    Options options;
    std::string bad;
    if (p) parseOptions(p->schemaString(), options, bad);
    return options["nt_schema"];
}

}  // namespace jul

using namespace jul;

NATIVE(void, DatabaseSchema, applyFile_1)(JNIEnv* env, jobject self, jint key, jint parmsKey) {
    LOCKED;
    upgrade(env, key, schemaFile(parmsKey), self);
}

NATIVE(void, Connection, newUpgradeSchemaFromFile_1)(JNIEnv* env, jobject, jint key, jint parmsKey) {
    LOCKED;
    upgrade(env, key, schemaFile(parmsKey), nullptr);
}

NATIVE(void, Connection, upgradeSchemaFromFile_1)(JNIEnv* env, jobject, jint key, jstring file) {
    LOCKED;
    upgrade(env, key, str(env, file), nullptr);
}

NATIVE(jint, DatabaseSchema, getTableCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    return c ? (jint)tablesOf(c->db, 0).size() : 0;
}

NATIVE(jstring, DatabaseSchema, getTableName_1)(JNIEnv* env, jobject, jint key, jint index) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "DatabaseSchema"), nullptr;
    std::vector<std::string> names = tablesOf(c->db, 0);
    if (index < 1 || index > (int)names.size()) return fail(env, c, -141, std::to_string(index).c_str()), nullptr;
    c->code = 0;
    return jstr(env, names[index - 1]);
}

NATIVE(jint, DatabaseSchema, getPublicationCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    return c ? (jint)publications(c->db).size() : 0;
}

NATIVE(jstring, DatabaseSchema, getPublicationNameFromID_1)(JNIEnv* env, jobject, jint key, jint id) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "DatabaseSchema"), nullptr;
    std::vector<std::string> names = publications(c->db);
    if (id < 1 || id > (int)names.size()) return fail(env, c, -280, std::to_string(id).c_str()), nullptr;
    c->code = 0;
    return jstr(env, names[id - 1]);
}

NATIVE(jint, DatabaseSchema, getPublicationMask_1)(JNIEnv* env, jobject, jint key, jstring name) {
    LOCKED;
    Conn* c = connection(key);
    return c ? maskOf(publications(c->db), str(env, name)) : 0;
}

NATIVE(jint, DatabaseSchema, getTableCountInPublications_1)(JNIEnv*, jobject, jint key, jint mask) {
    LOCKED;
    Conn* c = connection(key);
    return c ? (jint)tablesOf(c->db, mask).size() : 0;
}

// a hash of every user table's and index's definition and of the publications
NATIVE(jstring, DatabaseSchema, getSignature_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "DatabaseSchema"), nullptr;
    Rows rows;
    query(c->db, "SELECT type, name, sql FROM sqlite_master WHERE name NOT LIKE 'jul\\_%' ESCAPE '\\'"
                 " AND tbl_name NOT LIKE 'jul\\_%' ESCAPE '\\' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
                 " UNION ALL SELECT 'publication', publication, table_name FROM jul_publication"
                 " UNION ALL SELECT 'global', table_name, column_name || partition_size FROM jul_global_autoincrement"
                 " ORDER BY 1, 2, 3", {}, &rows);
    unsigned long long hash = 14695981039346656037ULL;  // FNV-1a
    for (auto& r : rows)
        for (auto& field : r)
            for (char ch : field + '\x1f') hash = (hash ^ (unsigned char)ch) * 1099511628211ULL;
    char text[17];
    snprintf(text, sizeof text, "%016llx", hash);
    c->code = 0;
    return jstr(env, text);
}

NATIVE(jstring, DatabaseSchema, getDatabaseProperty_1)(JNIEnv* env, jobject, jint key, jstring name) {
    LOCKED;
    Conn* c = connection(key);
    if (!c) return fail(env, nullptr, -908, "DatabaseSchema"), nullptr;
    std::string property = lower(str(env, name));
    Value v;
    if (property == "page_size") v = scalar(c->db, "PRAGMA page_size");
    else if (property == "file") v = text(c->file);
    else if (property == "encrypted") v = text(c->encrypted ? "on" : "off");
    else v = scalar(c->db, "SELECT value FROM jul_property WHERE name = ?", {text(property)});
    if (v.type == SQLITE_NULL) return fail(env, c, -1002, property.c_str()), nullptr;
    c->code = 0;
    return jstr(env, asText(v, 0));
}

// text compares as SQLite's BINARY collation does
NATIVE(jboolean, DatabaseSchema, isCaseSensitive_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Conn* c = connection(key);
    return c && asLong(scalar(c->db, "SELECT 'a' = 'A'")) == 0;
}

NATIVE(jstring, DatabaseSchema, getCollationName_1)(JNIEnv* env, jobject, jint) {
    return jstr(env, "BINARY");
}

// the forms in which the stand-in keeps dates, times and numbers
NATIVE(jstring, DatabaseSchema, getStringProperty_1)(JNIEnv* env, jobject, jint, jint option) {
    static const char* values[] = {"", "YYYY-MM-DD", "YMD", "50", "30", "6", "HH:NN:SS",
                                   "YYYY-MM-DD HH:NN:SS.SSS", "1000"};
    if (option < 1 || option > 8) return fail(env, nullptr, -735), nullptr;
    return jstr(env, values[option]);
}

NATIVE(jstring, TableSchema, getName_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    TableSchema* t = tableSchema(env, key);
    return t ? jstr(env, t->table) : nullptr;
}

NATIVE(jstring, TableSchema, getColumnDefaultValue_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = tableColumn(env, key, cid);
    if (!c) return nullptr;
    if (c->autoIncrement) return jstr(env, "autoincrement");
    if (c->partition > 0) return jstr(env, "global autoincrement");
    if (c->dflt.empty()) return nullptr;
    std::string d = c->dflt;
    if (d.size() >= 2 && d.front() == '\'' && d.back() == '\'') {  // a string literal
        std::string s;
        for (size_t i = 1; i + 1 < d.size(); i++) s += d[i], i += d[i] == '\'';
        d = s;
    }
    return jstr(env, d);
}

NATIVE(jboolean, TableSchema, isColumnNullable_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = tableColumn(env, key, cid);
    return c && !c->notNull && !c->pk;
}

NATIVE(jboolean, TableSchema, isColumnAutoIncrement_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = tableColumn(env, key, cid);
    return c && c->autoIncrement;
}

NATIVE(jboolean, TableSchema, isColumnGlobalAutoIncrement_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = tableColumn(env, key, cid);
    return c && c->partition > 0;
}

NATIVE(jlong, TableSchema, getColumnGlobalPartitionSize_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    Column* c = tableColumn(env, key, cid);
    return c ? c->partition : 0;
}

static bool defaultIs(JNIEnv* env, jint key, jint cid, const char* what) {
    Column* c = tableColumn(env, key, cid);
    return c && lower(c->dflt).find(what) != std::string::npos;
}

NATIVE(jboolean, TableSchema, isColumnCurrentTimestamp_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return defaultIs(env, key, cid, "current_timestamp");
}

NATIVE(jboolean, TableSchema, isColumnCurrentTime_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return defaultIs(env, key, cid, "current_time") && !defaultIs(env, key, cid, "current_timestamp");
}

NATIVE(jboolean, TableSchema, isColumnCurrentDate_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return defaultIs(env, key, cid, "current_date");
}

NATIVE(jboolean, TableSchema, isColumnNewUUID_1)(JNIEnv* env, jobject, jint key, jint cid) {
    LOCKED;
    return defaultIs(env, key, cid, "randomblob(16)");
}

// the index whose leading columns cover most of the list's leading columns; -183 when none does
NATIVE(jint, TableSchema, getOptimalIndex_1)(JNIEnv* env, jobject, jint key, jint connKey, jstring list) {
    LOCKED;
    TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA);
    Conn* c = connection(connKey);
    if (!t || !c) return -908;
    std::vector<std::string> wanted;
    std::string names = str(env, list) + ",";
    for (size_t start = 0, comma; (comma = names.find(',', start)) != std::string::npos; start = comma + 1) {
        std::string n = lower(names.substr(start, comma - start));
        n.erase(0, n.find_first_not_of(' '));
        n.erase(n.find_last_not_of(' ') + 1);
        if (!n.empty()) wanted.push_back(n);
    }
    const Index* best = nullptr;
    size_t bestLength = 0;
    std::vector<Index> indexes = indexesOf(c->db, t);
    for (auto& ix : indexes) {
        size_t n = 0;
        while (n < wanted.size() && n < ix.columns.size() && lower(ix.columns[n]) == wanted[n]) n++;
        if (n > bestLength) best = &ix, bestLength = n;
    }
    if (!best) return c->code = -183;
    c->code = 0;
    return addIndex(*best, connKey);
}

NATIVE(jint, TableSchema, getIndexCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA);
    return t ? (jint)indexesOf(connection(t->owner)->db, t).size() : 0;
}

NATIVE(jint, TableSchema, getIndex_1)(JNIEnv* env, jobject, jint key, jint connKey, jstring name) {
    LOCKED;
    TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA);
    Conn* c = connection(connKey);
    if (!t || !c) return -908;
    for (auto& ix : indexesOf(c->db, t))
        if (lower(ix.name) == lower(str(env, name))) return c->code = 0, addIndex(ix, connKey);
    return c->code = -183;
}

NATIVE(jstring, TableSchema, getIndexName_1)(JNIEnv* env, jobject, jint key, jint number) {
    LOCKED;
    TableSchema* t = tableSchema(env, key);
    if (!t) return nullptr;
    std::vector<Index> indexes = indexesOf(connection(t->owner)->db, t);
    if (number < 1 || number > (int)indexes.size())
        return fail(env, connection(t->owner), -183, std::to_string(number).c_str()), nullptr;
    return jstr(env, indexes[number - 1].name);
}

NATIVE(jint, TableSchema, getPrimaryKey_1)(JNIEnv*, jobject, jint key, jint connKey) {
    LOCKED;
    TableSchema* t = get<TableSchema>(key, TABLE_SCHEMA);
    Conn* c = connection(connKey);
    if (!t || !c) return -908;
    for (auto& ix : indexesOf(c->db, t))
        if (ix.primaryKey) return c->code = 0, addIndex(ix, connKey);
    return c->code = -118;
}

NATIVE(jboolean, TableSchema, isInPublication_1)(JNIEnv* env, jobject, jint key, jstring publication) {
    LOCKED;
    TableSchema* t = tableSchema(env, key);
    if (!t) return false;
    Conn* c = connection(t->owner);
    int mask = maskOf(publications(c->db), str(env, publication));
    if (mask == 0) return fail(env, c, -280, str(env, publication).c_str()), false;
    for (auto& name : tablesOf(c->db, mask))
        if (name == t->table) return true;
    return false;
}

NATIVE(jboolean, TableSchema, isNeverSynchronized_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    TableSchema* t = tableSchema(env, key);
    return t && scalar(connection(t->owner)->db, "SELECT 1 FROM jul_synced WHERE table_name = ? COLLATE NOCASE",
                       {text(t->table)}).type == SQLITE_NULL;
}

NATIVE(jboolean, TableSchema, getUploadUnchangedRows_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    TableSchema* t = tableSchema(env, key);
    return t && scalar(connection(t->owner)->db, "SELECT 1 FROM jul_upload_unchanged WHERE table_name = ? COLLATE NOCASE",
                       {text(t->table)}).type != SQLITE_NULL;
}

NATIVE(jstring, IndexSchema, getName_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    Index* ix = indexSchema(env, key);
    return ix ? jstr(env, ix->name) : nullptr;
}

NATIVE(jshort, IndexSchema, getColumnCount_1)(JNIEnv*, jobject, jint key) {
    LOCKED;
    Index* ix = get<Index>(key, INDEX_SCHEMA);
    return ix ? (jshort)ix->columns.size() : 0;
}

NATIVE(jstring, IndexSchema, getColumnName_1)(JNIEnv* env, jobject, jint key, jint index) {
    LOCKED;
    Index* ix = indexSchema(env, key);
    if (!ix) return nullptr;
    if (index < 1 || index > (int)ix->columns.size())
        return fail(env, connection(ix->owner), -143, std::to_string(index).c_str()), nullptr;
    return jstr(env, ix->columns[index - 1]);
}

NATIVE(jboolean, IndexSchema, isColumnDescending_1)(JNIEnv* env, jobject, jint key, jstring column) {
    LOCKED;
    Index* ix = indexSchema(env, key);
    if (!ix) return false;
    std::string name = str(env, column);
    for (size_t i = 0; i < ix->columns.size(); i++)
        if (lower(ix->columns[i]) == lower(name)) return ix->descending[i];
    return fail(env, connection(ix->owner), -143, name.c_str()), false;
}

#define INDEX_FLAG(name, field)                                     \
    NATIVE(jboolean, IndexSchema, name)(JNIEnv* env, jobject, jint key) { \
        LOCKED;                                                     \
        Index* ix = indexSchema(env, key);                          \
        return ix && ix->field;                                     \
    }
INDEX_FLAG(isUniqueIndex_1, uniqueIndex)
INDEX_FLAG(isUniqueKey_1, uniqueKey)
INDEX_FLAG(isPrimaryKey_1, primaryKey)
INDEX_FLAG(isForeignKey_1, foreignKey)
INDEX_FLAG(isForeignKeyNullable_1, nullable)
INDEX_FLAG(isForeignKeyCheckOnCommit_1, checkOnCommit)

NATIVE(jstring, IndexSchema, getReferencedIndexName_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    Index* ix = indexSchema(env, key);
    return ix && ix->foreignKey ? jstr(env, ix->refIndex) : nullptr;
}

NATIVE(jstring, IndexSchema, getReferencedTableName_1)(JNIEnv* env, jobject, jint key) {
    LOCKED;
    Index* ix = indexSchema(env, key);
    return ix && ix->foreignKey ? jstr(env, ix->refTable) : nullptr;
}
