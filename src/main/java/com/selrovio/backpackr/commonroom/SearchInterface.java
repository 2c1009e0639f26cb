/*
 * Serializable callback for starting a text search or a search of nearby places.
 */
package com.selrovio.backpackr.commonroom;

import java.io.Serializable;

public interface SearchInterface extends Serializable {
    void startSearchFor(String text);
    void startSearchNearBy(String lat,String lan, String places);
}
