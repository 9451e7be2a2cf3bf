/*
 * Backs BooksDao with Room for the BOOKS, DELETED_BOOKS, highlights and BOOKMARKS tables. Most
 * methods take one of three shapes. A blocking call first checks that it is not inside a
 * suspending transaction and then runs on the caller's thread. A suspending call hands its work,
 * with the caller's continuation, to CoroutinesRoom.execute. An observable query is a LiveData or
 * Flow that keeps its statement and reruns it whenever its table is written. All of them bind
 * arguments through __bind in the order of the ? marks, wrap each write in its own transaction,
 * and turn cursor rows into Book, Highlight or Bookmark objects through the three row readers at
 * the end.
 */
package org.readium.r2.customapp.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obdelia.reader.domain.model.DeletedBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.r2.customapp.domain.model.Book;
import org.readium.r2.customapp.domain.model.Bookmark;
import org.readium.r2.customapp.domain.model.Highlight;
import org.readium.r2.shared.publication.Locator;

// Written by hand in the form Room's compiler gives a DAO implementation: each method runs the SQL
// of its @Query in BooksDao with the :names bound as ? in order of appearance. The methods with a
// Kotlin body run that body.
@SuppressWarnings({"unchecked", "deprecation"})
public final class BooksDao_Impl implements BooksDao {
    // Every statement, transaction and observer goes through this database.
    private final RoomDatabase __db;

    // The insert adapters compile their INSERT on first use and reuse it; insertAndReturnId gives
    // back the new row id.
    private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

    private final EntityInsertionAdapter<DeletedBook> __insertionAdapterOfDeletedBook;

    private final EntityInsertionAdapter<Highlight> __insertionAdapterOfHighlight;

    private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

    // Deletes one book row by its ID column, for deleteBook(Book).
    private final EntityDeletionOrUpdateAdapter<Book> __deletionAdapterOfBook;

    // One reusable compiled statement for each fixed-text write; acquire hands out the shared
    // statement and release returns it, which __execute does in its finally after every use.
    private final SharedSQLiteStatement __preparedStmtOfSetBookSyncFlag;
    private final SharedSQLiteStatement __preparedStmtOfResetBookSyncFlag;
    private final SharedSQLiteStatement __preparedStmtOfSetLastSyncDtForBook;
    private final SharedSQLiteStatement __preparedStmtOfSetBookPages;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBookBookmarks;
    private final SharedSQLiteStatement __preparedStmtOfSaveProgression;
    private final SharedSQLiteStatement __preparedStmtOfSaveBookProgressionFullData;
    private final SharedSQLiteStatement __preparedStmtOfSetHighlightServerPos;
    private final SharedSQLiteStatement __preparedStmtOfSetMissingHighlightUpdatedDt;
    private final SharedSQLiteStatement __preparedStmtOfResetHighlightSyncFlag;
    private final SharedSQLiteStatement __preparedStmtOfInsertHighlight;
    private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightStyle;
    private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightAnnotation;
    private final SharedSQLiteStatement __preparedStmtOfDeleteHighlightLogical;
    private final SharedSQLiteStatement __preparedStmtOfDeleteHighlightPhysical;
    private final SharedSQLiteStatement __preparedStmtOfDeleteHighlight;
    private final SharedSQLiteStatement __preparedStmtOfDeleteHighlight_1;
    private final SharedSQLiteStatement __preparedStmtOfSetBookmarkServerPos;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBookmarkLogical;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBookmarkPhysical;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;
    private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark_1;
    private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightFromServer;
    private final SharedSQLiteStatement __preparedStmtOfSetBookMissingVersion;
    private final SharedSQLiteStatement __preparedStmtOfSetBookNewVersionInfo;
    private final SharedSQLiteStatement __preparedStmtOfCheckIfPagesNeedToBeUpdateForBook;
    private final SharedSQLiteStatement __preparedStmtOfForceBooksObserverToUpdate;

