package app.evrinor.incase.database.migration;

public class Migrate_2_3 {
}
