package backend;

/** Endpoints of the backend stand-in for the pages and calls of the in-app browser and its JavaScript bridges (issue 9). */
final class WebApi {
    private WebApi() {
    }

    static void register(BackendServer server) {
    }
}
