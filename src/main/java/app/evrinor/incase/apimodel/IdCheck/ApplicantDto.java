package app.evrinor.incase.apimodel.IdCheck;

public class ApplicantDto {
}
