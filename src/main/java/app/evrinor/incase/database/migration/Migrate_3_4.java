package app.evrinor.incase.database.migration;

public class Migrate_3_4 {
}
