/*
 * Stores and reads Catalog rows in the CATALOG table through Room. Inserts go through an insertion
 * adapter inside a transaction. Deletes reuse one shared prepared statement, acquired and released
 * around each run. Both suspend calls hand their work to CoroutinesRoom.execute. The reads return
 * LiveData from the database's invalidation tracker, which reruns __catalogs with the same bound
 * query each time CATALOG changes, turning every cursor row into a Catalog.
 */
package org.readium.r2.customapp.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.readium.r2.customapp.domain.model.Catalog;

// Written by hand in the form Room's compiler gives a DAO implementation, running the SQL of
// CatalogDao's queries.
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDao_Impl implements CatalogDao {
    // Every statement runs on this database, and its invalidation tracker drives both LiveData
    // queries.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Catalog> __insertionAdapterOfCatalog;

    private final SharedSQLiteStatement __preparedStmtOfDeleteCatalog;

    public CatalogDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR IGNORE, a row whose key conflicts is skipped rather than replaced, and
        // Android reports that skipped insert as row id -1 from insertAndReturnId.
        this.__insertionAdapterOfCatalog = new EntityInsertionAdapter<Catalog>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `CATALOG` (`ID`,`TITLE`,`HREF`,`TYPE`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Catalog value) {
                // bindLong takes a primitive long, so a null id has to go through bindNull instead
                // of unboxing null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                // title and href are non-null Kotlin strings, so these binds never receive null.
                stmt.bindString(2, value.getTitle());
                stmt.bindString(3, value.getHref());
                stmt.bindLong(4, value.getType());
            }
        };
        // The delete statement is compiled once and shared, so deleteCatalog must release it after
        // every use.
        this.__preparedStmtOfDeleteCatalog = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite identifiers are case-insensitive, so the lower-case id still matches the
                // ID column.
                return "DELETE FROM CATALOG WHERE id = ?";
            }
        };
    }

    // Catalog has only long, text and int columns, so Room needs no type converters here.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData<List<Catalog>> getCatalogModels() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CATALOG", 0);
        // Passing false means the query runs outside a transaction; the lambda runs when the
        // LiveData is observed and again after each write to CATALOG.
        return __db.getInvalidationTracker().createLiveData(new String[]{"CATALOG"}, false, () -> __catalogs(_statement));
    }

    @Override
    public LiveData<List<Catalog>> getCatalogModels(final String title, final String href, final int type) {
        // Rows must match all three values. For example, title "A", href "h" and type 1 return
        // only rows that have exactly that title, href and type.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CATALOG where title=? AND href=? AND type=?", 3);
        _statement.bindString(1, title);
        _statement.bindString(2, href);
        _statement.bindLong(3, type);
        return __db.getInvalidationTracker().createLiveData(new String[]{"CATALOG"}, false, () -> __catalogs(_statement));
    }

    @Override
    public Object insertCatalog(final Catalog catalog, final Continuation<? super Long> continuation) {
        // Returning Object lets the suspend call, seen from Java, give back either its result or
        // the suspension marker through the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
            @Override
            public Long call() {
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the insert back.
                __db.beginTransaction();
                try {
                    final long _result = __insertionAdapterOfCatalog.insertAndReturnId(catalog);
                    __db.setTransactionSuccessful();
                    return _result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteCatalog(final long id, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is acquired before the transaction and released in finally, so it
                // stays reusable even when the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCatalog.acquire();
                _stmt.bindLong(1, id);
                __db.beginTransaction();
                try {
                    // An id with no row changes zero rows and still returns Unit.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteCatalog.release(_stmt);
                }
            }
        }, continuation);
    }

    // The statement runs again on each change of CATALOG, so it is not released.
    private List<Catalog> __catalogs(final RoomSQLiteQuery _statement) {
        // The cursor is closed in finally, even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws IllegalArgumentException if the result lacks that column.
            final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
            final int _href = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
            final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final List<Catalog> _result = new ArrayList<Catalog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL ID becomes a null id, while TYPE is read as an int.
                _result.add(new Catalog(_cursor.isNull(_id) ? null : _cursor.getLong(_id), _cursor.getString(_title),
                        _cursor.getString(_href), _cursor.getInt(_type)));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
