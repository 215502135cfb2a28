/*
 * Answers whether a feature flag is on for this user, from the decisions OptimizelyService holds.
 */
package app.evrinor.incase.helpers;

import app.evrinor.incase.utilities.OptimizelyService;

public class FeatureFlagHelper {

    public static boolean isFlagEnabled(String flagKey) {
        return OptimizelyService.isFlagEnabled(flagKey);
    }
}
