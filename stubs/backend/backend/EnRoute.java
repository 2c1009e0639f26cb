/*
 * Part of the backend stand-in: trips.
 */
package backend;

class EnRoute {

    static void register(BackendServer server) {
    }
}
