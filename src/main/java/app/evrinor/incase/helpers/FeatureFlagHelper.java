package app.evrinor.incase.helpers;

public class FeatureFlagHelper {
}
