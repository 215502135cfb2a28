/*
 * Brings a version-15 database to version 16: every table that version 16 holds is created where
 * it is missing, so an install that started on any earlier version opens with the full schema.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Each statement uses CREATE TABLE IF NOT EXISTS, so a table that is already there keeps its rows
 * and its columns. If such a table has a column set that differs from the one written here, it is
 * not altered.
 */
public class Migrate_15_16 {

    /**
     * Room chains migrations by version, so a database at any version from 1 to 14 passes through
     * the empty migrations and ends here. After this runs, Room compares the schema with its
     * entity definitions and fails to open the database if any column type, NOT NULL flag or
     * primary key differs.
     */
    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The tables carry no foreign keys, so the order of these statements does not matter.
            // SQLiteOpenHelper runs an upgrade inside a transaction, so a statement that throws
            // rolls back the tables created before it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `cases` (`id` INTEGER NOT NULL, `title` TEXT, `subject` TEXT, `organisation` TEXT, `solicitor` TEXT, `outstanding` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `organisations` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
            // progress is REAL and completed is an INTEGER flag. read_at, inserted_at, updated_at
            // and due_at are nullable INTEGER columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS `case_updates` (`id` INTEGER NOT NULL, `type` TEXT, `action_title` TEXT, `filename` TEXT, `progress` REAL NOT NULL, `completed` INTEGER NOT NULL, `read_at` INTEGER, `inserted_at` INTEGER, `updated_at` INTEGER, `due_at` INTEGER, `case_id` INTEGER NOT NULL, `sender` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER NOT NULL, `case_id` INTEGER NOT NULL, `body` TEXT, `sender_id` INTEGER NOT NULL, `inserted_at` INTEGER, `read_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, `filename` TEXT, `file_path` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `messaging_users` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))");
            // Unlike the other tables, this name is mixed case, and it must match the entity's
            // table name exactly.
            database.execSQL("CREATE TABLE IF NOT EXISTS `LoginCredentials` (`id` INTEGER NOT NULL, `email` TEXT, `token` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` INTEGER NOT NULL, `case_update_id` INTEGER NOT NULL, `file_name` TEXT, `file_path` TEXT, `tag` TEXT, `read_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `processes` (`id` INTEGER NOT NULL, `case_id` INTEGER NOT NULL, `name` TEXT, `position` INTEGER NOT NULL, `updated_at` INTEGER, PRIMARY KEY(`id`))");
            // This table, questions and the document_* tables use TEXT primary keys. Here read_at
            // is TEXT, whereas other tables store read_at as INTEGER.
            database.execSQL("CREATE TABLE IF NOT EXISTS `steps` (`id` TEXT NOT NULL, `name` TEXT, `stage` TEXT, `comment` TEXT, `snippet` TEXT, `read_at` TEXT, `details` TEXT, `children` TEXT, `icon_code` TEXT, `process_id` INTEGER NOT NULL, `case_id` INTEGER NOT NULL, `jsonapi_key` TEXT, `reset` INTEGER NOT NULL, `active` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `questionnaires` (`id` INTEGER NOT NULL, `case_id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, `jsonapi_key` TEXT, `name` TEXT, `value` TEXT, `required_signatures` INTEGER NOT NULL, `signatures` INTEGER NOT NULL, `inserted_at` INTEGER, `updated_at` INTEGER, `completed_at` INTEGER, PRIMARY KEY(`id`))");
            // version is the only nullable INTEGER among this table's numeric columns. rule,
            // enabled and is_enabled are NOT NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS `questions` (`id` TEXT NOT NULL, `questionnaire_id` INTEGER NOT NULL, `questionnaire_name` TEXT, `update_id` INTEGER NOT NULL, `qtype` TEXT, `position` INTEGER NOT NULL, `value` TEXT, `information` TEXT, `tags` TEXT, `version` INTEGER, `rule` INTEGER NOT NULL, `skip_to_yes` TEXT, `skip_to_no` TEXT, `enabled` INTEGER NOT NULL, `is_enabled` INTEGER NOT NULL, `read_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire_attachments` (`id` INTEGER NOT NULL, `path` TEXT, `filename` TEXT, `question_id` TEXT, `questionnaire_id` INTEGER NOT NULL, `inserted_at` INTEGER, `updated_at` INTEGER, `file_path` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `questionnaire_signatures` (`id` INTEGER NOT NULL, `questionnaire_id` INTEGER NOT NULL, `party_name` TEXT, `signed_index` INTEGER NOT NULL, `completed_at` INTEGER, `updated_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `document_signatures` (`id` TEXT NOT NULL, `document_id` INTEGER NOT NULL, `party_name` TEXT, `signed_index` INTEGER NOT NULL, `signed_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `document_options` (`id` TEXT NOT NULL, `document_id` INTEGER NOT NULL, `name` TEXT, `value` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `document_dates` (`id` TEXT NOT NULL, `document_id` INTEGER NOT NULL, `party_name` TEXT, `dated_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `document_read_confirmations` (`id` TEXT NOT NULL, `document_id` INTEGER NOT NULL, `party_name` TEXT, `confirmed_read_at` INTEGER, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `information` (`id` INTEGER NOT NULL, `text` TEXT, PRIMARY KEY(`id`))");
            // signed_at is TEXT here but INTEGER in document_signatures.
            database.execSQL("CREATE TABLE IF NOT EXISTS `witness` (`id` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `telephone_number` TEXT, `address` TEXT, `tag` TEXT, `document_id` INTEGER NOT NULL, `update_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `signature_id` TEXT, `signed_at` TEXT, PRIMARY KEY(`id`))");
            // Every column here is nullable, the id included. Because id is declared INTEGER and
            // is the primary key, SQLite treats it as the rowid, so inserting a null id gets a new
            // id assigned.
            database.execSQL("CREATE TABLE IF NOT EXISTS `Applicant` (`id` INTEGER, `applicant_id` TEXT, `token` TEXT, `info` TEXT, `review_status` TEXT, `user_id` INTEGER, `questionnaire_id` INTEGER, PRIMARY KEY(`id`))");
        }
    };
}
