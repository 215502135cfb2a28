package app.evrinor.incase.database.migration;

public class Migrate_1_2 {
}
