package app.evrinor.incase.database.migration;

public class Migrate_12_13 {
}
