/*
 * Writes a version-one "inCase" SQLite file by hand, holding one row in cases, and then opens it
 * through AppDatabase.getDatabase. It checks that the row is still readable through the case DAO
 * and that the file's stored version is now 16.
 */
package app.evrinor.incase;

import static app.evrinor.incase.BackendRule.context;
import static app.evrinor.incase.BackendRule.off;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import app.evrinor.incase.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void aVersionOneDatabaseIsMigratedToSixteenAndKeepsItsCases() throws Exception {
        // The static INSTANCE field is cleared by reflection so that getDatabase cannot hand back
        // an instance an earlier test left behind, and has to open the file written below.
        java.lang.reflect.Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("inCase"), null);
        old.execSQL("CREATE TABLE `cases` (`id` INTEGER NOT NULL, `title` TEXT, `subject` TEXT, `organisation` TEXT, `solicitor` TEXT, `outstanding` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("INSERT INTO cases VALUES (7, 'Kept', 'S', 'O', 'L', 3)");
        // The file's stored version is set to 1, so AppDatabase finds an older schema and must
        // bring it up to 16 while keeping case 7, whose title the first assertion reads.
        old.setVersion(1);
        old.close();

        AppDatabase db = AppDatabase.getDatabase(context());
        assertEquals("Kept", off(() -> db.caseDao().getAllCasesSync().get(0).title));
        assertEquals((Object) 16, off(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }
}
