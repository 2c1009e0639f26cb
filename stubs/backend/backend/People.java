/*
 * Part of the backend stand-in: people, friends, mail and chat.
 */
package backend;

class People {

    static void register(BackendServer server) {
    }
}
