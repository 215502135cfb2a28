/*
 * Gives the app one shared Room database file named inCase, with abstract accessors that Room
 * implements to return each data-access object. Callers go through getDatabase, which builds the
 * database on first use and returns the same instance afterwards. Schema upgrades run through a
 * chain of fifteen migration objects, each moving the schema one version forward. An upgrade the
 * chain cannot cover drops and recreates the tables instead.
 */
package app.evrinor.incase.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.evrinor.incase.database.dao.ApplicantDao;
import app.evrinor.incase.database.dao.CaseDao;
import app.evrinor.incase.database.dao.CaseUpdateDao;
import app.evrinor.incase.database.dao.DocumentDao;
import app.evrinor.incase.database.dao.InformationDao;
import app.evrinor.incase.database.dao.LoginCredentialsDao;
import app.evrinor.incase.database.dao.MessagesDao;
import app.evrinor.incase.database.dao.ProcessDao;
import app.evrinor.incase.database.dao.QuestionnairesDao;
import app.evrinor.incase.database.dao.QuestionsDao;
import app.evrinor.incase.database.dao.SignatoriesDao;
import app.evrinor.incase.database.dao.WitnessDao;
import app.evrinor.incase.database.entity.Applicant;
import app.evrinor.incase.database.entity.Attachment;
import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.CaseUpdate;
import app.evrinor.incase.database.entity.Document;
import app.evrinor.incase.database.entity.DocumentDates;
import app.evrinor.incase.database.entity.DocumentOption;
import app.evrinor.incase.database.entity.DocumentReadConfirmation;
import app.evrinor.incase.database.entity.DocumentSignature;
import app.evrinor.incase.database.entity.Information;
import app.evrinor.incase.database.entity.LoginCredentials;
import app.evrinor.incase.database.entity.Message;
import app.evrinor.incase.database.entity.MessagingUser;
import app.evrinor.incase.database.entity.Organisation;
import app.evrinor.incase.database.entity.Process;
import app.evrinor.incase.database.entity.Question;
import app.evrinor.incase.database.entity.QuestionnaireAttachments;
import app.evrinor.incase.database.entity.QuestionnaireSignature;
import app.evrinor.incase.database.entity.Questionnaires;
import app.evrinor.incase.database.entity.Steps;
import app.evrinor.incase.database.entity.Witness;
import app.evrinor.incase.database.migration.Migrate_10_11;
import app.evrinor.incase.database.migration.Migrate_11_12;
import app.evrinor.incase.database.migration.Migrate_12_13;
import app.evrinor.incase.database.migration.Migrate_13_14;
import app.evrinor.incase.database.migration.Migrate_14_15;
import app.evrinor.incase.database.migration.Migrate_15_16;
import app.evrinor.incase.database.migration.Migrate_1_2;
import app.evrinor.incase.database.migration.Migrate_2_3;
import app.evrinor.incase.database.migration.Migrate_3_4;
import app.evrinor.incase.database.migration.Migrate_4_5;
import app.evrinor.incase.database.migration.Migrate_5_6;
import app.evrinor.incase.database.migration.Migrate_6_7;
import app.evrinor.incase.database.migration.Migrate_7_8;
import app.evrinor.incase.database.migration.Migrate_8_9;
import app.evrinor.incase.database.migration.Migrate_9_10;

/**
 * Room fills in each abstract accessor, so callers reach every table only through the DAO objects
 * these return.
 */
@Database(entities = {Case.class, Organisation.class, CaseUpdate.class, Message.class, Attachment.class,
        MessagingUser.class, LoginCredentials.class, Document.class, Process.class, Steps.class,
        Questionnaires.class, Question.class, QuestionnaireAttachments.class, QuestionnaireSignature.class,
        DocumentSignature.class, DocumentOption.class, DocumentDates.class, DocumentReadConfirmation.class,
        Information.class, Witness.class, Applicant.class}, version = 16)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CaseDao caseDao();

    public abstract MessagesDao messageDao();

    public abstract DocumentDao documentDao();

    public abstract ProcessDao processDao();

    public abstract ApplicantDao applicantDao();

    public abstract QuestionnairesDao questionnairesDao();

    public abstract QuestionsDao questionsDao();

    public abstract SignatoriesDao signatoriesDao();

    public abstract WitnessDao witnessDao();

    public abstract InformationDao informationDao();

    public abstract LoginCredentialsDao loginCredentialsDao();

    public abstract CaseUpdateDao updateDao();

    /**
     * Holds the single built database. It stays null until the first getDatabase call and is never
     * reset here.
     */
    private static AppDatabase INSTANCE;

    /**
     * Only the first call's context reaches the builder. Later calls ignore their argument and
     * return the stored instance.
     */
    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            // Migrations chain by version, so a device on version 3 runs 3_4, then 4_5, and so on
            // through 15_16 in order. Destructive fallback is also set, so a start version with no
            // path, such as a downgrade, loses its stored data instead of failing to open.
            INSTANCE = Room.databaseBuilder(context, AppDatabase.class, "inCase")
                    .fallbackToDestructiveMigration()
                    .addMigrations(
                            Migrate_1_2.MIGRATION_1_2,
                            Migrate_2_3.MIGRATION_2_3,
                            Migrate_3_4.MIGRATION_3_4,
                            Migrate_4_5.MIGRATION_4_5,
                            Migrate_5_6.MIGRATION_5_6,
                            Migrate_6_7.MIGRATION_6_7,
                            Migrate_7_8.MIGRATION_7_8,
                            Migrate_8_9.MIGRATION_8_9,
                            Migrate_9_10.MIGRATION_9_10,
                            Migrate_10_11.MIGRATION_10_11,
                            Migrate_11_12.MIGRATION_11_12,
                            Migrate_12_13.MIGRATION_12_13,
                            Migrate_13_14.MIGRATION_13_14,
                            Migrate_14_15.MIGRATION_14_15,
                            Migrate_15_16.MIGRATION_15_16
                    )
                    .build();
        }
        return INSTANCE;
    }
}
