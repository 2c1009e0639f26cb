/*
 * Part of the backend stand-in: settings, blocked lists and deactivation.
 */
package backend;

class Settings {

    static void register(BackendServer server) {
    }
}
