/*
 * Brings a version-14 database to version 15. The tables this code reads did not change between
 * these versions; Migrate_15_16 creates any of them that an older database lacks.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_14_15 {

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
