package app.evrinor.incase.apimodel.witness;

public class WitnessDetails {
}
