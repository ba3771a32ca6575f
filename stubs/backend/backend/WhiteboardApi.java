package backend;

/** Endpoints of the backend stand-in for the live whiteboard tutoring: sessions, booked and subject classes, playback (issue 7). */
final class WhiteboardApi {
    private WhiteboardApi() {
    }

    static void register(BackendServer server) {
    }
}
