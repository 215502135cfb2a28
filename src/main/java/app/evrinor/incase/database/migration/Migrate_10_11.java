package app.evrinor.incase.database.migration;

public class Migrate_10_11 {
}
