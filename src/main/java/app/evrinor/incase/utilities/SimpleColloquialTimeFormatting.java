package app.evrinor.incase.utilities;

public class SimpleColloquialTimeFormatting {
}
