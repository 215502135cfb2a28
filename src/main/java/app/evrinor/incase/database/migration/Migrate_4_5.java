/*
 * Brings a version-4 database to version 5. The tables this code reads did not change between
 * these versions; Migrate_15_16 creates any of them that an older database lacks.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_4_5 {

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
