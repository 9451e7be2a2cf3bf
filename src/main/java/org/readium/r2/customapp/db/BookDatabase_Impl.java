/*
 * Defines the SQLite schema behind BookDatabase and plugs it into Room's open helper, which calls
 * createAllTables for a new database, dropAllTables on a destructive migration, onValidateSchema
 * to compare live tables with the expected ones, and onOpen each time a connection opens. The five
 * tables BOOKS, BOOKMARKS, highlights, CATALOG and DELETED_BOOKS appear in each of these paths and
 * also in the invalidation tracker and clearAllTables, so a table or column change must be made in
 * all of them together. The two DAO accessors build their implementations lazily and share this
 * database instance, while clearAllTables empties every table inside one transaction.
 */
package org.readium.r2.customapp.db;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for version 4 of the schema; callers reach the data through booksDao and
 * catalogDao, each created at most once per database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookDatabase_Impl extends BookDatabase {
    // Cached BooksDao; volatile so the unlocked read in booksDao sees a fully built instance that
    // another thread published.
    private volatile BooksDao _booksDao;

    // Same lazy cache as _booksDao, used by catalogDao.
    private volatile CatalogDao _catalogDao;

    // Builds the SupportSQLiteOpenHelper through the factory in the Room configuration, with a
    // RoomOpenHelper callback carrying schema version 4, the schema logic below and the identity
    // hash; Room compares that hash with the one stored in room_master_table to notice a schema
    // that changed without a version change.
    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
        // The 4 is the schema version; raising it without a matching migration makes Room either
        // use destructive fallback, if the builder enabled it, or fail on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // ID is INTEGER PRIMARY KEY without NOT NULL, so SQLite uses it as the rowid and
                // assigns a fresh value when a row is inserted with a null ID. Defaults such as
                // 'DOWNLOADED' and CURRENT_TIMESTAMP must stay textually identical to the defaults
                // in onValidateSchema or validation fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BOOKS` (`ID` INTEGER, `CREATION_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `HREF` TEXT NOT NULL, `TITLE` TEXT NOT NULL, `AUTHOR` TEXT, `IDENTIFIER` TEXT NOT NULL, `PROGRESSION` TEXT, `EXTENSION` TEXT NOT NULL, `type` TEXT NOT NULL, `DOWNLOAD_STATE` TEXT NOT NULL DEFAULT 'DOWNLOADED', `OBC_USER_ID` INTEGER NOT NULL, `OBC_SHELVES_ID` INTEGER, `S_FILE_NAME` TEXT NOT NULL DEFAULT '', `CURRENT_VERSION` INTEGER NOT NULL DEFAULT 0, `NEW_VERSION` INTEGER, `NEW_S_FILE_NAME` TEXT, `NEW_TITLE` TEXT, `NEW_AUTHOR` TEXT, `NEW_HAS_IMAGE` INTEGER, `STARTED_DT` INTEGER, `TOTAL_PROGRESS` REAL NOT NULL DEFAULT 0, `PAGES` TEXT NOT NULL DEFAULT '', `FINISHED` INTEGER NOT NULL DEFAULT 0, `FINISHED_DT` INTEGER, `SYNC` INTEGER NOT NULL DEFAULT 0, `SYNC_SET_DT` INTEGER, `LAST_SYNC_ATTEMPT_DT` INTEGER, `LAST_SYNC_DT` INTEGER, PRIMARY KEY(`ID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BOOKMARKS` (`ID` INTEGER, `CREATION_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `BOOK_ID` INTEGER NOT NULL, `PUBLICATION_ID` TEXT NOT NULL, `RESOURCE_INDEX` INTEGER NOT NULL, `RESOURCE_HREF` TEXT NOT NULL, `RESOURCE_TYPE` TEXT NOT NULL, `RESOURCE_TITLE` TEXT NOT NULL, `LOCATION` TEXT NOT NULL, `LOCATOR_TEXT` TEXT NOT NULL, `SERVER_POS` INTEGER, `DELETED` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ID`))");
                // Allows at most one bookmark per BOOK_ID and LOCATION pair; inserting a second
                // row with the same pair raises a constraint error unless the insert uses a
                // conflict strategy.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BOOKMARKS_BOOK_ID_LOCATION` ON `BOOKMARKS` (`BOOK_ID`, `LOCATION`)");
                // BOOK_ID references BOOKS.ID with ON DELETE CASCADE, so deleting a book removes
                // its highlights, but only while foreign keys are enabled, which onOpen does.
                // AUTOINCREMENT stops SQLite from reusing the ID of a deleted highlight.
                db.execSQL("CREATE TABLE IF NOT EXISTS `highlights` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CREATION_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `BOOK_ID` INTEGER NOT NULL, `STYLE` TEXT NOT NULL, `TINT` INTEGER NOT NULL DEFAULT 0, `HREF` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `TITLE` TEXT DEFAULT NULL, `TOTAL_PROGRESSION` REAL NOT NULL DEFAULT 0, `LOCATIONS` TEXT NOT NULL DEFAULT '{}', `TEXT` TEXT NOT NULL DEFAULT '{}', `ANNOTATION` TEXT NOT NULL DEFAULT '', `SERVER_POS` INTEGER, `SYNC` INTEGER NOT NULL DEFAULT 0, `UPDATED_DT` INTEGER, `DELETED` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`BOOK_ID`) REFERENCES `BOOKS`(`ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE TABLE IF NOT EXISTS `CATALOG` (`ID` INTEGER, `TITLE` TEXT NOT NULL, `HREF` TEXT NOT NULL, `TYPE` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `DELETED_BOOKS` (`ID` INTEGER, `OBC_USER_ID` INTEGER NOT NULL, `OBC_SHELVES_ID` INTEGER, PRIMARY KEY(`ID`))");
                // SQLite treats NULLs as distinct in unique indexes, so several rows with the same
                // OBC_USER_ID and a null OBC_SHELVES_ID can still coexist; only non-null pairs are
                // kept unique.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_DELETED_BOOKS_OBC_USER_ID_OBC_SHELVES_ID` ON `DELETED_BOOKS` (`OBC_USER_ID`, `OBC_SHELVES_ID`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single row with id 42 stores the same identity hash that is passed to
                // RoomOpenHelper; INSERT OR REPLACE keeps it to one row when tables are recreated.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '38db91ec98b1bef4dfdd5573b8401249')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Drops the five entity tables but not room_master_table, which createAllTables
                // overwrites when the schema is rebuilt.
                db.execSQL("DROP TABLE IF EXISTS `BOOKS`");
                db.execSQL("DROP TABLE IF EXISTS `BOOKMARKS`");
                db.execSQL("DROP TABLE IF EXISTS `highlights`");
                db.execSQL("DROP TABLE IF EXISTS `CATALOG`");
                db.execSQL("DROP TABLE IF EXISTS `DELETED_BOOKS`");
                // mCallbacks is null when no callbacks were registered on the builder, so each
                // callback loop checks it first; callbacks are told only after the tables are
                // gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
                // Runs after createAllTables on a brand-new database, so registered callbacks see
                // the complete empty schema.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // Stores the connection for the base class before anything else uses it.
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Prepares the invalidation tracker on this connection so writes to the tracked
                // tables can be noticed.
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Removes any FTS sync triggers before migrations run; the schema here declares no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            // For each table in turn, builds the expected TableInfo from column name, type,
            // not-null flag, primary key position and default, reads the live table with
            // TableInfo.read and compares the two. The first mismatch returns a failed result with
            // both descriptions, so later tables are not checked once one fails.
            @Override
            @NonNull
            protected RoomOpenHelper.ValidationResult onValidateSchema(
                    @NonNull final SupportSQLiteDatabase db) {
                // Capacity 28 equals the number of BOOKS columns. The column "type" is lowercase
                // here and in the CREATE statement, and both must keep the same spelling.
                final HashMap<String, TableInfo.Column> _columnsBOOKS = new HashMap<String, TableInfo.Column>(28);
                // Primary key position 1 with not-null false mirrors the INTEGER PRIMARY KEY
                // declared without NOT NULL.
                _columnsBOOKS.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("AUTHOR", new TableInfo.Column("AUTHOR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("IDENTIFIER", new TableInfo.Column("IDENTIFIER", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("PROGRESSION", new TableInfo.Column("PROGRESSION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("EXTENSION", new TableInfo.Column("EXTENSION", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default keeps its SQL quotes, matching DEFAULT 'DOWNLOADED' in the CREATE
                // statement; an unquoted value here would not compare equal.
                _columnsBOOKS.put("DOWNLOAD_STATE", new TableInfo.Column("DOWNLOAD_STATE", "TEXT", true, 0, "'DOWNLOADED'", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("OBC_USER_ID", new TableInfo.Column("OBC_USER_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("OBC_SHELVES_ID", new TableInfo.Column("OBC_SHELVES_ID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("S_FILE_NAME", new TableInfo.Column("S_FILE_NAME", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("CURRENT_VERSION", new TableInfo.Column("CURRENT_VERSION", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("NEW_VERSION", new TableInfo.Column("NEW_VERSION", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("NEW_S_FILE_NAME", new TableInfo.Column("NEW_S_FILE_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("NEW_TITLE", new TableInfo.Column("NEW_TITLE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("NEW_AUTHOR", new TableInfo.Column("NEW_AUTHOR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("NEW_HAS_IMAGE", new TableInfo.Column("NEW_HAS_IMAGE", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("STARTED_DT", new TableInfo.Column("STARTED_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("TOTAL_PROGRESS", new TableInfo.Column("TOTAL_PROGRESS", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("PAGES", new TableInfo.Column("PAGES", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("FINISHED", new TableInfo.Column("FINISHED", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("FINISHED_DT", new TableInfo.Column("FINISHED_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("SYNC", new TableInfo.Column("SYNC", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("SYNC_SET_DT", new TableInfo.Column("SYNC_SET_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("LAST_SYNC_ATTEMPT_DT", new TableInfo.Column("LAST_SYNC_ATTEMPT_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKS.put("LAST_SYNC_DT", new TableInfo.Column("LAST_SYNC_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // BOOKS has no foreign keys and no secondary indices, so both sets are empty;
                // TableInfo compares them along with the columns.
                final HashSet<TableInfo.ForeignKey> _foreignKeysBOOKS = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBOOKS = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBOOKS = new TableInfo("BOOKS", _columnsBOOKS, _foreignKeysBOOKS, _indicesBOOKS);
                final TableInfo _existingBOOKS = TableInfo.read(db, "BOOKS");
                // A failed result makes Room stop the open with this message, which lists the
                // expected and found descriptions for comparison.
                if (!_infoBOOKS.equals(_existingBOOKS)) {
                    return new RoomOpenHelper.ValidationResult(false, "BOOKS(org.readium.r2.customapp.domain.model.Book).\n"
                            + " Expected:\n" + _infoBOOKS + "\n"
                            + " Found:\n" + _existingBOOKS);
                }
                final HashMap<String, TableInfo.Column> _columnsBOOKMARKS = new HashMap<String, TableInfo.Column>(12);
                _columnsBOOKMARKS.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("BOOK_ID", new TableInfo.Column("BOOK_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("PUBLICATION_ID", new TableInfo.Column("PUBLICATION_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("RESOURCE_INDEX", new TableInfo.Column("RESOURCE_INDEX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("RESOURCE_HREF", new TableInfo.Column("RESOURCE_HREF", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("RESOURCE_TYPE", new TableInfo.Column("RESOURCE_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("RESOURCE_TITLE", new TableInfo.Column("RESOURCE_TITLE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("LOCATION", new TableInfo.Column("LOCATION", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("LOCATOR_TEXT", new TableInfo.Column("LOCATOR_TEXT", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("SERVER_POS", new TableInfo.Column("SERVER_POS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBOOKMARKS.put("DELETED", new TableInfo.Column("DELETED", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBOOKMARKS = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBOOKMARKS = new HashSet<TableInfo.Index>(1);
                // Must match the CREATE UNIQUE INDEX statement in name, uniqueness, column order
                // and ascending sort order.
                _indicesBOOKMARKS.add(new TableInfo.Index("index_BOOKMARKS_BOOK_ID_LOCATION", true, Arrays.asList("BOOK_ID", "LOCATION"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoBOOKMARKS = new TableInfo("BOOKMARKS", _columnsBOOKMARKS, _foreignKeysBOOKMARKS, _indicesBOOKMARKS);
                final TableInfo _existingBOOKMARKS = TableInfo.read(db, "BOOKMARKS");
                if (!_infoBOOKMARKS.equals(_existingBOOKMARKS)) {
                    return new RoomOpenHelper.ValidationResult(false, "BOOKMARKS(org.readium.r2.customapp.domain.model.Bookmark).\n"
                            + " Expected:\n" + _infoBOOKMARKS + "\n"
                            + " Found:\n" + _existingBOOKMARKS);
                }
                final HashMap<String, TableInfo.Column> _columnshighlights = new HashMap<String, TableInfo.Column>(16);
                // Unlike the other tables, ID here is declared NOT NULL, so its not-null flag is
                // true.
                _columnshighlights.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", false, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("BOOK_ID", new TableInfo.Column("BOOK_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("STYLE", new TableInfo.Column("STYLE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("TINT", new TableInfo.Column("TINT", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default is the text NULL because the CREATE statement spells out DEFAULT
                // NULL.
                _columnshighlights.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("TOTAL_PROGRESSION", new TableInfo.Column("TOTAL_PROGRESSION", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("LOCATIONS", new TableInfo.Column("LOCATIONS", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("TEXT", new TableInfo.Column("TEXT", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("ANNOTATION", new TableInfo.Column("ANNOTATION", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("SERVER_POS", new TableInfo.Column("SERVER_POS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("SYNC", new TableInfo.Column("SYNC", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("UPDATED_DT", new TableInfo.Column("UPDATED_DT", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnshighlights.put("DELETED", new TableInfo.Column("DELETED", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeyshighlights = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action,
                // the local columns and the referenced columns, in that order, matching the clause
                // in createAllTables.
                _foreignKeyshighlights.add(new TableInfo.ForeignKey("BOOKS", "CASCADE", "NO ACTION", Arrays.asList("BOOK_ID"), Arrays.asList("ID")));
                final HashSet<TableInfo.Index> _indiceshighlights = new HashSet<TableInfo.Index>(0);
                final TableInfo _infohighlights = new TableInfo("highlights", _columnshighlights, _foreignKeyshighlights, _indiceshighlights);
                final TableInfo _existinghighlights = TableInfo.read(db, "highlights");
                if (!_infohighlights.equals(_existinghighlights)) {
                    return new RoomOpenHelper.ValidationResult(false, "highlights(org.readium.r2.customapp.domain.model.Highlight).\n"
                            + " Expected:\n" + _infohighlights + "\n"
                            + " Found:\n" + _existinghighlights);
                }
                final HashMap<String, TableInfo.Column> _columnsCATALOG = new HashMap<String, TableInfo.Column>(4);
                _columnsCATALOG.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCATALOG.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCATALOG.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCATALOG.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCATALOG = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCATALOG = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCATALOG = new TableInfo("CATALOG", _columnsCATALOG, _foreignKeysCATALOG, _indicesCATALOG);
                final TableInfo _existingCATALOG = TableInfo.read(db, "CATALOG");
                if (!_infoCATALOG.equals(_existingCATALOG)) {
                    return new RoomOpenHelper.ValidationResult(false, "CATALOG(org.readium.r2.customapp.domain.model.Catalog).\n"
                            + " Expected:\n" + _infoCATALOG + "\n"
                            + " Found:\n" + _existingCATALOG);
                }
                // Capacity 3 matches the three DELETED_BOOKS columns.
                final HashMap<String, TableInfo.Column> _columnsDELETED_BOOKS = new HashMap<String, TableInfo.Column>(3);
                _columnsDELETED_BOOKS.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDELETED_BOOKS.put("OBC_USER_ID", new TableInfo.Column("OBC_USER_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDELETED_BOOKS.put("OBC_SHELVES_ID", new TableInfo.Column("OBC_SHELVES_ID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDELETED_BOOKS = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDELETED_BOOKS = new HashSet<TableInfo.Index>(1);
                _indicesDELETED_BOOKS.add(new TableInfo.Index("index_DELETED_BOOKS_OBC_USER_ID_OBC_SHELVES_ID", true, Arrays.asList("OBC_USER_ID", "OBC_SHELVES_ID"), Arrays.asList("ASC", "ASC")));
                final TableInfo _infoDELETED_BOOKS = new TableInfo("DELETED_BOOKS", _columnsDELETED_BOOKS, _foreignKeysDELETED_BOOKS, _indicesDELETED_BOOKS);
                final TableInfo _existingDELETED_BOOKS = TableInfo.read(db, "DELETED_BOOKS");
                if (!_infoDELETED_BOOKS.equals(_existingDELETED_BOOKS)) {
                    return new RoomOpenHelper.ValidationResult(false, "DELETED_BOOKS(com.obdelia.reader.domain.model.DeletedBook).\n"
                            + " Expected:\n" + _infoDELETED_BOOKS + "\n"
                            + " Found:\n" + _existingDELETED_BOOKS);
                }
                // Reached only when all five tables matched their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "38db91ec98b1bef4dfdd5573b8401249", "e2ecd09d9bc644be5d78a17d8419c52a");
        // A null configuration.name gives an in-memory database; otherwise it is the database file
        // name. Attaching the callback is what makes the delegate methods above run.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views exist, so both maps are empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Each table listed gets change tracking, so observed queries on it re-run after writes; a
        // new entity table has to be added here.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BOOKS","BOOKMARKS","highlights","CATALOG","DELETED_BOOKS");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Chooses between deferring foreign key checks inside the transaction and switching
        // enforcement off around it.
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Deferral postpones foreign key checks to commit; by then every table is empty,
                // so no check can fail whatever the delete order.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // While keys are enforced, deleting BOOKS already cascades to highlights; the explicit
            // DELETE on highlights still clears it when enforcement is off.
            _db.execSQL("DELETE FROM `BOOKS`");
            _db.execSQL("DELETE FROM `BOOKMARKS`");
            _db.execSQL("DELETE FROM `highlights`");
            _db.execSQL("DELETE FROM `CATALOG`");
            _db.execSQL("DELETE FROM `DELETED_BOOKS`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a DELETE throws; the transaction then rolls back because
            // setTransactionSuccessful was never reached.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                // Restores enforcement that was switched off before the transaction on older
                // versions.
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Checkpoints the write-ahead log into the main file; the returned cursor is closed at
            // once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, so Room can
        // check the converters supplied to the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BooksDao.class, BooksDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CatalogDao.class, CatalogDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, so the set is empty.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto migrations exist, so upgrades to version 4 rely on migrations added to the
        // builder or on destructive fallback.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    // Double-checked lazy creation: once set, the field is returned without locking; otherwise the
    // lock on this database and the second null check ensure only one BooksDao_Impl is built even
    // when threads race.
    @Override
    public BooksDao booksDao() {
        if (_booksDao != null) {
            return _booksDao;
        } else {
            synchronized(this) {
                if(_booksDao == null) {
                    _booksDao = new BooksDao_Impl(this);
                }
                return _booksDao;
            }
        }
    }

    // Same double-checked pattern as booksDao and the same lock object, so first creation of
    // either DAO is serialized against the other.
    @Override
    public CatalogDao catalogDao() {
        if (_catalogDao != null) {
            return _catalogDao;
        } else {
            synchronized(this) {
                if(_catalogDao == null) {
                    _catalogDao = new CatalogDao_Impl(this);
                }
                return _catalogDao;
            }
        }
    }
}
