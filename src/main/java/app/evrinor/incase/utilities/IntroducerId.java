/*
 * Holds the mutable introducer id that account requests send; set from the environment switcher.
 */
package app.evrinor.incase.utilities;

public class IntroducerId {

    public static String INTRODUCER_ID = "";
}
