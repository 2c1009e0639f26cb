/*
 * Stand-in for the Google web APIs the app calls directly (Places autocomplete, Place details,
 * Geocoding), which can't be reached here: answers from a small list of places it ships.
 */
package backend;

import java.net.URI;

class Places {

    /** The reply body for a GET under /google/, or null for an unknown path. */
    static byte[] answer(URI uri) {
        return null;
    }
}
