package app.evrinor.incase;

public class HomeActivity {
}
