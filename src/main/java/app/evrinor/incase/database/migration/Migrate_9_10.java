package app.evrinor.incase.database.migration;

public class Migrate_9_10 {
}
