package app.evrinor.incase;

public class CaseSelectionActivity {
}