    // Nothing is compiled here: each adapter and statement prepares its SQL on its first acquire.
    public BooksDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfBook = new EntityInsertionAdapter<Book>(__db) {
            @Override
            public String createQuery() {
                // The 28 placeholders follow the column list in order, so the bind below must list
                // the getters in exactly this order; OR ABORT makes a clash on a key fail the
                // insert with an exception.
                return "INSERT OR ABORT INTO `BOOKS` (`ID`,`CREATION_DATE`,`HREF`,`TITLE`,`AUTHOR`,`IDENTIFIER`,`PROGRESSION`,`EXTENSION`,`type`,`DOWNLOAD_STATE`,`OBC_USER_ID`,`OBC_SHELVES_ID`,`S_FILE_NAME`,`CURRENT_VERSION`,`NEW_VERSION`,`NEW_S_FILE_NAME`,`NEW_TITLE`,`NEW_AUTHOR`,`NEW_HAS_IMAGE`,`STARTED_DT`,`TOTAL_PROGRESS`,`PAGES`,`FINISHED`,`FINISHED_DT`,`SYNC`,`SYNC_SET_DT`,`LAST_SYNC_ATTEMPT_DT`,`LAST_SYNC_DT`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Book value) {
                // Each getter lines up with one column; for example the eighth, getExt, fills
                // EXTENSION, and nullable values bind NULL through __bind.
                __bind(stmt, value.getId(), value.getCreation(), value.getHref(), value.getTitle(), value.getAuthor(),
                        value.getIdentifier(), value.getProgression(), value.getExt(), value.getType(), value.getDownload_state(),
                        value.getUser_id(), value.getShelves_id(), value.getS_file_name(), value.getCurrent_version(),
                        value.getNew_version(), value.getNew_s_file_name(), value.getNew_title(), value.getNew_author(),
                        value.getNew_has_image(), value.getStarted_dt(), value.getTotal_progress(), value.getPages(),
                        value.getFinished(), value.getFinished_dt(), value.getSync(), value.getSync_set_dt(),
                        value.getLast_sync_attempt_dt(), value.getLast_sync_dt());
            }
        };
        this.__insertionAdapterOfDeletedBook = new EntityInsertionAdapter<DeletedBook>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE: a row that clashes with an existing key is skipped instead of
                // failing.
                return "INSERT OR IGNORE INTO `DELETED_BOOKS` (`ID`,`OBC_USER_ID`,`OBC_SHELVES_ID`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeletedBook value) {
                __bind(stmt, value.getId(), value.getUser_id(), value.getShelves_id());
            }
        };
        this.__insertionAdapterOfHighlight = new EntityInsertionAdapter<Highlight>(__db) {
            @Override
            public String createQuery() {
                // nullif: an id of 0 lets SQLite assign a new key.
                return "INSERT OR ABORT INTO `highlights` (`ID`,`CREATION_DATE`,`BOOK_ID`,`STYLE`,`TINT`,`HREF`,`TYPE`,`TITLE`,`TOTAL_PROGRESSION`,`LOCATIONS`,`TEXT`,`ANNOTATION`,`SERVER_POS`,`SYNC`,`UPDATED_DT`,`DELETED`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Highlight value) {
                // The style goes in as its string value, and the Locator locations and text as
                // JSON text, the same forms that __highlights parses back.
                __bind(stmt, value.getId(), value.getCreation(), value.getBookId(), value.getStyle().getValue(), value.getTint(),
                        value.getHref(), value.getType(), value.getTitle(), value.getTotalProgression(),
                        value.getLocations().toJSON().toString(), value.getText().toJSON().toString(), value.getAnnotation(),
                        value.getServer_pos(), value.getSync(), value.getUpdated_dt(), value.getDeleted());
            }
        };
        this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
            @Override
            public String createQuery() {
                // Unlike the highlight insert, the bookmark ID is bound as it is, so a null id
                // binds NULL.
                return "INSERT OR ABORT INTO `BOOKMARKS` (`ID`,`CREATION_DATE`,`BOOK_ID`,`PUBLICATION_ID`,`RESOURCE_INDEX`,`RESOURCE_HREF`,`RESOURCE_TYPE`,`RESOURCE_TITLE`,`LOCATION`,`LOCATOR_TEXT`,`SERVER_POS`,`DELETED`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                __bind(stmt, value.getId(), value.getCreation(), value.getBookId(), value.getPublicationId(),
                        value.getResourceIndex(), value.getResourceHref(), value.getResourceType(), value.getResourceTitle(),
                        value.getLocation(), value.getLocatorText(), value.getServer_pos(), value.getDeleted());
            }
        };
        this.__deletionAdapterOfBook = new EntityDeletionOrUpdateAdapter<Book>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `BOOKS` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Book value) {
                // Only the id is bound; a book whose id is null binds NULL, which ID = ? never
                // matches, so nothing is deleted.
                __bind(stmt, value.getId());
            }
        };
        this.__preparedStmtOfSetBookSyncFlag = __statement("UPDATE BOOKS SET sync_set_dt = ? where id = ?");
        // sync_set_dt is in milliseconds and the bound limit in seconds, and integer division
        // bridges them: 5999 / 1000 = 5, so a limit of 5 or more clears sync while 4 leaves it
        // set.
        this.__preparedStmtOfResetBookSyncFlag = __statement("UPDATE BOOKS SET sync = 0 where id = ? AND OBC_SHELVES_ID = ? AND sync_set_dt / 1000 <= ?");
        // last_sync_dt is set only on the row whose id and shelf both match.
        this.__preparedStmtOfSetLastSyncDtForBook = __statement("UPDATE BOOKS SET last_sync_dt = ? where id = ? AND OBC_SHELVES_ID = ?");
        this.__preparedStmtOfSetBookPages = __statement("UPDATE BOOKS SET pages = ? where id = ? AND OBC_SHELVES_ID = ?");
        this.__preparedStmtOfDeleteBookBookmarks = __statement("DELETE FROM BOOKMARKS WHERE book_id = ?");
        // IN (?) with a single placeholder behaves as id = ?.
        this.__preparedStmtOfSaveProgression = __statement("UPDATE BOOKS SET PROGRESSION = ? where id IN (?)");
        // Eight SET values, then the id; a null started_dt, finished_dt or sync_set_dt binds NULL.
        this.__preparedStmtOfSaveBookProgressionFullData = __statement("UPDATE BOOKS SET PROGRESSION = ?, started_dt = ?, TOTAL_PROGRESS = ?, pages = ?, finished = ?, finished_dt = ?, sync = ?, sync_set_dt = ? WHERE id IN (?)");
        this.__preparedStmtOfSetHighlightServerPos = __statement("UPDATE highlights SET server_pos = ? where id = ? AND book_id = ?");
        // The IS NULL guard fills in a missing time but never overwrites one that is already set.
        this.__preparedStmtOfSetMissingHighlightUpdatedDt = __statement("UPDATE highlights SET updated_dt = ? where id = ? AND updated_dt is null");
        // Same milliseconds-to-seconds comparison as the book sync flag: sync is cleared only if
        // the highlight's updated_dt, cut to whole seconds, is not after the given second.
        this.__preparedStmtOfResetHighlightSyncFlag = __statement("UPDATE highlights SET sync = 0 WHERE id = ? AND book_id = ? AND updated_dt / 1000 <= ?");
        // The column list leaves out ID, SYNC and DELETED, so this statement does not set them.
        this.__preparedStmtOfInsertHighlight = __statement("INSERT INTO highlights( CREATION_DATE, book_id, style, tint, href, type, title, LOCATIONS, total_progression, TEXT, annotation, server_pos, updated_dt) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // A style edit records sync and updated_dt in the same write as the change itself.
        this.__preparedStmtOfUpdateHighlightStyle = __statement("UPDATE highlights SET style = ?, tint = ?, sync = ?, updated_dt = ? where id = ?");
        this.__preparedStmtOfUpdateHighlightAnnotation = __statement("UPDATE highlights SET annotation = ?, sync = ?, updated_dt = ? where id = ?");
        // A logical delete keeps the row: deleted = 1 hides it from the queries that skip deleted
        // rows, and getHighlightsToDeleteOnServerForBook picks it up while it has a server_pos.
        this.__preparedStmtOfDeleteHighlightLogical = __statement("UPDATE highlights SET deleted = 1, sync = 1 where id = ?");
        this.__preparedStmtOfDeleteHighlightPhysical = __statement("DELETE FROM highlights WHERE id = ?");
        // The two highlight deletes differ only in the column they match: server_pos here, the
        // local id in the next one.
        this.__preparedStmtOfDeleteHighlight = __statement("DELETE FROM highlights WHERE book_id = ? AND server_pos = ?");
        this.__preparedStmtOfDeleteHighlight_1 = __statement("DELETE FROM highlights WHERE book_id = ? AND id = ?");
        this.__preparedStmtOfSetBookmarkServerPos = __statement("UPDATE BOOKMARKS SET server_pos = ? WHERE book_id = ? AND id = ?");
        // Unlike the highlight version, the logical bookmark delete leaves sync alone;
        // getBookmarksToDeleteOnServerForBook finds the row by deleted = 1 and a server_pos.
        this.__preparedStmtOfDeleteBookmarkLogical = __statement("UPDATE BOOKMARKS SET deleted = 1 WHERE id = ?");
        this.__preparedStmtOfDeleteBookmarkPhysical = __statement("DELETE FROM BOOKMARKS WHERE id = ?");
        this.__preparedStmtOfDeleteBookmark = __statement("DELETE FROM BOOKMARKS WHERE book_id = ? AND server_pos = ?");
        this.__preparedStmtOfDeleteBookmark_1 = __statement("DELETE FROM BOOKMARKS WHERE book_id = ? AND id = ?");
        // A server change applies only when the local updated_dt is older: the same time fills
        // both updated_dt = ? and the final ?, and a row whose updated_dt is NULL is left alone
        // because the comparison is not true.
        this.__preparedStmtOfUpdateHighlightFromServer = __statement("UPDATE highlights SET style = ?, tint = ?, annotation = ?, updated_dt = ?, sync = 0 WHERE book_id = ? AND server_pos = ? AND updated_dt < ?");
        // Books are matched by file name, user and shelf, not by local id.
        this.__preparedStmtOfSetBookMissingVersion = __statement("UPDATE BOOKS SET CURRENT_VERSION = ? WHERE S_FILE_NAME = ? AND OBC_USER_ID = ? AND OBC_SHELVES_ID = ?");
        this.__preparedStmtOfSetBookNewVersionInfo = __statement("UPDATE BOOKS SET NEW_VERSION = ?, NEW_S_FILE_NAME = ?, NEW_TITLE = ?, NEW_AUTHOR = ?, NEW_HAS_IMAGE = ? WHERE S_FILE_NAME = ? AND OBC_USER_ID = ? AND OBC_SHELVES_ID = ? ");
        // Pages stored as a bracketed list are cleared when they differ from the new value: a
        // stored '[1,2]' checked against '[1,2,3]' becomes NULL, while a stored '12', an equal
        // list or a NULL is kept.
        this.__preparedStmtOfCheckIfPagesNeedToBeUpdateForBook = __statement("UPDATE BOOKS SET pages = NULL WHERE id = ? AND pages LIKE '[%' AND pages != ?;");
        // Sets the newest book's id to itself: no value changes, but the write reaches Room's
        // invalidation tracker, so observers of BOOKS such as getAllBooks query again. With no
        // books, the subquery gives NULL and no row matches.
        this.__preparedStmtOfForceBooksObserverToUpdate = __statement("UPDATE BOOKS SET id = id WHERE id = (SELECT MAX(id) FROM BOOKS)");
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters: styles and locators are converted by hand in the bind and read code.
        return Collections.emptyList();
    }

    // Books

    @Override
    public LiveData<List<Book>> getAllBooks(final long obcUserId) {
        // createLiveData reruns this kept query each time BOOKS is written while the LiveData is
        // observed.
        final RoomSQLiteQuery _statement = __acquire("SELECT * FROM BOOKS WHERE obc_user_id = ?", obcUserId);
        return __db.getInvalidationTracker().createLiveData(new String[]{"BOOKS"}, false, () -> __query(_statement, false, this::__books));
    }

    @Override
    public Object setBookSyncFlag(final long bookId, final long now, final Continuation<? super Unit> continuation) {
        // Binds now to sync_set_dt and bookId to the WHERE, in the order of the ? marks.
        return __write(__preparedStmtOfSetBookSyncFlag, continuation, now, bookId);
    }

    @Override
    public Object resetBookSyncFlag(final long bookId, final long shelves_id, final long sync_set_dt_seconds, final Continuation<? super Unit> continuation) {
        // Bound in the order of the ? marks: id, shelf, then the seconds limit.
        return __write(__preparedStmtOfResetBookSyncFlag, continuation, bookId, shelves_id, sync_set_dt_seconds);
    }

    @Override
    public Object setLastSyncAttemptDtForBooks(final long lastSyncAttemptDt, final List<String> booksIds, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, () -> {
            final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("UPDATE BOOKS SET last_sync_attempt_dt = ? where id IN (");
            // The IN list gets one ? for each id, so ids "3" and "7" produce IN (?,?).
            StringUtil.appendPlaceholders(_stringBuilder, booksIds.size());
            _stringBuilder.append(")");
            final List<Object> _args = new ArrayList<Object>(booksIds);
            // The time goes first because its ? comes before the id list; the arguments become
            // [time, "3", "7"].
            _args.add(0, lastSyncAttemptDt);
            // __executeSql compiles the text anew, since its length depends on the size of the
            // list.
            __executeSql(_stringBuilder.toString(), _args.toArray());
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object setLastSyncDtForBook(final long last_sync_dt, final long bookId, final long shelves_id, final Continuation<? super Unit> continuation) {
        return __write(__preparedStmtOfSetLastSyncDtForBook, continuation, last_sync_dt, bookId, shelves_id);
    }

    @Override
    public Object setBookPages(final long bookId, final long shelves_id, final String pages, final Continuation<? super Unit> continuation) {
        // pages comes first because SET comes before the WHERE, even though it is the last
        // parameter.
        return __write(__preparedStmtOfSetBookPages, continuation, pages, bookId, shelves_id);
    }

    @Override
    public Book getBook(final long bookId) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // every blocking method here starts with it.
        __db.assertNotSuspendingTransaction();
        // Returns the first matching row, or null when the id is unknown.
        return __query(__acquire("SELECT * FROM BOOKS WHERE id =?", bookId), true, this::__firstBook);
    }

    @Override
    public Object insertBook(final Book book, final Continuation<? super Long> continuation) {
        // Same insert as insertBookFromService: both run in a transaction through CoroutinesRoom
        // and resume with the new row id.
        return CoroutinesRoom.execute(__db, true, () -> __insert(__insertionAdapterOfBook, book), continuation);
    }

    @Override
    public Object insertBookFromService(final Book book, final Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(__db, true, () -> __insert(__insertionAdapterOfBook, book), continuation);
    }

    @Override
    public void deleteBookBookmarks(final long bookId) {
        __db.assertNotSuspendingTransaction();
        // Removes every bookmark of the book, whether flagged as deleted or not.
        __execute(__preparedStmtOfDeleteBookBookmarks, bookId);
    }

    @Override
    public void deleteBook(final Book book) {
        __db.assertNotSuspendingTransaction();
        // The adapter's delete runs in a transaction that commits only if handle returns normally.
        __db.beginTransaction();
        try {
            __deletionAdapterOfBook.handle(book);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Object deleteBook(final long bookId, final Continuation<? super Unit> continuation) {
        return BooksDao.DefaultImpls.deleteBook(this, bookId, continuation);
    }

    @Override
    public long insertDeletedBook(final DeletedBook deletedBook) {
        __db.assertNotSuspendingTransaction();
        // Returns the inserted row id; a duplicate skipped by OR IGNORE does not throw.
        return __insert(__insertionAdapterOfDeletedBook, deletedBook);
    }

    @Override
    public Object saveProgression(final String locator, final long id, final Continuation<? super Unit> continuation) {
        // The locator string fills PROGRESSION for the one id.
        return __write(__preparedStmtOfSaveProgression, continuation, locator, id);
    }

    @Override
    public Object saveBookProgressionFullData(final long bookId, final String locator, final Long started_dt, final double total_progress,
            final String pages, final int finished, final Long finished_dt, final int sync, final Long sync_set_dt,
            final Continuation<? super Unit> continuation) {
        // bookId is bound last because its ? sits in the final WHERE.
        return __write(__preparedStmtOfSaveBookProgressionFullData, continuation, locator, started_dt, total_progress, pages,
                finished, finished_dt, sync, sync_set_dt, bookId);
    }

    @Override
    public Object get(final long id, final Continuation<? super Book> continuation) {
        // With first set, the suspending read resumes with the first row or null.
        return __read(continuation, true, this::__books, "SELECT * FROM BOOKS WHERE id = ?", id);
    }

    @Override
    public String getBooksOBCShelvesIdsForUser(final long obcUserId) {
        __db.assertNotSuspendingTransaction();
        // group_concat joins the shelf ids with commas into one string, such as "12,15" for two
        // books; with no matching rows it gives NULL, which __string returns as null.
        return __query(__acquire("SELECT group_concat(OBC_SHELVES_ID) FROM BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =? ORDER BY OBC_SHELVES_ID DESC ", obcUserId), true, BooksDao_Impl::__string);
    }

    @Override
    public String getBooksAndDeletedBooksOBCShelvesIdsForUser(final long obcUserId) {
        __db.assertNotSuspendingTransaction();
        // Joins the books' ids, a comma, then the deleted books' ids; ifnull turns an empty side
        // into 0, so with no rows at all the answer is "0,0" and never null.
        return __query(__acquire("SELECT b.bookmarks || ',' || db.bookmarks AS bookmarks FROM ( "
                + "SELECT ifnull(group_concat(OBC_SHELVES_ID), 0) AS bookmarks FROM DELETED_BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =? ORDER BY OBC_SHELVES_ID DESC LIMIT 100 "
                + ") db, ( "
                + "SELECT ifnull(group_concat(OBC_SHELVES_ID), 0) AS bookmarks FROM BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =? ORDER BY OBC_SHELVES_ID DESC LIMIT 100 "
                + ") b ", obcUserId, obcUserId), true, BooksDao_Impl::__string);
    }

    @Override
    public List<Book> getBooksToLookForUpdateFromUser(final long obcUserId, final long sinceTime) {
        __db.assertNotSuspendingTransaction();
        // Finds shelf books with a new version pending and no current version; LAST_SYNC_DT must
        // be below sinceTime, and a NULL there fails that test.
        return __query(__acquire("SELECT * FROM BOOKS WHERE OBC_USER_ID = ? AND NEW_VERSION IS NOT NULL AND (CURRENT_VERSION IS NULL OR CURRENT_VERSION = 0)  AND OBC_SHELVES_ID IS NOT NULL AND LAST_SYNC_DT < ?", obcUserId, sinceTime), true, this::__books);
    }

    @Override
    public List<Book> getAllBooksWithoutDownloadForUser(final long obcUserId) {
        __db.assertNotSuspendingTransaction();
        // Books with neither a shelf nor a pending new version, ordered by finished ascending,
        // then by pages descending with NULL read as an empty string, which puts those books last.
        return __query(__acquire("SELECT * FROM BOOKS WHERE OBC_USER_ID = ? AND NEW_VERSION IS NULL AND OBC_SHELVES_ID IS NULL ORDER BY finished asc, ifnull(pages, '') desc", obcUserId), true, this::__books);
    }

    @Override
    public void setBookMissingVersion(final String file_name, final int current_version, final long user_id, final long shelves_id) {
        __db.assertNotSuspendingTransaction();
        // current_version is bound first to match the SET, then the three WHERE values.
        __execute(__preparedStmtOfSetBookMissingVersion, current_version, file_name, user_id, shelves_id);
    }

    @Override
    public void setBookNewVersionInfo(final int new_version, final String new_s_file_name, final String new_title, final String new_author,
            final int new_has_image, final long user_id, final long shelves_id) {
        __db.assertNotSuspendingTransaction();
        __execute(__preparedStmtOfSetBookNewVersionInfo, new_version, new_s_file_name, new_title, new_author, new_has_image,
                new_s_file_name, user_id, shelves_id);
    }

    @Override
    public Object getBooksToSyncCount(final long obcUserId, final long timeSinceCreation, final long timeToFailedAttempt, final long timeToSync,
            final Continuation<? super Integer> continuation) {
        // The ? order differs from the parameter order: attempt limit, sync limit, user, creation
        // limit. ifnull treats a book never tried or never synced as time 0, so with an attempt
        // limit of 100 a book last tried at 50 and never synced is counted, provided it was
        // created before the creation limit.
        final RoomSQLiteQuery _statement = __acquire("SELECT COUNT(id) FROM BOOKS WHERE ifnull(last_sync_attempt_dt, 0) < ? AND ifnull(last_sync_dt, 0) < ? AND obc_user_id = ? AND CREATION_DATE < ?",
                timeToFailedAttempt, timeToSync, obcUserId, timeSinceCreation);
        // A plain read, not a transaction; the count lambda releases the statement through
        // __query.
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(),
                () -> __query(_statement, true, _cursor -> _cursor.moveToFirst() ? _cursor.getInt(0) : 0), continuation);
    }

    @Override
    public Object getBooksToSync(final long obcUserId, final long timeSinceCreation, final long timeToFailedAttempt, final long timeToSync,
            final int limit, final Continuation<? super List<Book>> continuation) {
        // Same filter as the count, sorted by type and then id, both descending, and capped by
        // limit, which binds last.
        return __read(continuation, false, this::__books, "SELECT * FROM BOOKS WHERE ifnull(last_sync_attempt_dt, 0) < ? AND ifnull(last_sync_dt, 0) < ? AND obc_user_id = ? AND CREATION_DATE < ? ORDER BY type DESC, id DESC LIMIT ?",
                timeToFailedAttempt, timeToSync, obcUserId, timeSinceCreation, limit);
    }

    @Override
    public Object resetLastSyncAttemptDtForBooks(final List<String> booksIds, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, () -> {
            final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("UPDATE BOOKS SET last_sync_attempt_dt = 0 where id IN (");
            StringUtil.appendPlaceholders(_stringBuilder, booksIds.size());
            _stringBuilder.append(")");
            // Unlike setLastSyncAttemptDtForBooks there is no leading value: the ids alone fill
            // the ? marks, bound as strings.
            __executeSql(_stringBuilder.toString(), booksIds.toArray());
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object getBooksToSyncAndSetTheirLastSyncAttemptDt(final long obcUserId, final int limit, final long now, final Continuation<? super List<Book>> continuation) {
        return BooksDao.DefaultImpls.getBooksToSyncAndSetTheirLastSyncAttemptDt(this, obcUserId, limit, now, continuation);
    }

    @Override
    public Object tryToBlockSyncForBook(final long bookId, final Continuation<? super String> continuation) {
        return BooksDao.DefaultImpls.tryToBlockSyncForBook(this, bookId, continuation);
    }

    @Override
    public Object checkIfPagesNeedToBeUpdateForBook(final long bookId, final String pages, final Continuation<? super Integer> continuation) {
        // Resumes with the number of rows whose pages were cleared.
        return CoroutinesRoom.execute(__db, true, () -> __execute(__preparedStmtOfCheckIfPagesNeedToBeUpdateForBook, bookId, pages), continuation);
    }

    @Override
    public void forceBooksObserverToUpdate() {
        // Blocking, so callers such as the bookshelf's receiver run it off the main thread.
        __db.assertNotSuspendingTransaction();
        __execute(__preparedStmtOfForceBooksObserverToUpdate);
    }

    // Highlights

    @Override
    public Flow<List<Highlight>> getHighlightsForBook(final long bookId) {
        // The Flow emits again each time the highlights table is written, with rows in href then
        // position order.
        final RoomSQLiteQuery _statement = __acquire("SELECT * FROM highlights WHERE book_id = ? AND deleted = 0 order by href, TOTAL_PROGRESSION", bookId);
        return CoroutinesRoom.createFlow(__db, false, new String[]{"highlights"}, () -> __query(_statement, false, this::__highlights));
    }

    @Override
    public List<Highlight> getHighlightsForBookStaticMode(final long bookId) {
        __db.assertNotSuspendingTransaction();
        // The one-shot form of getHighlightsForBook, with the same filter and order.
        return __query(__acquire("SELECT * FROM highlights WHERE book_id = ? AND deleted = 0 order by href, TOTAL_PROGRESSION", bookId), true, this::__highlights);
    }

    @Override
    public Object getHighlightById(final long highlightId, final Continuation<? super Highlight> continuation) {
        // Returns the highlight with that id or null; the deleted flag is not checked.
        return __read(continuation, true, this::__highlights, "SELECT * FROM highlights WHERE id = ?", highlightId);
    }

    @Override
    public Object insertHighlightPhysical(final Highlight highlight, final Continuation<? super Long> continuation) {
        // Resumes with the row id the database assigned or kept.
        return CoroutinesRoom.execute(__db, true, () -> __insert(__insertionAdapterOfHighlight, highlight), continuation);
    }

    @Override
    public Object insertHighlight(final Highlight highlight, final Continuation<? super Long> continuation) {
        return BooksDao.DefaultImpls.insertHighlight(this, highlight, continuation);
    }

    @Override
    public Object setHighlightServerPos(final long bookId, final long highlightId, final int server_pos, final Continuation<? super Unit> continuation) {
        // Binds server_pos, then highlightId, then bookId, following the SQL's id = ? AND book_id
        // = ?.
        return __write(__preparedStmtOfSetHighlightServerPos, continuation, server_pos, highlightId, bookId);
    }

    @Override
    public Object setMissingHighlightUpdatedDt(final long highlightId, final Long updated_dt, final Continuation<? super Unit> continuation) {
        // Binds updated_dt, then the id; a null time writes NULL, so the row stays unfilled.
        return __write(__preparedStmtOfSetMissingHighlightUpdatedDt, continuation, updated_dt, highlightId);
    }

    @Override
    public Object resetHighlightSyncFlag(final long bookId, final long highlightId, final long updated_dt_seconds, final Continuation<? super Unit> continuation) {
        // highlightId comes before bookId here too; the third value is the seconds limit compared
        // against updated_dt / 1000.
        return __write(__preparedStmtOfResetHighlightSyncFlag, continuation, highlightId, bookId, updated_dt_seconds);
    }

    @Override
    public Object insertHighlight(final long creation, final long bookId, final String style, final int tint, final String href,
            final String type, final String title, final String location, final double total_progression, final String text,
            final String annotation, final int server_pos, final long updated_dt, final Continuation<? super Unit> continuation) {
        // Thirteen values in the column order of the INSERT; location fills LOCATIONS before
        // total_progression.
        return __write(__preparedStmtOfInsertHighlight, continuation, creation, bookId, style, tint, href, type, title, location,
                total_progression, text, annotation, server_pos, updated_dt);
    }

    @Override
    public Object updateHighlightStyle(final long id, final Highlight.Style style, final int tint, final int sync, final long updated_dt,
            final Continuation<? super Unit> continuation) {
        // The enum goes in as its string value, the same form the highlight reader maps back.
        return __write(__preparedStmtOfUpdateHighlightStyle, continuation, style.getValue(), tint, sync, updated_dt, id);
    }

    @Override
    public Object updateHighlightStyle(final long id, final Highlight.Style style, final int tint, final long bookId, final Continuation<? super Unit> continuation) {
        return BooksDao.DefaultImpls.updateHighlightStyle(this, id, style, tint, bookId, continuation);
    }

    @Override
    public Object updateHighlightAnnotation(final long id, final String annotation, final int sync, final long updated_dt,
            final Continuation<? super Unit> continuation) {
        // annotation, sync and updated_dt fill the SET before id fills the WHERE.
        return __write(__preparedStmtOfUpdateHighlightAnnotation, continuation, annotation, sync, updated_dt, id);
    }

    @Override
    public Object updateHighlightAnnotation(final long id, final String annotation, final long bookId, final Continuation<? super Unit> continuation) {
        return BooksDao.DefaultImpls.updateHighlightAnnotation(this, id, annotation, bookId, continuation);
    }

    @Override
    public Object deleteHighlightLogical(final long id, final Continuation<? super Unit> continuation) {
        // Keeps the row for the sync; deleteHighlightPhysical removes it outright.
        return __write(__preparedStmtOfDeleteHighlightLogical, continuation, id);
    }

    @Override
    public Object deleteHighlightPhysical(final long id, final Continuation<? super Unit> continuation) {
        return __write(__preparedStmtOfDeleteHighlightPhysical, continuation, id);
    }

    @Override
    public Object deleteHighlight(final long bookId, final int server_pos, final Continuation<? super Unit> continuation) {
        // The Int parameter selects this overload, which matches by server_pos; a Long selects the
        // next one, which matches by local id, so the argument's type decides which rows go.
        return __write(__preparedStmtOfDeleteHighlight, continuation, bookId, server_pos);
    }

    @Override
    public Object deleteHighlight(final long bookId, final long highlightId, final Continuation<? super Unit> continuation) {
        return __write(__preparedStmtOfDeleteHighlight_1, continuation, bookId, highlightId);
    }

    @Override
    public Object deleteHighlight(final long id, final Continuation<? super Unit> continuation) {
        return BooksDao.DefaultImpls.deleteHighlight(this, id, continuation);
    }

    @Override
    public Object updateHighlightFromServer(final long bookId, final int server_pos, final String style, final int tint, final String annotation,
            final long updated_dt, final Continuation<? super Unit> continuation) {
        // updated_dt is passed twice: once as the new value and once for the older-than guard.
        return __write(__preparedStmtOfUpdateHighlightFromServer, continuation, style, tint, annotation, updated_dt, bookId, server_pos, updated_dt);
    }

    @Override
    public Object getHighlightsToDeleteOnServerForBook(final long bookId, final Continuation<? super List<Highlight>> continuation) {
        // The four highlight lists that follow split rows by server_pos and deleted, all in id
        // order; this one takes deleted rows that still have a server_pos.
        return __read(continuation, false, this::__highlights, "select * from highlights where server_pos IS NOT NULL AND book_id = ? AND deleted = 1 order by id asc", bookId);
    }

    @Override
    public Object getHighlightsToUpdateOnServerForBook(final long bookId, final Continuation<? super List<Highlight>> continuation) {
        // Live rows with a server_pos and sync = 1.
        return __read(continuation, false, this::__highlights, "select * from highlights where server_pos IS NOT NULL AND book_id = ? AND sync = 1 AND deleted = 0 order by id asc", bookId);
    }

    @Override
    public Object getActiveHighlightsWithServerPosForBook(final long bookId, final Continuation<? super List<Highlight>> continuation) {
        // Every live row with a server_pos, whatever its sync flag.
        return __read(continuation, false, this::__highlights, "select * from highlights where server_pos IS NOT NULL AND book_id = ? AND deleted = 0 order by id asc", bookId);
    }

    @Override
    public Object getHighlightsToInsertOnServerForBook(final long bookId, final Continuation<? super List<Highlight>> continuation) {
        // Live rows that have no server_pos yet.
        return __read(continuation, false, this::__highlights, "select * from highlights where server_pos IS NULL AND book_id = ? AND deleted = 0 order by id asc", bookId);
    }

    // Bookmarks

    @Override
    public LiveData<List<Bookmark>> getBookmarksForBook(final long bookId) {
        // Lists only live bookmarks with a location and a resource index of 0 or more; the
        // LiveData reruns on each write to BOOKMARKS.
        final RoomSQLiteQuery _statement = __acquire("SELECT * FROM BOOKMARKS WHERE LOCATION IS NOT NULL AND book_id = ? AND deleted = 0 AND RESOURCE_INDEX >= 0", bookId);
        return __db.getInvalidationTracker().createLiveData(new String[]{"BOOKMARKS"}, false, () -> __query(_statement, false, this::__bookmarks));
    }

    @Override
    public List<Bookmark> getBookmarksForBookStaticMode(final long bookId) {
        __db.assertNotSuspendingTransaction();
        // One-shot form of getBookmarksForBook, with the same filter.
        return __query(__acquire("SELECT * FROM BOOKMARKS WHERE LOCATION IS NOT NULL AND book_id = ? AND deleted = 0 AND RESOURCE_INDEX >= 0", bookId), true, this::__bookmarks);
    }

    @Override
    public Object getBookmark(final long id, final Continuation<? super Bookmark> continuation) {
        // No deleted filter here: a logically deleted bookmark is still returned by its id.
        return __read(continuation, true, this::__bookmarks, "SELECT * FROM BOOKMARKS WHERE id = ?", id);
    }

    @Override
    public Object insertBookmarkPhysical(final Bookmark bookmark, final Continuation<? super Long> continuation) {
        // Runs the 12-column insert in a transaction and resumes with the row id.
        return CoroutinesRoom.execute(__db, true, () -> __insert(__insertionAdapterOfBookmark, bookmark), continuation);
    }

    @Override
    public Object insertBookmark(final Bookmark bookmark, final Continuation<? super Long> continuation) {
        return BooksDao.DefaultImpls.insertBookmark(this, bookmark, continuation);
    }

    @Override
    public Object setBookmarkServerPos(final long bookId, final long bookmarkId, final int server_pos, final Continuation<? super Unit> continuation) {
        // The order is server_pos, bookId, bookmarkId, because this WHERE names book_id before id,
        // unlike the highlight version.
        return __write(__preparedStmtOfSetBookmarkServerPos, continuation, server_pos, bookId, bookmarkId);
    }

    @Override
    public Object deleteBookmarkLogical(final long id, final Continuation<? super Unit> continuation) {
        // Only the deleted flag changes; the row stays until a physical delete.
        return __write(__preparedStmtOfDeleteBookmarkLogical, continuation, id);
    }

    @Override
    public Object deleteBookmarkPhysical(final long id, final Continuation<? super Unit> continuation) {
        return __write(__preparedStmtOfDeleteBookmarkPhysical, continuation, id);
    }

    @Override
    public Object deleteBookmark(final long bookId, final int server_pos, final Continuation<? super Unit> continuation) {
        return __write(__preparedStmtOfDeleteBookmark, continuation, bookId, server_pos);
    }

    @Override
    public Object deleteBookmark(final long bookId, final long bookmarkId, final Continuation<? super Unit> continuation) {
        // As with highlights, the Int overload above matches server_pos and this Long one the
        // local id.
        return __write(__preparedStmtOfDeleteBookmark_1, continuation, bookId, bookmarkId);
    }

    @Override
    public Object deleteBookmark(final long id, final Continuation<? super Unit> continuation) {
        return BooksDao.DefaultImpls.deleteBookmark(this, id, continuation);
    }

    @Override
    public Object getBookmarksToDeleteOnServerForBook(final long bookId, final Continuation<? super List<Bookmark>> continuation) {
        // Deleted bookmarks that still have a server_pos, in id order.
        return __read(continuation, false, this::__bookmarks, "select * from BOOKMARKS where server_pos IS NOT NULL AND book_id = ? AND deleted = 1 order by id asc", bookId);
    }

    @Override
    public Object getActiveBookmarksServerPosStringForBook(final long bookId, final Continuation<? super String> continuation) {
        // Comma-joined server positions of the live bookmarks, or null when there are none, read
        // outside a transaction.
        final RoomSQLiteQuery _statement = __acquire("select group_concat(server_pos) from BOOKMARKS where server_pos IS NOT NULL AND book_id = ? AND deleted = 0 order by id asc", bookId);
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), () -> __query(_statement, true, BooksDao_Impl::__string), continuation);
    }

    @Override
    public Object getBookmarksToInsertOnServerForBook(final long bookId, final Continuation<? super List<Bookmark>> continuation) {
        // Live bookmarks not yet given a server_pos, in id order.
        return __read(continuation, false, this::__bookmarks, "select * from BOOKMARKS where server_pos IS NULL AND book_id = ? AND deleted = 0 order by id asc", bookId);
    }

    // Statements, binding and reading

    private SharedSQLiteStatement __statement(final String _sql) {
        // Wraps fixed SQL in a reusable shared statement; the text is compiled only on its first
        // acquire.
        return new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return _sql;
            }
        };
    }

    // Binds the arguments to ?1, ?2, ... in order; a null binds NULL.
    private static void __bind(final SupportSQLiteProgram _stmt, final Object... _args) {
        for (int _i = 0; _i < _args.length; _i++) {
            final Object _arg = _args[_i];
            if (_arg == null) {
                _stmt.bindNull(_i + 1);
            } else if (_arg instanceof String) {
                _stmt.bindString(_i + 1, (String) _arg);
            } else if (_arg instanceof Double) {
                // Only Double binds as a real, so fractions such as 0.75 keep their value.
                _stmt.bindDouble(_i + 1, (Double) _arg);
            } else {
                // Any other argument must be a Number; Integer, Long and the like bind their
                // longValue, so an Integer 3 binds 3.
                _stmt.bindLong(_i + 1, ((Number) _arg).longValue());
            }
        }
    }

    private static RoomSQLiteQuery __acquire(final String _sql, final Object... _args) {
        // Takes a pooled query sized to the argument count and binds it; whoever runs it must
        // release it unless it backs a LiveData or Flow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _args.length);
        __bind(_statement, _args);
        return _statement;
    }

    private <T> long __insert(final EntityInsertionAdapter<T> _adapter, final T _entity) {
        // One transaction per insert: the id is returned only after setTransactionSuccessful, and
        // an exception rolls the insert back.
        __db.beginTransaction();
        try {
            final long _result = _adapter.insertAndReturnId(_entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    private int __execute(final SharedSQLiteStatement _prepared, final Object... _args) {
        // Binds first, then runs inside a transaction; the finally ends the transaction and
        // releases the shared statement even when the update throws. Returns the number of rows
        // changed.
        final SupportSQLiteStatement _stmt = _prepared.acquire();
        __bind(_stmt, _args);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            _prepared.release(_stmt);
        }
    }

    private void __executeSql(final String _sql, final Object... _args) {
        // A fresh statement for SQL whose text varies, such as an IN list sized to its ids.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        __bind(_stmt, _args);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private Object __write(final SharedSQLiteStatement _prepared, final Continuation<? super Unit> _continuation, final Object... _args) {
        // The write runs in a transaction through CoroutinesRoom, and the caller's continuation
        // resumes with Unit.
        return CoroutinesRoom.execute(__db, true, () -> {
            __execute(_prepared, _args);
            return Unit.INSTANCE;
        }, _continuation);
    }

    // A statement read by a LiveData or Flow runs again on each change, so it is not released.
    private <T> T __query(final RoomSQLiteQuery _statement, final boolean _release, final Function<Cursor, T> _reader) {
        // The cursor is closed in every case; the statement is released only when _release is
        // true.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _reader.apply(_cursor);
        } finally {
            _cursor.close();
            if (_release) {
                _statement.release();
            }
        }
    }

    // A suspending read of one entity (the first row or null) or of the list of them.
    private <T> Object __read(final Continuation<?> _continuation, final boolean _first, final Function<Cursor, List<T>> _reader,
            final String _sql, final Object... _args) {
        // Binds before suspending; __query releases the statement after the read.
        final RoomSQLiteQuery _statement = __acquire(_sql, _args);
        final Callable<Object> _callable = () -> {
            final List<T> _list = __query(_statement, true, _reader);
            // With _first set, the list collapses to its first element, or to null when empty;
            // otherwise the whole list is the result.
            return _first ? (_list.isEmpty() ? null : _list.get(0)) : _list;
        };
        // The cast lets one helper serve callers that expect either a single entity or a list.
        return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), _callable, (Continuation<Object>) _continuation);
    }

    private static String __string(final Cursor _cursor) {
        // Reads column 0 of the first row; an empty result and a NULL value both give null.
        return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    }

    private static Long __long(final Cursor _cursor, final int _index) {
        // Keeps a NULL column as null rather than a number.
        return _cursor.isNull(_index) ? null : _cursor.getLong(_index);
    }

    private static Integer __int(final Cursor _cursor, final int _index) {
        return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
    }

    private static JSONObject __json(final String _value) {
        try {
            return new JSONObject(_value);
        } catch (JSONException e) {
            // A malformed JSON column fails the whole read with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private Book __firstBook(final Cursor _cursor) {
        // Shares the __books mapping and keeps only the first row, or null.
        final List<Book> _list = __books(_cursor);
        return _list.isEmpty() ? null : _list.get(0);
    }

    private List<Book> __books(final Cursor _cursor) {
        // Column positions are looked up once by name before the row loop; a missing column
        // throws.
        final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
        final int _creation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
        final int _href = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
        final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
        final int _author = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
        final int _identifier = CursorUtil.getColumnIndexOrThrow(_cursor, "IDENTIFIER");
        final int _progression = CursorUtil.getColumnIndexOrThrow(_cursor, "PROGRESSION");
        final int _ext = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENSION");
        final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _downloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_STATE");
        final int _userId = CursorUtil.getColumnIndexOrThrow(_cursor, "OBC_USER_ID");
        final int _shelvesId = CursorUtil.getColumnIndexOrThrow(_cursor, "OBC_SHELVES_ID");
        final int _sFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "S_FILE_NAME");
        final int _currentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "CURRENT_VERSION");
        final int _newVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "NEW_VERSION");
        final int _newSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "NEW_S_FILE_NAME");
        final int _newTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "NEW_TITLE");
        final int _newAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "NEW_AUTHOR");
        final int _newHasImage = CursorUtil.getColumnIndexOrThrow(_cursor, "NEW_HAS_IMAGE");
        final int _startedDt = CursorUtil.getColumnIndexOrThrow(_cursor, "STARTED_DT");
        final int _totalProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_PROGRESS");
        final int _pages = CursorUtil.getColumnIndexOrThrow(_cursor, "PAGES");
        final int _finished = CursorUtil.getColumnIndexOrThrow(_cursor, "FINISHED");
        final int _finishedDt = CursorUtil.getColumnIndexOrThrow(_cursor, "FINISHED_DT");
        final int _sync = CursorUtil.getColumnIndexOrThrow(_cursor, "SYNC");
        final int _syncSetDt = CursorUtil.getColumnIndexOrThrow(_cursor, "SYNC_SET_DT");
        final int _lastSyncAttemptDt = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_SYNC_ATTEMPT_DT");
        final int _lastSyncDt = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_SYNC_DT");
        // getCount pre-sizes the list; moveToNext walks every row, starting from before the first.
        final List<Book> _result = new ArrayList<Book>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // Nullable columns go through __long and __int, while OBC_USER_ID, CURRENT_VERSION,
            // TOTAL_PROGRESS, FINISHED and SYNC are read as plain numbers.
            _result.add(new Book(__long(_cursor, _id), __long(_cursor, _creation), _cursor.getString(_href), _cursor.getString(_title),
                    _cursor.getString(_author), _cursor.getString(_identifier), _cursor.getString(_progression), _cursor.getString(_ext),
                    _cursor.getString(_type), _cursor.getString(_downloadState), _cursor.getLong(_userId), __long(_cursor, _shelvesId),
                    _cursor.getString(_sFileName), _cursor.getInt(_currentVersion), __int(_cursor, _newVersion),
                    _cursor.getString(_newSFileName), _cursor.getString(_newTitle), _cursor.getString(_newAuthor),
                    __int(_cursor, _newHasImage), __long(_cursor, _startedDt), _cursor.getDouble(_totalProgress),
                    _cursor.getString(_pages), _cursor.getInt(_finished), __long(_cursor, _finishedDt), _cursor.getInt(_sync),
                    __long(_cursor, _syncSetDt), __long(_cursor, _lastSyncAttemptDt), __long(_cursor, _lastSyncDt)));
        }
        return _result;
    }

    private List<Highlight> __highlights(final Cursor _cursor) {
        // Same lookup-then-loop pattern as __books, over the highlights columns.
        final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
        final int _creation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
        final int _bookId = CursorUtil.getColumnIndexOrThrow(_cursor, "BOOK_ID");
        final int _style = CursorUtil.getColumnIndexOrThrow(_cursor, "STYLE");
        final int _tint = CursorUtil.getColumnIndexOrThrow(_cursor, "TINT");
        final int _href = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
        final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
        final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
        final int _totalProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_PROGRESSION");
        final int _locations = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATIONS");
        final int _text = CursorUtil.getColumnIndexOrThrow(_cursor, "TEXT");
        final int _annotation = CursorUtil.getColumnIndexOrThrow(_cursor, "ANNOTATION");
        final int _serverPos = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_POS");
        final int _sync = CursorUtil.getColumnIndexOrThrow(_cursor, "SYNC");
        final int _updatedDt = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATED_DT");
        final int _deleted = CursorUtil.getColumnIndexOrThrow(_cursor, "DELETED");
        final List<Highlight> _result = new ArrayList<Highlight>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // The style string is mapped back through Highlight.Style, and LOCATIONS and TEXT are
            // parsed from JSON into Locator parts.
            _result.add(new Highlight(_cursor.getLong(_id), __long(_cursor, _creation), _cursor.getLong(_bookId),
                    Highlight.Style.Companion.getOrDefault(_cursor.getString(_style)), _cursor.getInt(_tint),
                    _cursor.getString(_href), _cursor.getString(_type), _cursor.getString(_title), _cursor.getDouble(_totalProgression),
                    Locator.Locations.Companion.fromJSON(__json(_cursor.getString(_locations))),
                    Locator.Text.Companion.fromJSON(__json(_cursor.getString(_text))), _cursor.getString(_annotation),
                    __int(_cursor, _serverPos), _cursor.getInt(_sync), __long(_cursor, _updatedDt), _cursor.getInt(_deleted)));
        }
        return _result;
    }

    private List<Bookmark> __bookmarks(final Cursor _cursor) {
        final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
        final int _creation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
        final int _bookId = CursorUtil.getColumnIndexOrThrow(_cursor, "BOOK_ID");
        final int _publicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "PUBLICATION_ID");
        final int _resourceIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_INDEX");
        final int _resourceHref = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_HREF");
        final int _resourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_TYPE");
        final int _resourceTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_TITLE");
        final int _location = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATION");
        final int _locatorText = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATOR_TEXT");
        final int _serverPos = CursorUtil.getColumnIndexOrThrow(_cursor, "SERVER_POS");
        final int _deleted = CursorUtil.getColumnIndexOrThrow(_cursor, "DELETED");
        final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            // Unlike the highlight's, the bookmark's own id is read as nullable, while BOOK_ID and
            // RESOURCE_INDEX are read as plain longs.
            _result.add(new Bookmark(__long(_cursor, _id), __long(_cursor, _creation), _cursor.getLong(_bookId),
                    _cursor.getString(_publicationId), _cursor.getLong(_resourceIndex), _cursor.getString(_resourceHref),
                    _cursor.getString(_resourceType), _cursor.getString(_resourceTitle), _cursor.getString(_location),
                    _cursor.getString(_locatorText), __int(_cursor, _serverPos), _cursor.getInt(_deleted)));
        }
        return _result;
    }
}
