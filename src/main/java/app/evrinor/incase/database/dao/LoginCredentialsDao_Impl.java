/*
 * Implements the login-credentials DAO on a Room database with Sentry tracing around each call.
 * Writes run inside a database transaction. Insert, update and delete use entity adapters keyed by
 * `id`, while the bulk delete and token clearing reuse shared prepared statements. Reads map the
 * first row of `logincredentials` into a `LoginCredentials`, either once or as LiveData that
 * re-runs whenever that table changes. Each operation opens a child span of the current Sentry
 * span when one exists and always finishes it in a `finally` block. The constructor builds every
 * adapter and statement, so each method depends on it having run.
 */
package app.evrinor.incase.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.evrinor.incase.database.entity.LoginCredentials;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LoginCredentialsDao_Impl implements LoginCredentialsDao {
  private final RoomDatabase db;

  // Uses INSERT OR REPLACE, so inserting an object whose `id` already exists overwrites that row
  // instead of failing. Null `email` or `token` values are bound as SQL NULL.
  private final EntityInsertionAdapter<LoginCredentials> __insertionAdapterOfLoginCredentials;

  // Deletes by primary key only, so the `email` and `token` fields of the passed objects play no
  // part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<LoginCredentials> __deletionAdapterOfLoginCredentials;

  private final EntityDeletionOrUpdateAdapter<LoginCredentials> __updateAdapterOfLoginCredentials;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteToken;

  public LoginCredentialsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfLoginCredentials = new EntityInsertionAdapter<LoginCredentials>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `LoginCredentials` (`id`,`email`,`token`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LoginCredentials value) {
        stmt.bindLong(1, value.id);
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
      }
    };
    this.__deletionAdapterOfLoginCredentials = new EntityDeletionOrUpdateAdapter<LoginCredentials>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `LoginCredentials` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LoginCredentials value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfLoginCredentials = new EntityDeletionOrUpdateAdapter<LoginCredentials>(__db) {
      @Override
      protected String createQuery() {
        // `value.id` is bound twice, at position 1 for SET and position 4 for WHERE, so the row
        // keeps its id. For example, an object with id 3 rewrites only the email and token of row
        // 3. If no row has that id, nothing changes. OR ABORT makes a constraint violation fail
        // the statement.
        return "UPDATE OR ABORT `LoginCredentials` SET `id` = ?,`email` = ?,`token` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, LoginCredentials value) {
        stmt.bindLong(1, value.id);
        if (value.email == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.email);
        }
        if (value.token == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.token);
        }
        stmt.bindLong(4, value.id);
      }
    };
    // Shared statements are compiled once and handed out through `acquire`/`release`. Each caller
    // must release what it acquires so later calls can reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from logincredentials";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears only the token and keeps the row and its email. A null email is bound as NULL,
        // and `email = NULL` is never true in SQL, so that call updates no rows.
        final String _query = "UPDATE `logincredentials` SET token=NULL WHERE email = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(LoginCredentials credentials) {
    // Tracing is optional. With no active span `_tmpDaoSpan` stays null, and every later span call
    // is guarded by a null check.
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    // Fails fast if called from within a suspending Room transaction, where this blocking call is
    // not allowed.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      __insertionAdapterOfLoginCredentials.insert(credentials);
      // Success is marked only after the insert returns. If it throws, `endTransaction` rolls the
      // work back and the span finishes without an OK status.
      this.db.setTransactionSuccessful();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      this.db.endTransaction();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.finish();
      }
    }
  }

  @Override
  public void delete(LoginCredentials... credential) {
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // `handleMultiple` runs the delete for each element, all inside this one transaction, so an
      // exception part-way rolls back the earlier deletes too. An empty array commits an empty
      // transaction.
      __deletionAdapterOfLoginCredentials.handleMultiple(credential);
      this.db.setTransactionSuccessful();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      this.db.endTransaction();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.finish();
      }
    }
  }

  @Override
  public void update(LoginCredentials... credentials) {
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // Each object is updated separately but committed together. An OR ABORT failure on any
      // element throws before `setTransactionSuccessful`, undoing the whole batch.
      __updateAdapterOfLoginCredentials.handleMultiple(credentials);
      this.db.setTransactionSuccessful();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      this.db.endTransaction();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.finish();
      }
    }
  }

  @Override
  public void deleteAll() {
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    this.db.assertNotSuspendingTransaction();
    // The statement is released in the outer `finally`, so it returns to the shared pool even when
    // the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      this.db.beginTransaction();
      try {
        // The affected-row count is discarded, so callers cannot tell whether the table was
        // already empty.
        _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
        if (_tmpDaoSpan != null) {
          _tmpDaoSpan.setStatus(SpanStatus.OK);
        }
      } finally {
        this.db.endTransaction();
        if (_tmpDaoSpan != null) {
          _tmpDaoSpan.finish();
        }
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteToken(String email) {
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteToken.acquire();
    // The single placeholder in the shared statement is bound before the transaction starts.
    int _argIndex = 1;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    try {
      this.db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.db.setTransactionSuccessful();
        if (_tmpDaoSpan != null) {
          _tmpDaoSpan.setStatus(SpanStatus.OK);
        }
      } finally {
        this.db.endTransaction();
        if (_tmpDaoSpan != null) {
          _tmpDaoSpan.finish();
        }
      }
    } finally {
      __preparedStmtOfDeleteToken.release(_stmt);
    }
  }

  @Override
  public LiveData<LoginCredentials> getLoginCredentials() {
    final String _sql = "select * from logincredentials";
    // A zero-argument query is taken from Room's statement pool. It is not released after the
    // first run because the LiveData may execute it again on every table change; `finalize` below
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable whenever the `logincredentials` table is invalidated. The `false`
    // flag means the query is not wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"logincredentials"}, false, new Callable<LoginCredentials>() {
      @Override
      public LoginCredentials call() throws Exception {
        ISpan _tmpTransactionSpan = Sentry.getSpan();
        ISpan _tmpDaoSpan = null;
        if (_tmpTransactionSpan != null) {
          _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
        }
        // No cancellation signal is passed. The cursor is closed in `finally` even if a column
        // lookup throws.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final LoginCredentials _result;
          // Only the first row is read, and any further rows are ignored. An empty table makes the
          // LiveData emit null.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpEmail;
            // The null checks keep SQL NULL as Java null rather than letting `getString` decide
            // what an empty column returns.
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            _result = new LoginCredentials(_tmpId,_tmpEmail,_tmpToken);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          if (_tmpDaoSpan != null) {
            _tmpDaoSpan.finish();
          }
        }
      }

      // Releases the pooled query once the callable is garbage-collected, which is when the
      // LiveData can no longer re-run it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LoginCredentials getLoginCredentialsSync() {
    ISpan _tmpTransactionSpan = Sentry.getSpan();
    ISpan _tmpDaoSpan = null;
    if (_tmpTransactionSpan != null) {
      _tmpDaoSpan = _tmpTransactionSpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.LoginCredentialsDao");
    }
    final String _sql = "select * from logincredentials";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks until the query finishes. It returns null when the
    // table has no rows.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final LoginCredentials _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _result = new LoginCredentials(_tmpId,_tmpEmail,_tmpToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      if (_tmpDaoSpan != null) {
        _tmpDaoSpan.finish();
      }
      // Unlike the LiveData path, the pooled query is released as soon as this single read
      // completes.
      _statement.release();
    }
  }

  // The LoginCredentials columns are plain integers and strings, so no type converters are
  // required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
