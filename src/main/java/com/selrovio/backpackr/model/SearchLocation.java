/*
 * Pairs a place id with a place name. Both are set once by the constructor, and only getters are
 * provided.
 */
package com.selrovio.backpackr.model;

public class SearchLocation {
    String placeID, placeName;

    public SearchLocation(String placeID, String placeName) {
        this.placeID = placeID;
        this.placeName = placeName;
    }

    public String getPlaceID() {
        return placeID;
    }

    public String getPlaceName() {
        return placeName;
    }
}
