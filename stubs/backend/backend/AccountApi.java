package backend;

/** Endpoints of the backend stand-in for the accounts: sign up, sign in, codes, password, user info (issue 3). */
final class AccountApi {
    private AccountApi() {
    }

    static void register(BackendServer server) {
    }
}
