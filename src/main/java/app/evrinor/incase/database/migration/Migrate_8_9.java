package app.evrinor.incase.database.migration;

public class Migrate_8_9 {
}
