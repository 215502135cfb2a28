package app.evrinor.incase.database.migration;

public class Migrate_13_14 {
}
