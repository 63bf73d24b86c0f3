/*
 * Holds four separately set result lists with no logic of its own: branches for banks and
 * services, and places for hospitals and authorities.
 */
package cz.telravia.app.models.model;

import java.util.List;

/**
 * Each field is null until its setter runs, and the getters return the stored list itself, so
 * edits made through a returned list change what this object holds.
 */
public class PlaceBranchModels {

    private List<Branch> branchesBank;
    private List<Branch> placesServices;
    private List<Place> placesHospitals;
    private List<Place> placesAuthorities;

    public List<Branch> getBranchesBank() {
        return branchesBank;
    }

    public void setBranchesBank(List<Branch> branchesBank) {
        this.branchesBank = branchesBank;
    }

    public List<Branch> getPlacesServices() {
        return placesServices;
    }

    public void setPlacesServices(List<Branch> placesServices) {
        this.placesServices = placesServices;
    }

    public List<Place> getPlacesHospitals() {
        return placesHospitals;
    }

    public void setPlacesHospitals(List<Place> placesHospitals) {
        this.placesHospitals = placesHospitals;
    }

    public List<Place> getPlacesAuthorities() {
        return placesAuthorities;
    }

    public void setPlacesAuthorities(List<Place> placesAuthorities) {
        this.placesAuthorities = placesAuthorities;
    }

}
