/*
 * Part of the backend stand-in: the common room: posts, likes, comments, votes, reports and blocks.
 */
package backend;

class CommonRoom {

    static void register(BackendServer server) {
    }
}
