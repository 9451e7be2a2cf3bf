/*
 * Defines the app's Room database, which holds books, bookmarks, highlights and catalogs at schema
 * version 4, and hands out one shared instance per process. getDatabase builds that instance
 * lazily, using a volatile field and a lock so concurrent callers all get the same object. When an
 * older database file is opened, Room runs the registered migrations in version order, from 1 to 2
 * to 3 to 4. The first migration rebuilds the highlights table, the second fills in missing
 * highlight creation dates, and the third adds version, progress and sync columns to books,
 * bookmarks and highlights.
 */
package org.readium.r2.customapp.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.obdelia.reader.utils.TimeHelper

import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Catalog
import org.readium.r2.customapp.domain.model.Highlight

import timber.log.Timber

/**
 * The Room database for this app
 */
@Database(
    entities = [Book::class, Bookmark::class, Highlight::class, Catalog::class],
    version = 4
)
abstract class BookDatabase : RoomDatabase() {

    abstract fun booksDao(): BooksDao
    abstract fun catalogDao(): CatalogDao

    companion object {

        @Volatile
        private var INSTANCE: BookDatabase? = null

        fun getDatabase(context: Context): BookDatabase {
            Timber.e("getDatabase");
            // The unlocked read is the fast path; the second check inside synchronized stops two
            // racing threads from each building a database.
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the singleton does not keep an Activity
                // alive. If the stored version has no migration path to 4, Room throws when the
                // database is opened.
                val instance = INSTANCE ?:
                    Room.databaseBuilder(
                        context.applicationContext,
                        BookDatabase::class.java,
                        "books_database"
                    )
                        .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                        .build()

                INSTANCE = instance

                instance
            }
        }

        /**
         * Room runs each migration from SQLiteOpenHelper's upgrade step inside a transaction, so a
         * failing statement rolls back the whole step.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Timber.e("MIGRATION_1_2");

                // Any highlights stored at version 1 are discarded. DROP TABLE without IF EXISTS
                // throws if the table is absent, so the table must exist at this point.
                var sql = "DROP TABLE `HIGHLIGHTS`";
                Timber.e(sql);
                database.execSQL(sql)

                // SQLite table names are case-insensitive, so this recreates the table just
                // dropped. Room validates the result against the Highlight entity after migrating
                // and throws if the columns differ. ON DELETE CASCADE declares that a book's
                // highlights go with its row.
                sql = "CREATE TABLE IF NOT EXISTS `highlights` ("+
                "`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
                "`CREATION_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, "+
                "`BOOK_ID` INTEGER NOT NULL, "+
                "`STYLE` TEXT NOT NULL, "+
                "`TINT` INTEGER NOT NULL DEFAULT 0, "+
                "`HREF` TEXT NOT NULL, "+
                "`TYPE` TEXT NOT NULL, "+
                "`TITLE` TEXT DEFAULT NULL, "+
                "`TOTAL_PROGRESSION` REAL NOT NULL DEFAULT 0, "+
                "`LOCATIONS` TEXT NOT NULL DEFAULT '{}', "+
                "`TEXT` TEXT NOT NULL DEFAULT '{}', "+
                "`ANNOTATION` TEXT NOT NULL DEFAULT '', "+
                "FOREIGN KEY(`BOOK_ID`) REFERENCES `BOOKS`(`ID`) ON UPDATE NO ACTION ON DELETE CASCADE "+
                ")";
                Timber.e(sql);
                database.execSQL(sql)

                // Existing book rows receive the EPUB media type as their type.
                sql = "ALTER TABLE `BOOKS` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'application/epub+zip'";
                Timber.e(sql);
                database.execSQL(sql)
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Timber.e("MIGRATION_2_3");

                // Every highlight without a creation date gets the same millisecond value, taken
                // once when the migration runs. The number is quoted, but the column's INTEGER
                // affinity stores it as an integer.
                val sql = "UPDATE `highlights` SET `CREATION_DATE` = '" + TimeHelper.getCurrentUnixTimestampInMillis() + "' WHERE CREATION_DATE IS NULL";
                Timber.e(sql);
                database.execSQL(sql)

            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Timber.e("MIGRATION_3_4");

                // SQLite requires a non-null default when ADD COLUMN declares NOT NULL, so each
                // NOT NULL column added here carries a DEFAULT that fills existing rows.
                var sql = "ALTER TABLE `BOOKS` ADD COLUMN `S_FILE_NAME` TEXT NOT NULL DEFAULT '' ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `CURRENT_VERSION` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

                // The nullable columns added to BOOKS start as NULL on every existing row.
                sql = "ALTER TABLE `BOOKS` ADD COLUMN `NEW_VERSION` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `NEW_S_FILE_NAME` TEXT DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `NEW_TITLE` TEXT DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `NEW_AUTHOR` TEXT DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `NEW_HAS_IMAGE` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `STARTED_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `TOTAL_PROGRESS` REAL NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `PAGES` TEXT NOT NULL DEFAULT '' ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `FINISHED` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `FINISHED_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `SYNC` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `SYNC_SET_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `LAST_SYNC_ATTEMPT_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKS` ADD COLUMN `LAST_SYNC_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)


                // BOOKMARKS and highlights receive their own server position and deleted flag, and
                // deleted defaults to 0 on existing rows.
                sql = "ALTER TABLE `BOOKMARKS` ADD COLUMN `SERVER_POS` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `BOOKMARKS` ADD COLUMN `DELETED` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)


                // Highlights also gain a sync flag that starts at 0 and an update time that starts
                // as NULL.
                sql = "ALTER TABLE `highlights` ADD COLUMN `SERVER_POS` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `highlights` ADD COLUMN `SYNC` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `highlights` ADD COLUMN `UPDATED_DT` INTEGER DEFAULT NULL ";
                Timber.e(sql);
                database.execSQL(sql)

                sql = "ALTER TABLE `highlights` ADD COLUMN `DELETED` INTEGER NOT NULL DEFAULT 0 ";
                Timber.e(sql);
                database.execSQL(sql)

            }
        }

    }
}
