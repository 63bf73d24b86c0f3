package cz.telravia.app.models.modelsFromApi;

/**
 * The address object of a profile. No field of it is read by the app.
 */
public class Address {
}
