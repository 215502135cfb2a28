/*
 * Holds the mutable organisation identifier that OptimizelyService sends as a user attribute.
 */
package app.evrinor.incase.utilities;

public class OrgIdentifier {

    public static String ORG_IDENTIFIER = "gorvins";
}
