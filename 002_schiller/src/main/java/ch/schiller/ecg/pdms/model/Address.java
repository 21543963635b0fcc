/*
 * Mutable postal address of a patient, made of five optional text fields with no identity of its
 * own. Patient creates one in its constructor, so every new patient starts with an address object
 * present.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.Strings;

/**
 * Postal address of a patient.
 */
public class Address {

    private String address;
    private String city;
    private String zip;
    private String country;
    private String state;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * @return true if no field holds text
     */
    public boolean isEmpty() {
        // Short-circuits at the first field that is not blank; it returns true only when all five
        // fields are blank.
        return Strings.isBlank(address) && Strings.isBlank(city) && Strings.isBlank(zip) && Strings.isBlank(country) && Strings.isBlank(state);
    }
}
