package app.evrinor.incase.utilities.sharedpreferences;

public class SharedPreferencesUtil {
}
