package app.evrinor.incase.database.migration;

public class Migrate_14_15 {
}
