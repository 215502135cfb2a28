package app.evrinor.incase;

public class QuestionnairePartySelectionActivity {
}
