/*
 * Brings a version-3 database to version 4. The tables this code reads did not change between
 * these versions; Migrate_15_16 creates any of them that an older database lacks.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_3_4 {

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
