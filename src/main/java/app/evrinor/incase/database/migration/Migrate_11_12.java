package app.evrinor.incase.database.migration;

public class Migrate_11_12 {
}
