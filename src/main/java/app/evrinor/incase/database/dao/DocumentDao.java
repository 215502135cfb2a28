/*
 * Stores a document and the four kinds of per-party rows that hang off it by document_id: dates,
 * options, read confirmations and signatures. The LiveData lookups feed screens. The Sync variants
 * return the row directly and block, so they belong off the main thread unless the database allows
 * main-thread queries. Each child table has its own bulk delete, and deleteAll clears only
 * documents.
 */
package app.evrinor.incase.database.dao;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.database.entity.DocumentDates;
import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentReadConfirmation;
import app.evrinor.incase.database.entity.DocumentSignature;

import java.util.Date;
import java.util.List;

@Dao
public interface DocumentDao {
    @Insert(onConflict = REPLACE)
    void insert(Document document);

    /**
     * All five inserts use REPLACE, so a row whose primary key already exists is overwritten in
     * full.
     */
    @Insert(onConflict = REPLACE)
    void insert(DocumentDates dates);

    @Insert(onConflict = REPLACE)
    void insert(DocumentOption option);

    @Insert(onConflict = REPLACE)
    void insert(DocumentReadConfirmation confirmation);

    @Insert(onConflict = REPLACE)
    void insert(DocumentSignature signature);

    @Query("SELECT * FROM documents WHERE case_update_id=:updateId")
    LiveData<List<Document>> getDocumentsForUpdate(long updateId);

    @Query("SELECT * FROM documents WHERE id=:documentId")
    LiveData<Document> getDocument(long documentId);

    /**
     * Returns the same row as getDocument, but directly; the result is null when no document has
     * that id.
     */
    @Query("SELECT * FROM documents WHERE id=:documentId")
    Document getSyncDocumentFor(long documentId);

    /**
     * The Date is stored as epoch milliseconds through Converters, and only read_at changes on the
     * matching row.
     */
    @Query("UPDATE documents SET read_at=:readAt WHERE id=:documentId")
    void updateReadAt(Date readAt, long documentId);

    @Query("UPDATE documents SET file_path=:filePath WHERE id=:documentId")
    void updateFilePath(String filePath, long documentId);

    @Query("SELECT * FROM document_options WHERE document_id=:documentId")
    LiveData<List<DocumentOption>> getOptionsFor(long documentId);

    @Query("SELECT * FROM document_dates WHERE document_id=:documentId AND party_name=:partyName")
    DocumentDates getSyncDatesFor(long documentId, String partyName);

    /**
     * LIMIT 1 with no ORDER BY returns whichever dates row SQLite reads first for the document,
     * not a particular party's row.
     */
    @Query("SELECT * FROM document_dates WHERE document_id=:documentId LIMIT 1")
    DocumentDates getSyncDatesForDoc(long documentId);

    @Query("SELECT * FROM document_signatures WHERE document_id=:documentId AND party_name=:partyName")
    DocumentSignature getSyncSignaturesFor(long documentId, String partyName);

    /**
     * Returns the next signature still to be made, in signed_index order. For example, with index
     * 0 signed and indices 1 and 2 unsigned, the row with index 1 comes back. The result is null
     * once every row has a signed_at.
     */
    @Query("SELECT * FROM document_signatures WHERE document_id=:documentId AND signed_at IS NULL ORDER BY signed_index LIMIT 1")
    DocumentSignature getSyncSignaturesForDoc(long documentId);

    @Query("SELECT * FROM document_read_confirmations WHERE document_id=:documentId AND party_name=:partyName")
    DocumentReadConfirmation getSyncDocumentReadConfirmationFor(long documentId, String partyName);

    @Query("SELECT * FROM document_read_confirmations WHERE document_id=:documentId LIMIT 1")
    DocumentReadConfirmation getSyncDocumentReadConfirmationForDoc(long documentId);

    /**
     * signatureId is a String because document_signatures uses a String primary key; signedAt is
     * stored as milliseconds.
     */
    @Query("UPDATE document_signatures SET signed_at=:signedAt WHERE id=:signatureId")
    void updateSignatureFor(Date signedAt, String signatureId);

    @Query("DELETE FROM documents")
    void deleteAll();

    @Query("DELETE FROM document_dates")
    void deleteAllDocumentDates();

    @Query("DELETE FROM document_options")
    void deleteAllDocumentOptions();

    @Query("DELETE FROM document_read_confirmations")
    void deleteAllDocumentReadConfirmations();

    @Query("DELETE FROM document_signatures")
    void deleteAllDocumentSignatories();
}
