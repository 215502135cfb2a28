package app.evrinor.incase.repositories;

public class DeskDrawer {
}
