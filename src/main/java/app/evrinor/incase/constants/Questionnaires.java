package app.evrinor.incase.constants;

/**
 * Questionnaire screen positions: page 0 of the questionnaire pager is the summary.
 */
public final class Questionnaires {
    public static final int SUMMARY_SCREEN_POSITION = 0;

    private Questionnaires() {
    }
}
