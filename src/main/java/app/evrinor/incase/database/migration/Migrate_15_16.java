package app.evrinor.incase.database.migration;

public class Migrate_15_16 {
}
