/*
 * Part of the backend stand-in: profiles and photos.
 */
package backend;

class Profiles {

    static void register(BackendServer server) {
    }
}
