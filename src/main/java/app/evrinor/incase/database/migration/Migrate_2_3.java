/*
 * Brings a version-2 database to version 3. The tables this code reads did not change between
 * these versions; Migrate_15_16 creates any of them that an older database lacks.
 */
package app.evrinor.incase.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class Migrate_2_3 {

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };
}
