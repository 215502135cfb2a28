package app.evrinor.incase.networking.GsonTypeConverters;

public class QuestionValueTypeConverter {
}
