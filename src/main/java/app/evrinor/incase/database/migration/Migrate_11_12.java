/*
 * Brings a version-11 database to version 12. The tables this code reads did not change between
 * these versions; Migrate_15_16 creates any of them that an older database lacks.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_11_12 {

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
