package backend;

/** Endpoints of the backend stand-in for the Home tab, answer-book and photo search, question codes, feed articles, math video and tools (issue 4). */
final class HomeApi {
    private HomeApi() {
    }

    static void register(BackendServer server) {
    }
}
