package backend;

/** Endpoints of the backend stand-in for the messages, notifications, push registration and background services (issue 10). */
final class MessageApi {
    private MessageApi() {
    }

    static void register(BackendServer server) {
    }
}
