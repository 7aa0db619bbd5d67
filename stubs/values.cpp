// Stand-in for the database engine's native library (jul9): values, column types and
// date/time text, shared by table cursors and statements.
#include "jul.h"

#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <ctime>

namespace jul {

Value valueOf(sqlite3_stmt* stmt, int column) {
    Value v;
    v.type = sqlite3_column_type(stmt, column);
    switch (v.type) {
    case SQLITE_INTEGER: v.i = sqlite3_column_int64(stmt, column); break;
    case SQLITE_FLOAT: v.d = sqlite3_column_double(stmt, column); break;
    case SQLITE_TEXT:
    case SQLITE_BLOB: {
        const void* p = v.type == SQLITE_TEXT ? (const void*)sqlite3_column_text(stmt, column)
                                              : sqlite3_column_blob(stmt, column);
        v.s.assign((const char*)p, sqlite3_column_bytes(stmt, column));
    }
    }
    return v;
}

void bind(sqlite3_stmt* stmt, int index, const Value& v) {
    switch (v.type) {
    case SQLITE_INTEGER: sqlite3_bind_int64(stmt, index, v.i); break;
    case SQLITE_FLOAT: sqlite3_bind_double(stmt, index, v.d); break;
    case SQLITE_TEXT: sqlite3_bind_text(stmt, index, v.s.data(), (int)v.s.size(), SQLITE_TRANSIENT); break;
    case SQLITE_BLOB: sqlite3_bind_blob(stmt, index, v.s.data(), (int)v.s.size(), SQLITE_TRANSIENT); break;
    default: sqlite3_bind_null(stmt, index);
    }
}

Value integer(long long i) {
    Value v;
    v.type = SQLITE_INTEGER;
    v.i = i;
    return v;
}

Value real(double d) {
    Value v;
    v.type = SQLITE_FLOAT;
    v.d = d;
    return v;
}

Value text(const std::string& s, int type) {
    Value v;
    v.type = type;
    v.s = s;
    return v;
}

Value blob(JNIEnv* env, jbyteArray bytes) {
    if (!bytes) return Value();
    std::string s(env->GetArrayLength(bytes), '\0');
    env->GetByteArrayRegion(bytes, 0, (jsize)s.size(), (jbyte*)&s[0]);
    return text(s, SQLITE_BLOB);
}

Value uuid(JNIEnv* env, jbyteArray bytes) {
    if (!bytes) return Value();
    std::string s(16, '\0');
    env->GetByteArrayRegion(bytes, 0, 16, (jbyte*)&s[0]);
    return text(s, SQLITE_BLOB);
}

Value appended(JNIEnv* env, const Value& sofar, jbyteArray bytes, jint offset, jint length) {
    std::string s = sofar.type == SQLITE_NULL ? "" : asText(sofar, 0);
    size_t start = s.size();
    s.resize(start + length);
    env->GetByteArrayRegion(bytes, offset, length, (jbyte*)&s[start]);
    return text(s, SQLITE_BLOB);
}

Value appended(JNIEnv* env, const Value& sofar, jcharArray chars, jint offset, jint length) {
    std::vector<jchar> more(length);
    env->GetCharArrayRegion(chars, offset, length, more.data());
    return text((sofar.type == SQLITE_NULL ? "" : asText(sofar, 0)) + utf8(more.data(), more.size()));
}

long long asLong(const Value& v) {
    switch (v.type) {
    case SQLITE_INTEGER: return v.i;
    case SQLITE_FLOAT: return (long long)v.d;
    case SQLITE_TEXT: return strchr(v.s.c_str(), '.') || strchr(v.s.c_str(), 'e')
                                 ? (long long)strtod(v.s.c_str(), nullptr)
                                 : strtoll(v.s.c_str(), nullptr, 10);
    }
    return 0;
}

double asDouble(const Value& v) {
    switch (v.type) {
    case SQLITE_INTEGER: return (double)v.i;
    case SQLITE_FLOAT: return v.d;
    case SQLITE_TEXT: return strtod(v.s.c_str(), nullptr);
    }
    return 0;
}

static bool numeric(const Value& v) { return v.type == SQLITE_INTEGER || v.type == SQLITE_FLOAT; }

// SQLite's order: NULL, numbers, text, blobs; text and blobs bytewise
int compare(const Value& a, const Value& b) {
    auto rank = [](const Value& v) { return v.type == SQLITE_NULL ? 0 : numeric(v) ? 1 : v.type == SQLITE_TEXT ? 2 : 3; };
    if (rank(a) != rank(b)) return rank(a) < rank(b) ? -1 : 1;
    if (a.type == SQLITE_NULL) return 0;
    if (a.type == SQLITE_INTEGER && b.type == SQLITE_INTEGER) return a.i < b.i ? -1 : a.i > b.i;
    if (numeric(a)) {
        double x = asDouble(a), y = asDouble(b);
        return x < y ? -1 : x > y;
    }
    int c = a.s.compare(b.s);
    return c < 0 ? -1 : c > 0;
}

void describe(Column& c, int valueType) {
    std::string t;
    for (char ch : c.declType) t += (char)toupper((unsigned char)ch);
    size_t paren = t.find('(');
    std::string base = t.substr(0, paren);
    while (!base.empty() && base.back() == ' ') base.pop_back();
    int n = 0, m = 0;
    bool sized = paren != std::string::npos && sscanf(t.c_str() + paren, "(%d,%d", &n, &m) >= 1;
    struct { const char* name; short type; int size; } types[] = {
        {"INTEGER", T_INTEGER, 4}, {"INT", T_INTEGER, 4}, {"SMALLINT", T_SMALLINT, 2},
        {"BIGINT", T_BIGINT, 8}, {"TINYINT", T_TINYINT, 1}, {"BIT", T_BIT, 1},
        {"BOOLEAN", T_BIT, 1}, {"NUMERIC", T_NUMERIC, 30}, {"DECIMAL", T_DECIMAL, 30},
        {"REAL", T_REAL, 4}, {"FLOAT", T_REAL, 4}, {"DOUBLE", T_DOUBLE, 8},
        {"CHAR", T_CHAR, 1}, {"VARCHAR", T_VARCHAR, 32767}, {"LONG VARCHAR", T_LONGVARCHAR, 2147483647},
        {"TEXT", T_LONGVARCHAR, 2147483647}, {"BINARY", T_BINARY, 1}, {"VARBINARY", T_VARBINARY, 32767},
        {"LONG BINARY", T_LONGVARBINARY, 2147483647}, {"BLOB", T_LONGVARBINARY, 2147483647},
        {"DATE", T_DATE, 10}, {"TIME", T_TIME, 8}, {"TIMESTAMP", T_TIMESTAMP, 23},
        {"DATETIME", T_TIMESTAMP, 23}, {"UNIQUEIDENTIFIER", T_UUID, 16}};
    for (auto& e : types) {
        if (base != e.name) continue;
        c.sqlType = e.type;
        c.size = e.size;
        if (e.type == T_NUMERIC || e.type == T_DECIMAL) {
            c.precision = sized ? n : 30;
            c.scale = sized ? m : 6;
            c.size = c.precision;
        } else if (sized) {
            c.size = n;
        }
        return;
    }
    // no declared type (an expression): from its value
    switch (valueType) {
    case SQLITE_INTEGER: c.sqlType = T_BIGINT, c.size = 8; break;
    case SQLITE_FLOAT: c.sqlType = T_DOUBLE, c.size = 8; break;
    case SQLITE_BLOB: c.sqlType = T_LONGVARBINARY, c.size = 2147483647; break;
    default: c.sqlType = T_VARCHAR, c.size = 32767;
    }
}

static long long floorDiv(long long a, long long b) { return a / b - ((a % b != 0) && ((a < 0) != (b < 0))); }

std::string timeText(long long ms, int sqlType) {
    time_t seconds = (time_t)floorDiv(ms, 1000);
    int millis = (int)(ms - (long long)seconds * 1000);
    struct tm t;
    gmtime_r(&seconds, &t);
    char buf[40];
    if (sqlType == T_DATE) strftime(buf, sizeof buf, "%Y-%m-%d", &t);
    else if (sqlType == T_TIME) strftime(buf, sizeof buf, "%H:%M:%S", &t);
    else snprintf(buf + strftime(buf, sizeof buf, "%Y-%m-%d %H:%M:%S", &t), 8, ".%03d", millis);
    return buf;
}

bool parseTime(const std::string& text, long long& ms) {
    struct tm t = {};
    t.tm_mday = 1;
    t.tm_year = 70;
    double seconds = 0;
    const char* p = text.c_str();
    int year, month, day;
    if (sscanf(p, "%d-%d-%d", &year, &month, &day) == 3) {
        t.tm_year = year - 1900;
        t.tm_mon = month - 1;
        t.tm_mday = day;
        p = strpbrk(p, " T");
        if (p && sscanf(p + 1, "%d:%d:%lf", &t.tm_hour, &t.tm_min, &seconds) < 2) return false;
    } else if (sscanf(p, "%d:%d:%lf", &t.tm_hour, &t.tm_min, &seconds) < 2) {
        return false;
    }
    long long whole = (long long)seconds;
    t.tm_sec = (int)whole;
    ms = (long long)timegm(&t) * 1000 + (long long)((seconds - whole) * 1000 + 0.5);
    return true;
}

std::string asText(const Value& v, short sqlType) {
    char buf[64];
    switch (v.type) {
    case SQLITE_INTEGER: return std::to_string(v.i);
    case SQLITE_FLOAT: snprintf(buf, sizeof buf, "%.15g", v.d); return buf;
    case SQLITE_BLOB:
        if (sqlType == T_UUID && v.s.size() == 16) {
            std::string out;
            for (int i = 0; i < 16; i++) {
                if (i == 4 || i == 6 || i == 8 || i == 10) out += '-';
                snprintf(buf, sizeof buf, "%02x", (unsigned char)v.s[i]);
                out += buf;
            }
            return out;
        }
    }
    return v.s;
}

// text that is a number and nothing else
static bool wholeNumber(const Value& v) {
    char* end;
    strtod(v.s.c_str(), &end);
    return !v.s.empty() && *end == 0;
}

Value coerce(const Value& v, short sqlType) {
    switch (sqlType) {
    case T_BIT: case T_TINYINT: case T_SMALLINT: case T_INTEGER: case T_BIGINT:
        if ((v.type == SQLITE_TEXT && wholeNumber(v)) || v.type == SQLITE_FLOAT) {
            double d = asDouble(v);
            return d == (long long)d ? integer((long long)d) : real(d);
        }
        break;
    case T_REAL: case T_DOUBLE: case T_NUMERIC: case T_DECIMAL:
        if (v.type == SQLITE_TEXT && wholeNumber(v)) return real(asDouble(v));
        if (v.type == SQLITE_INTEGER && (sqlType == T_REAL || sqlType == T_DOUBLE)) return real((double)v.i);
        break;
    case T_CHAR: case T_VARCHAR: case T_LONGVARCHAR: case T_DATE: case T_TIME: case T_TIMESTAMP:
        if (numeric(v)) return text(asText(v, sqlType));
        break;
    }
    return v;
}

std::string quote(const std::string& identifier) {
    std::string q = "\"";
    for (char ch : identifier) q += ch == '"' ? std::string("\"\"") : std::string(1, ch);
    return q + "\"";
}

Value scalar(sqlite3* db, const std::string& sql, const std::vector<Value>& parms) {
    Value v;
    sqlite3_stmt* stmt;
    if (sqlite3_prepare_v2(db, sql.c_str(), -1, &stmt, nullptr) != SQLITE_OK) return v;
    for (size_t i = 0; i < parms.size(); i++) bind(stmt, (int)i + 1, parms[i]);
    if (sqlite3_step(stmt) == SQLITE_ROW) v = valueOf(stmt, 0);
    sqlite3_finalize(stmt);
    return v;
}

long long nowLocal() {
    struct timespec now;
    clock_gettime(CLOCK_REALTIME, &now);
    struct tm local;
    localtime_r(&now.tv_sec, &local);
    return (long long)timegm(&local) * 1000 + now.tv_nsec / 1000000;
}

long long databaseID(sqlite3* db) {
    Value id = scalar(db, "SELECT value FROM jul_property WHERE name = 'database_id'");
    return id.type == SQLITE_NULL ? -1 : asLong(id);
}

int loadTable(sqlite3* db, const std::string& name, std::string& table, std::vector<Column>& cols) {
    std::vector<std::vector<std::string>> rows;
    query(db, "SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE"
              " AND name NOT LIKE 'jul\\_%' ESCAPE '\\' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'",
          {name}, &rows);
    if (rows.empty()) return -141;
    table = rows[0][0];
    std::string sql;
    for (char ch : rows[0][1]) sql += (char)toupper((unsigned char)ch);
    sqlite3_stmt* stmt;
    sqlite3_prepare_v2(db, ("PRAGMA table_info(" + quote(table) + ")").c_str(), -1, &stmt, nullptr);
    cols.clear();
    int pkCount = 0;
    while (sqlite3_step(stmt) == SQLITE_ROW) {
        Column c;
        c.name = (const char*)sqlite3_column_text(stmt, 1);
        c.declType = (const char*)sqlite3_column_text(stmt, 2);
        c.notNull = sqlite3_column_int(stmt, 3) != 0;
        if (sqlite3_column_type(stmt, 4) != SQLITE_NULL) c.dflt = (const char*)sqlite3_column_text(stmt, 4);
        c.pk = sqlite3_column_int(stmt, 5);
        pkCount += c.pk != 0;
        describe(c);
        cols.push_back(c);
    }
    sqlite3_finalize(stmt);
    for (auto& c : cols)
        c.autoIncrement = pkCount == 1 && c.pk == 1 && c.sqlType == T_INTEGER &&
                          sql.find("AUTOINCREMENT") != std::string::npos;
    rows.clear();
    query(db, "SELECT column_name, partition_size FROM jul_global_autoincrement WHERE table_name = ? COLLATE NOCASE",
          {table}, &rows);
    for (auto& r : rows)
        for (auto& c : cols)
            if (lower(c.name) == lower(r[0])) c.partition = atoll(r[1].c_str());
    return 0;
}

}  // namespace jul
