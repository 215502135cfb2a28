package app.evrinor.incase.database.entity;

public class QuestionActionListener {
}
