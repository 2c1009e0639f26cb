/*
 * Part of the backend stand-in: exclusive offers.
 */
package backend;

class Exclusives {

    static void register(BackendServer server) {
    }
}
