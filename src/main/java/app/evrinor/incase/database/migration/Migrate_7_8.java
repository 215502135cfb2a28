package app.evrinor.incase.database.migration;

public class Migrate_7_8 {
}
