package backend;

/** Endpoints of the backend stand-in for the Me tab, profile edits, third-party sign-in, first-run screens, settings, skins, location (issue 11). */
final class MeApi {
    private MeApi() {
    }

    static void register(BackendServer server) {
    }
}
