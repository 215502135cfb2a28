package app.evrinor.incase.database.migration;

public class Migrate_4_5 {
}
