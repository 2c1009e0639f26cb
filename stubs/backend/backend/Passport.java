/*
 * Part of the backend stand-in: passport stamps.
 */
package backend;

class Passport {

    static void register(BackendServer server) {
    }
}
