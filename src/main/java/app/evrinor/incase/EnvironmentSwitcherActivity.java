package app.evrinor.incase;

public class EnvironmentSwitcherActivity {
}
