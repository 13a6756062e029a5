/*
 * Holds one parking place: where it is, which provider found it, and the details a provider may
 * give, from rating and check-ins to price, phone and a Yelp link. getPriority ranks a parking by
 * its provider code. equals and hashCode make provider, location and name its identity and ignore
 * every other field.
 */
package com.norbevik.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One parking place from one provider (0 Google, 1 Foursquare, 2 ParkWhiz, 3 SFpark, 4 Yelp).
 * Serializable: it is saved with the search state. Two parkings are equal when the same provider
 * gives the same name at the same place, so it can key the marker map.
 */
public class Parking implements Serializable {

    /**
     * The provider code from the list above; it is both part of the identity and the priority.
     */
    private int provider;
    private LatLng location;
    private int id;
    private String name;
    /**
     * NaN means no rating. Test it with Double.isNaN, because NaN compares false with every
     * number, itself included.
     */
    private double rating = Double.NaN;
    private String referense;
    private String vicinity;
    /**
     * May be null until it is set; getTypes returns this same list, so changes made by the caller
     * show in this parking.
     */
    private ArrayList<String> types;
    private int checkins;
    private int recommendations;
    private int availableSpots;
    /**
     * Boxed so it can be null while no price is known; setPrice takes a double, so once a price is
     * set it can't be cleared back to null.
     */
    private Double price;
    private String address;
    private String phone;
    private String ratingImage;
    private String linkToYelp;

    /**
     * @return the priority against a near parking of another provider: lower wins, in the
     *         providers' order
     */
    public int getPriority() {
        // Google (0) therefore outranks Foursquare (1), and both outrank Yelp (4).
        return provider;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getReferense() {
        return referense;
    }

    public void setReferense(String referense) {
        this.referense = referense;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public int getCheckins() {
        return checkins;
    }

    public void setCheckins(int checkins) {
        this.checkins = checkins;
    }

    public int getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(int recommendations) {
        this.recommendations = recommendations;
    }

    public int getAvailableSpots() {
        return availableSpots;
    }

    public void setAvailableSpots(int availableSpots) {
        this.availableSpots = availableSpots;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRatingImage() {
        return ratingImage;
    }

    public void setRatingImage(String ratingImage) {
        this.ratingImage = ratingImage;
    }

    public String getLinkToYelp() {
        return linkToYelp;
    }

    public void setLinkToYelp(String linkToYelp) {
        this.linkToYelp = linkToYelp;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Parking)) {
            return false;
        }
        Parking other = (Parking) o;
        // id, rating, counts and every text but name are ignored, so two results that differ only
        // in those compare equal. Changing provider, location or name while the parking is a map
        // key hides it from lookups.
        return provider == other.provider && equal(location, other.location) && equal(name, other.name);
    }

    @Override
    public int hashCode() {
        // name is left out, yet equal parkings still get equal hashes; two names at one spot from
        // one provider simply share a bucket. For provider 1 with no location the hash is 31.
        return provider * 31 + (location == null ? 0 : location.hashCode());
    }

    private static boolean equal(Object a, Object b) {
        // Compares with nulls allowed: two nulls are equal, while a null and a value are not;
        // LatLng compares by its coordinates.
        return a == null ? b == null : a.equals(b);
    }
}
