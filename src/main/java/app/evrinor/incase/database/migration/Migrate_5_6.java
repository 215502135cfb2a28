package app.evrinor.incase.database.migration;

public class Migrate_5_6 {
}
