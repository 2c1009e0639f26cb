/*
 * Part of the backend stand-in: the travel feed.
 */
package backend;

class TravelFeed {

    static void register(BackendServer server) {
    }
}
