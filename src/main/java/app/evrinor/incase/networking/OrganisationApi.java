/*
 * Service interface that IncaseApiClient hands out; no screen of this app calls it yet.
 */
package app.evrinor.incase.networking;

public interface OrganisationApi {
}
