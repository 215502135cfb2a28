/*
 * Stores and reads Applicant rows in SQLite through Room, and wraps each operation in a Sentry
 * child span labelled db.sql.room when a span is active. The constructor prepares a reusable
 * insert adapter and a shared delete statement once. Insert and deleteAllApplicants run these
 * inside a transaction. The two lookups build a one-parameter query, map the first result row into
 * an Applicant, and return null when nothing matches. Both read paths map the same seven columns,
 * so a column added to Applicant must also be added to the insert SQL, its bind method and both
 * readers.
 */
package app.evrinor.incase.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.evrinor.incase.database.entity.Applicant;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ApplicantDao_Impl implements ApplicantDao {
  // Every statement, transaction and query below runs against this database.
  private final RoomDatabase __db;

  // Built once and reused for every insert. Its statement uses INSERT OR REPLACE, so a row that
  // clashes with an existing unique or primary key replaces that row instead of raising an error.
  private final EntityInsertionAdapter<Applicant> __insertionAdapterOfApplicant;

  // Holds the delete-all statement, which is lent out through acquire and released back for reuse
  // after each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllApplicants;

  public ApplicantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfApplicant = new EntityInsertionAdapter<Applicant>(__db) {
      @Override
      protected String createQuery() {
        // The seven placeholders follow this column order, and bind must fill them index for
        // index.
        return "INSERT OR REPLACE INTO `Applicant` (`id`,`applicant_id`,`token`,`info`,`review_status`,`user_id`,`questionnaire_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Applicant value) {
        // Each nullable field binds SQL NULL when unset and its value otherwise. For example, an
        // Applicant with a null id, applicant id "A1" and user id 5 binds NULL at 1, "A1" at 2 and
        // 5 at 6.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getApplicantId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApplicantId());
        }
        if (value.getToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToken());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getInfo());
        }
        if (value.getReviewStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReviewStatus());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        if (value.getQuestionnaireId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getQuestionnaireId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllApplicants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every applicant row with no filter, so both lookups return null afterwards until
        // new rows are inserted.
        final String _query = "delete from `Applicant`";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Applicant applicant) {
    // Sentry.getSpan gives null when no span is active. In that case no child span is created, and
    // every later span call in the method is skipped.
    final ISpan _sentrySpan = Sentry.getSpan();
    ISpan _sentryInnerSpan = null;
    if (_sentrySpan != null) {
      _sentryInnerSpan = _sentrySpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.ApplicantDao");
    }
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfApplicant.insert(applicant);
      // Success is marked before endTransaction. If insert throws, this step is skipped,
      // endTransaction rolls the work back, and the span finishes without an OK status.
      __db.setTransactionSuccessful();
      if (_sentryInnerSpan != null) {
        _sentryInnerSpan.setStatus(SpanStatus.OK);
      }
    } finally {
      __db.endTransaction();
      if (_sentryInnerSpan != null) {
        _sentryInnerSpan.finish();
      }
    }
  }

  @Override
  public void deleteAllApplicants() {
    final ISpan _sentrySpan = Sentry.getSpan();
    ISpan _sentryInnerSpan = null;
    if (_sentrySpan != null) {
      _sentryInnerSpan = _sentrySpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.ApplicantDao");
    }
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it returns for reuse even when the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllApplicants.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        if (_sentryInnerSpan != null) {
          _sentryInnerSpan.setStatus(SpanStatus.OK);
        }
      } finally {
        __db.endTransaction();
        if (_sentryInnerSpan != null) {
          _sentryInnerSpan.finish();
        }
      }
    } finally {
      __preparedStmtOfDeleteAllApplicants.release(_stmt);
    }
  }

  @Override
  public Applicant getApplicantByQuestionnaireId(final long questionnaireId) {
    final ISpan _sentrySpan = Sentry.getSpan();
    ISpan _sentryInnerSpan = null;
    if (_sentrySpan != null) {
      _sentryInnerSpan = _sentrySpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.ApplicantDao");
    }
    final String _sql = "select * from Applicant where questionnaire_id=?";
    // Takes a pooled query with one argument slot. The finally block releases it after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, questionnaireId);
    __db.assertNotSuspendingTransaction();
    // With copying turned off, the cursor reads straight from the database, so it must be closed,
    // which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the result lacks that column name, so a schema missing any of the
      // seven columns fails here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      // Only the first row is read. If several applicants share the questionnaire id, the rest are
      // ignored, and with no match the method returns null.
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        // Cursor.getLong cannot return null, so each column is checked for SQL NULL first, and a
        // NULL column becomes a null Long instead of a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpApplicantId;
        if (_cursor.isNull(_cursorIndexOfApplicantId)) {
          _tmpApplicantId = null;
        } else {
          _tmpApplicantId = _cursor.getString(_cursorIndexOfApplicantId);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpInfo;
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        }
        final String _tmpReviewStatus;
        if (_cursor.isNull(_cursorIndexOfReviewStatus)) {
          _tmpReviewStatus = null;
        } else {
          _tmpReviewStatus = _cursor.getString(_cursorIndexOfReviewStatus);
        }
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final Long _tmpQuestionnaireId;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireId)) {
          _tmpQuestionnaireId = null;
        } else {
          _tmpQuestionnaireId = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        }
        // Values pass in column order: id, applicant id, token, info, review status, user id,
        // questionnaire id.
        _result = new Applicant(_tmpId,_tmpApplicantId,_tmpToken,_tmpInfo,_tmpReviewStatus,_tmpUserId,_tmpQuestionnaireId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup closes the cursor, finishes the span, then returns the query to its pool. This
      // runs even when mapping a row throws.
      _cursor.close();
      if (_sentryInnerSpan != null) {
        _sentryInnerSpan.finish();
      }
      _statement.release();
    }
  }

  @Override
  public Applicant getApplicantByApplicantId(final String applicantId) {
    final ISpan _sentrySpan = Sentry.getSpan();
    ISpan _sentryInnerSpan = null;
    if (_sentrySpan != null) {
      _sentryInnerSpan = _sentrySpan.startChild("db.sql.room", "app.evrinor.incase.database.dao.ApplicantDao");
    }
    final String _sql = "select * from Applicant where applicant_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null applicantId binds SQL NULL. Since applicant_id=NULL is never true in SQL, the lookup
    // then returns null even when rows with a null applicant id exist.
    if (applicantId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, applicantId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfApplicantId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicant_id");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfReviewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "review_status");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfQuestionnaireId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaire_id");
      final Applicant _result;
      if (_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpApplicantId;
        if (_cursor.isNull(_cursorIndexOfApplicantId)) {
          _tmpApplicantId = null;
        } else {
          _tmpApplicantId = _cursor.getString(_cursorIndexOfApplicantId);
        }
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        final String _tmpInfo;
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        }
        final String _tmpReviewStatus;
        if (_cursor.isNull(_cursorIndexOfReviewStatus)) {
          _tmpReviewStatus = null;
        } else {
          _tmpReviewStatus = _cursor.getString(_cursorIndexOfReviewStatus);
        }
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final Long _tmpQuestionnaireId;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireId)) {
          _tmpQuestionnaireId = null;
        } else {
          _tmpQuestionnaireId = _cursor.getLong(_cursorIndexOfQuestionnaireId);
        }
        _result = new Applicant(_tmpId,_tmpApplicantId,_tmpToken,_tmpInfo,_tmpReviewStatus,_tmpUserId,_tmpQuestionnaireId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      if (_sentryInnerSpan != null) {
        _sentryInnerSpan.finish();
      }
      _statement.release();
    }
  }

  // Returns an empty list because every Applicant column maps to a String or Long without a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
