package backend;

/** Endpoints of the backend stand-in for the wallet, charging, tutoring packages, red packets, mall, sharing and inviting (issue 8). */
final class PayApi {
    private PayApi() {
    }

    static void register(BackendServer server) {
    }
}
