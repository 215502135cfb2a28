package app.evrinor.incase.apimodel.Updates;

public class QuestionValue {
}
