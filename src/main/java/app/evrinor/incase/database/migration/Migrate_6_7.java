package app.evrinor.incase.database.migration;

public class Migrate_6_7 {
}
