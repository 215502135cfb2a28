package app.evrinor.incase.networking;

public class QuestionnaireApi {
}
